package com.zenlerix.me.old.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/** Shared steps of the tests: files in OldFace, taps and waits. */
final class Ayuda {
	private Ayuda() {
	}

	static File oldFace(String nombre) {
		File f = new File(Environment.getExternalStorageDirectory(), "OldFace/" + nombre);
		f.getParentFile().mkdirs();
		return f;
	}

	/** A picture whose left half is red and right half blue, with a grey stripe in the middle rows. */
	static File foto(File f, int ancho, int alto, Bitmap.CompressFormat formato) throws IOException {
		Bitmap b = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < alto; y++) {
			for (int x = 0; x < ancho; x++) {
				int c = x < ancho / 2 ? Color.RED : Color.BLUE;
				b.setPixel(x, y, Math.abs(y - alto / 2) < alto / 10 ? Color.GRAY : c);
			}
		}
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(formato, 100, out);
		out.close();
		return f;
	}

	static BitmapFactory.Options medidas(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		return o;
	}

	static void assertMedidas(int ancho, int alto, String tipo, File f) {
		BitmapFactory.Options o = medidas(f);
		assertEquals(ancho + "x" + alto + " " + tipo, o.outWidth + "x" + o.outHeight + " " + o.outMimeType);
	}

	/** Taps the view that shows the given text, as a user would. */
	static void pulsar(Activity a, int texto) {
		ArrayList<View> vistas = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(vistas, a.getString(texto), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, vistas.size());
		vistas.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tocar(View v, int accion, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, accion, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Lets background work end and returns the next activity that a started. The clock moves on
	 * with each look, so that frames (Loading's endless dots, with the choreographer paused) run.
	 */
	static Intent esperarInicio(Activity a) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent siguiente = shadowOf(a).getNextStartedActivity();
			if (siguiente != null) return siguiente;
			Thread.sleep(50);
		}
		fail("nothing was started");
		return null;
	}
}
