/*
 * Stand-in for com.google.android.maps.MapController of Google's old Maps library: moves and
 * zooms its MapView (at once; there is no animation).
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenterAndZoom(point, mapView.getZoomLevel());
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mapView.setCenterAndZoom(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	/**
	 * Always true here, while the library returns false when the map is already at maximum zoom.
	 */
	public boolean zoomIn() {
		return setZoom(mapView.getZoomLevel() + 1) > 0;
	}

	/** Picks the closest zoom at which the spans (in microdegrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (mapView.getProjection().spanPixels(latSpanE6, zoom) > mapView.viewHeight()
				|| mapView.getProjection().spanPixels(lonSpanE6, zoom) > mapView.viewWidth())) {
			zoom--;
		}
		setZoom(zoom);
	}
}
