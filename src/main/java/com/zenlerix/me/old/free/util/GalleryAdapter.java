package com.zenlerix.me.old.free.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenlerix.me.old.free.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<File> implements View.OnClickListener {
	private Context ctx;
	private ArrayList<File> imFiles;
	public GalleryAdapter(Context context, ArrayList<File> imFiles) {
	super(context, R.layout.imgaleria, imFiles);
	this.ctx=context;
	this.imFiles = imFiles;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater i = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(v == null) {
		v =  i.inflate(R.layout.imgaleria, null);
		// Listener and context-menu registration happen only on inflate; ctx must be an
		// OldGallery.
		v.setTag(position);
			
		v.setOnClickListener(this);
		//Aqui esta la clave para que detecte el CONTEXT MENU
		((OldGallery)ctx).registerForContextMenu(v);				
		}
	// The inflated root must be a SquareImage.
	Picasso.with(ctx).load(imFiles.get(position)).into((SquareImage) v);

	// Reset every call because a recycled view still carries its previous position.
	v.setTag(position);
		
	return v;
	}

	@Override
	public void onClick(View v) {
	((OldGallery)ctx).openContextMenu(v);
		
	}
}
