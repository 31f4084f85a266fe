/*
 * Ages a face photo by warping a mesh and layering wrinkle textures over it, and shows the result
 * on a transparent SurfaceView. init loads the image saved at OldFace/Temp/Temp.png, fits it to
 * the display, and lays a 51-by-51 vertex grid over it in three parallel arrays: mVerts is drawn,
 * mOrig is the base for the next warp, and mOrigOrig is a saved snapshot. envejecer takes eye,
 * mouth and chin points. It runs eighteen warp passes, each one accumulating on top of the last,
 * then multiplies wrinkle and texture bitmaps onto the warped image and writes the result back to
 * external storage. Draw renders the current mesh plus any FacePoint markers, and onTouchEvent
 * forwards each touch to those markers in bitmap coordinates.
 */
package com.zenlerix.me.old.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditPhotoView extends SurfaceView{
	/**
	 * Both values are set only from surfaceChanged, so they stay 0 until the surface first reports
	 * its size.
	 */
	private int ancho; //ancho de la SurfaceView
	private int alto; //alto de la SurfaceView
	
	/**
	 * Each marker is optional: Draw and onTouchEvent skip any that is still null, and the setters
	 * below are the only way to set them.
	 */
	private FacePoint ojoIz=null;
	private FacePoint ojoDe=null;
	private FacePoint boca=null;
	private FacePoint barbilla=null;
	/**
	 * Created and started by comenzar, then joined and cleared by finalizar, so finalizar must
	 * follow a comenzar call.
	 */
	private HebraJuego hebraJuego=null;
	/**
	 * Left offset that centres the bitmap on the display width; Draw applies it through mMatrix
	 * and onTouchEvent subtracts it from touch x.
	 */
	private int xTranslate=0;
	/**
	 * Holds the inverse of mMatrix, computed once at the end of init.
	 */
	private final Matrix mInverse = new Matrix();
	
	public EditPhotoView(Context context) {
		super(context);
		// invocar a la clase GestorSuperficie
		GestorSuperficie gestor = new GestorSuperficie();
		// A transparent format lets whatever lies behind the surface show wherever Draw clears to
		// CLEAR.
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(gestor);
        init();
	}
	
	public EditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		// invocar a la clase GestorSuperficie
		GestorSuperficie gestor = new GestorSuperficie();
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(gestor);
        init();
	}
	
	public EditPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// invocar a la clase GestorSuperficie
		GestorSuperficie gestor = new GestorSuperficie();
		// Unlike the other two constructors, this one leaves the surface pixel format at its
		// default.
		getHolder().addCallback(gestor);
        init();
	}
	
	/**
	 * Vertex n is stored as an interleaved pair, so for example vertex 52 writes x to slot 104 and
	 * y to slot 105.
	 */
	private static void setXY(float[] array, int index, float x, float y) {
        array[index*2 + 0] = x;
        array[index*2 + 1] = y;
    }
	private static final int WIDTH = 50;
    private static final int HEIGHT = 50;
    /**
     * The mesh has 51 by 51 = 2601 vertices, and each array below holds 5202 floats, with 102
     * floats per grid row.
     */
    private static final int COUNT = (WIDTH+1) * (HEIGHT+1);
    /**
     * ARGB_8888 copy of the scaled photo; every mesh draw and every envejecer measurement reads
     * from it.
     */
    private Bitmap mBitmap;
    private int mWidth, mHeight;
    /**
     * Pure horizontal translation by xTranslate, applied to the canvas in Draw.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Base positions for warp; envejecer copies mVerts back into it after each pass so the
     * displacements add up.
     */
    private float[] mOrig = new float[COUNT*2];
    /**
     * Snapshot of mOrig taken at the end of envejecer.
     */
    private float[] mOrigOrig = new float[COUNT*2];
    /**
     * Current vertex positions that Draw and envejecer pass to drawBitmapMesh.
     */
    private float[] mVerts = new float[COUNT*2];
    
    /**
     * envejecer replaces every point except puntoPerilla with the caller's own PointF objects, so
     * later changes by the caller are seen here.
     */
    PointF puntoPerilla = new PointF();
    PointF puntoBarbilla = new PointF();
    PointF puntoBoca = new PointF();
    PointF puntoOjoIzq = new PointF();
    PointF puntoOjoDer = new PointF();
    
    /**
     * Regions around each eye and the mouth, rebuilt on each envejecer call from the points and
     * the mesh cell size.
     */
    RectF rangoOjoIzq = new RectF();
    RectF rangoOjoDer = new RectF();
    RectF rangoBoca = new RectF();
    
    //Controla la cantidad de toques hechos para envejecer la cara
    int cantToques = 0;

    
    /**
     * Photo decoded from storage and then rescaled in init; its pixels are copied into mBitmap.
     */
    private Bitmap mBitmap1;
    
	/**
	 * Paints b at the origin of mBitmap; init calls it with a bitmap of exactly the same size, so
	 * the copy fills mBitmap.
	 */
	private void copiarImagen(Bitmap b) {   	
		
		Canvas canvas = new Canvas(mBitmap);

        Paint paint = new Paint();
        canvas.drawBitmap(b,0,0,paint);
	}
	
	/**
	 * Warps the face in eighteen passes, then composites wrinkle, haze and texture layers and
	 * saves the result. mOrig[2] is one column width and mOrig[103] is one row height: those are
	 * border vertices of row 0 and row 1, column 0, which warp never moves, so both stay equal to
	 * the cell size across calls.
	 */
	public void envejecer(PointF pOjoIzq, PointF pOjoDer, PointF pBoca, PointF pBarbilla) {
		
		Bitmap bmTemp;
		Canvas can;
				
		// Every pass and overlay is drawn here on a white RGB_565 base; mBitmap and mVerts
		// themselves are not replaced by the result.
		bmTemp = Bitmap.createBitmap(mBitmap.getWidth(),mBitmap.getHeight(), Bitmap.Config.RGB_565);
		can = new Canvas(bmTemp);
		can.drawColor(Color.WHITE);
        		
        cantToques=0;
      
        puntoOjoIzq=pOjoIzq;
        puntoOjoDer=pOjoDer;
        puntoBoca=pBoca;
        puntoBarbilla=pBarbilla;
        
        // For a bitmap 500 wide (cell width 10) with eyes at x 200 and 300, the left-eye region
        // spans 160 to 240 and the right-eye region spans 260 to 340.
        rangoOjoIzq.left=puntoOjoIzq.x-mOrig[2]*4;
        rangoOjoIzq.top=puntoOjoIzq.y-mOrig[103]*4;
        rangoOjoIzq.right=puntoOjoIzq.x+Math.abs(puntoOjoIzq.x-puntoOjoDer.x)/2.5f;
        rangoOjoIzq.bottom=puntoOjoIzq.y+mOrig[103]*1.75f;
        
        rangoOjoDer.left=puntoOjoDer.x-Math.abs(puntoOjoIzq.x-puntoOjoDer.x)/2.5f;
        rangoOjoDer.top=puntoOjoDer.y-mOrig[103]*4;
        rangoOjoDer.right=puntoOjoDer.x+mOrig[2]*4;
        rangoOjoDer.bottom=puntoOjoDer.y+mOrig[103]*1.5f;

        // The mouth region is 1.68 cells wider than the span between the two eyes on each side,
        // and 2.5 rows above and below the mouth point.
        rangoBoca.left=puntoOjoIzq.x-mOrig[2]*1.68f;
        rangoBoca.right=puntoOjoDer.x+mOrig[2]*1.68f;
        rangoBoca.top=puntoBoca.y-mOrig[103]*2.5f;
        rangoBoca.bottom=puntoBoca.y+mOrig[103]*2.5f;
     
        // Placed halfway up from the chin toward the mouth, at the chin's x.
        puntoPerilla.x=puntoBarbilla.x;
        puntoPerilla.y=puntoBarbilla.y-(Math.abs(puntoBarbilla.y-puntoBoca.y)/2);
        
        // Tilt of the line from the left eye to the right eye, in degrees; with y pointing down, a
        // positive value means the right eye is lower.
        float degrees=calcularAngulo(puntoOjoIzq,puntoOjoDer);
        
        // Vertical gap between the eyes, used below to shift targets and overlays to follow the
        // tilt.
        float dif=Math.abs(puntoOjoIzq.y-puntoOjoDer.y);
        
        // Midpoint of the two eyes, assuming non-negative coordinates.
        PointF centerEyes = new PointF(Math.abs(puntoOjoIzq.x+puntoOjoDer.x)/2,
				Math.abs(puntoOjoIzq.y+puntoOjoDer.y)/2);
      
        // Passes run for cantToques 6 through 23. Multiples of 3 use the switch, remainder 1 pulls
        // toward the left side, and remainder 2 pulls toward the right; warp reads cantToques to
        // choose radius and direction.
        cantToques=6;
        while(cantToques<24){

        	// Each value from 6 to 23 reaches an assignment below, so these placeholders never
        	// reach warp.
        	float x=9999;
        	float y=9999;
     
	       if(cantToques%3==0){	    	   
	        		switch(cantToques){	
	    				case 6: //Izquierda            
	    					x=rangoOjoIzq.left;
	    					if(degrees<0){
	    						y=rangoBoca.bottom+2*dif;
	    					}
	    					else if(degrees>0){
		    					y=rangoBoca.bottom-dif;
		    				}
		    				else{
		    					y=rangoBoca.bottom;
		    				}
						break;
	    				case 9: //Derecha
	    					x=rangoOjoDer.right;
	    					if(degrees>0){
	    						y=rangoBoca.bottom+2*dif;
	    					}
	    					else if(degrees<0){
		    					y=rangoBoca.bottom-dif;
		    				}
		    				else{
		    					y=rangoBoca.bottom;
		    				}
						break;		
	    				case 12: //Izquierda
	    					x=rangoOjoIzq.left;
	    					y=puntoOjoIzq.y;
						break;
	    				case 15: //Derecha
	    					x=rangoOjoDer.right;
	    					y=puntoOjoDer.y;            					
						break;
	        			case 18: //Boca hacia arriba
	        				x=puntoBoca.x;
	        				y=rangoBoca.top;
	        			break;
		                case 21: //Boca hacia abajo
		                	x=puntoBoca.x;
		                	y=rangoBoca.bottom;
		            	break;
	        		}        	
	        	}
	            else if(cantToques%3==1){ //Izquierda          
	            	x=rangoOjoIzq.left;
	            	if(degrees<0){
	            		y=rangoBoca.bottom+2*dif;
	            	}
	            	else if(degrees>0){
	            		y=rangoBoca.bottom-2*dif;
	            	}
	            	else {
					 y=rangoBoca.bottom;
	            	}
	            }
	            else if(cantToques%3==2){ //Derecha
	            	x=rangoOjoDer.right;            	
	            	if(degrees>0){
	            		y=rangoBoca.bottom+2*dif;
	            	}
	            	else if(degrees<0){
	            		y=rangoBoca.bottom-2*dif;
	            	}
	            	else {
					 y=rangoBoca.bottom;
	            	}
	            }
	            // warp reads mOrig and cantToques and writes mVerts.
	            warp(x,y);            
	            
	            // Every pass draws the full mesh over the previous pass, so bmTemp ends up showing
	            // the last, cumulative warp.
	            can.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, null);
		        
		        // Making this pass's output the next base is what lets the eighteen displacements
		        // stack.
		        for(int i=0;i<mVerts.length;i++) mOrig[i]=mVerts[i];
		        
		        cantToques++;
        }//Ends while

			
    		// With MULTIPLY, the white areas of each overlay leave the face unchanged and only
    		// darker lines darken it.
    		Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
    		pp.setColor(Color.WHITE);
    		pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    		
    		Bitmap arrugaTemp;
    		float scale;
    		
    		//Para hacer un Bitmap se le aplica una matriz
    		Matrix matArruga;
    		    		
    		//Arruga debajo del labio
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.arruga_boca);
    		
    		// Sizes the lip wrinkle to the mouth-region width; because the scale is uniform, the
    		// order of rotation and scaling gives the same matrix.
    		scale= (Math.abs(rangoBoca.left-rangoBoca.right)/arrugaTemp.getWidth());
   		
    		matArruga = new Matrix();
    		matArruga.postRotate(degrees);
    		matArruga.postScale(scale,scale);
    		
    		// Produces the rotated, scaled copy with filtering, so its size grows to fit the
    		// rotated content.
    		arrugaTemp=Bitmap.createBitmap(arrugaTemp,0,0,arrugaTemp.getWidth(),arrugaTemp.getHeight(),matArruga,true);
    		
    		// Drawing the overlay onto white RGB_565 turns its transparent pixels white, which is
    		// neutral under MULTIPLY.
    		Bitmap arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(),arrugaTemp.getHeight(), Bitmap.Config.RGB_565);
    		arrTemp.eraseColor(Color.WHITE);
    		new Canvas(arrTemp).drawBitmap(arrugaTemp, 0, 0, null);
    		
    		pp.setShader(new BitmapShader(arrTemp, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP));
    		// Drawn from the mouth region's left edge with 60 percent of the overlay above the
    		// mouth point.
    		can.drawBitmap(arrTemp,rangoBoca.left,puntoBoca.y-arrTemp.getHeight()*0.60f, pp);
    		
    		
    		//Arruga en la nariz izquierda
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.arruga_nariz_izq);
    		
    		// Both nose overlays are scaled so that their height equals the vertical distance from
    		// the eye midpoint to the mouth.
    		scale = Math.abs(centerEyes.y-puntoBoca.y)/arrugaTemp.getHeight();
    		
    		matArruga = new Matrix();
    		matArruga.setScale(scale,scale);
    		matArruga.postRotate(degrees);
    		
    		arrugaTemp=Bitmap.createBitmap(arrugaTemp,0,0,arrugaTemp.getWidth(),arrugaTemp.getHeight(),matArruga,true);
    		
    		
    		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(),arrugaTemp.getHeight(), Bitmap.Config.RGB_565);
    		arrTemp.eraseColor(Color.WHITE);
    		new Canvas(arrTemp).drawBitmap(arrugaTemp, 0, 0, null);
    		
    		// Shifts by +dif when degrees is negative and by -dif when it is positive, which moves
    		// the wrinkle along with the head's tilt.
    		can.drawBitmap(arrTemp,puntoOjoIzq.x-arrTemp.getWidth()*0.45f+((degrees<0)?dif:(degrees>0)?-dif:0),
    				puntoOjoIzq.y+arrTemp.getHeight()*0.25f, pp);
    		
    		
    		//Arruga en la nariz derecha
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.arruga_nariz_der);
    		
    		scale = Math.abs(centerEyes.y-puntoBoca.y)/arrugaTemp.getHeight();
    		
    		matArruga = new Matrix();
    		matArruga.setScale(scale,scale);
    		matArruga.postRotate(degrees);
    		
    		arrugaTemp=Bitmap.createBitmap(arrugaTemp,0,0,arrugaTemp.getWidth(),arrugaTemp.getHeight(),matArruga,true);
    		
    		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(),arrugaTemp.getHeight(), Bitmap.Config.RGB_565);
    		arrTemp.eraseColor(Color.WHITE);
    		new Canvas(arrTemp).drawBitmap(arrugaTemp, 0, 0, null);
    		
    		can.drawBitmap(arrTemp,rangoOjoDer.right-arrTemp.getWidth()*0.9f+((degrees<0)?dif:(degrees>0)?-dif:0),
    				puntoOjoDer.y+arrTemp.getHeight()*0.25f, pp);
    		
    		
   		
    		//Pata izquierda
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.arruga_pata_gallo_izq);
    		
    		// Left crow's feet width equals the distance between the left edges of the two eye
    		// regions.
    		scale= Math.abs(rangoOjoIzq.left-rangoOjoDer.left)/arrugaTemp.getWidth();
    		
    		matArruga = new Matrix();
    		matArruga.setScale(scale,scale);
    		matArruga.postRotate(degrees);
    		
    		arrugaTemp=Bitmap.createBitmap(arrugaTemp,0,0,arrugaTemp.getWidth(),arrugaTemp.getHeight(),matArruga,true);
    		
    		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(),arrugaTemp.getHeight(), Bitmap.Config.RGB_565);
    		arrTemp.eraseColor(Color.WHITE);
    		new Canvas(arrTemp).drawBitmap(arrugaTemp, 0, 0, null);
    		
    		can.drawBitmap(arrTemp,puntoOjoIzq.x-arrTemp.getWidth()*0.6f,puntoOjoIzq.y-arrTemp.getHeight() *0.1f, pp);
    		
    		// Left edge of the left crow's feet; it becomes the left bound of the face texture.
    		float posLeftPataGalloIzq=puntoOjoIzq.x-arrTemp.getWidth()*0.6f;
     		
    		
    		//Pata derecha
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.arruga_pata_gallo_der);
    		
    		scale= Math.abs(rangoOjoDer.right-rangoOjoIzq.right)/arrugaTemp.getWidth();
    		matArruga = new Matrix();
    		matArruga.setScale(scale,scale);
    		matArruga.postRotate(degrees);
    		
    		arrugaTemp=Bitmap.createBitmap(arrugaTemp,0,0,arrugaTemp.getWidth(),arrugaTemp.getHeight(),matArruga,true);
    		
    		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(),arrugaTemp.getHeight(), Bitmap.Config.RGB_565);
    		arrTemp.eraseColor(Color.WHITE);
    		new Canvas(arrTemp).drawBitmap(arrugaTemp, 0, 0, null);
    		
    		can.drawBitmap(arrTemp,puntoOjoDer.x-arrTemp.getWidth()*0.35f,puntoOjoDer.y-arrTemp.getHeight() *0.10f, pp);
    		
    		// The overlay is drawn starting 0.35 of its width left of the eye, so this is its
    		// right edge; it becomes the texture's right bound.
    		float posRightPataGalloDer=puntoOjoDer.x+arrTemp.getWidth()*0.65f;
    		
    		
      		//Arrugas Frente
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.arruga_frente);
    		
    		// Forehead lines are 1.2 times the span from the outer edge of the left-eye region to
    		// the outer edge of the right-eye region.
    		scale= Math.abs(rangoOjoIzq.left-rangoOjoDer.right)*1.2f/arrugaTemp.getWidth();
    		matArruga = new Matrix();
    		matArruga.setScale(scale,scale);
    		matArruga.postRotate(degrees);
    		
    		arrugaTemp=Bitmap.createBitmap(arrugaTemp,0,0,arrugaTemp.getWidth(),arrugaTemp.getHeight(),matArruga,true);
    		
    		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(),arrugaTemp.getHeight(), Bitmap.Config.RGB_565);
    		arrTemp.eraseColor(Color.WHITE);
    		new Canvas(arrTemp).drawBitmap(arrugaTemp, 0, 0, null);
    		
    		// The x offset scales the coordinate of the left-eye region's edge by 0.8 rather than
    		// subtracting a fixed margin.
    		can.drawBitmap(arrTemp,rangoOjoIzq.left*0.8f,centerEyes.y-arrTemp.getHeight() *1.3f, pp);
    			
    		// Top of the forehead overlay; it becomes the texture's top bound.
    		float posTopArrugasFrente=centerEyes.y-arrTemp.getHeight()*1.3f;
    		
    		
    		//Arrugas Entre las Cejas
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.arruga_ceja);
    		
    		scale= Math.abs(rangoOjoIzq.right-rangoOjoDer.left)/arrugaTemp.getWidth();
    		matArruga = new Matrix();
    		matArruga.setScale(scale,scale);
    		matArruga.postRotate(degrees);
    		
    		arrugaTemp=Bitmap.createBitmap(arrugaTemp,0,0,arrugaTemp.getWidth(),arrugaTemp.getHeight(),matArruga,true);
    		
    		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(),arrugaTemp.getHeight(), Bitmap.Config.RGB_565);
    		arrTemp.eraseColor(Color.WHITE);
    		new Canvas(arrTemp).drawBitmap(arrugaTemp, 0, 0, null);
    		
    		// Centred on the eye midpoint horizontally, with its top 1.5 of its height above that
    		// point.
    		can.drawBitmap(arrTemp,centerEyes.x-arrTemp.getWidth()*0.5f,centerEyes.y-arrTemp.getHeight()*1.5f, pp);
    				
    		// SCREEN only lightens, so the full-size cloud layer adds a haze over the whole image.
    		pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
    		
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.cloud);
    		
    		arrugaTemp = Bitmap.createScaledBitmap(arrugaTemp, mBitmap.getWidth(),mBitmap.getHeight(), true);
    		
    		can.drawBitmap(arrugaTemp,0,0, pp);
    		    		
    		// A saturation of 0.55 keeps roughly half the colour; this filter stays on pp for the
    		// texture draw.
    		ColorMatrix cm=new ColorMatrix();
    		cm.setSaturation(0.55f);
    		
    		pp.setColorFilter(new ColorMatrixColorFilter(cm));
    		pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    		    		
    		
    		//Textura de la cara
    		arrugaTemp=BitmapFactory.decodeResource(getResources(),R.drawable.face_old_2);

    		// The texture is stretched non-uniformly to fill the box from the left crow's feet to
    		// the right crow's feet and from the forehead top down to the chin.
    		float scaleWidth= Math.abs(posLeftPataGalloIzq-posRightPataGalloDer)/arrugaTemp.getWidth();
    		float scaleHeight= Math.abs(posTopArrugasFrente-puntoBarbilla.y)/arrugaTemp.getHeight();
    		matArruga = new Matrix();
    		matArruga.setScale(scaleWidth,scaleHeight);
    		matArruga.postRotate(degrees);
    		
    		arrugaTemp=Bitmap.createBitmap(arrugaTemp,0,0,arrugaTemp.getWidth(),arrugaTemp.getHeight(),matArruga,true);
    		
    		arrTemp = Bitmap.createBitmap(arrugaTemp.getWidth(),arrugaTemp.getHeight(), Bitmap.Config.RGB_565);
    		arrTemp.eraseColor(Color.WHITE);
    		new Canvas(arrTemp).drawBitmap(arrugaTemp, 0, 0, null);
    		
    		can.drawBitmap(arrTemp,posLeftPataGalloIzq,posTopArrugasFrente, pp);
    		    		
    		ColorMatrix cm1=new ColorMatrix();
    		cm1.setSaturation(0.55f);
    		
    		// Separate paint whose only effect is desaturation, used to redraw bmTemp onto itself.
    		Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
    		p.setColorFilter(new ColorMatrixColorFilter(cm1));
    		
    		// Only the last pair of overlay bitmaps is recycled here.
    		arrugaTemp.recycle();
    		arrTemp.recycle();
    		
    		// Draws bmTemp onto its own canvas through the desaturating filter, greying the whole
    		// composite once more.
    		can.drawBitmap(bmTemp,0,0, p);
    		
    		FileOutputStream fos;
    		
    		try {
				// The data is JPEG-encoded at quality 100 under a .png name; a failure is printed
				// and otherwise ignored.
				fos = new FileOutputStream(Environment.getExternalStorageDirectory()+"/OldFace/Temp/TempOld.png");
				bmTemp.compress(Bitmap.CompressFormat.JPEG,100,fos);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    		// Keeps a copy of the fully warped base grid.
    		for(int i=0 ; i<mOrigOrig.length ; i++){
    			mOrigOrig[i]=mOrig[i];
    		}

	}
	
	/**
	 * Shrinks a size to fit the display while keeping its aspect ratio, and never enlarges it.
	 * With a 1080x1920 display, an input of 2160x1920 gives ratios 2 and 1; the width ratio is
	 * larger, so the result is 1080 by 960.
	 */
	public float[] escalarImg(float anchoRecibido,float altoRecibido){
		
		float[] f=new float[2];
		
		float anchoRelativo=anchoRecibido/getResources().getDisplayMetrics().widthPixels;
		float altoRelativo=altoRecibido/getResources().getDisplayMetrics().heightPixels;
		
		// When either side overflows, the larger ratio decides which side is pinned to the
		// display.
		if(anchoRecibido>getResources().getDisplayMetrics().widthPixels||altoRecibido>getResources().getDisplayMetrics().heightPixels){
			if(anchoRelativo>altoRelativo){
				f[0]=getResources().getDisplayMetrics().widthPixels;
				f[1]=altoRecibido/anchoRelativo;
			}else{
				f[0]=anchoRecibido/altoRelativo;
				f[1]=getResources().getDisplayMetrics().heightPixels;
			}
		}else{
			f[0]=anchoRecibido;
			f[1]=altoRecibido;
		}
		return f;
	}
	
	/**
	 * Runs from every constructor, so the bitmap, the mesh and the translation are ready before
	 * onMeasure reads mWidth and mHeight.
	 */
	private void init() {
        setFocusable(true);
        
        // decodeFile returns null for a missing or undecodable file, and the getWidth call below
        // would then throw.
        mBitmap1 = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/OldFace/Temp/Temp.png");
        
      
        // The size is first multiplied by scaledDensity, then capped to the display by escalarImg;
        // the result is truncated to int below.
        float medidas[]=escalarImg(mBitmap1.getWidth()*getResources().getDisplayMetrics().scaledDensity,
        		mBitmap1.getHeight()*getResources().getDisplayMetrics().scaledDensity);
		
		mBitmap1=Bitmap.createScaledBitmap(mBitmap1, (int)medidas[0],(int)medidas[1], true);
		
		
		mBitmap = Bitmap.createBitmap(mBitmap1.getWidth(), mBitmap1.getHeight(),
                Bitmap.Config.ARGB_8888);
        
		mWidth = mBitmap.getWidth();
        mHeight = mBitmap.getHeight();
        
        copiarImagen(mBitmap1);
        
        // Vertex (x, y) gets index y*51+x at position (w*x/50, h*y/50), so the grid exactly covers
        // the bitmap, edges included.
        int index = 0;
        
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        
        for (int y = 0; y <= HEIGHT; y++) {
        	float fy = h * y / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
            	float fx = w * x / WIDTH;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                setXY(mOrigOrig, index, fx, fy);
                index += 1;
            }
        }
        
        // Centres the bitmap horizontally; if the bitmap fills the display width, the offset is 0.
        xTranslate=(getResources().getDisplayMetrics().widthPixels - mBitmap.getWidth())/2;
        mMatrix.setTranslate(xTranslate, 0);
        mMatrix.invert(mInverse);       
        
    }
	public int getxTranslate() {
		return xTranslate;
	}

	public void setxTranslate(int xTranslate) {
		this.xTranslate = xTranslate;
	}

	/**
	 * The thread receives this view and runs until finalizar clears its flag.
	 */
	public void comenzar(){ //Comienza la hebra
		hebraJuego=new HebraJuego(this);
		hebraJuego.setFuncionando(true);
		hebraJuego.start();
	}
	
	public void finalizar(){ //Finaliza la hebra
		boolean reintentar=true;
		hebraJuego.setFuncionando(false);
		// Interrupts are swallowed and the join is retried until the thread has actually ended.
		while(reintentar){
			try {
				hebraJuego.join();	
				reintentar=false;
			} catch (InterruptedException e) {
				// se vuelve a intentar el join
			}
		}
		if(!reintentar)
			hebraJuego=null;
	}

	public FacePoint getBarbilla() {
		return barbilla;
	}

	public void setBarbilla(FacePoint barbilla) {
		this.barbilla = barbilla;
	}

	public FacePoint getBoca() {
		return boca;
	}

	public void setBoca(FacePoint boca) {
		this.boca = boca;
	}

	public FacePoint getOjoIz() {
		return ojoIz;
	}

	public void setOjoIz(FacePoint ojoIz) {
		this.ojoIz = ojoIz;
	}

	public FacePoint getOjoDe() {
		return ojoDe;
	}

	public void setOjoDe(FacePoint ojoDe) {
		this.ojoDe = ojoDe;
	}
	/**
	 * Clears to transparent, draws the warped mesh, then the markers, all through mMatrix so that
	 * they line up with the translated touch coordinates.
	 */
	protected void Draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint();
        paint.setDither(true);

        canvas.concat(mMatrix);
        
        // Draws mVerts, so anything a later warp writes into that array is shown on the next call.
        canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, paint);
        
        if(ojoIz!=null)
        	ojoIz.dibujar(canvas,mBitmap);
        if(ojoDe!=null)
        	ojoDe.dibujar(canvas,mBitmap);
        if(boca!=null)
        	boca.dibujar(canvas,mBitmap);
        if(barbilla!=null)
        	barbilla.dibujar(canvas,mBitmap);
    }

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        
    	float x ;
    	float y ;
    	
    	// Masking strips the pointer index, so secondary pointers arrive as other actions that
    	// this switch does not handle.
    	switch (ev.getAction() & MotionEvent.ACTION_MASK) {
    	case MotionEvent.ACTION_DOWN: //Primer puntero se agarra al tocar la pantalla
    		 x = ev.getX();
    	     y = ev.getY();
	        // Every non-null marker receives the same point, shifted left by xTranslate into
	        // bitmap coordinates.
	        if(ojoIz!=null)
	        	ojoIz.touchDown(new PointF(x-xTranslate,y));
	        if(ojoDe!=null)
	        	ojoDe.touchDown(new PointF(x-xTranslate,y));
	        if(boca!=null)
	        	boca.touchDown(new PointF(x-xTranslate,y));
	        if(barbilla!=null)
	        	barbilla.touchDown(new PointF(x-xTranslate,y));	
            break;
        case MotionEvent.ACTION_UP: //Ultimo puntero se suelta
        	if(ojoIz!=null)
        		 ojoIz.touchUp();
 	        if(ojoDe!=null)
 	        	ojoDe.touchUp();
 	        if(boca!=null)
 	        	boca.touchUp();
 	        if(barbilla!=null)
 	        	barbilla.touchUp();
             break;
        case MotionEvent.ACTION_MOVE:
        	 x = ev.getX();
 	         y = ev.getY();
            if(ojoIz!=null)
	       		 ojoIz.mover(new PointF(x-xTranslate,y));
	    	    
            if(ojoDe!=null)
	       		 ojoDe.mover(new PointF(x-xTranslate,y));
	        
	        if(boca!=null)
	       		 boca.mover(new PointF(x-xTranslate,y));
	        
	        if(barbilla!=null)
	       		 barbilla.mover(new PointF(x-xTranslate,y));
            break;   
            
        }
        // Returning true keeps the following events of the gesture coming to this view.
        return true;
    }
	
	
	/**
	 * Prefers the bitmap's own size, taking the parent's size when it is exact and the smaller of
	 * the two under an upper limit.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredWidth = mWidth;
        int desiredHeight = mHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }
	
	/**
	 * Only surfaceChanged does anything: it records the surface size in ancho and alto.
	 */
	private class GestorSuperficie implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 
			// llamado al método surfaceChanged después de cualquier cambio a la
			// superficie
			alto = height;
			ancho = width;
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
	
	/**
	 * Returns a value in (-180, 180]; eyes at (100,200) and (200,210) give atan2(10,100), about
	 * 5.7 degrees.
	 */
	private float calcularAngulo(PointF ojoIzq,PointF ojoDer){
		
		double deltaX = ojoDer.x-ojoIzq.x;
		double deltaY = ojoDer.y-ojoIzq.y;
		
		double rad = Math.atan2(deltaY, deltaX);
		
		return (float)(Math.toDegrees(rad));
	}
	/**
	 * Moves interior vertices within the radius of (cx, cy), starting from mOrig and writing to
	 * mVerts. Vertices on the grid border never move, so the mesh always covers the whole bitmap.
	 */
	private void warp(float cx, float cy) {
		final float radius;
		final float[] src = mOrig;
		final float[] dst = mVerts;
		
		// Vertical passes use a radius of width/6 and horizontal passes width/3; for a 500-wide
		// bitmap these are about 83 and 167.
		if(cantToques%3==0){
			radius=(mBitmap.getWidth()/6f);
		}else{
			radius=(mBitmap.getWidth()/3f);
		}
		
		for (int i = 0 ; i < COUNT*2 ; i+=2) {
			// These tests skip the first column (i%102==0), rows 0 and 50 (i<=102, i>=5100) and
			// the last column (offset 100 in each row).
			if(i%102!=0&&i>102&&i<5100&&(i-100)%102!=0){ //No son los puntos en los extremos de la imagen
			
			final float xOriginal=src[i+0];
			final float yOriginal=src[i+1];
			final float distX =  Math.abs(cx-xOriginal);
			final float distY =  Math.abs(cy-yOriginal);
		
			final float dist = (float) Math.sqrt(distX*distX + distY*distY);
			if (dist < radius) {	
				// coef falls from 1 at the touch point to 0 at the radius. Only vertices closer than
				// the radius move.
				float coef=(radius-dist)/radius;
		
				// oc is always negative, between about -0.236 and 0. For example, at coef=1 it is
				// -0.15*atan(6.28), about -0.212; at coef=0.1 it is about -0.084. With a term
				// like coef*0.5+oc, coef=0.1 gives a negative factor, so vertices near the rim of
				// the radius shift the opposite way.
				float oc=(float) (-(Math.atan(coef*2*Math.PI)))*0.15f;

				// Starts from the base position; each branch below then changes only x or only y.
				dst[i+0] = xOriginal;
				dst[i+1] = yOriginal;
				// desplazamiento vertical segun el toque
				if(cantToques%3==0){ 					
		 	       			if(cantToques==6||cantToques==9){
		 	       				if(dst[i+0]>puntoOjoIzq.x&&dst[i+0]<puntoOjoDer.x) //Se encuentran entre los ojos
		 	       		 			dst[i+1] =mOrig[i+1]+(src[103]*0.75f)*((coef*1)+oc);
		 	       		 		else
		 	       		 			dst[i+1] =mOrig[i+1]+(src[103]*1.5f)*((coef*1.5f)+oc);
		 	       			}
		 	       			else if(cantToques==12||cantToques==15){
		 	       				if(dst[i+0]>rangoOjoIzq.right&&dst[i+0]<rangoOjoDer.left) //Se encuentran entre los ojos
		 	       		 			dst[i+1] =mOrig[i+1]+(src[103]*0.25f)*((coef*0.5f)+oc);
		 	       		 		else
		 	       		 			dst[i+1] =mOrig[i+1]+(src[103]*1f)*((coef*1f)+oc);		
		 	       				
		 	       			}
		 	       		 		
		 	 	       		else if(cantToques==18) //Boca hacia arriba
		 	 	       			dst[i+1] =mOrig[i+1]+(src[103]*1.5f)*((coef*1f)+oc);
		 	 	       		else if(cantToques==21) //Boca hacia abajo
		 	 	       			dst[i+1] =mOrig[i+1]-(src[103]*1.5f)*((coef*1f)+oc);
	 	       }
	            else if(cantToques%3==1){ //Desplaza horizontalmente hacia la izquierda
	            	// Vertices between the two eye x positions keep their x, so horizontal passes
	            	// leave the central face strip alone. Example: radius 167, dist 83 gives coef
	            	// 0.5 and oc about -0.189; a vertex left of cx moves by -10*0.5*(0.25-0.189),
	            	// about 0.3 px leftward.
	            	if(dst[i+0]>puntoOjoIzq.x&&dst[i+0]<puntoOjoDer.x){ //Se encuentran entre los ojos
	            		dst[i+0]=xOriginal;
	            	}else{
		            	// Past the touch x, the smaller factors make coef*0.25+oc negative
		            	// (0.125-0.189 in the same example), so these vertices move slightly right
		            	// by about 0.16 px.
		            	if(dst[i+0]>cx){ //Son mayores que x
		            		dst[i+0] =mOrig[i+0]-(src[2])*(0.25f)*((coef*0.25f)+oc);
		            	}
	            		else dst[i+0] =mOrig[i+0]-(src[2])*(0.50f)*((coef*0.50f)+oc);
	            	}
	            }
	            else if(cantToques%3==2){ //Desplaza horizontalmente hacia la derecha
	            	if(dst[i+0]>puntoOjoIzq.x&&dst[i+0]<puntoOjoDer.x){ //Se encuentran entre los ojos
	            		dst[i+0]=xOriginal;
	            	}else{
		            	// Mirror of the left pass: vertices before the touch x get the smaller
		            	// factors, and the signs are reversed.
		            	if(dst[i+0]<cx){ //Son menores que x
		            		dst[i+0] =mOrig[i+0]+(src[2])*(0.25f)*((coef*0.25f)+oc);
		            	}
	            		else dst[i+0] =mOrig[i+0]+(src[2])*(0.50f)*((coef*0.50f)+oc);
	            	}
	            }
				               
				// test for bitmap edges
				if (dst[i+0]<0){
					dst[i+0] = 0;
				}
					
				if(dst[i+0]>mBitmap.getWidth()){
					dst[i+0] = mBitmap.getWidth();
				}
					
				// Only y values past the bitmap height are pulled back; x is held between 0 and
				// the width by the two checks above.
				if(dst[i+1]>mBitmap.getHeight()){
					dst[i+1] = mBitmap.getHeight();
				}
			}else{
				// Vertices outside the radius keep their base positions, and so keep the results
				// of earlier passes.
				dst[i+0] = xOriginal;
			    dst[i+1] = yOriginal;
			}
		}
	}
	}
}
