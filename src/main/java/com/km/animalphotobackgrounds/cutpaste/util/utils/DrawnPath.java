/*
 * Holds one stroke (a Path with its own copy of a Paint, plus a width and an opacity) and redraws
 * it onto a canvas with that paint.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawnPath
{
	public DrawnPath(Path path, int width, int opacity, Paint paint)
	{
		// The copy keeps later changes to the caller's brush from restyling this stroke.
		this.paint = new Paint(paint);
		this.path = path;
		this.width = width;
		setOpacity(opacity);
	}
	
	public Path getPath()
	{
		return path;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public void setOpacity(int opacity)
	{
		this.opacity = opacity;
	}
	
	public void draw(Canvas canvas)
	{
		canvas.drawPath(path, paint);
	}
	
	private int width;
	private int opacity;
	private Path path;
	private Paint paint;
}
