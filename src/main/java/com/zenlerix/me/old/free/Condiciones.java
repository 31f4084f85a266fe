/*
 * Lets the user pick a photo from the gallery or from Camara, then normalises it in one temp file
 * and sends it through a 3:4 crop. Both sources end up at the path from getNombreTemp, the same
 * file Camara writes, so onActivityResult treats them alike: it resizes and re-encodes that file,
 * then launches CropImage on it. When the crop returns, the file is re-saved as PNG, Loading
 * starts with the cargarPuntos order, and this screen finishes. Three panel animations run on each
 * resume, and the button bar appears only when the centre one ends.
 */
package com.zenlerix.me.old.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Condiciones extends Anuncios implements Animation.AnimationListener
{
	/**
	 * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
	 */
	private static final int FROM_CAMERA=1;
	private static final int FROM_GALLERY=2;
	private static final int CROP_IMAGE = 3;
	//Objetos xml
	private LinearLayout pergabajo;
	private LinearLayout pergarriba;
	private LinearLayout pergacentro;
	private LinearLayout botones;
	private LinearLayout banner;
	
	private Animation anim;
	private Animation anim2;
	private Animation anim3;
	private Animation anim4;
	
	private Intent game;
	/**
	 * Absolute path of the single temp image shared by the gallery copy, the camera capture and
	 * the crop.
	 */
	private String mNombreTemp;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estilo_photocoditions);
		
		anim = AnimationUtils.loadAnimation(this, R.anim.pergarriba);
	    anim2 = AnimationUtils.loadAnimation(this, R.anim.pergabajo);
	    anim3 = AnimationUtils.loadAnimation(this, R.anim.pergacentro);
	    anim4 = AnimationUtils.loadAnimation(this, R.anim.prueba);
	    // Only the centre animation is listened to; its end triggers the button bar.
	    anim3.setAnimationListener(this);
	    
	    pergarriba = (LinearLayout) findViewById(R.id.pergarriba);
		pergabajo = (LinearLayout) findViewById(R.id.pergabajo);
		pergacentro=(LinearLayout)findViewById(R.id.pergacentro);
		botones=(LinearLayout)findViewById(R.id.ly_buttons);
		mNombreTemp=getNombreTemp();
		banner=(LinearLayout)findViewById(R.id.hueco_banner);
		
		llamadaPubliIntest();
		llamadaPubliBanner(banner);
	}
	public void  galeria(View v)
	{
	    Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    // Accepts any image MIME type from any app that answers ACTION_GET_CONTENT.
	    startActivityForResult(intent, FROM_GALLERY);
	}
	
	public void camara(View v)
	{
		
		Intent i = new Intent(this,Camara.class);
		// Camara writes its photo straight to the temp path, so the result intent carries no data.
		startActivityForResult(i, FROM_CAMERA);
			
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		pergarriba.startAnimation(anim);
	    pergabajo.startAnimation(anim2);
	    pergacentro.startAnimation(anim3);
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Hidden on pause so the buttons reappear only after the centre animation replays on
		// resume.
		botones.setVisibility(LinearLayout.INVISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
		botones.setVisibility(LinearLayout.VISIBLE);
		botones.startAnimation(anim4);
		
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results, including back from Camara, are ignored.
		if(resultCode==RESULT_OK)
		{
			Bitmap bitmap;
			if(requestCode==CROP_IMAGE)
			{
				String path = data.getStringExtra("image-path");
	            // A crop result without the image-path extra is dropped silently.
	            if (path == null)
	            {

	                return;
	            }
	            bitmap = BitmapFactory.decodeFile(mNombreTemp);
	            try
				{
					FileOutputStream fileOutputStream = new FileOutputStream(mNombreTemp);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.close();
				}
				catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
	            // Loading is started and this activity finishes, yet execution continues into the
	            // shared resize block below.
	            Intent i= new Intent(getBaseContext(),Loading.class);
				i.putExtra("orden", "cargarPuntos");
				startActivity(i);
				finish();
	            
			}
			else if(requestCode==FROM_GALLERY)
			{
				
				Uri imagenSel= data.getData();
					
				try 													//Copiamos la imagen a la carpeta temporal de fotos
				{								
					File fileOut =  new File(mNombreTemp);
					InputStream in = getContentResolver().openInputStream(imagenSel);
					OutputStream out = new FileOutputStream(fileOut);
					
				    // Streams the selected content in 1024-byte chunks until read returns -1.
				    byte[] buf = new byte[1024];
				    int len;
				    while ((len = in.read(buf)) > 0)
				    {
				    	out.write(buf, 0, len);
				    }
				    in.close();
				    out.close();
				} catch (FileNotFoundException e)
				{
					// On a copy failure the method returns before resizing or cropping.
					Log.e(getPackageName(),"Fail to charge File");
					return;
				}catch (IOException e)
				{
					Log.e(getPackageName(),"Fail to copy File");
					return;
				}
			}
			
			BitmapFactory.Options opt= new BitmapFactory.Options();
			// Halves each dimension on screens no larger than 480x480 in both axes; for example, a
			// 2000x1500 photo decodes as 1000x750.
			if(getResources().getDisplayMetrics().widthPixels<=480 && getResources().getDisplayMetrics().heightPixels<=480)opt.inSampleSize=2;
			else opt.inSampleSize=1;
			bitmap = BitmapFactory.decodeFile(mNombreTemp, opt);
			File fich = new File(mNombreTemp);
			
			try 
			{
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        // Images up to 1200 pixels per side are stored as PNG, and those with a side under
		        // 200 are doubled first, so 150x300 becomes 300x600. Larger images are stored as
		        // JPEG.
		        if(bitmap.getWidth()<=1200 && bitmap.getHeight()<=1200)
		        {
		        	if(bitmap.getWidth()<200 || bitmap.getHeight()<200)
		        	{
		        		//Duplicamos el tamaño de las imagenes muy pequeñas
		        		bitmap=Bitmap.createScaledBitmap(bitmap, 2*bitmap.getWidth(), 2*bitmap.getHeight(), false);
		        	}
			        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		        }
		        else bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		        bitmap.recycle();
		        FileOutputStream fos = new FileOutputStream(fich);
		        fos.write(baos.toByteArray());
		        fos.close();
			}catch (IOException e) 
			{
			    e.printStackTrace();
			}
	           
	        
			
			// Crop is launched for camera and gallery results, but not again after a crop.
			if (requestCode != CROP_IMAGE)
			{
				Intent intent = new Intent(this, CropImage.class);
	            intent.putExtra("image-path", mNombreTemp);
	            // The crop gets the temp path, no scaling, and a fixed 3:4 aspect.
	            intent.putExtra("scale", false);
	            intent.putExtra("aspectX", 3);
	            intent.putExtra("aspectY", 4);

	            startActivityForResult(intent, CROP_IMAGE);
			}
			
		}
	}
	private String getNombreTemp()
	{
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OldFace/Temp");
        String fichero = "Temp.png";
        // Creates the folder if needed, so Camara and the gallery copy can write into it.
        if(!path.exists())path.mkdirs();
        File fich = new File(path, fichero);
        return fich.getAbsolutePath();
        
	}
	@Override
	public void onBackPressed()
    {
        // Back always opens Principal instead of returning to the previous screen.
        Intent i = new Intent(this,Principal.class);
		startActivity(i);
		finish();
		
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Reports activity start and stop to Google Analytics through EasyTracker.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
