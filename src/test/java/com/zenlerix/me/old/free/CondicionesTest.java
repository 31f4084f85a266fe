/*
 * Follows the path from the start menu through Condiciones. It covers the buttons appearing after
 * the parchment animation, a gallery pick going through CropImage to Loading, Loading's default
 * face points, and how Condiciones rewrites OldFace/Temp/Temp.png when a photo comes back.
 * Expected sizes rest on Robolectric's default 320x470 screen, except where @Config sets a taller
 * one. The normalizar helper feeds a prepared Temp.png back as Camara's result and is shared by
 * the last two tests.
 */
package com.zenlerix.me.old.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.zenlerix.me.old.free.util.OldGallery;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CondicionesTest {

	@Test
	public void principalLlevaACondicionesYALaGaleria() {
		Principal menu = Robolectric.buildActivity(Principal.class).setup().get();
		// The gallery is checked first because Empezar finishes the menu.
		Ayuda.pulsar(menu, R.string.galeria);
		assertEquals(OldGallery.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Ayuda.pulsar(menu, R.string.empezar);
		assertEquals(Condiciones.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void losBotonesAparecenAlAbrirseElPergamino() {
		// Only created and started, so the parchment has not played yet and the buttons are still
		// hidden.
		ActivityController<Condiciones> controlador = Robolectric.buildActivity(Condiciones.class).create().start();
		View botones = controlador.get().findViewById(R.id.ly_buttons);
		assertEquals(View.INVISIBLE, botones.getVisibility());
		// resume plays the parchment; the looper runs its frames to the end
		controlador.resume().visible();
		assertEquals(View.VISIBLE, botones.getVisibility());
	}

	@Test
	public void fotoDeLaGaleriaRecortadaHastaLoading() throws Exception {
		File elegida = Ayuda.foto(new File(Files.createTempDirectory("galeria").toFile(), "elegida.jpg"), 400, 300,
				Bitmap.CompressFormat.JPEG);
		Condiciones c = Robolectric.buildActivity(Condiciones.class).setup().get();
		Ayuda.pulsar(c, R.string.galeria);
		ShadowActivity.IntentForResult galeria = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, galeria.intent.getAction());
		assertEquals("image/*", galeria.intent.getType());
		// Returns a file URI as if the picker had chosen it.
		shadowOf(c).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegida)));

		ShadowActivity.IntentForResult recorte = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), recorte.intent.getComponent().getClassName());
		// The real CropImage runs with the request intent and finishes with RESULT_OK during
		// setup, without any user input.
		CropImage crop = Robolectric.buildActivity(CropImage.class, recorte.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// When the crop result arrives, Condiciones rewrites Temp.png. 225 halved by integer
		// division is 112, so doubling gives 224 wide instead of 225.
		shadowOf(c).receiveResult(recorte.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		// cropped to 225x300, then normalised once more: read at half size on the small screen and doubled
		Ayuda.assertMedidas(224, 300, "image/png", Ayuda.oldFace("Temp/Temp.png"));
		Intent loading = shadowOf(c).getNextStartedActivity();
		assertEquals(Loading.class.getName(), loading.getComponent().getClassName());
		// The order "cargarPuntos" has Loading look for points, where PonerMarcas2 later sends
		// "cargarEnvejecer".
		assertEquals("cargarPuntos", loading.getStringExtra("orden"));
		// Condiciones closes itself after handing off to Loading.
		assertTrue(c.isFinishing());
	}

	@Test
	public void sinCaraLoadingPonePuntosPorDefecto() throws Exception {
		// 300x400 fits the 320x470 screen: no scaling, centring offset (320 - 300) / 2 = 10
		Ayuda.foto(Ayuda.oldFace("Temp/Temp.png"), 300, 400, Bitmap.CompressFormat.PNG);
		// the dots loop forever: frames run only when the clock moves
		ShadowChoreographer.setPaused(true);
		Loading l = Robolectric.buildActivity(Loading.class, new Intent().putExtra("orden", "cargarPuntos")).setup().get();
		// Loading does its work off the main thread, so the test polls until it starts the next
		// screen.
		Intent marcas = Ayuda.esperarInicio(l);
		assertEquals(PonerMarcas.class.getName(), marcas.getComponent().getClassName());
		// The x values are the offset 10 plus 112.5, 187.5 and 150 across the 300-wide photo. The
		// eyes sit symmetrically about the screen centre of 160, and eyes, mouth and chin are each
		// 75 apart vertically.
		assertArrayEquals(new float[] {122.5f, 133}, marcas.getFloatArrayExtra("ojoIzq"), 0.01f);
		assertArrayEquals(new float[] {197.5f, 133}, marcas.getFloatArrayExtra("ojoDer"), 0.01f);
		assertArrayEquals(new float[] {160, 208}, marcas.getFloatArrayExtra("boca"), 0.01f);
		assertArrayEquals(new float[] {160, 283}, marcas.getFloatArrayExtra("barbilla"), 0.01f);
		assertTrue(l.isFinishing());
	}

	/** Feeds Temp.png through Condiciones as a photo back from Camara. */
	private Condiciones normalizar(int ancho, int alto, Bitmap.CompressFormat formato, int resultado) throws Exception {
		// Condiciones is built before Temp.png is written, so only the returned result can change
		// the file.
		Condiciones c = Robolectric.buildActivity(Condiciones.class).setup().get();
		Ayuda.foto(Ayuda.oldFace("Temp/Temp.png"), ancho, alto, formato);
		Ayuda.pulsar(c, R.string.camara);
		ShadowActivity.IntentForResult camara = shadowOf(c).getNextStartedActivityForResult();
		// The for-result start is also queued as a plain start, which shows that Camara was
		// requested.
		assertEquals(Camara.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// The result intent carries nothing, so any change comes from the file already at
		// Temp.png.
		shadowOf(c).receiveResult(camara.intent, resultado, new Intent());
		return c;
	}

	@Test
	@Config(qualifiers = "h800dp") // a screen over 480: the photo is read at full size
	public void normalizaElTamanoYElFormato() throws Exception {
		File temp = Ayuda.oldFace("Temp/Temp.png");
		// A 150x300 photo is doubled to 300x600, as a side is under 200, and stored as PNG.
		normalizar(150, 300, Bitmap.CompressFormat.JPEG, Activity.RESULT_OK);
		Ayuda.assertMedidas(300, 600, "image/png", temp);
		normalizar(1200, 1000, Bitmap.CompressFormat.JPEG, Activity.RESULT_OK);
		Ayuda.assertMedidas(1200, 1000, "image/png", temp);
		// At 1200x1000 the photo stays PNG, but at 1300x1000 it is stored as JPEG data under the
		// .png name, at the same size.
		Condiciones c = normalizar(1300, 1000, Bitmap.CompressFormat.PNG, Activity.RESULT_OK);
		Ayuda.assertMedidas(1300, 1000, "image/jpeg", temp);
		// Only the last Condiciones is checked for the cropper; each earlier one keeps its own
		// queue.
		assertEquals(CropImage.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unResultadoCanceladoOIlegibleNoCambiaNada() throws Exception {
		File temp = Ayuda.oldFace("Temp/Temp.png");
		// A cancelled result leaves the JPEG at 150x300, starts nothing and keeps the screen open.
		Condiciones c = normalizar(150, 300, Bitmap.CompressFormat.JPEG, Activity.RESULT_CANCELED);
		Ayuda.assertMedidas(150, 300, "image/jpeg", temp);
		assertNull(shadowOf(c).getNextStartedActivity());
		assertTrue(!c.isFinishing());
		// a gallery item that can't be opened leaves the screen and the temp file as they were
		Ayuda.pulsar(c, R.string.galeria);
		Intent galeria = shadowOf(c).getNextStartedActivity();
		// falta.jpg does not exist, so it cannot be read.
		shadowOf(c).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(temp.getParent(), "falta.jpg"))));
		Ayuda.assertMedidas(150, 300, "image/jpeg", temp);
		// Nothing is started after an unreadable pick.
		assertNull(shadowOf(c).getNextStartedActivity());
	}
}
