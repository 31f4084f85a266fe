/*
 * Device stand-in for Robolectric runs: a shadow of android.hardware.Camera, on Robolectric's own
 * ShadowCamera, registered in robolectric.properties. It reports a back and a front camera, and
 * takePicture hands the JPEG callback the bytes of the image file named by the system property
 * camara.escena: the scene the camera sees, given by whoever runs the app.
 */
package com.zenlerix.me.old.free.dispositivo;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class CamaraEscena extends ShadowCamera {
	public static final String ESCENA = "camara.escena";

	@RealObject
	private Camera camara;

	@Implementation
	protected static int getNumberOfCameras() {
		return 2;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, CameraInfo info) {
		info.facing = cameraId;
		info.orientation = cameraId == CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		String escena = System.getProperty(ESCENA);
		try {
			byte[] datos = escena == null ? new byte[0] : Files.readAllBytes(Paths.get(escena));
			if (shutter != null) shutter.onShutter();
			if (jpeg != null) jpeg.onPictureTaken(datos, camara);
		} catch (IOException e) {
			throw new IllegalStateException("camara.escena unreadable: " + escena, e);
		}
	}
}
