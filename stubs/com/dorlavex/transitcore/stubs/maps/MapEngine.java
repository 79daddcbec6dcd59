// Stand-in map engine shared by the Google and Amazon map stand-ins: keeps markers, lines and camera; no tiles.
package com.dorlavex.transitcore.stubs.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state behind one stand-in map, in plain numbers: markers as dots (lat/lon plus the library's
 * own marker object as owner), lines, the camera, and the view that draws them. Positions are
 * projected with Web Mercator, the world being 256 * 2^zoom pixels wide.
 */
public final class MapEngine {
	/** View size used until the map's view has been laid out. */
	public static final int DEFAULT_WIDTH = 480, DEFAULT_HEIGHT = 800;
	public static final float MIN_ZOOM = 0f, MAX_ZOOM = 21f;
	private static final double MAX_LAT = 85.0511287798;

	private final List<Dot> dots = new CopyOnWriteArrayList<Dot>();
	private final List<Line> lines = new CopyOnWriteArrayList<Line>();
	private volatile Camera camera = new Camera(0, 0, 2);
	private volatile Surface view;
	private volatile Runnable resizeListener;
	private int nextId;

	/** The camera: target and zoom. */
	public static final class Camera {
		public final double lat, lon;
		public final float zoom;

		Camera(double lat, double lon, float zoom) {
			this.lat = lat;
			this.lon = lon;
			this.zoom = zoom;
		}
	}

	/** A marker's place and visibility; {@code owner} is the library's marker object. */
	public final class Dot {
		public final Object owner;
		public final String id;
		private volatile double lat, lon;
		private volatile boolean visible = true;

		Dot(Object owner, String id, double lat, double lon) {
			this.owner = owner;
			this.id = id;
			this.lat = lat;
			this.lon = lon;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
			redraw();
		}

		public void remove() {
			dots.remove(this);
			redraw();
		}
	}

	/** A polyline: its points, colour (ARGB) and width in pixels. */
	public final class Line {
		public final Object owner;
		private final double[] lats, lons;
		private final int color;
		private final float width;

		Line(Object owner, double[] lats, double[] lons, int color, float width) {
			this.owner = owner;
			this.lats = lats;
			this.lons = lons;
			this.color = color;
			this.width = width;
		}
	}

	/** A camera change: a new target and/or zoom (NaN keeps the current one), or bounds to fit. */
	public static final class Move {
		private final double lat, lon;
		private final float zoom;
		private final double[] bounds;
		private final int padding;

		private Move(double lat, double lon, float zoom, double[] bounds, int padding) {
			this.lat = lat;
			this.lon = lon;
			this.zoom = zoom;
			this.bounds = bounds;
			this.padding = padding;
		}

		/** Moves to the target and zoom; NaN keeps the current value. */
		public static Move to(double lat, double lon, float zoom) {
			return new Move(lat, lon, zoom, null, 0);
		}

		/** Centres on the bounds and picks the largest zoom at which they fit, less padding. */
		public static Move fit(double south, double west, double north, double east, int padding) {
			return new Move(Double.NaN, Double.NaN, Float.NaN,
					new double[] { south, west, north, east }, padding);
		}
	}

	/** Adds a visible dot at the end of the marker list. */
	public synchronized Dot addDot(Object owner, double lat, double lon) {
		Dot dot = new Dot(owner, "m" + nextId++, lat, lon);
		dots.add(dot);
		redraw();
		return dot;
	}

	/** Adds a line through the given points. */
	public Line addLine(Object owner, double[] lats, double[] lons, int color, float width) {
		Line line = new Line(owner, lats.clone(), lons.clone(), color, width);
		lines.add(line);
		redraw();
		return line;
	}

