/*
 * Stand-in for com.google.android.maps.Projection of Google's old Maps library: turns GeoPoints
 * into the MapView's pixels and back, in the Mercator projection of 256-pixel map tiles at the
 * view's zoom level, with the view's centre point in the middle of the view.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private static double worldSize(int zoom) {
		return 256 * Math.pow(2, zoom);
	}

	private static double worldX(GeoPoint p, int zoom) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize(zoom);
	}

	private static double worldY(GeoPoint p, int zoom) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		int zoom = mapView.getZoomLevel();
		GeoPoint c = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in, zoom) - worldX(c, zoom) + mapView.viewWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, zoom) - worldY(c, zoom) + mapView.viewHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int zoom = mapView.getZoomLevel();
		GeoPoint c = mapView.getMapCenter();
		double wx = worldX(c, zoom) + x - mapView.viewWidth() / 2.0;
		double wy = worldY(c, zoom) + y - mapView.viewHeight() / 2.0;
		double lon = wx / worldSize(zoom) * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize(zoom)))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / EARTH_CIRCUMFERENCE_METERS * worldSize(mapView.getZoomLevel()));
	}

	/** Pixels that a span of microdegrees covers at a zoom (as a longitude span on the equator). */
	double spanPixels(int spanE6, int zoom) {
		return spanE6 / 1E6 / 360 * worldSize(zoom);
	}
}
