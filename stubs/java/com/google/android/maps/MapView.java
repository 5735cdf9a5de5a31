/*
 * Stand-in for com.google.android.maps.MapView of Google's old Maps library, which no registry
 * serves and which draws Google's map tiles. This view draws no tiles: it keeps a centre and a
 * zoom level, turns GeoPoints into pixels and back (Projection), draws its overlays, hands a tap
 * (a touch that ends where it began) to its overlays, top one first, and lays out child views
 * (such as a balloon) at the GeoPoint of their MapView.LayoutParams.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	static final int MAX_ZOOM = 21;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	void setCenterAndZoom(GeoPoint point, int zoom) {
		center = point;
		zoomLevel = Math.max(1, Math.min(MAX_ZOOM, zoom));
		requestLayout();
		invalidate();
	}

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : 320;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : 480;
	}

	/**
	 * These three switches do nothing here, while in the library they show the zoom controls or
	 * change the kind of tiles drawn.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * A drag never pans the map here as it does in the library; only a tap reaches the overlays.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - downX) <= slop && Math.abs(ev.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = projection.toPixels(lp.point, null);
				x = p.x - (lp.alignment == LayoutParams.BOTTOM_CENTER ? w / 2 : 0);
				y = p.y - (lp.alignment == LayoutParams.BOTTOM_CENTER ? h : 0);
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child view at a GeoPoint. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
