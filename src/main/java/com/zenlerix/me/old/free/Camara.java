/*
 * Runs a full-screen, landscape-locked camera screen that previews, captures, shows and returns
 * one photo. onResume puts a CameraPreview at index 0 of mLayout, under the outline overlay and
 * the button bar, and starts a sensor listener that maps device angles to four orientation codes.
 * changeRotation then redraws the button icons to match that code. doCapture gives
 * mPictureCallback to the preview, and the callback saves, rotates and displays the shot in place
 * of the preview. doRetake rebuilds the preview, doSwitch swaps cameras, doAccept returns
 * RESULT_OK, and onPause stops and removes the preview.
 */
package com.zenlerix.me.old.free;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Camara extends Activity
{
	CameraPreview mCameraPreview;
	ImageView mRetake;
	ImageView mAccept;
	ImageView mSwitchCamera;
	ImageView mCapture;
	ImageView mContorno;
	ImageView mResult;
	FrameLayout mLayout;
    LinearLayout mLayoutBotones;
	
	/**
	 * Set by the picture callback and recycled by doAccept; the accept button only becomes visible
	 * after both have been assigned.
	 */
	Bitmap original, rotated;
	 /**
	  * Holds one of the four ORIENTATION_ codes below, or -1 until the first sensor event arrives.
	  */
	 private int mOrientation = -1;
	 private static final int ORIENTATION_PORTRAIT_NORMAL =        1;
	    private static final int ORIENTATION_PORTRAIT_INVERTED =     2;
	    private static final int ORIENTATION_LANDSCAPE_NORMAL =      3;
	    private static final int ORIENTATION_LANDSCAPE_INVERTED =    4;
	    /**
	     * True when the device's natural orientation is landscape, which swaps how sensor angles
	     * map to orientation codes.
	     */
	    boolean isRotatedByDefault;
	    private OrientationEventListener mOrientationEventListener;
    private PictureCallback mPictureCallback = new PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
        	// Freezes the preview first so the frame stays on screen while the file is written and
        	// decoded.
        	mCameraPreview.stopPreview();
            FileOutputStream outStream = null;
            try
            {
                // The same temp path that Condiciones.getNombreTemp builds, so the caller reads
                // this file after RESULT_OK.
                File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OldFace/Temp");
                String fichero = "Temp.png";
                File fich = new File(path, fichero);
                
                // The raw camera bytes are written unchanged, even though the file name ends in
                // .png.
                outStream = new FileOutputStream(fich);
                outStream.write(data);
                outStream.close();
                Log.e(getPackageName(), "onPictureTaken - wrote bytes: " + data.length);

            	original = BitmapFactory.decodeFile(fich.getAbsolutePath());
                Matrix matrix = new Matrix();
                // The stored picture is turned to portrait: 90 degrees for the back camera, 270
                // for the front.
                if(mCameraId==CameraInfo.CAMERA_FACING_BACK) matrix.postRotate(90);
                else if(mCameraId==CameraInfo.CAMERA_FACING_FRONT) matrix.postRotate(270);
                rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                
                // Overwrites the same file with the rotated bitmap as JPEG at quality 100.
                outStream = new FileOutputStream(fich);
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.close();
                
                mCameraPreview.setVisibility(View.INVISIBLE);
                mLayout.removeView(mCameraPreview); 
                // Nulling the preview makes onPause skip it and forces doRetake to build a fresh
                // one.
                mCameraPreview=null;
                mResult.setVisibility(View.VISIBLE);
                
            	// The back camera shows the unrotated original on screen, not the rotated file
            	// content.
            	if(mCameraId==CameraInfo.CAMERA_FACING_BACK) mResult.setImageBitmap(original);
                else if(mCameraId==CameraInfo.CAMERA_FACING_FRONT)
                {
                	// The matrix already holds 270 degrees, so this adds another 270 for a net
                	// 180-degree turn in the displayed bitmap only.
                	matrix.postRotate(270);
                    rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                	mResult.setImageBitmap(rotated);
                }
            	mAccept.setVisibility(View.VISIBLE);
            	mRetake.setVisibility(View.VISIBLE);
            	mCapture.setVisibility(View.INVISIBLE);
            	mLayoutBotones.bringToFront();
            }
            catch (FileNotFoundException e)
            {
                // Errors are only printed, so the preview stays frozen and the result buttons stay
                // hidden.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Kept across onPause and onResume, so the preview reopens on the last chosen camera.
     */
    private int mCameraId = CameraInfo.CAMERA_FACING_BACK;
    /**
     * The activity is locked to landscape, so only the icons turn. Portrait normal turns each icon
     * 270 degrees, portrait inverted 90, landscape inverted 180, and landscape normal uses the
     * plain resources. Each call decodes fresh bitmaps, and an unknown code changes nothing.
     */
    private void changeRotation(final int orientation, final int lastOrientation)
    {
        switch(orientation)
        {
        case ORIENTATION_PORTRAIT_NORMAL:
        	//Set the new rotation for each element of the view
        	mCapture.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_camera,270));
        	mRetake.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_revert,270));
        	mAccept.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_save,270));
        	mSwitchCamera.setImageDrawable(getRotatedImage(R.drawable.camera_bt_switch,270));
        	
        	break;
        case ORIENTATION_PORTRAIT_INVERTED:
        	mCapture.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_camera,90));
        	mRetake.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_revert,90));
        	mAccept.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_save,90));

        	mSwitchCamera.setImageDrawable(getRotatedImage(R.drawable.camera_bt_switch,90));
        	break;
        case ORIENTATION_LANDSCAPE_NORMAL:
        	mCapture.setImageResource(android.R.drawable.ic_menu_camera);
        	mRetake.setImageResource(android.R.drawable.ic_menu_revert);
        	mAccept.setImageResource(android.R.drawable.ic_menu_save);
        	mSwitchCamera.setImageResource(R.drawable.camera_bt_switch);
        	break;
        case ORIENTATION_LANDSCAPE_INVERTED:
        	mCapture.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_camera,180));
        	mRetake.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_revert,180));
        	mAccept.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_save,180));
        	mSwitchCamera.setImageDrawable(getRotatedImage(R.drawable.camera_bt_switch,180));
        	break;
        }
    }
    public void doAccept(View v)
	{
		// Hands the launching intent back unchanged; the photo itself travels only through the
		// temp file.
		setResult(RESULT_OK,getIntent());
		finish();
		mResult.setImageBitmap(null);
		// Recycling happens after finish() is requested, once the result view no longer references
		// the bitmap.
		original.recycle();
		rotated.recycle();
		original=null;
		rotated=null;
		System.gc() ;
        Runtime.getRuntime().gc() ; 
	}
    public void doCapture(View v)
	{
		// The switch button exists only on multi-camera devices, matching the check in onCreate.
		if(Camera.getNumberOfCameras()>1)mSwitchCamera.setVisibility(View.INVISIBLE);
		mContorno.setVisibility(View.INVISIBLE);
		// No picture is taken here; the preview receives the callback that later swaps in the
		// result view.
		mCameraPreview.setPictureCallback(mPictureCallback);

	}
    public void doRetake(View v)
	{
		if(Camera.getNumberOfCameras()>1)mSwitchCamera.setVisibility(View.VISIBLE);
		mAccept.setVisibility(View.INVISIBLE);
    	mRetake.setVisibility(View.INVISIBLE);
    	mCapture.setVisibility(View.VISIBLE);
    	mResult.setVisibility(View.INVISIBLE);
    	mContorno.setVisibility(View.VISIBLE);
		// Pop the user back to the main camera screen
		mCameraPreview = new CameraPreview(this, mCameraId,  CameraPreview.LayoutMode.FitToParent);
	    RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	    // Index 0 puts the new preview beneath the outline and buttons; the bringToFront calls
	    // then re-assert that order.
	    mLayout.addView(mCameraPreview, 0, previewLayoutParams);
    	mCameraPreview.setVisibility(View.VISIBLE);
        mContorno.bringToFront();
        mLayoutBotones.bringToFront();
		}
    public void doSwitch(View v)
	{
		// The current camera is stopped and its view removed before a preview for the other facing
		// is created.
		mCameraPreview.stop();
        mLayout.removeView(mCameraPreview); 
        mCameraPreview=null;
		if(mCameraId==CameraInfo.CAMERA_FACING_BACK)
		{
			mCameraPreview = new CameraPreview(this, CameraInfo.CAMERA_FACING_FRONT,  CameraPreview.LayoutMode.FitToParent);
			mCameraId = CameraInfo.CAMERA_FACING_FRONT;
		}
	    else if(mCameraId==CameraInfo.CAMERA_FACING_FRONT)
	    {
	    	mCameraPreview = new CameraPreview(this, CameraInfo.CAMERA_FACING_BACK,  CameraPreview.LayoutMode.FitToParent);
	    	mCameraId = CameraInfo.CAMERA_FACING_BACK;
	    }
	    
	    RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLayout.addView(mCameraPreview, 0, previewLayoutParams);
        mContorno.bringToFront();
        mLayoutBotones.bringToFront();
	    }
    /**
     * Decodes the resource, rotates it by the given degrees with filtering, and wraps it in a new
     * drawable; for example, 90 degrees on a 48x32 icon gives a 32x48 bitmap.
     */
    private Drawable getRotatedImage(final int drawableResId, final int degrees)
    {
    	Bitmap original = BitmapFactory.decodeResource(getResources(), drawableResId);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        return new BitmapDrawable(getResources(), rotated);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    	// RESULT_CANCELED makes Condiciones skip all processing, since it acts only on RESULT_OK.
    	setResult(RESULT_CANCELED,getIntent());
    	finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fullscreen and no-title are requested before setContentView, as the window features
        // require.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isRotatedByDefault=false;
        
		// Fixed landscape means the layout never rotates; only the icons follow the device through
		// changeRotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      
        setContentView(R.layout.camarala);
        
        mLayoutBotones=(LinearLayout)findViewById(R.id.llBotones);
        mLayout = (FrameLayout)findViewById(R.id.framePhoto);
        
        mCapture = (ImageView)findViewById(R.id.imgCapture);
        mRetake = (ImageView)findViewById(R.id.imgRetake);
        mAccept = (ImageView)findViewById(R.id.imgAcceptPhoto);
        
    	mContorno=(ImageView)findViewById(R.id.imgContorno);
        mResult = (ImageView)findViewById(R.id.imgPhotoResult);
        mSwitchCamera = (ImageView)findViewById(R.id.imgSwitchCamera);
        
			// With a single camera the switch button is removed from layout entirely.
			if(Camera.getNumberOfCameras()==1)
			{
				mSwitchCamera.setVisibility(View.GONE);
			}
		
    }
	//Control the life cycle of the activity and the preview (We need to make sure the whole camera is destroyed)
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// Safe to call here because onResume always creates the listener before any pause.
    	mOrientationEventListener.disable();
        if (mCameraPreview !=null)
        {
            // The preview is torn down on every pause and rebuilt in onResume.
            mCameraPreview.stop();
            mLayout.removeView(mCameraPreview);
            mCameraPreview=null;
        }
            
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // A new preview is built on each resume for mCameraId.
        mCameraPreview = new CameraPreview(this, mCameraId,  CameraPreview.LayoutMode.FitToParent);
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mLayout.addView(mCameraPreview, 0, previewLayoutParams);
        mContorno.bringToFront();
        mLayoutBotones.bringToFront();
        // The listener is created once and reused across later resumes.
        if(mOrientationEventListener==null)
        {
        	mOrientationEventListener=new OrientationEventListener(this,SensorManager.SENSOR_DELAY_GAME)
        	{
				@Override
				public void onOrientationChanged(int orientation)
				{
					final int lastOrientation = mOrientation;
					// Detect devices whose natural orientation is landscape
					switch (getWindowManager().getDefaultDisplay().getRotation())
					{
		            // At 0 or 180 rotation, a wider-than-tall display means the natural
		            // orientation is landscape; at 90 or 270 the test is reversed.
		            case Surface.ROTATION_0:
		            case Surface.ROTATION_180:

		            	if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels)
		                                                 isRotatedByDefault = true;
		            	else isRotatedByDefault = false;
		                break;

		            case Surface.ROTATION_90:
		            case Surface.ROTATION_270:
		            	if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels)
		                                                 isRotatedByDefault = true;
		            	else isRotatedByDefault = false;
		                break;
		            }
					// Natural-portrait mapping: 225 to 314 gives landscape normal, 135 to 224
					// portrait inverted, and 45 to 134 landscape inverted. Other angles give
					// portrait normal, including -1, which the listener reports when the device
					// lies flat. For example, 270 gives LANDSCAPE_NORMAL.
					if(!isRotatedByDefault)
					{
				        if((orientation < 315) && (orientation >=  45))
				        {
				            if((orientation < 315) && (orientation >= 225))
				            {
				                if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
				                    mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
				                }
				            }
				            else if((orientation < 225) && (orientation >= 135))
				            {
				                if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
				                    mOrientation = ORIENTATION_PORTRAIT_INVERTED;
				                }
				            }
				            else
				            {
				                if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
				                    mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
				                }
				            }
				        }
				        else
				        {
				            if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
				                mOrientation = ORIENTATION_PORTRAIT_NORMAL;
				            }
				        }
					}
					else
					{
				        // For natural-landscape devices the same angle bands are shifted one step:
				        // for example, 270 gives PORTRAIT_INVERTED and 10 gives LANDSCAPE_NORMAL.
				        if((orientation < 315) && (orientation >=  45))
				        {
				            if((orientation < 315) && (orientation >= 225))
				            {
				                if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
				                    mOrientation = ORIENTATION_PORTRAIT_INVERTED;
				                }
				            }
				            else if((orientation < 225) && (orientation >= 135))
				            {
				                if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
				                    mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
				                }
				            }
				            else
				            {
				                if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
				                    mOrientation = ORIENTATION_PORTRAIT_NORMAL;
				                }
				            }
				        }
				        else
				        {
				            if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
				                mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
				            }
				        }
					}
			        // Runs on every sensor event, even when the code did not change.
			        changeRotation(mOrientation, lastOrientation);
				}
        	};
        }
        // On devices without a usable orientation sensor the icons stay in their landscape form.
        if (mOrientationEventListener.canDetectOrientation())  mOrientationEventListener.enable();
    }

}
