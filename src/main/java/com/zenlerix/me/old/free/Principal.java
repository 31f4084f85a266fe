package com.zenlerix.me.old.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlerix.me.old.free.util.OldGallery;

/**
 * Menu de inicio. Empezar lleva a Condiciones y cierra este menu, porque el atras de Condiciones
 * abre uno nuevo.
 */
public class Principal extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);
	}

	public void empezar(View v)
	{
		startActivity(new Intent(this, Condiciones.class));
		finish();
	}

	public void galeria(View v)
	{
		startActivity(new Intent(this, OldGallery.class));
	}
}
