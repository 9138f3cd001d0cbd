/*
 * Draws text, or a rendered view, over a copy of a bitmap with Android's Canvas. Each private
 * method allocates an ARGB_8888 bitmap of the source's size, paints the source at the origin, then
 * draws on top. The methods share no fields, and none is called from within the class.
 */
package com.calvotor.style.daguerre.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class DrawTextOnImage {
	
	/**
	 * center holds x and y of the baseline start; with the default left alignment the text runs
	 * rightward from that point rather than centering on it.
	 */
	private void drawText(Bitmap sourceBitmap,int[] center)
    {
        int targetHeight=sourceBitmap.getHeight();
        int targetWidth=sourceBitmap.getWidth();
        String text="Hello InstaStyle";
        //canvas library to draw text.
        Bitmap result=Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(result);
        // The source is painted first so the text lands above its pixels.
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        
        Paint paint=new Paint();
        paint.setColor(Color.CYAN);//defines the color of your text
        paint.setTextSize(20);//defines the size of your text
        paint.setAntiAlias(true);//antialias the font style for smoothness 
        paint.setUnderlineText(true);        
        canvas.drawText(text,center[0], center[1], paint);      
    }
	
	
	private void drawCurveText(Bitmap sourceBitmap){
		int targetHeight=sourceBitmap.getHeight();
        int targetWidth=sourceBitmap.getWidth();
		String text="Hello InstaStyle";
		Path textPath =new Path();  
		RectF rec = new RectF(50,100,200,250);  
		// The oval spans x 50–200, y 100–250 (center 125,175). The arc starts at -180 degrees,
		// point 50,175, and sweeps 200 degrees clockwise over the top, ending 20 degrees below the
		// right edge.
		textPath.addArc( rec, -180, 200);  
		Paint paint = new Paint();  
		paint.setAntiAlias( true );  
		paint.setColor(Color.BLUE);  
		paint.setTextSize(20);  
		
		Bitmap result=Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(result);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);        
		// hOffset 0 starts the glyphs at the arc start; vOffset 20 pushes them 20 px below the
		// path.
		canvas.drawTextOnPath( text, textPath, 0, 20, paint ); 
	}
	
	private void drawFromView(View view, Bitmap sourceBitmap ){
		
		final int viewHeight=view.getHeight();
		final int viewWidth =view.getWidth();
		// The view must already have nonzero size, as createBitmap throws on zero width or height.
		Bitmap viewBmp=Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvasView=new Canvas(viewBmp);
		// Layout uses the measured size while the bitmap uses getWidth and getHeight, so the view
		// must have been measured, and the two sizes can differ.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); 
		view.draw(canvasView);
		
		final int targetWidth=sourceBitmap.getWidth();
		final int targetHeight=sourceBitmap.getHeight();
		Bitmap result=Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(result);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        //Draw the view's bitmap over the source bitmap at a fixed offset
        canvas.drawBitmap(viewBmp, 100, 100, paint);
        
	}
	
	private void drawRotateText(Bitmap sourceBitmap){
		int centerX = 75;
        int centerY = 185;
        
        int targetWidth=sourceBitmap.getWidth();
        int targetHeight=sourceBitmap.getHeight();
        Bitmap result=Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		final int fontColor =Color.GRAY; // or any color
		final int fontSize = 25;
		String text = "Rotate fucking the world";
		Paint paint = new Paint();
		paint.setColor(fontColor);
		paint.setTextSize(fontSize);
		Rect textBounds = new Rect();
		paint.getTextBounds(text,0, text.length(), textBounds);
		Canvas c = new Canvas(result);
		c.drawBitmap( sourceBitmap, 0, 0, null);
		// save and restore confine the translate, so the text baseline starts at 75,185 without
		// shifting later drawing.
		c.save();
		c.translate(centerX,centerY);
		c.drawText(text, 0, 0, paint);
		
		c.restore();
	}
	
	private void drawTextUsingRotate(Bitmap sourceBitmap){
		 int targetWidth=sourceBitmap.getWidth();
	     int targetHeight=sourceBitmap.getHeight();
	     Bitmap result=Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
	     Canvas canvas=new Canvas(result);
	     canvas.drawBitmap(sourceBitmap, 0, 0, null);
		
		int centerX = (canvas.getWidth() / 2);
	    int centerY = (canvas.getHeight() / 2);
	    
	    // The canvas turns 30 degrees clockwise about its center, then moves 50 px along the
	    // rotated x axis. On a 400x300 bitmap the baseline starts at about 243,175.
	    canvas.rotate(30, centerX, centerY);
	    canvas.translate(50, 0);
	    
	    Paint paint=new Paint();
        paint.setColor(Color.GRAY);//defines the color of your text
        paint.setTextSize(25);
	    String text = "Rotate fucking the world";
	    
	    canvas.drawText(text, centerX, centerY, paint);
	    
	}
}
