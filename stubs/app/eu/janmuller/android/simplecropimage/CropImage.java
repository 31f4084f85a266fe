/*
 * Small working replacement for the crop library's CropImage activity (no registry serves it),
 * with only what Condiciones uses: it reads the image at the "image-path" extra, crops it to the
 * largest centred region of aspectX:aspectY (no scaling), writes it back to that path as PNG and
 * returns RESULT_OK with "image-path". It shows no crop box to move.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		int aspectX = getIntent().getIntExtra("aspectX", 0);
		int aspectY = getIntent().getIntExtra("aspectY", 0);
		Bitmap original = BitmapFactory.decodeFile(path);
		if (original == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int ancho = original.getWidth();
		int alto = original.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if (ancho * aspectY > alto * aspectX) ancho = alto * aspectX / aspectY;
			else alto = ancho * aspectY / aspectX;
		}
		Bitmap recorte = Bitmap.createBitmap(original, (original.getWidth() - ancho) / 2,
				(original.getHeight() - alto) / 2, ancho, alto);
		try {
			FileOutputStream out = new FileOutputStream(path);
			recorte.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
