/*
 * Gallery cell image whose measured height is forced to equal its measured width, so each cell
 * comes out square.
 */
package com.zenlerix.me.old.free.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Celda de la galeria: tan alta como ancha.
 */
public class SquareImage extends ImageView {
	public SquareImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
