/*
 * Drives Camara under Robolectric against a fixed 40x30 scene. The scene's path is placed in the
 * camara.escena property before each test and removed after it. The tests cover capture, retake,
 * switching between the back and front cameras, accepting a photo through Condiciones to the crop
 * step, cancelling with back, how the stored photo is turned for each camera, and how the icons
 * turn with the accelerometer. Two helpers support them: pulsar finds a control by id, and
 * enPreview tells whether the live preview is showing.
 */
package com.zenlerix.me.old.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CamaraTest {

	@Before
	public void escena() throws Exception {
		// the camera sees a 40x30 picture: red on the left, blue on the right
		File escena = Ayuda.foto(new File(Files.createTempDirectory("escena").toFile(), "escena.jpg"), 40, 30,
				Bitmap.CompressFormat.JPEG);
		// Set before every test so each one sees the scene, and cleared afterwards so it does not
		// reach other test classes.
		System.setProperty("camara.escena", escena.getPath());
	}

	@After
	public void sinEscena() {
		System.clearProperty("camara.escena");
	}

	private static void pulsar(Activity a, int id) {
		// Camara's controls are found by id rather than by text. Unlike Ayuda.pulsar, this does
		// not idle the main looper afterwards.
		a.findViewById(id).performClick();
	}

	private static boolean enPreview(Camara c) {
		// The preview counts as live when framePhoto's first child is a CameraPreview. After a
		// capture that child is replaced.
		return ((FrameLayout) c.findViewById(R.id.framePhoto)).getChildAt(0) instanceof CameraPreview;
	}

	@Test
	public void cambiaCapturaRepiteYAceptaHastaElRecorte() throws Exception {
		Condiciones c = Robolectric.buildActivity(Condiciones.class).setup().get();
		Ayuda.pulsar(c, R.string.camara);
		// Condiciones starts Camara for a result. Camara is built from that same intent so its
		// result can be handed back later.
		ShadowActivity.IntentForResult pedida = shadowOf(c).getNextStartedActivityForResult();
		Camara camara = Robolectric.buildActivity(Camara.class, pedida.intent).setup().get();
		assertTrue(enPreview(camara));

		pulsar(camara, R.id.imgSwitchCamera);
		// Switching opens the front camera.
		assertEquals(CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		pulsar(camara, R.id.imgCapture);
		// Capturing takes the preview out of framePhoto and shows the photo together with the
		// accept button.
		assertFalse(enPreview(camara));
		assertEquals(View.VISIBLE, camara.findViewById(R.id.imgPhotoResult).getVisibility());
		assertEquals(View.VISIBLE, camara.findViewById(R.id.imgAcceptPhoto).getVisibility());
		// retake shows the preview of the same camera again
		pulsar(camara, R.id.imgRetake);
		assertTrue(enPreview(camara));
		// Retake reopens the camera that was last in use, which is still the front one, rather
		// than going back to the rear camera.
		assertEquals(CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, camara.findViewById(R.id.imgCapture).getVisibility());
		assertEquals(View.INVISIBLE, camara.findViewById(R.id.imgPhotoResult).getVisibility());
		pulsar(camara, R.id.imgSwitchCamera);
		assertEquals(CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

		pulsar(camara, R.id.imgCapture);
		pulsar(camara, R.id.imgAcceptPhoto);
		assertTrue(camara.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camara).getResultCode());
		// Hands Camara's result to Condiciones as if it had returned on its own.
		shadowOf(c).receiveResult(pedida.intent, Activity.RESULT_OK, shadowOf(camara).getResultIntent());
		// turned upright (30x40), read at half size on this 320x470 screen, then doubled since a side is under 200
		Ayuda.assertMedidas(30, 40, "image/png", Ayuda.oldFace("Temp/Temp.png"));
		// Once the photo is rewritten, Condiciones goes on to the cropper.
		assertEquals(CropImage.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void volverCancela() {
		Camara camara = Robolectric.buildActivity(Camara.class).setup().get();
		// Leaving with back reports RESULT_CANCELED.
		camara.onBackPressed();
		assertTrue(camara.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camara).getResultCode());
	}

	/** Top row's colour of the stored photo: the picture's left side (red) after 90 degrees, its right (blue) after 270. */
	private int arribaTrasCapturar(boolean frontal) {
		// Calling oldFace creates the Temp folder so the capture has somewhere to write Temp.png.
		Ayuda.oldFace("Temp/Temp.png");
		Camara camara = Robolectric.buildActivity(Camara.class).setup().get();
		if (frontal) pulsar(camara, R.id.imgSwitchCamera);
		pulsar(camara, R.id.imgCapture);
		Bitmap foto = BitmapFactory.decodeFile(Ayuda.oldFace("Temp/Temp.png").getPath());
		// The 40x30 scene is stored as 30x40 because the photo is turned a quarter turn.
		assertEquals(30, foto.getWidth());
		assertEquals(40, foto.getHeight());
		// The pixel at (3, 2) sits near the top-left corner. It comes from one edge of the scene,
		// and it lies clear of the grey stripe, which after the turn runs down columns 12 to 16.
		return foto.getPixel(3, 2);
	}

	@Test
	public void laTraseraGira90YLaFrontal270() {
		int trasera = arribaTrasCapturar(false);
		// The thresholds are loose because the scene is a JPEG and its colours are not exact.
		assertTrue(Color.red(trasera) > 200 && Color.blue(trasera) < 60);
		int frontal = arribaTrasCapturar(true);
		assertTrue(Color.blue(frontal) > 200 && Color.red(frontal) < 60);
	}

	/** The switch icon after the device is held at the accelerometer's x, y. */
	private static Bitmap iconoAlInclinar(Camara camara, SensorManager sensores, float x, float y) {
		// The reading reaches every registered listener, Camara's among them.
		shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensores.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 0}).build());
		return ((BitmapDrawable) ((ImageView) camara.findViewById(R.id.imgSwitchCamera)).getDrawable()).getBitmap();
	}

	@Test
	public void losIconosSeGiranEnUnAparatoApaisadoDeNacimiento() {
		SensorManager sensores = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before Camara is built, so it is already there when Camara
		// looks for it.
		shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Camara camara = Robolectric.buildActivity(Camara.class).setup().get();
		// a 320x470 screen at rotation 90: a device that is landscape by nature
		shadowOf(camara.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Bitmap icono = BitmapFactory.decodeResource(camara.getResources(), R.drawable.camera_bt_switch);
		// held at 0 degrees: landscape normal, the plain icon
		assertTrue(icono.sameAs(iconoAlInclinar(camara, sensores, 0, 9.8f)));
		// at 270 degrees: portrait inverted, the icon turned 90 degrees
		Matrix giro = new Matrix();
		giro.postRotate(90);
		// sameAs needs pixel-exact equality, so the expected image is the resource icon turned 90
		// degrees with a Matrix.
		Bitmap girado = Bitmap.createBitmap(icono, 0, 0, icono.getWidth(), icono.getHeight(), giro, true);
		assertTrue(girado.sameAs(iconoAlInclinar(camara, sensores, 9.8f, 0)));
	}
}
