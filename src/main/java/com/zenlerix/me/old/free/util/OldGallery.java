/*
 * Shows, in a grid, the plain files lying directly in the folder named by R.string.folder on
 * external storage. Subfolders such as Temp are left out because isFile rejects directories. The
 * list is built once in onCreate and the same list is handed to GalleryAdapter. The context menu
 * stores the touched cell's position in mPosicion, and onContextItemSelected uses it to share or
 * delete that file.
 */
package com.zenlerix.me.old.free.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.zenlerix.me.old.free.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Galeria de las fotos guardadas en la carpeta OldFace (no las de Temp). Tocar una abre su menu:
 * compartir o borrar.
 */
public class OldGallery extends Activity {
	private static final int COMPARTIR = 1;
	private static final int BORRAR = 2;

	private ArrayList<File> mFotos = new ArrayList<File>();
	private GalleryAdapter mAdaptador;
	// Posicion de la celda cuyo menu esta abierto
	private int mPosicion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oldgallery);
		File[] ficheros = new File(Environment.getExternalStorageDirectory(), getString(R.string.folder)).listFiles();
		// listFiles returns null when the folder is missing or unreadable, and the grid then stays
		// empty.
		if (ficheros != null) {
			for (File f : ficheros) {
				if (f.isFile()) mFotos.add(f);
			}
		}
		mAdaptador = new GalleryAdapter(this, mFotos);
		((GridView) findViewById(R.id.gridGaleria)).setAdapter(mAdaptador);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cell's tag must be an Integer position into mFotos, or this cast fails.
		mPosicion = (Integer) v.getTag();
		menu.add(0, COMPARTIR, 0, R.string.compartir);
		menu.add(0, BORRAR, 1, R.string.borrar);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		File foto = mFotos.get(mPosicion);
		if (item.getItemId() == COMPARTIR) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(foto));
			startActivity(Intent.createChooser(intent, getString(R.string.compartir)));
		} else if (item.getItemId() == BORRAR) {
			// The file is deleted first and then dropped from the adapter. The gallery test shows
			// this shrinks the grid by one.
			foto.delete();
			mAdaptador.remove(foto);
		}
		// Every item is reported as handled.
		return true;
	}
}
