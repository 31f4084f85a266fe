/*
 * Shows a face photo as a 50-by-50 cell bitmap mesh in a custom view and, through envejecer, ages
 * it by warping the mesh around the given eye, mouth and chin points, then blending wrinkle, cloud
 * and mask drawables over the result. init loads the stored photo, fits it to the display, copies
 * it into mBitmap and fills the three vertex arrays with the same regular grid. envejecer runs
 * eighteen warp steps; each step reads the field cantToques to pick its center and displacement
 * rule, reads mOrig, writes mVerts, and is then copied back into mOrig so the steps accumulate.
 * The composite is built in a separate white bitmap and saved to external storage, while onDraw
 * keeps drawing mBitmap through the warped mVerts, shifted to center it horizontally.
 */
package com.zenlerix.me.old.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoOld extends View {

	/**
	 * Inverse of mMatrix, computed once at the end of init, so it maps a view point back into
	 * bitmap coordinates.
	 */
	private final Matrix mInverse = new Matrix();

	/**
	 * Aging step number shared with warp. envejecer sets it to 6 through 23 before each warp call,
	 * and warp reads it to choose the radius and rule, so it must be set first. Multiples of 3
	 * move y, remainder 1 subtracts from x, and remainder 2 adds to x.
	 */
	int cantToques = 0;
	/**
	 * Set in envejecer to the chin x, halfway up from the chin toward the mouth.
	 */
	PointF puntoPerilla = new PointF();
	PointF puntoBarbilla = new PointF();
	/**
	 * envejecer replaces these with the caller's PointF objects without copying, so later changes
	 * by the caller show up here.
	 */
	PointF puntoBoca = new PointF();
	PointF puntoOjoIzq = new PointF();
	PointF puntoOjoDer = new PointF();
	/**
	 * Boxes around each eye and the mouth, rebuilt by envejecer from the face points and the mesh
	 * cell size. warp tests the inner eye edges to treat the area between the eyes differently.
	 */
	RectF rangoOjoIzq = new RectF();
	RectF rangoOjoDer = new RectF();
	RectF rangoBoca = new RectF();

	/**
	 * Only a horizontal translation, applied in onDraw.
	 */
	private final Matrix mMatrix = new Matrix();

	/**
	 * 50 by 50 cells give 51 by 51 vertices, so COUNT is 2601 and each array holds 5202 floats as
	 * x,y pairs.
	 */
	private static final int WIDTH = 50;
	private static final int HEIGHT = 50;
	private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1);
	/**
	 * Source mesh for warp; after each step envejecer copies mVerts into it so the next step
	 * starts from the warped grid.
	 */
	private float[] mOrig = new float[COUNT * 2];
	/**
	 * Snapshot of mOrig taken at the end of envejecer.
	 */
	private float[] mOrigOrig = new float[COUNT * 2];
	/**
	 * Mesh written by warp and drawn by both envejecer and onDraw.
	 */
	private float[] mVerts = new float[COUNT * 2];
	/**
	 * ARGB_8888 copy of the scaled photo; it is the texture of every mesh draw, and its size sets
	 * the grid extent and the warp radius.
	 */
	private Bitmap mBitmap;
	private Bitmap mBitmap1;
	private Bitmap mBitmapOld;

	/**
	 * Bitmap size reported by onMeasure when the parent does not impose an exact size.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * Vertex k occupies 2k (x) and 2k+1 (y); in the grid, k = row * 51 + column.
	 */
	private static void setXY(float[] array, int index, float x, float y) {
		array[index * 2 + 0] = x;
		array[index * 2 + 1] = y;
	}

	/**
	 * Every constructor runs init, which reads the photo from external storage, so building the
	 * view depends on that file.
	 */
	public DoOld(Context context) {
		super(context);
		init();
	}

	public DoOld(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DoOld(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	// Copies the image into mBitmap
	private void copiarImagen(Bitmap image) {

		// Draws at the origin without scaling, so the image should match mBitmap's size; init
		// creates mBitmap from mBitmap1's dimensions.
		Canvas canvasDraw = new Canvas(mBitmap);

		final Paint paint = new Paint();

		canvasDraw.drawBitmap(image, 0, 0, paint);
	}

	/**
	 * Warps the mesh in 18 steps around the eye and mouth points, draws the result onto a white
	 * bitmap, and multiplies scaled, rotated wrinkle drawables over it. It also screens a cloud
	 * texture over everything, multiplies a desaturated mask over the face box, and writes the
	 * result to disk. The warped mesh stays in mVerts and mOrig afterwards.
	 */
	public void envejecer(PointF pOjoIzq, PointF pOjoDer, PointF pBoca,
			PointF pBarbilla) {

		// The result is built here; mBitmap is only read, never changed.
		Bitmap bmTemp = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Config.RGB_565);
		Canvas can = new Canvas(bmTemp);

		can.drawColor(Color.WHITE);

		cantToques = 0;
		puntoOjoIzq = pOjoIzq;
		puntoOjoDer = pOjoDer;
		puntoBoca = pBoca;
		puntoBarbilla = pBarbilla;

		// mOrig[2] is the x of vertex 1, one cell width (w / 50), and mOrig[2*WIDTH+3], index 103,
		// is the y of vertex 51, one cell height (h / 50). warp never moves border vertices, so
		// these stay the cell size. A 500 by 600 bitmap gives 10 and 12, so this box starts 40
		// left of and 48 above the eye.
		rangoOjoIzq.left = puntoOjoIzq.x - mOrig[2] * 4f;
		rangoOjoIzq.top = puntoOjoIzq.y - mOrig[2 * WIDTH + 3] * 4f;
		// The inner edge reaches 40% of the horizontal eye spacing toward the other eye; eyes 100
		// apart give 40.
		rangoOjoIzq.right = puntoOjoIzq.x + Math.abs(puntoOjoIzq.x - puntoOjoDer.x) / 2.5f;
		rangoOjoIzq.bottom = puntoOjoIzq.y + mOrig[2 * WIDTH + 3] * 1.75f;

		rangoOjoDer.left = puntoOjoDer.x - Math.abs(puntoOjoIzq.x - puntoOjoDer.x) / 2.5f;
		rangoOjoDer.top = puntoOjoDer.y - mOrig[2 * WIDTH + 3] * 4f;
		rangoOjoDer.right = puntoOjoDer.x + mOrig[2] * 4f;
		rangoOjoDer.bottom = puntoOjoDer.y + mOrig[2 * WIDTH + 3] * 1.5f;

		// Spans from 1.68 cells outside the left eye to 1.68 cells outside the right eye, and 2.5
		// cells above and below the mouth point.
		rangoBoca.left = puntoOjoIzq.x - mOrig[2] * 1.68f;
		rangoBoca.right = puntoOjoDer.x + mOrig[2] * 1.68f;
		rangoBoca.top = puntoBoca.y - mOrig[2 * WIDTH + 3] * 2.5f;
		rangoBoca.bottom = puntoBoca.y + mOrig[2 * WIDTH + 3] * 2.5f;

		// Example: chin y 500 and mouth y 400 give y 450.
		puntoPerilla.x = puntoBarbilla.x;
		puntoPerilla.y = puntoBarbilla.y - (Math.abs(puntoBarbilla.y - puntoBoca.y) / 2);

		// Angle of the line from the left eye to the right eye; dif is never negative and is used
		// below to shift centers and overlays for a tilted face.
		float degrees = calcularAngulo(puntoOjoIzq, puntoOjoDer);
		float dif = Math.abs(puntoOjoIzq.y - puntoOjoDer.y);

		// Midpoint of the eyes; Math.abs changes the result only for negative coordinate sums.
		PointF centerEyes = new PointF(Math.abs(puntoOjoIzq.x + puntoOjoDer.x) / 2, Math.abs(puntoOjoIzq.y
				+ puntoOjoDer.y) / 2);

		// Six groups of three steps: a vertical push at a fixed center, then a left and a right
		// horizontal step centered on the outer eye box edges near the mouth bottom.
		cantToques = 6;
		while (cantToques < 24) {
			float x = 9999;
			float y = 9999;
			// Steps 6 and 9 sit at the outer eye edges at mouth-bottom height, 12 and 15 at eye
			// height, and 18 and 21 on the mouth box top and bottom.
			if (cantToques % 3 == 0) {

				switch (cantToques) {

				case 6: // OjoIzq

					x = rangoOjoIzq.left;
					// y grows downward, so a negative angle means the right eye is higher; the
					// left center then drops by 2 * dif, while a positive angle raises it by dif.
					if (degrees < 0)
						y = rangoBoca.bottom + dif * 2;
					else if (degrees > 0)
						y = rangoBoca.bottom - dif;
					else
						y = rangoBoca.bottom;

					break;
				case 9: // OjoDer

					x = rangoOjoDer.right;

					// Mirror of the left case, using the same angle sign rule for the right side.
					if (degrees > 0)
						y = rangoBoca.bottom + dif * 2;
					else if (degrees < 0)
						y = rangoBoca.bottom - dif;
					else
						y = rangoBoca.bottom;

					break;

				case 12: // OjoIzq

					x = rangoOjoIzq.left;
					y = puntoOjoIzq.y;

					break;
				case 15: // OjoDer

					x = rangoOjoDer.right;
					y = puntoOjoDer.y;

					break;

				case 18:
					x = puntoBoca.x;
					y = rangoBoca.top;
					break;
				case 21:
					x = puntoBoca.x;
					y = rangoBoca.bottom;
					break;
				}

			} else if (cantToques % 3 == 1) {
				// Like step 6, except that a positive angle raises the center by 2 * dif.
				x = rangoOjoIzq.left;
				if (degrees < 0)
					y = rangoBoca.bottom + dif * 2;
				else if (degrees > 0)
					y = rangoBoca.bottom - dif * 2;
				else
					y = rangoBoca.bottom;
			} else if (cantToques % 3 == 2) {
				x = rangoOjoDer.right;
				if (degrees > 0)
					y = rangoBoca.bottom + dif * 2;
				else if (degrees < 0)
					y = rangoBoca.bottom - dif * 2;
				else
					y = rangoBoca.bottom;
			}
			// Each step's mesh is drawn onto bmTemp over the previous one.
			warp(x, y);
			can.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, null);

			// Copying back makes the steps compound. Border entries of mVerts are never written by
			// warp, so they keep the init grid.
			for (int i = 0; i < mVerts.length; i++) {
				mOrig[i] = mVerts[i];
			}

			cantToques++;

		}

		// MULTIPLY lets white leave the face unchanged while darker lines darken it. Each drawable
		// is first copied onto a white RGB_565 bitmap, so transparent parts, including corners
		// added by rotation, become white.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
		Bitmap arrugaTemp = BitmapFactory.decodeResource(getResources(), R.drawable.arruga_boca);
		// Width matches the mouth box: a 300 px box and a 600 px drawable give 0.5.
		float scale = Math.abs(rangoBoca.left - rangoBoca.right) / arrugaTemp.getWidth();

		Matrix matArruga = new Matrix();

		// The scale is uniform, so rotating before scaling gives the same matrix as the reverse
		// order.
		matArruga.postRotate(degrees);
		matArruga.postScale(scale, scale);

		arrugaTemp = Bitmap.createBitmap(arrugaTemp, 0, 0, arrugaTemp.getWidth(),
				arrugaTemp.getHeight(), matArruga, true);
		Bitmap arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(), arrugaTemp.getHeight(), Config.RGB_565);
		arrTemp.eraseColor(Color.WHITE);
		Canvas canTemp = new Canvas(arrTemp);
		canTemp.drawBitmap(arrugaTemp, 0, 0, null);
		BitmapShader shader = new BitmapShader(arrTemp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		// The shader stays on p for every later overlay drawn with it.
		p.setShader(shader);
		// Left edge at the mouth box, with the top 60% of the overlay height above the mouth
		// point.
		can.drawBitmap(arrTemp, rangoBoca.left,
				puntoBoca.y - (arrTemp.getHeight() * 0.6f), p);

		arrugaTemp = BitmapFactory.decodeResource(getResources(), R.drawable.arruga_nariz_izq);
		// Height matches the vertical distance from the eye midpoint to the mouth.
		scale = Math.abs(centerEyes.y - puntoBoca.y) / arrugaTemp.getHeight();
		matArruga = new Matrix();
		matArruga.setScale(scale, scale);
		matArruga.postRotate(degrees);
		arrugaTemp = Bitmap.createBitmap(arrugaTemp, 0, 0, arrugaTemp.getWidth(),
				arrugaTemp.getHeight(), matArruga, true);

		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(), arrugaTemp.getHeight(), Config.RGB_565);
		arrTemp.eraseColor(Color.WHITE);
		canTemp = new Canvas(arrTemp);
		canTemp.drawBitmap(arrugaTemp, 0, 0, null);

		float posLeftNarizIzq;
		// Centered 45% of its width left of the left eye, then moved right by dif for a negative
		// angle and left for a positive one.
		if (degrees < 0)
			posLeftNarizIzq = puntoOjoIzq.x + dif - (arrTemp.getWidth() * 0.45f);
		else if (degrees > 0)
			posLeftNarizIzq = puntoOjoIzq.x - dif - (arrTemp.getWidth() * 0.45f);
		else
			posLeftNarizIzq = puntoOjoIzq.x - (arrTemp.getWidth() * 0.45f);

		can.drawBitmap(arrTemp, posLeftNarizIzq, puntoOjoIzq.y + (arrTemp.getHeight() * 0.25f), p);

		arrugaTemp = BitmapFactory.decodeResource(getResources(), R.drawable.arruga_nariz_der);
		scale = Math.abs(centerEyes.y - puntoBoca.y) / arrugaTemp.getHeight();
		matArruga = new Matrix();
		matArruga.setScale(scale, scale);
		matArruga.postRotate(degrees);
		arrugaTemp = Bitmap.createBitmap(arrugaTemp, 0, 0, arrugaTemp.getWidth(),
				arrugaTemp.getHeight(), matArruga, true);

		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(), arrugaTemp.getHeight(), Config.RGB_565);
		arrTemp.eraseColor(Color.WHITE);
		canTemp = new Canvas(arrTemp);
		canTemp.drawBitmap(arrugaTemp, 0, 0, null);

		// The right 10% of the overlay extends past the right eye box edge.
		float posLeftNarizDer = rangoOjoDer.right - (arrTemp.getWidth() * 0.9f);
		if (degrees < 0)
			posLeftNarizDer += dif;
		else if (degrees > 0)
			posLeftNarizDer -= dif;

		can.drawBitmap(arrTemp, posLeftNarizDer, puntoOjoDer.y + (arrTemp.getHeight() * 0.25f), p);

		// pata de gallo izq
		arrugaTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.arruga_pata_gallo_izq);

		// Width equals the distance between the two eye boxes' left edges.
		scale = Math.abs(rangoOjoIzq.left - rangoOjoDer.left) / arrugaTemp.getWidth();

		matArruga = new Matrix();
		matArruga.setScale(scale, scale);
		matArruga.postRotate(degrees);

		arrugaTemp = Bitmap.createBitmap(arrugaTemp, 0, 0, arrugaTemp.getWidth(),
				arrugaTemp.getHeight(), matArruga, true);
		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(), arrugaTemp.getHeight(), Config.RGB_565);
		arrTemp.eraseColor(Color.WHITE);
		canTemp = new Canvas(arrTemp);
		canTemp.drawBitmap(arrugaTemp, 0, 0, null);

		can.drawBitmap(arrTemp, puntoOjoIzq.x - (arrTemp.getWidth() * 0.6f),
				puntoOjoIzq.y - (arrTemp.getHeight() * 0.1f), p);

		// Left edge of the left crow's feet, kept as the mask's left bound.
		float posLeftPataGalloIzq = puntoOjoIzq.x - (arrTemp.getWidth() * 0.6f);

		// pata de gallo Der
		arrugaTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.arruga_pata_gallo_der);

		scale = Math.abs(rangoOjoDer.right - rangoOjoIzq.right) / arrugaTemp.getWidth();

		matArruga = new Matrix();
		matArruga.setScale(scale, scale);
		matArruga.postRotate(degrees);
		arrugaTemp = Bitmap.createBitmap(arrugaTemp, 0, 0, arrugaTemp.getWidth(),
				arrugaTemp.getHeight(), matArruga, true);
		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(), arrugaTemp.getHeight(), Config.RGB_565);
		arrTemp.eraseColor(Color.WHITE);
		canTemp = new Canvas(arrTemp);
		canTemp.drawBitmap(arrugaTemp, 0, 0, null);

		can.drawBitmap(arrTemp, puntoOjoDer.x - (arrTemp.getWidth() * 0.35f),
				puntoOjoDer.y - (arrTemp.getHeight() * 0.1f), p);

		// puntoOjoDer.x - 0.35w + w, the right edge of the right crow's feet just drawn, kept as
		// the mask's right bound.
		float posRightPataGalloDer = puntoOjoDer.x + (arrTemp.getWidth() * 0.65f);

		// arrugas en la Frente
		arrugaTemp = BitmapFactory.decodeResource(getResources(), R.drawable.arruga_frente);

		// 1.2 times the full span of both eye boxes.
		scale = Math.abs(rangoOjoIzq.left - rangoOjoDer.right) * 1.2f / arrugaTemp.getWidth();
		matArruga = new Matrix();
		matArruga.setScale(scale, scale);
		matArruga.postRotate(degrees);
		arrugaTemp = Bitmap.createBitmap(arrugaTemp, 0, 0, arrugaTemp.getWidth(),
				arrugaTemp.getHeight(), matArruga, true);
		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(), arrugaTemp.getHeight(), Config.RGB_565);
		arrTemp.eraseColor(Color.WHITE);
		canTemp = new Canvas(arrTemp);
		canTemp.drawBitmap(arrugaTemp, 0, 0, null);

		// x is the left box edge times 0.8, not an offset from it; the bottom lands 0.3 overlay
		// heights above the eye midpoint, and that top y is kept as the mask's top bound.
		can.drawBitmap(arrTemp, rangoOjoIzq.left * 0.8f, centerEyes.y
				- (arrTemp.getHeight() * 1.3f), p);

		// ceja

		float posTopArrugasFrente = centerEyes.y
				- (arrTemp.getHeight() * 1.3f);

		arrugaTemp = BitmapFactory.decodeResource(getResources(), R.drawable.arruga_ceja);

		// Width equals the gap between the inner eye edges; it is centered on the eye midpoint,
		// with its bottom half its height above.
		scale = Math.abs(rangoOjoIzq.right - rangoOjoDer.left) / arrugaTemp.getWidth();
		matArruga = new Matrix();
		matArruga.setScale(scale, scale);
		matArruga.postRotate(degrees);
		arrugaTemp = Bitmap.createBitmap(arrugaTemp, 0, 0, arrugaTemp.getWidth(),
				arrugaTemp.getHeight(), matArruga, true);
		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(), arrugaTemp.getHeight(), Config.RGB_565);
		arrTemp.eraseColor(Color.WHITE);
		canTemp = new Canvas(arrTemp);
		canTemp.drawBitmap(arrugaTemp, 0, 0, null);

		can.drawBitmap(arrTemp, centerEyes.x - (arrTemp.getWidth() * 0.5f),
				centerEyes.y - (arrTemp.getHeight() * 1.5f), p);

		// CLOUD
		p.setXfermode(new PorterDuffXfermode(Mode.SCREEN));

		// SCREEN only lightens, and black leaves pixels unchanged; the cloud is stretched over the
		// whole bitmap.
		arrugaTemp = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
		arrugaTemp = Bitmap.createScaledBitmap(arrugaTemp, mBitmap.getWidth(), mBitmap.getHeight(), true);
		can.drawBitmap(arrugaTemp, 0, 0, p);
		// FIN CLOUD

		ColorMatrix color = new ColorMatrix();
		// From here p both desaturates and multiplies, so the mask's colors are muted before they
		// darken the face.
		color.setSaturation(.55f);// baja la saturation
		p.setColorFilter(new ColorMatrixColorFilter(color));
		p.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));

		// MASCARA old-man
		arrugaTemp = BitmapFactory.decodeResource(getResources(), R.drawable.face_old_2);

		// Stretched unevenly to the box from the left to the right crow's-feet edge and from the
		// forehead top to the chin; a 400 px span over an 800 px drawable gives 0.5.
		float scaleWidth = Math.abs(posLeftPataGalloIzq - posRightPataGalloDer) /
				(float) arrugaTemp.getWidth();

		float scaleHeight = Math.abs(posTopArrugasFrente -
				puntoBarbilla.y)/ arrugaTemp.getHeight();

		matArruga = new Matrix();
		matArruga.setScale(scaleWidth, scaleHeight);
		matArruga.postRotate(degrees);

		arrugaTemp = Bitmap.createBitmap(arrugaTemp,
				0,
				0,
				arrugaTemp.getWidth(),
				arrugaTemp.getHeight(),
				matArruga,
				true);

		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(), arrugaTemp.getHeight(), Config.RGB_565);
		arrTemp.eraseColor(Color.WHITE);
		canTemp = new Canvas(arrTemp);
		canTemp.drawBitmap(arrugaTemp, 0, 0, null);

		can.drawBitmap(arrTemp,
				posLeftPataGalloIzq,
				posTopArrugasFrente,
				p);


		ColorMatrix color1 = new ColorMatrix();
		color1.setSaturation(.55f);// baja la saturation
		Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1.setColorFilter(new ColorMatrixColorFilter(color1));
		// FIN

		arrugaTemp.recycle();
		arrTemp.recycle();
		can.drawBitmap(bmTemp, 0, 0, p1);

		try {
			// Writes JPEG data at full quality into the folder init reads from. I/O errors only
			// print a stack trace, and the method goes on.
			FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() +
					"/OldFace/Temp/TempOld.png");
			bmTemp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// mOrig is not reset at the start, so a second call warps the already aged mesh further.
		for (int i = 0; i < mOrigOrig.length; i++) {
			mOrigOrig[i] = mOrig[i];
		}
	}

	/**
	 * Fits a size inside the display while keeping its aspect ratio, and never enlarges it. On a
	 * 1080 by 1920 display, 2160 by 1080 gives ratios 2 and 0.5625; width wins, so the result is
	 * 1080 by 540.
	 */
	public float[] escalarImg(float anchoRecibido, float altoRecibido) {

		// Escalar bitmap
		float anchoRelativo = anchoRecibido / getResources().getDisplayMetrics().widthPixels;
		float altoRelativo = altoRecibido / getResources().getDisplayMetrics().heightPixels;

		// A size that already fits is returned unchanged.
		if (anchoRecibido > getResources().getDisplayMetrics().widthPixels
				|| altoRecibido > getResources().getDisplayMetrics().heightPixels) {
			if (anchoRelativo > altoRelativo) {
				anchoRecibido = getResources().getDisplayMetrics().widthPixels;
				altoRecibido = altoRecibido / anchoRelativo;
			} else {
				altoRecibido = getResources().getDisplayMetrics().heightPixels;
				anchoRecibido = anchoRecibido / altoRelativo;
			}
		}

		return new float[] { anchoRecibido, altoRecibido };
	}

	/**
	 * Loads the photo, fits it, copies it into mBitmap, builds the grid and the centering matrix.
	 */
	private void init() {
		setFocusable(true);
		// decodeFile returns null when the file cannot be decoded, and getWidth below then throws.
		mBitmap1 = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/OldFace/Temp/Temp.png");

		// The size is multiplied by scaledDensity before fitting; with 2.0, an 800 by 600 photo
		// becomes 1600 by 1200.
		float[] medidas = escalarImg(mBitmap1.getWidth() * getResources().getDisplayMetrics().scaledDensity,
				mBitmap1.getHeight() * getResources().getDisplayMetrics().scaledDensity);
		mBitmap1 = Bitmap.createScaledBitmap(mBitmap1,
				(int) medidas[0],
				(int) medidas[1], true);
		mBitmap = Bitmap.createBitmap(mBitmap1.getWidth(),
				mBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight();

		copiarImagen(mBitmap1);

		float w = mBitmap.getWidth(), h = mBitmap.getHeight();

		// Build a regular grid of mesh vertices over the bitmap
		int index = 0;
		// Row y, column x gets (w*x/50, h*y/50), so vertex 0 is (0,0) and vertex 2600 is (w,h);
		// all three arrays start identical.
		for (int y = 0; y <= HEIGHT; y++) {
			float fy = h * y / HEIGHT;
			for (int x = 0; x <= WIDTH; x++) {
				float fx = w * x / WIDTH;
				setXY(mVerts, index, fx, fy);
				setXY(mOrig, index, fx, fy);
				setXY(mOrigOrig, index, fx, fy);
				index++;
			}
		}
		// Integer division; a 1080 px screen and a 1000 px bitmap give 40.
		int xTranslate = (getResources().getDisplayMetrics().widthPixels - mBitmap.getWidth()) / 2;
		mMatrix.setTranslate(xTranslate, 0);
		mMatrix.invert(mInverse);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

		final Paint paint = new Paint();
		paint.setDither(true);
		// Concatenated before the mesh draw so the whole warped image is shifted.
		canvas.concat(mMatrix);
		canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		// EXACTLY takes the parent's size, AT_MOST caps the bitmap size at it, and UNSPECIFIED
		// uses the bitmap size; height follows the same rule.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(mWidth, widthSize);
		} else {
			width = mWidth;
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(mHeight, heightSize);
		} else {
			height = mHeight;
		}

		setMeasuredDimension(width, height);
	}

	private float calcularAngulo(PointF puntoA, PointF puntoB) {

		float deltaX = puntoB.x - puntoA.x;
		float deltaY = puntoB.y - puntoA.y;
		// Degrees in (-180, 180]; from (100,200) to (200,210), atan2(10,100) gives about 5.71.
		double degrees = Math.atan2(deltaY, deltaX);
		degrees = Math.toDegrees(degrees);
		return (float) degrees;

	}

	/**
	 * Moves interior vertices within a radius of (cx, cy) from mOrig into mVerts; the rule depends
	 * on cantToques, and the amount scales with coef and oc.
	 */
	private void warp(float cx, float cy) {

		float[] src = mOrig;
		float[] dst = mVerts;
		float radius;

		// A 600 px wide bitmap gives 100 for vertical steps and 200 for horizontal ones.
		if (cantToques % 3 == 0)
			radius = mBitmap.getWidth() /6f;
		else
			radius = mBitmap.getWidth() /3f;

		// With rows of 102 floats, i % 102 == 0 is the first column, i <= 102 covers row 0, i >=
		// 5100 the last row, and (i - 100) % 102 == 0 the last column. These are skipped, so the
		// frame and the cell-size entries read by envejecer never move.
		for (int i = 0; i < dst.length; i += 2) {
			// skip the vertices on the border of the mesh
			if (i % (WIDTH * 2 + 2) != 0 && i > WIDTH * 2 + 2 &&
					i < COUNT * 2 - (WIDTH * 2 + 2) && (i - (WIDTH * 2)) % (WIDTH * 2 + 2) != 0) {

				// Distances use the previous step's mesh.
				float x = src[i + 0];
				float y = src[i + 1];
				float dx = Math.abs(cx - x);
				float dy = Math.abs(cy - y);
				float dd = (float) Math.sqrt(dx * dx + dy * dy);
				// coef is 1 at the touch point and falls linearly to 0 at the radius. It is only
				// used when dd < radius, so it stays in (0, 1]. oc is about -0.21 at the center
				// and 0 at the edge.
				float coef = (radius - dd) / (radius);// damping function - linear

				float oc = -(float) Math.atan(coef * Math.PI * 2) * 0.15f;

				// dst x is set to the source first, so the eye-band tests below use the unmoved x.
				if (dd < radius) {

					dst[i + 0] = x;
					dst[i + 1] = y;

					if (cantToques % 3 == 0) {

						// Example at the touch point, where coef is 1 and oc about -0.21: between
						// the eyes a vertex moves down about 0.75 * 0.79 ≈ 0.59 cell heights, and
						// elsewhere about 1.5 * 1.29 ≈ 1.93.
						if (cantToques == 6 || cantToques == 9) {

							// Between the eye points the push is about 0.59 cell heights at the
							// center, versus 1.93 elsewhere.
							if (dst[i + 0] > puntoOjoIzq.x && dst[i + 0] < puntoOjoDer.x)
								dst[i + 1] = mOrig[i + 1] + src[2 * WIDTH + 3] * 0.75f
										* (1.0f * coef + oc);
							else
								dst[i + 1] = mOrig[i + 1] + src[2 * WIDTH + 3] * 1.5f
										* (1.5f * coef + oc);

						}

						else if (cantToques == 12 || cantToques == 15) {

							// At the center this gives about 0.25 * 0.29 ≈ 0.07 cell heights
							// between the inner eye edges, versus 0.79 elsewhere.
							if (dst[i + 0] > rangoOjoIzq.right && dst[i + 0] < rangoOjoDer.left)
								dst[i + 1] = mOrig[i + 1] + src[2 * WIDTH + 3]
										* 0.25f * (0.5f * coef + oc);
							else

								dst[i + 1] = mOrig[i + 1] + src[2 * WIDTH + 3]
										* 1.0f * (1.0f * coef + oc);

						}

						else if (cantToques == 18) {

							// Step 18 pushes down at the mouth top and step 21 pushes up at the
							// mouth bottom, each about 1.18 cell heights at the center.
							dst[i + 1] = mOrig[i + 1] + src[2 * WIDTH + 3]
									* 1.5f * (1.0f * coef + oc);

						}

						else if (cantToques == 21) {

							dst[i + 1] = mOrig[i + 1] - src[2 * WIDTH + 3]
									* 1.5f * (1.0f * coef + oc);

						}

					}

					else if (cantToques % 3 == 1) {

						if (dst[i + 0] > puntoOjoIzq.x && dst[i + 0] < puntoOjoDer.x) {

							dst[i + 0] = x;

						}

						else {

							// At the center the factor is 0.25 - 0.21 ≈ 0.04 on the right side and
							// 0.5 - 0.21 ≈ 0.29 on the left. The right-side factor turns negative
							// by coef 0.5 (0.125 - 0.19), so those vertices move the other way.
							if (dst[i + 0] > cx)
								dst[i + 0] = mOrig[i + 0]
										- mOrig[2] * 0.25f * (0.25f * coef + oc);

							else dst[i + 0] = mOrig[i + 0] - mOrig[2]
									* 0.5f * (0.5f * coef + oc);
						}

					}

					else if (cantToques % 3 == 2) {

						if (dst[i + 0] > puntoOjoIzq.x && dst[i + 0] < puntoOjoDer.x) {

							dst[i + 0] = x;

						}

						else {

							// Mirror of the left step, adding to x; the vertices right of the
							// center use the smaller factor.
							if (dst[i + 0] < cx)
								dst[i + 0] = mOrig[i + 0]
										+ mOrig[2] * 0.25f * (0.25f * coef + oc);

							else dst[i + 0] = mOrig[i + 0] + mOrig[2]
									* 0.5f * (0.5f * coef + oc);
						}

					}

					// x is kept within [0, bitmap width], and y is capped only at the bitmap
					// height.
					if (dst[i + 0] < 0)
						dst[i + 0] = 0;
					if (dst[i + 0] > mBitmap.getWidth())
						dst[i + 0] = mBitmap.getWidth();
					if (dst[i + 1] > mBitmap.getHeight())
						dst[i + 1] = mBitmap.getHeight();

				} else {
					// Outside the radius the vertex keeps its source position.
					dst[i + 0] = x;
					dst[i + 1] = y;
				}

			}
		}
	}

}
