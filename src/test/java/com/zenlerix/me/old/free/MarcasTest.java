/*
 * Drives the face-marking flow under Robolectric: each test starts PonerMarcas, PonerMarcas2,
 * StarsDialogo or Loading with the four marker points as float-array extras, then checks which
 * activity is started next and which points it carries. Drags go through arrastrar, so a moved
 * marker arrives as its start point plus the drag, for example the left eye at (122.5, 133)
 * dragged by (20, 10) arrives as (142.5, 143). Two tests read private fields (hebraJuego, mVerts)
 * by reflection to check that the drawing thread ends and that the warp mesh border stays fixed.
 */
package com.zenlerix.me.old.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MarcasTest {
	// the points that Loading gives a 300x400 photo on the 320x470 screen
	static final float[] OJO_IZQ = {122.5f, 133}, OJO_DER = {197.5f, 133}, BOCA = {160, 208}, BARBILLA = {160, 283};

	/**
	 * Calls Ayuda.foto before every test with Temp/Temp.png, 300 by 400 and PNG, the size the
	 * marker constants were measured for, so every test starts from the same photo.
	 */
	@Before
	public void foto() throws Exception {
		Ayuda.foto(Ayuda.oldFace("Temp/Temp.png"), 300, 400, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Puts clones rather than the constants, so an activity that changes an extra array cannot
	 * alter the values the later assertions compare against; returns the same Intent so it can be
	 * chained.
	 */
	static Intent puntos(Intent i) {
		return i.putExtra("ojoIzq", OJO_IZQ.clone()).putExtra("ojoDer", OJO_DER.clone())
				.putExtra("boca", BOCA.clone()).putExtra("barbilla", BARBILLA.clone());
	}

	/**
	 * One drag on the epvOld view: down at (x, y), then move and up both at (x + dx, y + dy), so
	 * the touched marker is expected to end up moved by (dx, dy).
	 */
	static void arrastrar(Activity a, float x, float y, float dx, float dy) {
		View vista = a.findViewById(R.id.epvOld);
		Ayuda.tocar(vista, MotionEvent.ACTION_DOWN, x, y);
		Ayuda.tocar(vista, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		Ayuda.tocar(vista, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	@Test
	public void elOjoMovidoLlegaAPonerMarcas2TrasElDialogo() {
		ActivityController<PonerMarcas> controlador = Robolectric.buildActivity(PonerMarcas.class, puntos(new Intent())).setup();
		PonerMarcas marcas = controlador.get();
		arrastrar(marcas, OJO_IZQ[0], OJO_IZQ[1], 20, 10);

		// On a fresh install the first press opens StarsDialogo and sets primeraV, read with a
		// default of true, to false; the activity must stay open for the second press.
		marcas.findViewById(R.id.btnComenzar).performClick();
		assertEquals(StarsDialogo.class.getName(), shadowOf(marcas).getNextStartedActivity().getComponent().getClassName());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(marcas).getBoolean("primeraV", true));
		assertFalse(marcas.isFinishing());

		// With primeraV now false, the same button is expected to forward the points to
		// PonerMarcas2 and finish this activity.
		marcas.findViewById(R.id.btnComenzar).performClick();
		Intent siguiente = shadowOf(marcas).getNextStartedActivity();
		assertEquals(PonerMarcas2.class.getName(), siguiente.getComponent().getClassName());
		// 142.5 and 143 are the left eye (122.5, 133) plus the drag (20, 10); the other three
		// points were not touched and must pass through unchanged.
		assertArrayEquals(new float[] {142.5f, 143}, siguiente.getFloatArrayExtra("ojoIzq"), 0.01f);
		assertArrayEquals(OJO_DER, siguiente.getFloatArrayExtra("ojoDer"), 0.01f);
		assertArrayEquals(BOCA, siguiente.getFloatArrayExtra("boca"), 0.01f);
		assertArrayEquals(BARBILLA, siguiente.getFloatArrayExtra("barbilla"), 0.01f);
		assertTrue(marcas.isFinishing());
		controlador.pause();
	}

	@Test
	public void volverLlevaACondicionesYParaElDibujo() throws Exception {
		ActivityController<PonerMarcas> controlador = Robolectric.buildActivity(PonerMarcas.class, puntos(new Intent())).setup();
		// Reads the view's private hebraJuego field by reflection to get its thread, which must be
		// alive once setup has finished.
		Field campo = EditPhotoView.class.getDeclaredField("hebraJuego");
		campo.setAccessible(true);
		Thread hebra = (Thread) campo.get(controlador.get().findViewById(R.id.epvOld));
		assertTrue(hebra.isAlive());
		controlador.get().onBackPressed();
		// Back press and pause together must send the app to Condiciones and end that thread; join
		// waits up to one second before the check.
		controlador.pause();
		assertEquals(Condiciones.class.getName(), shadowOf(controlador.get()).getNextStartedActivity().getComponent().getClassName());
		hebra.join(1000);
		assertFalse(hebra.isAlive());
	}

	@Test
	public void soloSeArrastraLaMarcaQueSeToca() {
		ActivityController<PonerMarcas> controlador = Robolectric.buildActivity(PonerMarcas.class, puntos(new Intent())).setup();
		EditPhotoView vista = controlador.get().findViewById(R.id.epvOld);
		// the radius is 320 / 36 = 8: the hit box reaches 2 * 8 + 10 = 26 to the right
		arrastrar(controlador.get(), OJO_IZQ[0] + 27, OJO_IZQ[1], 40, 40);
		// At +27 the touch falls just outside the left eye's hit box, so neither eye may move.
		assertEquals(new PointF(OJO_IZQ[0], OJO_IZQ[1]), vista.getOjoIz().getPunto());
		assertEquals(new PointF(OJO_DER[0], OJO_DER[1]), vista.getOjoDe().getPunto());
		arrastrar(controlador.get(), OJO_IZQ[0] + 25, OJO_IZQ[1], 40, 40);
		// At +25 the touch is inside, and the marker follows the finger rather than the drag
		// alone: touched at 122.5 + 25 = 147.5 and moved 40, it lands at 187.5, which is 65 right
		// of its start, and 40 lower.
		assertEquals(new PointF(OJO_IZQ[0] + 65, OJO_IZQ[1] + 40), vista.getOjoIz().getPunto());
		controlador.pause();
	}

	@Test
	public void elDialogoAbreLaTiendaOCierra() {
		// The valorar button must open this package's store page with ACTION_VIEW and close the
		// dialog.
		StarsDialogo dialogo = Robolectric.buildActivity(StarsDialogo.class).setup().get();
		Ayuda.pulsar(dialogo, R.string.valorar);
		Intent tienda = shadowOf(dialogo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals(Uri.parse("market://details?id=com.zenlerix.me.old.free"), tienda.getData());
		assertTrue(dialogo.isFinishing());

		// A second, fresh dialog is needed because the first one is already finishing; ahora_no
		// must start nothing and only close.
		dialogo = Robolectric.buildActivity(StarsDialogo.class).setup().get();
		Ayuda.pulsar(dialogo, R.string.ahora_no);
		assertNull(shadowOf(dialogo).getNextStartedActivity());
		assertTrue(dialogo.isFinishing());
	}

	@Test
	public void bocaYBarbillaLleganALoading() {
		ActivityController<PonerMarcas2> controlador = Robolectric.buildActivity(PonerMarcas2.class, puntos(new Intent())).setup();
		PonerMarcas2 marcas = controlador.get();
		arrastrar(marcas, BOCA[0], BOCA[1], 5, 10);
		marcas.findViewById(R.id.btnComenzar).performClick();
		Intent carga = shadowOf(marcas).getNextStartedActivity();
		assertEquals(Loading.class.getName(), carga.getComponent().getClassName());
		// PonerMarcas2 sends orden cargarEnvejecer to Loading; the mouth dragged by (5, 10) goes
		// from (160, 208) to (165, 218), while the eyes and chin pass through unchanged.
		assertEquals("cargarEnvejecer", carga.getStringExtra("orden"));
		assertArrayEquals(OJO_IZQ, carga.getFloatArrayExtra("ojoIzq"), 0.01f);
		assertArrayEquals(OJO_DER, carga.getFloatArrayExtra("ojoDer"), 0.01f);
		assertArrayEquals(new float[] {165, 218}, carga.getFloatArrayExtra("boca"), 0.01f);
		assertArrayEquals(BARBILLA, carga.getFloatArrayExtra("barbilla"), 0.01f);
		assertTrue(marcas.isFinishing());
		controlador.pause();
	}

	@Test
	public void loadingEnvejeceLaFotoYMuestraElResultado() throws Exception {
		// Pauses Robolectric's Choreographer so frame callbacks do not run on their own while
		// Ayuda.esperarInicio waits for Loading to start Resultado.
		ShadowChoreographer.setPaused(true);
		Loading carga = Robolectric.buildActivity(Loading.class, puntos(new Intent().putExtra("orden", "cargarEnvejecer"))).setup().get();
		assertEquals(Resultado.class.getName(), Ayuda.esperarInicio(carga).getComponent().getClassName());
		File viejo = Ayuda.oldFace("Temp/TempOld.png");
		// The aged photo keeps the 300x400 size but must be JPEG, even though its file name ends
		// in .png.
		Ayuda.assertMedidas(300, 400, "image/jpeg", viejo);
		Bitmap antes = BitmapFactory.decodeFile(Ayuda.oldFace("Temp/Temp.png").getPath());
		Bitmap despues = BitmapFactory.decodeFile(viejo.getPath());
		int distintos = 0;
		for (int y = 0; y < 400; y += 10) {
			for (int x = 0; x < 300; x += 10) {
				// Samples every 10th pixel, a 30 by 40 grid of 1200 points, on the low byte, which
				// is the blue channel of an ARGB int; a sample counts when it differs by more than
				// 40, and more than 100 must.
				if (Math.abs((antes.getPixel(x, y) & 0xFF) - (despues.getPixel(x, y) & 0xFF)) > 40) distintos++;
			}
		}
		assertTrue("changed samples: " + distintos, distintos > 100);
	}

	@Test
	public void elWarpNoMueveElBordeDeLaMalla() throws Exception {
		DoOld old = new DoOld(RuntimeEnvironment.getApplication());
		// The marker points here are shifted 10 to the left, the offset at which the 300-wide
		// photo sits centred on the 320-wide screen.
		old.envejecer(new PointF(112.5f, 133), new PointF(187.5f, 133), new PointF(150, 208), new PointF(150, 283));
		Field campo = DoOld.class.getDeclaredField("mVerts");
		campo.setAccessible(true);
		float[] vertices = (float[]) campo.get(old);
		int movidos = 0;
		for (int fila = 0; fila <= 50; fila++) {
			for (int col = 0; col <= 50; col++) {
				// mVerts holds a 51 by 51 grid of x,y pairs in row order, so vertex (col, fila)
				// starts at (fila * 51 + col) * 2; at rest it splits the photo into 50 steps of 6
				// across and 8 down.
				int i = (fila * 51 + col) * 2;
				boolean movido = vertices[i] != 300f * col / 50 || vertices[i + 1] != 400f * fila / 50;
				// Every border vertex must stay exactly at rest, and more than 100 inner vertices
				// must have moved.
				if (fila == 0 || fila == 50 || col == 0 || col == 50) assertFalse("border " + col + "," + fila, movido);
				else if (movido) movidos++;
			}
		}
		assertTrue(movidos > 100);
	}
}
