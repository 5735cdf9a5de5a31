/*
 * Draws a translucent blue circle with an outline around a map point, with its radius given in
 * miles, and puts a marker image at its centre. The radius is turned into metres, then into pixels
 * at the equator's scale, then enlarged for the latitude that is passed in.
 */
package com.cyverio.gfpropertysales;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class CircleOverlay extends Overlay {

private GeoPoint point;
private int radius;

private Paint outlinePaint;
private Paint fillPaint;

private android.graphics.Point center;
private android.graphics.Point left;

private int width;
private int height;

private Drawable drawable;

private Double pureLat;

public CircleOverlay(GeoPoint point, int radius, Double pureLat) {
  this.point = point;
  this.radius = radius;
  this.pureLat = pureLat;

  outlinePaint=new Paint();
  outlinePaint.setARGB(128, 0, 0, 255);
  outlinePaint.setStrokeWidth(2);
  outlinePaint.setStrokeCap(Paint.Cap.ROUND);
  outlinePaint.setAntiAlias(true);
  outlinePaint.setDither(false);
  outlinePaint.setStyle(Paint.Style.STROKE);

  fillPaint=new Paint();
  fillPaint.setARGB(20, 0, 0, 255);

}

@Override
public void draw(Canvas canvas, MapView mapView, boolean shadow) {

  Projection projection = mapView.getProjection();
  center = projection.toPixels(point,  null);

  // Converts miles to metres and then divides by 0.64. A radius of 1 gives 1609.344 / 0.64 ≈
  // 2514.6, which is cast to 2514 metres below.
  double radiusMeters = radius * 1.609344 * 1000 / 0.64;

  float radiusPixels = projection.metersToEquatorPixels((int)radiusMeters);
  // this is now in equatorial pixels. This is correct only on the equator.
  //Correct for latitude.
  double latScale = 1.0 / Math.cos(Math.toRadians(pureLat));
  // Scales by 1/cos of pureLat. At 60 degrees cos is 0.5, so the pixel radius doubles.
  int correctRadiusPixels = (int)(radiusPixels * latScale);
  
  // draw the radius
  canvas.drawCircle(center.x, center.y, correctRadiusPixels, fillPaint);
  canvas.drawCircle(center.x, center.y, correctRadiusPixels, outlinePaint);

  // draw a marker on the centre
  drawable = mapView.getContext().getResources().getDrawable(R.drawable.memarker);
  width = drawable.getIntrinsicWidth();
  height = drawable.getIntrinsicHeight();
  // Centres the marker on the point using half of its intrinsic size, halved with integer
  // division.
  drawable.setBounds(center.x-width/2, center.y-height/2, center.x+width/2, center.y+height/2);
  drawable.draw(canvas);
}

}
