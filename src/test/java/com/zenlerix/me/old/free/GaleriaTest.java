/*
 * Tests Resultado's saving and OldGallery's grid. Two saves must give two byte-identical copies,
 * and the cell menu must share and delete the touched photo. Files under Temp must never show in
 * the grid. The galeria helper polls until every visible cell has its image. The menu helper opens
 * a cell's menu and picks an item by its title.
 */
package com.zenlerix.me.old.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlerix.me.old.free.util.OldGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GaleriaTest {
	/**
	 * Counting only files keeps the Temp folder out of the total.
	 */
	private static final FileFilter FICHEROS = new FileFilter() {
		public boolean accept(File f) {
			return f.isFile();
		}
	};

	@Test
	public void guardarDosVecesDaDosFotos() throws Exception {
		// TempOld.png is written with JPEG data, as Resultado saves it under a .jpg name.
		File viejo = Ayuda.foto(Ayuda.oldFace("Temp/TempOld.png"), 60, 80, Bitmap.CompressFormat.JPEG);
		Resultado resultado = Robolectric.buildActivity(Resultado.class).setup().get();
		ImageView imagen = resultado.findViewById(R.id.imgResultado);
		// The stored file decoded into the image shown on screen.
		assertNotNull(((BitmapDrawable) imagen.getDrawable()).getBitmap());

		Ayuda.pulsar(resultado, R.string.guardar);
		assertEquals(resultado.getString(R.string.guardada), ShadowToast.getTextOfLatestToast());
		Ayuda.pulsar(resultado, R.string.guardar);
		// Two levels up from Temp/TempOld.png is OldFace itself. Its only files are the two saved
		// copies, OldFace_1.jpg and OldFace_2.jpg.
		File[] guardadas = viejo.getParentFile().getParentFile().listFiles(FICHEROS);
		assertEquals(2, guardadas.length);
		// Each copy matches the source byte for byte.
		for (File f : guardadas) assertArrayEquals(Files.readAllBytes(viejo.toPath()), Files.readAllBytes(f.toPath()));
	}

	/** The gallery, once Picasso has put each visible cell's image in. */
	private static GridView galeria() throws InterruptedException {
		OldGallery galeria = Robolectric.buildActivity(OldGallery.class).setup().get();
		GridView rejilla = galeria.findViewById(R.id.gridGaleria);
		// The wait is bounded at 200 rounds, each moving the clock 50 ms and sleeping 20 ms of
		// real time so that background loads can finish.
		for (int i = 0; i < 200 && !cargada(rejilla); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(cargada(rejilla));
		return rejilla;
	}

	private static boolean cargada(GridView rejilla) {
		for (int i = 0; i < rejilla.getChildCount(); i++) {
			// A cell with no drawable has not received its image yet. A grid with no cells counts
			// as loaded, which the empty-gallery test relies on.
			if (((ImageView) rejilla.getChildAt(i)).getDrawable() == null) return false;
		}
		return true;
	}

	/** Taps the cell and picks the item of the context menu that opens; returns the cell's file. */
	private static File menu(GridView rejilla, int celda, int opcion) {
		View v = rejilla.getChildAt(celda);
		// The file is read from the tag position before the click, since deleting shifts
		// positions.
		File foto = (File) rejilla.getItemAtPosition((Integer) v.getTag());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The context menu opened by the click shows up as an AlertDialog, whose list holds the
		// menu items.
		ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < lista.getCount(); i++) {
			// Items are matched by their title text, because the list holds MenuItem objects.
			if (((MenuItem) lista.getItemAtPosition(i)).getTitle().equals(rejilla.getContext().getString(opcion))) {
				lista.performItemClick(null, i, lista.getItemIdAtPosition(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return foto;
	}

	@Test
	public void elMenuComparteYBorraLaFotoTocada() throws Exception {
		Ayuda.foto(Ayuda.oldFace("OldFace_1.jpg"), 40, 40, Bitmap.CompressFormat.JPEG);
		Ayuda.foto(Ayuda.oldFace("OldFace_2.jpg"), 40, 40, Bitmap.CompressFormat.JPEG);
		// TempOld.png sits in the Temp subfolder and must not appear, so the grid should hold only
		// the two saved photos.
		Ayuda.foto(Ayuda.oldFace("Temp/TempOld.png"), 40, 40, Bitmap.CompressFormat.JPEG);
		GridView rejilla = galeria();
		assertEquals(2, rejilla.getCount());
		assertEquals(2, rejilla.getChildCount());

		File compartida = menu(rejilla, 0, R.string.compartir);
		Intent selector = shadowOf((OldGallery) rejilla.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		// The chooser wraps the send intent, which carries the type and the file's URI.
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("image/*", envio.getType());
		assertEquals(Uri.fromFile(compartida), envio.getParcelableExtra(Intent.EXTRA_STREAM));

		File borrada = menu(rejilla, 1, R.string.borrar);
		assertFalse(borrada.exists());
		assertTrue(compartida.exists());
		// After cell 1 is deleted, only cell 0's file remains and it is at position 0.
		assertEquals(1, rejilla.getCount());
		assertEquals(compartida, rejilla.getItemAtPosition(0));
	}

	@Test
	public void sinFotosGuardadasLaRejillaEstaVacia() throws Exception {
		// The first call runs before anything has been saved in OldFace. The second has only a
		// Temp subfolder present, which is not a file, so both calls give an empty grid.
		assertEquals(0, galeria().getCount());
		Ayuda.foto(Ayuda.oldFace("Temp/Temp.png"), 40, 40, Bitmap.CompressFormat.PNG);
		assertEquals(0, galeria().getCount());
	}
}
