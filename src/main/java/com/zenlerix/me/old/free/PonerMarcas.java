package com.zenlerix.me.old.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

public class PonerMarcas extends Anuncios
{
	
	// points
	float[] pointOjoIzq, pointOjoDer, pointBoca, pointBarbilla;

	//varibales para poner los puntos en la mancha
	FrameLayout mRoot;
	EditPhotoView oldView;
	
	ImageView comenzar;
	
	ZoomPoint mPuntoOjoDer, mPuntoOjoIzq;
	
	private LinearLayout banner; //para el banner de publicidad
	
	//establecer nuevas imagenes
	FacePoint ojoIz = null;
	FacePoint ojoDe = null;
	
	//añadido para preferencia
	SharedPreferences prefe;

	/**
	 * The first press only stores primeraV = false and opens the star dialog; later presses save
	 * the eye positions and move on. commit writes synchronously, so the flag is stored before the
	 * dialog starts.
	 */
	public void doOld(View v)
	{
		//Leo preferencia de si es la primera vez...
		prefe = PreferenceManager.getDefaultSharedPreferences(this);
		//devuelve si es true o el false de defecto, y si es primera vez lee
		//true, sino false
		if(prefe.getBoolean("primeraV", true)){
			//cambia primerav
			//Guarda el false en primeraV
			prefe.edit().putBoolean("primeraV", false).commit();
			lanza_dialogo_per();
		}else{
			//% Guarda los puntos personalizados tocados
			pointOjoIzq[0] =  oldView.getOjoIz().getPunto().x;
			pointOjoIzq[1] =  oldView.getOjoIz().getPunto().y;
			pointOjoDer[0] = oldView.getOjoDe().getPunto().x;
			pointOjoDer[1] =  oldView.getOjoDe().getPunto().y;
			
			//%Permite ir a PonerMarcas2
			Intent intent = new Intent(this, PonerMarcas2.class);
			
			intent.putExtra("orden", "cargarEngordar");
			//paso las coordenadas
			intent.putExtra("ojoIzq", pointOjoIzq);
			intent.putExtra("ojoDer", pointOjoDer);
			intent.putExtra("boca", pointBoca);
			intent.putExtra("barbilla", pointBarbilla);

			startActivity(intent);
			// Zero means no transition animation in either direction.
			overridePendingTransition(0, 0);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.ponermarcasla);
		
		//habilito el banner admob
    	banner = (LinearLayout) findViewById(R.id.hueco_banner);
    	llamadaPubliBanner(banner);
    	//****************************
		
		mRoot = (FrameLayout) findViewById(R.id.containerPhotoView);
		
		// recibir puntos
        Intent intent = getIntent();
		pointOjoIzq = intent.getExtras().getFloatArray("ojoIzq");
		pointOjoDer = intent.getExtras().getFloatArray("ojoDer");
		pointBoca = intent.getExtras().getFloatArray("boca");
		pointBarbilla = intent.getExtras().getFloatArray("barbilla");

		//Cargar imagenes
		oldView = (EditPhotoView) findViewById(R.id.epvOld);
		
		comenzar = (ImageView) findViewById(R.id.btnComenzar);
		
		//ojos
		ojoIz = new FacePoint(oldView, new PointF(pointOjoIzq[0], pointOjoIzq[1]), FacePoint.TYPE_OJO);
		ojoDe = new FacePoint(oldView, new PointF(pointOjoDer[0], pointOjoDer[1]), FacePoint.TYPE_OJO);
		
		//Guardo el valor... tambien podia ser bastando con pasar 
		//el EPV, pero para recuperar los puntos...
		oldView.setOjoDe(ojoDe);
		oldView.setOjoIz(ojoIz);
		
		banner = (LinearLayout) findViewById(R.id.hueco_banner);
		llamadaPubliBanner(banner);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(oldView != null) oldView.comenzar();
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(oldView != null) oldView.finalizar();
	}

	@Override
	protected void onDestroy()
	{
		if(oldView != null)
		oldView.destroyDrawingCache();
		super.onDestroy();
	}

	
	@Override
	public void onBackPressed()
	{
		//lanza condiciones
		Intent intent = new Intent(PonerMarcas.this, Condiciones.class);
		startActivity(intent);
		finish();
		//limpiar
		if(oldView != null) oldView.finalizar();
		oldView = null;
		mPuntoOjoIzq = null;
		mPuntoOjoDer = null;
        
        // recolector de basura
        System.gc();
        Runtime.getRuntime().gc();
		// super
		super.onBackPressed();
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
	
	
	public void lanza_dialogo_per(){    
	    Intent i = new Intent(this, StarsDialogo.class);
	    startActivity(i);
	}
}
