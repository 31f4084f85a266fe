/*
 * Shows the aged photo, read from Temp/TempOld.png inside the folder named by R.string.folder on
 * external storage, and on request copies it into that folder under the first free numbered name.
 * onCreate sets mCarpeta, which guardar reuses, so guardar depends on onCreate having run first.
 * Back opens a fresh Principal rather than the screen below.
 */
package com.zenlerix.me.old.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Muestra la foto envejecida (OldFace/Temp/TempOld.png) y la guarda en la carpeta OldFace con un
 * nombre que no pisa ninguna anterior.
 */
public class Resultado extends Activity
{
	private File mCarpeta;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultado);
		mCarpeta = new File(Environment.getExternalStorageDirectory(), getString(R.string.folder));
		ImageView imagen = (ImageView) findViewById(R.id.imgResultado);
		imagen.setImageBitmap(BitmapFactory.decodeFile(new File(mCarpeta, "Temp/TempOld.png").getAbsolutePath()));
	}

	public void guardar(View v)
	{
		// TempOld.png holds JPEG data, so the copy is named .jpg
		int n = 1;
		File destino;
		do
		{
			// n starts at 1 and rises until a name is free. With OldFace_1.jpg and OldFace_2.jpg
			// present, the loop tries 1, then 2, and settles on OldFace_3.jpg.
			destino = new File(mCarpeta, "OldFace_" + n++ + ".jpg");
		} while (destino.exists());
		try
		{
			InputStream in = new FileInputStream(new File(mCarpeta, "Temp/TempOld.png"));
			OutputStream out = new FileOutputStream(destino);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file. The bytes go across unchanged in 1024-byte chunks,
			// so the copy keeps whatever format TempOld.png holds.
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			Toast.makeText(this, R.string.guardada, Toast.LENGTH_SHORT).show();
		} catch (IOException e)
		{
			// On a read or write failure only a log line is written, and no toast is shown.
			Log.e(getPackageName(), "Fail to save File");
		}
	}

	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(this, Principal.class));
		finish();
	}
}
