package com.zenlerix.me.old.free;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Second marking step: the mouth and chin are dragged on the photo, then Loading ages the face
 * with the four points.
 */
public class PonerMarcas2 extends Anuncios
{
	// points
	float[] pointOjoIzq, pointOjoDer, pointBoca, pointBarbilla;

	EditPhotoView oldView;

	private LinearLayout banner; //para el banner de publicidad

	FacePoint boca = null;
	FacePoint barbilla = null;

	public void doOld(View v)
	{
		//% Guarda los puntos personalizados tocados
		pointBoca[0] = oldView.getBoca().getPunto().x;
		pointBoca[1] = oldView.getBoca().getPunto().y;
		pointBarbilla[0] = oldView.getBarbilla().getPunto().x;
		pointBarbilla[1] = oldView.getBarbilla().getPunto().y;

		Intent intent = new Intent(this, Loading.class);
		intent.putExtra("orden", "cargarEnvejecer");
		//paso las coordenadas
		intent.putExtra("ojoIzq", pointOjoIzq);
		intent.putExtra("ojoDer", pointOjoDer);
		intent.putExtra("boca", pointBoca);
		intent.putExtra("barbilla", pointBarbilla);

		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.ponermarcasla);

		banner = (LinearLayout) findViewById(R.id.hueco_banner);
		llamadaPubliBanner(banner);

		// recibir puntos
		Bundle extras = getIntent().getExtras();
		pointOjoIzq = extras.getFloatArray("ojoIzq");
		pointOjoDer = extras.getFloatArray("ojoDer");
		pointBoca = extras.getFloatArray("boca");
		pointBarbilla = extras.getFloatArray("barbilla");

		oldView = (EditPhotoView) findViewById(R.id.epvOld);

		boca = new FacePoint(oldView, new PointF(pointBoca[0], pointBoca[1]), FacePoint.TYPE_BOCA);
		barbilla = new FacePoint(oldView, new PointF(pointBarbilla[0], pointBarbilla[1]), FacePoint.TYPE_BARBILLA);
		oldView.setBoca(boca);
		oldView.setBarbilla(barbilla);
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
	public void onBackPressed()
	{
		//lanza condiciones
		startActivity(new Intent(this, Condiciones.class));
		finish();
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
