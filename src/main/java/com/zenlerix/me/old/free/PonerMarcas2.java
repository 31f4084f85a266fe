package com.zenlerix.me.old.free;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

/**
 * Second marking step, on the same screen as PonerMarcas: the mouth and chin are dragged on the
 * photo instead of the eyes, then Loading ages the face with the four points.
 */
public class PonerMarcas2 extends PonerMarcas
{
	@Override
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
		// los ojos ya estan puestos: ahora se mueven boca y barbilla
		oldView.setOjoIz(null);
		oldView.setOjoDe(null);
		oldView.setBoca(new FacePoint(oldView, new PointF(pointBoca[0], pointBoca[1]), FacePoint.TYPE_BOCA));
		oldView.setBarbilla(new FacePoint(oldView, new PointF(pointBarbilla[0], pointBarbilla[1]), FacePoint.TYPE_BARBILLA));
	}
}
