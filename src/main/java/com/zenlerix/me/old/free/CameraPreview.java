package com.zenlerix.me.old.free;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of one camera on its own surface. The camera opens with the view and is released
 * by stop() or when the surface goes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	public static enum LayoutMode { FitToParent }

	private Camera mCamera;

	public CameraPreview(Activity activity, int cameraId, LayoutMode mode)
	{
		super(activity);
		mCamera = Camera.open(cameraId);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * FitToParent: as large as the parent allows with the preview's aspect kept.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int ancho = MeasureSpec.getSize(widthMeasureSpec);
		int alto = MeasureSpec.getSize(heightMeasureSpec);
		Camera.Size preview = mCamera.getParameters().getPreviewSize();
		if (ancho * preview.height > alto * preview.width) ancho = alto * preview.width / preview.height;
		else alto = ancho * preview.height / preview.width;
		setMeasuredDimension(ancho, alto);
	}

	/**
	 * Takes a picture; the camera hands the JPEG to the callback.
	 */
	public void setPictureCallback(Camera.PictureCallback callback)
	{
		mCamera.takePicture(null, null, callback);
	}

	public void stopPreview()
	{
		mCamera.stopPreview();
	}

	/**
	 * Stops the preview and frees the camera. It also runs when the surface goes, as when Camara
	 * removes the view after a capture, so the next preview can open the camera.
	 */
	public void stop()
	{
		if (mCamera == null) return;
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e)
		{
			Log.e("CameraPreview", "Fail to start preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		stop();
	}
}
