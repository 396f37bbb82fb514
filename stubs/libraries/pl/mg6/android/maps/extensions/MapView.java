// Stand-in for maps-extensions' MapView: draws the map's polygons and one tappable view per shown marker (no tiles), with the info window above its marker.
package pl.mg6.android.maps.extensions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {

	private final ExtendedMap map = new ExtendedMap(this);
	private final com.google.android.gms.maps.GoogleMap plainMap = new com.google.android.gms.maps.GoogleMap(map);
	/** The bottom centre of each child. */
	private final Map<View, Point> anchors = new HashMap<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean refreshPending;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8E4DA);
		setOnClickListener(v -> map.hideInfoWindow());
	}

	/**
	 * Does nothing in this stub, unlike the Google Maps MapView, whose host must forward this and
	 * its other lifecycle calls before the map shows.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.deliverMyLocation();
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.stop();
	}

	public GoogleMap getExtendedMap() {
		return map;
	}

	public com.google.android.gms.maps.GoogleMap getMap() {
		return plainMap;
	}

	/** Shows the map's current state soon. */
	void refresh() {
		if (!refreshPending) {
			refreshPending = true;
			post(this::rebuild);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refresh();
	}

	private void rebuild() {
		refreshPending = false;
		removeAllViews();
		anchors.clear();
		Marker windowMarker = map.infoWindowMarker;
		Point windowAnchor = windowMarker == null ? null : map.toScreen(windowMarker.getPosition());
		for (final ExtendedMarker marker : map.shownMarkers()) {
			Point point = map.toScreen(marker.getPosition());
			if (point.x < 0 || point.y < 0 || point.x > getWidth() || point.y > getHeight()) {
				continue;
			}
			ImageView icon = new ImageView(getContext());
			Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap(getContext());
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
			} else {
				// With no icon, this stub draws a red dot where Google Maps would show its default
				// marker pin.
				ShapeDrawable dot = new ShapeDrawable(new OvalShape());
				dot.getPaint().setColor(Color.RED);
				dot.setIntrinsicWidth(dp(16));
				dot.setIntrinsicHeight(dp(16));
				icon.setImageDrawable(dot);
			}
			icon.setOnClickListener(v -> map.onMarkerClick(marker));
			add(icon, point);
			if (marker == windowMarker) {
				icon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				windowAnchor = new Point(point.x, point.y - icon.getMeasuredHeight());
			}
		}
		if (map.infoWindow != null) {
			map.infoWindow.setOnClickListener(v -> map.onInfoWindowClick());
			add(map.infoWindow, windowAnchor);
		}
		invalidate();
	}

	private void add(View child, Point anchor) {
		anchors.put(child, anchor);
		addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** The default frame of an info window around contents from the adapter. */
	View frame(View contents) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.setBackgroundColor(Color.WHITE);
		frame.setPadding(dp(8), dp(8), dp(8), dp(8));
		frame.addView(contents);
		return frame;
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Point anchor = anchors.get(child);
			int x = anchor.x - child.getMeasuredWidth() / 2;
			child.layout(x, anchor.y - child.getMeasuredHeight(), x + child.getMeasuredWidth(), anchor.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (ExtendedMap.Shape polygon : map.polygons) {
			Path path = new Path();
			path.setFillType(Path.FillType.EVEN_ODD);
			addRing(path, polygon.options.points);
			for (List<LatLng> hole : polygon.options.holes) {
				addRing(path, hole);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(polygon.options.fillColor);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(polygon.options.strokeWidth);
			paint.setColor(polygon.options.strokeColor);
			canvas.drawPath(path, paint);
		}
	}

	private void addRing(Path path, List<LatLng> ring) {
		for (int i = 0; i < ring.size(); i++) {
			Point point = map.toScreen(ring.get(i));
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		path.close();
	}
}
