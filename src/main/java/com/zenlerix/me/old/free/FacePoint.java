package com.zenlerix.me.old.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class FacePoint {

	public static final String TYPE_OJO = "point.ojo";
	public static final String TYPE_BOCA = "point.boca";
	public static final String TYPE_BARBILLA = "point.barbilla";
	public static final String TYPE_INDEFINIDO = "point.indefinido";
	
	private PointF punto = null;	// punto central
	private String type = TYPE_INDEFINIDO;		// tipo de punto
	private EditPhotoView edit = null;
	private boolean isTocado = false;		// indica si se ha tocado ya
	private float desfase = 0;
	private int xTranslate = 0;
	
	private int radio;						// radio de tamaño de punto
	private int radioGrande;			// radio lupa
	
	private Paint pincelCirculo;		// pincel
	
	public FacePoint(EditPhotoView edit, PointF puntoInicial, String type){
		this.edit = edit;
		// radio scales with screen width. With a width of 1080 and a divisor of 36, radio is 30
		// and the lupa ring radius is 90.
		radio=(edit.getResources().getDisplayMetrics().widthPixels)/edit.getResources().getInteger(R.integer.divisor);
		radioGrande=radio*3;
		// punto is kept without the view's x offset; getPunto adds back the offset captured here.
		punto=new PointF(puntoInicial.x - edit.getxTranslate(), puntoInicial.y);
		this.type = type;
		xTranslate = edit.getxTranslate();
		
		// Añadido para definir area circular de zoom
		pincelCirculo=new Paint(Paint.ANTI_ALIAS_FLAG);
		pincelCirculo.setStyle(Paint.Style.STROKE);
		pincelCirculo.setStrokeWidth(radio/2);
		pincelCirculo.setColor(0x88FFFFFF); // blanco semitransparente
	}
	
	public PointF getPunto() {
		return new PointF(punto.x + xTranslate , punto.y);
	}

	public void setPunto(PointF punto) {
		this.punto = punto;
	}

	// GET & SET
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public EditPhotoView getEdit() {
		return edit;
	}

	public void setEdit(EditPhotoView edit) {
		this.edit = edit;
	}

	public Paint getPincelCirculo() {
		return pincelCirculo;
	}

	public void setPincelCirculo(Paint pincelCirculo) {
		this.pincelCirculo = pincelCirculo;
	}

	public boolean isTocado() {
		return isTocado;
	}

	public float getDesfase() {
		return desfase;
	}

	public void setDesfase(float desfase) {
		this.desfase = desfase;
	}

	public void setTocado(boolean isTocado) {
		this.isTocado = isTocado;
	}

	//% Función auxiliar para mover los puntos
	public void mover(PointF point){
		if(isTocado){
			punto.set(point.x, point.y);
		}
	}
	
	//% Comprueba el toque en la pantalla
	public void touchDown(PointF point){
		// A touch outside the hit box clears isTocado, so only a press that lands on the point
		// lets mover drag it.
		isTocado = isTocado(point);
	}
	
	//% Desactiva el toque en la pantalla
	public void touchUp(){
		if(isTocado){
			isTocado = false;
		}
	}
	
	//% Comprueba si el punto ha sido tocado
	public boolean isTocado(PointF toque){
		
		//% tamaño del recuadro de debajo del punto...
		Rect rectanguloTocado = new Rect((int)punto.x - radio *3, (int)punto.y - radio * 3, 
				(int)punto.x + radio * 2+10 , (int)punto.y + radio * 2+10);
		// The hit box is lopsided: 3*radio to the left and above, 2*radio+10 to the right and
		// below. With radio 20 the x range is punto.x-60 to punto.x+50.
		return rectanguloTocado.contains((int)toque.x, (int)toque.y);
	}
		
	public void dibujar(Canvas canvas, Bitmap bitmap){ 
		
		//% Miramos si hemos pulsado el punto
		if( isTocado ){
			//% Recorta la imagen original para la lupa
			int anchura = bitmap.getWidth();
			int altura = bitmap.getHeight();
			
			// Copies an anchura/3 by altura/5 region of the source. desbordeX and desbordeY clamp
			// its corner so createBitmap never reads past the edges. For example, a 900x1500
			// bitmap gives a 300x300 crop.
			Bitmap imgCortada = Bitmap.createBitmap(bitmap, desbordeX(bitmap, anchura), desbordeY(bitmap, altura),anchura/3,altura/5, null, true);
			// Dibuja el recorte encima del punto
			canvas.drawBitmap(imgCortada, punto.x - anchura/3/2, (int) punto.y - radio- altura/3, null);
			// Dibuja sobre la imagen un circulo correspondiente a la lupa
			canvas.drawCircle(punto.x, (int) punto.y - radio- altura/3 + altura/5- altura/5/2, radioGrande, pincelCirculo);
			//Liberamos memoria
			imgCortada.recycle();
		}
		

				
		//% Dibujamos el punto después de la lupa
		Paint paint = new Paint();
		paint.setStrokeWidth(40);
		paint.setColor(Color.RED);
		
		if(type == TYPE_OJO){
			canvas.drawCircle(punto.x, punto.y, radio, pincelCirculo);
		}
		
		if(type == TYPE_BOCA){

			canvas.drawCircle(punto.x, punto.y-radio, radio, pincelCirculo);
			// The line spans 7*radio on each side of the point; with radio 20 it is 280 px wide.
			canvas.drawLine(punto.x -radio*2*7/2, punto.y-radio, punto.x + radio*2*7/2, punto.y-radio, pincelCirculo);
			canvas.drawRoundRect(new RectF(punto.x -radio*2*7/2, punto.y-radio*2, punto.x + radio*2*7/2, punto.y), radio, radio, pincelCirculo);
		}
		
		if(type == TYPE_BARBILLA){
			canvas.drawCircle(punto.x, punto.y-radio, radio, pincelCirculo);
			// A sweep from 0 to 180 degrees draws the lower half of the oval, which lies between
			// 4*radio and radio above the point.
			canvas.drawArc(new RectF(punto.x -radio*2*7/2, punto.y-radio*4, punto.x + radio*2*7/2, punto.y-radio),0 ,180, false, pincelCirculo);
		}
	}
	
	//% Función auxiliar para calcular el punto de dibujo
	private PointF getPuntoDeDibujo(PointF origen, float lado){
		
		return new PointF(origen.x - lado / 2, origen.y - lado / 2);
	}
	
	
	//% Dado un bitmap y una anchura devuelve la x
	private int desbordeX(Bitmap bitmap, int ancho){
		// Centres a crop of width ancho/3 on the point, then clamps it into [0, width - ancho/3].
		// With width 900 and x 880: 880-150=730, and 730+300 reaches past 900, so x becomes 600.
		int x = (int) punto.x-bitmap.getWidth()/3/2;
		if((int) punto.x-bitmap.getWidth()/3/2 <= 0){
			x = 0;
		}else if (bitmap.getWidth() <= (int) punto.x-bitmap.getWidth()/3/2 +ancho/3){
			x = bitmap.getWidth()-ancho/3;
		}
		
		return x;
	}
	
	//% Dado un bitmap y una altura devuelve la y
	private int desbordeY(Bitmap bitmap, int alto){
		// Same clamp vertically, into [0, height - alto/5]. Before clamping, the crop starts radio
		// + alto/11 above the point.
		int y = (int) punto.y-radio- alto/11;
		if((int) punto.y-radio- alto/11 <= 0){
			y = 0;
		}else if (bitmap.getHeight() <= (int) punto.y-radio- alto/11 + alto/5){
			y = bitmap.getHeight() - alto/5;
		}
		
		return y;
	}
	
}
