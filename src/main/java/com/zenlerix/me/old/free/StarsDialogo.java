package com.zenlerix.me.old.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Dialogo que pide valorar la app: Valorar abre su pagina en la tienda, Ahora no solo cierra.
 */
public class StarsDialogo extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estrellas);
	}

	public void valorar(View v)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		finish();
	}

	public void cerrar(View v)
	{
		finish();
	}
}
