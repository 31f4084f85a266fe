/*
 * Checks EditPhotoView, ZoomPoint and DoOld on their own under Robolectric: how the zoom ring's
 * margins and height change while it is held and dragged, aging run straight from the edit view,
 * and DoOld drawing the photo centred. Each test first writes the same 300x400 PNG to
 * Temp/Temp.png, which the views then read. The ZoomPoint figures come from a 320-wide screen,
 * where the ring radius is 8.
 */
package com.zenlerix.me.old.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The views and calls that the app offers with no screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class VistasTest {

	@Before
	public void foto() throws Exception {
		Ayuda.foto(Ayuda.oldFace("Temp/Temp.png"), 300, 400, Bitmap.CompressFormat.PNG);
	}

	@Test
	public void elZoomPointSeArrastraYAmpliaMientrasSeSujeta() {
		Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout marco = new FrameLayout(actividad);
		EditPhotoView vista = new EditPhotoView(actividad);
		marco.addView(vista, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ZoomPoint punto = new ZoomPoint(actividad);
		marco.addView(punto, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		actividad.setContentView(marco);
		// Idles the main looper so that layout runs and the views have sizes before the ring is
		// tied to the photo view.
		shadowOf(Looper.getMainLooper()).idle();
		punto.setViewToZoom(vista);
		punto.setPointCoords(new PointF(150, 120));
		// radius 320 / 36 = 8: a 112x32 view whose ring centre sits at (56, 21.12)
		FrameLayout.LayoutParams margenes = (FrameLayout.LayoutParams) punto.getLayoutParams();
		// 94 + 56 = 150 puts the ring centre on the given point's x.
		assertEquals(94, margenes.leftMargin);
		assertEquals(98, margenes.topMargin);

		// Grabbing the ring at its centre and moving (20, 10) shifts it 20 right; while held, the
		// view grows from 2 to 11 diameters tall, 32 to 176, so the top margin drops by the extra
		// 144 and gains the 10 of the move.
		Ayuda.tocar(punto, MotionEvent.ACTION_DOWN, 56, 21);
		Ayuda.tocar(punto, MotionEvent.ACTION_MOVE, 76, 31);
		punto.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(8 * 2 * 11, punto.getMeasuredHeight());
		assertEquals(114, margenes.leftMargin);
		assertEquals(98 - 144 + 10, margenes.topMargin);
		// while held, the magnified crop of the photo's view is drawn above the ring
		Bitmap dibujo = Bitmap.createBitmap(112, 176, Bitmap.Config.ARGB_8888);
		punto.draw(new Canvas(dibujo));
		assertEquals(255, Color.alpha(dibujo.getPixel(56, 60)));

		Ayuda.tocar(punto, MotionEvent.ACTION_UP, 76, 31);
		punto.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Letting go shrinks the view back to 32 and restores the margin, keeping only the 10 of
		// the move.
		assertEquals(8 * 2 * 2, punto.getMeasuredHeight());
		assertEquals(98 + 10, margenes.topMargin);
		// a press let go without a move leaves the ring where it was
		Ayuda.tocar(punto, MotionEvent.ACTION_DOWN, 56, 21);
		Ayuda.tocar(punto, MotionEvent.ACTION_UP, 56, 21);
		assertEquals(98 + 10, margenes.topMargin);
	}

	@Test
	public void laVistaDeEdicionTambienEnvejece() {
		EditPhotoView vista = new EditPhotoView(RuntimeEnvironment.getApplication());
		// The edit view must age the photo by itself: TempOld.png comes out 300 wide and differs
		// from the original at (150, 200), near the mouth point.
		vista.envejecer(new PointF(112.5f, 133), new PointF(187.5f, 133), new PointF(150, 208), new PointF(150, 283));
		Bitmap antes = BitmapFactory.decodeFile(Ayuda.oldFace("Temp/Temp.png").getPath());
		Bitmap despues = BitmapFactory.decodeFile(Ayuda.oldFace("Temp/TempOld.png").getPath());
		assertEquals(300, despues.getWidth());
		assertNotEquals(antes.getPixel(150, 200), despues.getPixel(150, 200));
	}

	@Test
	public void doOldDibujaLaFotoCentrada() {
		DoOld old = new DoOld(RuntimeEnvironment.getApplication());
		// With UNSPECIFIED specs, DoOld measures to the photo's own 300 by 400.
		old.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(300, old.getMeasuredWidth());
		assertEquals(400, old.getMeasuredHeight());
		Bitmap dibujo = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		old.draw(new Canvas(dibujo));
		// shifted right by (320 - 300) / 2 = 10: red photo from there, nothing before
		assertEquals(0, Color.alpha(dibujo.getPixel(5, 20)));
		assertTrue(Color.red(dibujo.getPixel(15, 20)) > 200);
	}
}
