package com.zenlerix.me.old.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

public class Loading extends Activity {

	private ImageView pt1;
	private ImageView pt2;
	private ImageView pt3;
	private Animation anim1, anim2, anim3, anim4, anim5, anim6;
	
	// para pasar puntos, etc...
	String mOrden = null;
	float[] mPuntoOjoIzq, mPuntoOjoDer, mPuntoBoca, mPuntoBarbilla;
	
	ImageView imgAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estilo_carga);

		pt1 = (ImageView) findViewById(R.id.pt_1);
		pt2 = (ImageView) findViewById(R.id.pt_2);
		pt3 = (ImageView) findViewById(R.id.pt_3);

		//se cargan los recursos para las animaciones
		anim1 = AnimationUtils.loadAnimation(this, R.anim.hidepoint);
		anim1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				pt2.startAnimation(anim2);
				pt1.setVisibility(View.INVISIBLE);
			}

		});
		anim2 = AnimationUtils.loadAnimation(this, R.anim.hidepoint);
		anim2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				pt3.startAnimation(anim3);
				pt2.setVisibility(View.INVISIBLE);
			}

		});
		
		anim3 = AnimationUtils.loadAnimation(this, R.anim.hidepoint);
		anim3.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				pt1.startAnimation(anim4);
				pt3.setVisibility(View.INVISIBLE);
			}

		});
		
		anim4 = AnimationUtils.loadAnimation(this, R.anim.showpoint);
		anim4.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				pt1.setVisibility(View.VISIBLE);
				pt2.startAnimation(anim5);
			}

		});
		
		anim5 = AnimationUtils.loadAnimation(this, R.anim.showpoint);
		anim5.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				pt2.setVisibility(View.VISIBLE);
				pt3.startAnimation(anim6);
			}

		});
		
		anim6 = AnimationUtils.loadAnimation(this, R.anim.showpoint);
		anim6.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				pt3.setVisibility(View.VISIBLE);
				pt1.startAnimation(anim1);
			}

		});

		
		
		// para pasar puntos, etc...
		mOrden = getIntent().getExtras().getString("orden");
		//puntos de los ojos
		mPuntoOjoIzq = new float[2];
		// Two-element x,y arrays. cargarEnvejecer replaces them with the arrays from the intent.
		mPuntoOjoDer = new float[2];
		mPuntoBoca = new float[2];
		mPuntoBarbilla = new float[2];
		
		//creo la tarea asincrona para calcular puntos
		MyAsyncTask task = new MyAsyncTask();
		// mOrden is passed as params[0], but onPostExecute reads the field; both hold the same
		// value.
		task.execute(mOrden);
		
	}

	 @Override
	    protected void onResume() {
	        super.onResume();
	        
	     	// Starts the dot cycle. anim1-3 hide pt1, pt2 and pt3 one after another, and anim4-6
	     	// show them again. anim6 then restarts anim1, so the cycle loops until onPause clears
	     	// the animations.
	     	pt1.startAnimation(anim1);
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        pt1.clearAnimation();
	        pt2.clearAnimation();
	        pt3.clearAnimation();
	    }

	

		private class MyAsyncTask extends AsyncTask<String, Void, Void> {

			/** Bitmap desde el que se trabaja. */
			private Bitmap mBitmap;
			
			@Override
			protected Void doInBackground(String... params) {
				
				//leer mBitmap
				mBitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ getString(R.string.folder) + "/Temp/Temp.png");
				// Acondiciono el bitmap para no sobrepasar el tamaño de la pantalla
				float[] medidas = escalarImg(mBitmap.getWidth()* getResources().getDisplayMetrics().scaledDensity, 
						mBitmap.getHeight()* getResources().getDisplayMetrics().scaledDensity);
				//Ajusto el tamaño del bitmap al establecido al dibujarlo en el lienzo
				mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) medidas[0], (int) medidas[1], true);
				// A RGB_565
				mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);
				
				// The bitmap was copied to RGB_565 above because FaceDetector only accepts that
				// config. An order other than cargarPuntos or cargarEnvejecer leaves the points as
				// allocated, and onPostExecute then starts nothing.
				if(params[0].equals("cargarPuntos")){
					//cargo puntos
					cargarPuntosBase();
				}else if(params[0].equals("cargarEnvejecer")){
					//copio puntos
					cargarEnvejecer();
				}
				
				return null;
			}
			/**
		     * A partir de las medidas recibidas, devuelve nueva dimensión de la imagen si
		     * sobrepasa la del display
		     * 
		     * @param ancho
		     *            anchura recibida
		     * @param alto
		     *            altura recibida
		     * @return medida acondicionada nueva
		     */
		    public float[] escalarImg(float ancho, float alto) {

		        // Calculo la dimensión necesaria
		        float anchoN, altoN;
		        float anchoRelativo = ancho / getResources().getDisplayMetrics().widthPixels;
		        float altoRelativo = alto / getResources().getDisplayMetrics().heightPixels;
		        // Only shrinks. When either side exceeds the display, both are divided by the
		        // larger ratio so the aspect is kept. With a 1080x1920 display and a 2160x1920
		        // image, the ratios are 2 and 1 and the result is 1080x960.
		        if (ancho > getResources().getDisplayMetrics().widthPixels
		                || alto > getResources().getDisplayMetrics().heightPixels) {
		            if (anchoRelativo > altoRelativo) {
		                anchoN = getResources().getDisplayMetrics().widthPixels;
		                altoN = alto / anchoRelativo;
		            } else {
		                altoN = getResources().getDisplayMetrics().heightPixels;
		                anchoN = ancho / altoRelativo;
		            }
		        } else {

		            anchoN = ancho;
		            altoN = alto;
		        }
		        return new float[] { anchoN, altoN };
		    }
		
		
			/**
			 * The points arrive in screen coordinates with the centring offset added. Subtracting
			 * xTranslate turns them back into bitmap coordinates before DoOld uses them. With a
			 * screen width of 1080 and a bitmap width of 800, the offset is 140.
			 */
			private void cargarEnvejecer() {
				// desplazamiento para centrar en el eje x
				int xTranslate = (getResources().getDisplayMetrics().widthPixels - mBitmap.getWidth()) / 2;
				// recibir puntos
				mPuntoOjoIzq = getIntent().getExtras().getFloatArray("ojoIzq");
				mPuntoOjoDer = getIntent().getExtras().getFloatArray("ojoDer");
				mPuntoBoca = getIntent().getExtras().getFloatArray("boca");
				mPuntoBarbilla = getIntent().getExtras().getFloatArray("barbilla");
					
					//lanza envejecedor
					DoOld epv = new DoOld(Loading.this);
					
					//creo los puntos
					PointF pointOjoIzq = new PointF(mPuntoOjoIzq[0] - xTranslate, mPuntoOjoIzq[1]);
					PointF pointOjoDer = new PointF(mPuntoOjoDer[0] - xTranslate,  mPuntoOjoDer[1]);
					PointF pointBoca = new PointF(mPuntoBoca[0] - xTranslate, mPuntoBoca[1]);
					PointF pointBarbilla = new PointF(mPuntoBarbilla[0] - xTranslate, mPuntoBarbilla[1]);
					
					epv.envejecer(pointOjoIzq, pointOjoDer, pointBoca, pointBarbilla);
					
			}
			
			/**
			 * The detector is built for at most one face, so count is 0 or 1 and faces has one
			 * slot. If findFaces throws, count stays 0 and the default face points are used.
			 */
			private void cargarPuntosBase(){
				
				//indico al constructor un mBitmap y una cara
				FaceDetector fD = new FaceDetector(mBitmap.getWidth(),
						mBitmap.getHeight(), 1);
				FaceDetector.Face[] faces = new FaceDetector.Face[1];
				PointF eyescenter = new PointF();
				int[] fpx = null;
				int[] fpy = null;

				int count = 0;
				try {
					count = fD.findFaces(mBitmap, faces);
				} catch (Exception e) {
					Log.e("adv", "setFace(): " + e.toString());
				}
				// check if we detect any faces
				if (count == 0) {
					// CENTRAR

					//que no quede espacio
					int xTranslate = (getResources().getDisplayMetrics().widthPixels-mBitmap.getWidth())/2;
					
					//poner los ojos en el medio
					
	        		
					//Adaptar aproximadamente a la distribución de caras
					eyescenter.x = mBitmap.getWidth()/2;
					eyescenter.y = mBitmap.getHeight()/3;
					
					// With no face found, a face is assumed with its eyes centred at width/2 and a
					// third of the height, and an eye distance of width/4. For an 800x1000 bitmap
					// the eyes sit at x 300 and 500 plus the offset, at y 333; the mouth is at y
					// 533 and the chin at y 733.
					float eyesdist = (mBitmap.getWidth()/4);

					mPuntoOjoIzq[0] = xTranslate + ( eyescenter.x - (eyesdist/2));
					mPuntoOjoIzq[1] = eyescenter.y;
					
					mPuntoOjoDer[0] = xTranslate + ( eyescenter.x + (eyesdist/2));
					mPuntoOjoDer[1] = eyescenter.y;
					
					mPuntoBoca[0] = xTranslate + ( eyescenter.x );
					mPuntoBoca[1] = eyescenter.y + eyesdist;
					
					mPuntoBarbilla[0] = xTranslate + ( eyescenter.x );
					mPuntoBarbilla[1] = eyescenter.y + (eyesdist*2);
					
				}
				// check if we have detected a face
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						try {
							faces[i].getMidPoint(eyescenter);
							fpx[i] = (int) eyescenter.x;
							fpy[i] = (int) eyescenter.y;
						} catch (Exception e) { }
					}
				}
				
				// Each face overwrites the same arrays, so the last face found sets the points.
				for (int i = 0; i < count; i++) {
					try {
						faces[i].getMidPoint(eyescenter);
						float eyesdist = faces[i].eyesDistance();
						
						//% CENTRAR TODO ENE L EJE X
						int xTranslate = (getResources().getDisplayMetrics().widthPixels-mBitmap.getWidth())/2;
						//poner los ojos en el medio
		        		mPuntoOjoIzq[0] = xTranslate + ( eyescenter.x - (eyesdist/2));
						mPuntoOjoIzq[1] = eyescenter.y;
						
						mPuntoOjoDer[0] = xTranslate + ( eyescenter.x + (eyesdist/2));
						mPuntoOjoDer[1] = eyescenter.y;
						
						mPuntoBoca[0] = xTranslate + ( eyescenter.x );
						mPuntoBoca[1] = eyescenter.y + eyesdist;
						
						mPuntoBarbilla[0] = xTranslate + ( eyescenter.x );
						// For a detected face the chin sits 1.6 eye distances below the eyes,
						// against 2 in the no-face fallback.
						mPuntoBarbilla[1] = eyescenter.y + (eyesdist*1.6f);

					} catch (Exception e) {}
				}
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				

				// Runs on the UI thread after the background work. finish() keeps the loading
				// screen off the back stack. Only cargarPuntos forwards the points.
				if(mOrden.equals("cargarPuntos")){
					
					//lanzar proceso marcas
					Intent intent = new Intent(Loading.this, PonerMarcas.class);
					
					//paso las coordenadas
					intent.putExtra("ojoIzq", mPuntoOjoIzq);
					intent.putExtra("ojoDer", mPuntoOjoDer);
					intent.putExtra("boca", mPuntoBoca);
					intent.putExtra("barbilla", mPuntoBarbilla);

					startActivity(intent);
					finish();
				}else if(mOrden.equals("cargarEnvejecer")){
					
					//lanzar proceso envejeces
					Intent intent = new Intent(Loading.this, Resultado.class);
					
					startActivity(intent);
					finish();
				}
			}
		}
		
		
		//**********************INICIO ANALYTICAS****************//
		 @Override
		 protected void onStart() {
		   super.onStart();
		   EasyTracker.getInstance(this).activityStart(this); 
		 }
		 
		 @Override
		 protected void onStop() {
		   super.onStop();
		   EasyTracker.getInstance(this).activityStop(this); 
		 }
		//**********************FIN ANALYTICAS****************//
	 
}