	/** The owners of the current dots, in the order added. */
	public <T> List<T> markers(Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Dot d : dots) {
			out.add(type.cast(d.owner));
		}
		return out;
	}

	/** The owners of the current lines, in the order added. */
	public <T> List<T> lines(Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Line l : lines) {
			out.add(type.cast(l.owner));
		}
		return out;
	}

	/** Drops all dots and lines. */
	public void clear() {
		dots.clear();
		lines.clear();
		redraw();
	}

	public Camera camera() {
		return camera;
	}

	/** Applies the move at once. */
	public void apply(Move m) {
		Camera c = camera;
		if (m.bounds != null) {
			camera = fit(m.bounds[0], m.bounds[1], m.bounds[2], m.bounds[3], m.padding);
		} else {
			camera = new Camera(Double.isNaN(m.lat) ? c.lat : m.lat,
					Double.isNaN(m.lon) ? c.lon : m.lon,
					clampZoom(Float.isNaN(m.zoom) ? c.zoom : m.zoom));
		}
		redraw();
	}

	private Camera fit(double south, double west, double north, double east, int padding) {
		int[] size = size();
		double lat = (south + north) / 2;
		double lon = centerLon(west, east);
		double dx = x(east) - x(west);
		if (dx < 0) {
			dx += 1;
		}
		double dy = 2 * Math.max(y(lat) - y(north), y(south) - y(lat));
		double zx = zoomFor(size[0] - 2 * padding, dx);
		double zy = zoomFor(size[1] - 2 * padding, dy);
		return new Camera(lat, lon, clampZoom((float) Math.min(zx, zy)));
	}

	private static double zoomFor(int pixels, double span) {
		if (pixels <= 0) {
			return MIN_ZOOM;
		}
		if (span <= 0) {
			return MAX_ZOOM;
		}
		return Math.log(pixels / (256 * span)) / Math.log(2);
	}

	/** Visible bounds as {south, west, north, east}: the target ± half the view size. */
	public double[] visibleBounds() {
		Camera c = camera;
		int[] size = size();
		double world = 256 * Math.pow(2, c.zoom);
		double cx = x(c.lon) * world, cy = y(c.lat) * world;
		double north = lat(Math.max(0, cy - size[1] / 2.0) / world);
		double south = lat(Math.min(world, cy + size[1] / 2.0) / world);
		double west = -180, east = 180;
		if (size[0] < world) {
			west = wrapLon(lon((cx - size[0] / 2.0) / world));
			east = wrapLon(lon((cx + size[0] / 2.0) / world));
		}
		return new double[] { south, west, north, east };
	}

	/** The view's laid-out size in pixels, or the default before layout. */
	public int[] size() {
		View v = view;
		if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
			return new int[] { v.getWidth(), v.getHeight() };
		}
		return new int[] { DEFAULT_WIDTH, DEFAULT_HEIGHT };
	}

	/** Makes the view that draws this map (and whose size the map uses). */
	public View createView(Context context) {
		Surface s = new Surface(context);
		view = s;
		return s;
	}

	/** Whether the view has been laid out: until then the camera does not settle. */
	public boolean isLaidOut() {
		View v = view;
		return v != null && v.getWidth() > 0 && v.getHeight() > 0;
	}

	/** Told on the main thread when the view's size changes (the camera settles on a new region). */
	public void setResizeListener(Runnable listener) {
		resizeListener = listener;
	}

	/** The view got its size: the resize listener is told. */
	private void resized() {
		Runnable l = resizeListener;
		if (l != null) {
			l.run();
		}
	}

	/** Forgets the view (the fragment's view was destroyed). */
	public void dropView() {
		view = null;
	}

	private void redraw() {
		View v = view;
		if (v != null) {
			v.postInvalidate();
		}
	}

	// ---- geometry shared by both libraries' model classes ----

	/** Whether the point lies in the bounds; west greater than east means they cross 180°. */
	public static boolean contains(double south, double west, double north, double east,
			double lat, double lon) {
		if (lat < south || lat > north) {
			return false;
		}
		return west <= east ? lon >= west && lon <= east : lon >= west || lon <= east;
	}

	/** The longitude halfway from west to east, going east. */
	public static double centerLon(double west, double east) {
		return west <= east ? (west + east) / 2 : wrapLon((west + east + 360) / 2);
	}

	/** Wraps a longitude into [-180, 180]. */
	public static double wrapLon(double lon) {
		if (lon >= -180 && lon <= 180) {
			return lon;
		}
		return ((lon + 180) % 360 + 360) % 360 - 180;
	}

	private static float clampZoom(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}

	private static double x(double lon) {
		return (lon + 180) / 360;
	}

	private static double y(double lat) {
		double r = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + r / 2)) / (2 * Math.PI);
	}

	private static double lon(double x) {
		return x * 360 - 180;
	}

	private static double lat(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	/** Draws a light background, each line in its colour and each visible marker as a red dot. */
	private final class Surface extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		Surface(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0) {
				resized();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Only a flat background is painted, with no tiles or labels. The view takes no touch
			// input, so the camera changes only through apply, unlike the libraries' maps, which
			// pan and zoom under the user's gestures.
			canvas.drawColor(0xFFE8EEF0);
			Camera c = camera;
			double world = 256 * Math.pow(2, c.zoom);
			double ox = x(c.lon) * world - getWidth() / 2.0;
			double oy = y(c.lat) * world - getHeight() / 2.0;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			for (Line l : lines) {
				path.reset();
				for (int i = 0; i < l.lats.length; i++) {
					float px = (float) (x(l.lons[i]) * world - ox);
					float py = (float) (y(l.lats[i]) * world - oy);
					if (i == 0) {
						path.moveTo(px, py);
					} else {
						path.lineTo(px, py);
					}
				}
				paint.setColor(l.color);
				paint.setStrokeWidth(l.width);
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFD32F2F);
			float radius = 8 * getResources().getDisplayMetrics().density;
			// Every visible marker is the same red circle, 8 dp in radius, centred on its point,
			// whatever icon, anchor or title it was given. The libraries draw each marker's own
			// icon at its anchor.
			for (Dot d : dots) {
				if (d.visible) {
					canvas.drawCircle((float) (x(d.lon) * world - ox),
							(float) (y(d.lat) * world - oy), radius, paint);
				}
			}
		}
	}
}
