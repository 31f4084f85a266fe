package com.zenlerix.me.old.free;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

public class HebraJuego extends Thread {
	// FPS deseados
	private final static long FPS = 60;

	// Referencia a la vista
	private EditPhotoView vista;
	// Indica si se está ejecutando
	private volatile boolean funcionando = false;

	// Constructor
	public HebraJuego(EditPhotoView vistaInicial) {
		vista = vistaInicial;
	}

	// Poner en marcha o parar la hebra
	public void setFuncionando(boolean flag) {
		funcionando = flag;
	}

	// Método principal de la hebra, que ahora no es run de runnable si no run de thread
	@SuppressLint("WrongCall") 
	@Override
	public void run() {
		Canvas canvas;
		long msAntes, msAhora, suspenderlo, ticksPS = 1000 / FPS;

		// Bucle mientras esté funcionando...
		while (funcionando) {
			canvas = null;
			// Marca del tiempo en milisegundos en este momento
			msAntes = System.currentTimeMillis(); // EN vez de ticks uso timestamp
			try {
				// lockCanvas returns null while the surface is not available; that frame is
				// skipped and the loop only sleeps.
				canvas = vista.getHolder().lockCanvas();
				// Si hay canvas sobre el que pintar
				if (canvas != null) {
					// Solo un sincronizado por hebra, misma clase no hace falta
					// sincronizar, en este caso puede ser holder
					synchronized (vista.getHolder()) {
						vista.Draw(canvas); // No llamo directamente onDraw
					}
				}
			} finally {
				// Posting in finally keeps the surface from staying locked when Draw throws.
				if (canvas != null) {
					vista.getHolder().unlockCanvasAndPost(canvas);
				}
			}

			// Marca del tiempo en milisegundos en este momento
			msAhora = System.currentTimeMillis(); // Timestamp en lugar de ticks

			// Espero hasta el próximo frame
			suspenderlo = ticksPS - (msAhora - msAntes);

			try {
				// The frame budget is ticksPS = 1000 / FPS ms; a frame taking that long or more
				// falls back to the fixed 10 ms sleep.
				if (suspenderlo > 0) {
					sleep(suspenderlo);
				} else {
					// Hemos calculado incorrectamente o en el peor caso
					sleep(10);
				}
			} catch (InterruptedException e) {
			}

		}
	}

}
