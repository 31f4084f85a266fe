/*
 * Starts the app's launcher activity under Robolectric and saves its drawn window as a PNG. The
 * single JUnit method makes no assertions. The activity class comes from the package manager, not
 * from the code.
 */
package com.zenlerix.me.old.free;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start (README), not a test: runs the activity that the manifest names MAIN/LAUNCHER under
 * Robolectric and writes a PNG of its window to target/arranque.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
	@Test
	public void arrancar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// When the manifest has no launcher activity this is null, and the next line throws.
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
		Activity actividad = Robolectric.buildActivity(clase, lanzador).setup().visible().get();
		View ventana = actividad.getWindow().getDecorView();
		// The window has its size only after setup and visible, and the bitmap is made to match
		// it.
		Bitmap captura = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
		ventana.draw(new Canvas(captura));
		// The path is relative to the working directory, and the constructor throws if target does
		// not exist there.
		FileOutputStream out = new FileOutputStream("target/arranque.png");
		captura.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + clase.getName() + "; its window is in target/arranque.png");
	}
}
