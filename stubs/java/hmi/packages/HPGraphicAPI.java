// Stand-in for the navigation engine's renderer (hmi native library): records each draw call in a display list per surface.
package hmi.packages;

import hmi.facades.HWPicresAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display list format: one String per draw call, in call order, per surface (hVSN). Each redraw
 * (HPMapView.update) empties the master (1) and slave (2) lists and opens them with a "map ..."
 * entry. Points are "x,y"; colours "0xAARRGGBB"-style hex of the int the engine got (engine
 * byte order 0xAABBGGRR where the SDK converted them).
 * <pre>
 * map center=X,Y scale=V rot=R view=M look=A
 * line X1,Y1 X2,Y2 color=C border=C width=W bw=B
 * polyline n=N color=C border=C width=W bw=B pts=X,Y X,Y ...
 * rect L,T,R,B bw=B border=C fill=C
 * polygon n=N bw=B border=C fill=C pts=X,Y ...
 * png X,Y uid=U size=W,H tf=ROT,LOOK,SX,SY          (tf: HPMapView.sameMapToDraw in force)
 * piccache X,Y size=W,H cache=H tf=ROT,LOOK,SX,SY
 * rgb X,Y size=W,H
 * text "S" L,T,R,B color=C bg=C size=P align=A
 * polylinecache n=N cache=H size=W,H pts=X,Y ...
 * polylinepng n=N uid=U pts=X,Y ...
 * worldpolylinecache n=N cache=H size=W,H pts=X,Y ...   (world points)
 * worldpolylinepng n=N uid=U pts=X,Y ...                 (world points)
 * texture n=N size=W,H pts=X,Y ...
 * </pre>
 */
public class HPGraphicAPI {

	public interface HPCopyScreenToTargetInterface {
		int OnCopyScreenToTarget(int hVSN, int iBitCount, byte[] in_pSrc, HPDefine.HPIRect in_pIRtSRect, int iSrcWidth,
				int iSrcHeight, HPDefine.HPIRect in_pIRtDect);
	}

	public interface HPScaleJpegToRgb565Interface {
		void OnScaleJpegToRgb565(Object in_pJpegData, int lJpegBytes, Object out_pRgb565Data, int lDestW, int lDestH,
				Object out_lpWidth, Object out_lpHeight, boolean blDayToNight);
	}

	public interface HPScaleRgb565Interface {
		void OnScaleRgb565(Object in_pSrcRgb565Data, int lSrcW, int lSrcH, Object out_pDestRgb565Data, int lDestW,
				int lDestH, int lRgbFilterColor, boolean blDayToNight);
	}

	public static class HPGraphicListener {
		private HPCopyScreenToTargetInterface copyScreenToTarget;
		private HPScaleJpegToRgb565Interface scaleJpegToRgb565;
		private HPScaleRgb565Interface scaleRgb565;

		public void setOnCopyScreenToTargetListener(HPCopyScreenToTargetInterface l) {
			copyScreenToTarget = l;
		}

		public void setOnScaleJpegToRgb565Listener(HPScaleJpegToRgb565Interface l) {
			scaleJpegToRgb565 = l;
		}

		public void setOnScaleRgb565Listener(HPScaleRgb565Interface l) {
			scaleRgb565 = l;
		}
	}

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final Map<Integer, List<String>> lists = new HashMap<Integer, List<String>>();
	/** Pictures the engine holds per surface: uid -> cache handle. */
	private final Map<String, Integer> picCache = new HashMap<String, Integer>();
	private HPGraphicListener listener;

	public HPGraphicAPI(HPSysEnv env) {
		this.env = env;
	}

	public void setGraphicListener(HPGraphicListener l) {
		listener = l;
	}

	/** A copy of the surface's display list. */
	public List<String> getDisplayList(int surface) {
		synchronized (lock) {
			List<String> l = lists.get(surface);
			return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
		}
	}

	/** Starts a new frame on a surface: empties its list and records the map entry. */
	public void beginFrame(int surface, String map) {
		synchronized (lock) {
			List<String> l = new ArrayList<String>();
			l.add(map);
			lists.put(surface, l);
		}
	}

	private void add(int surface, String entry) {
		synchronized (lock) {
			List<String> l = lists.get(surface);
			if (l == null) {
				l = new ArrayList<String>();
				lists.put(surface, l);
			}
			l.add(entry);
		}
	}

	private static String hex(int c) {
		return String.format("0x%08X", c);
	}

	private static String pts(HPDefine.HPLPoint[] p, int n) {
		StringBuilder b = new StringBuilder("pts=");
		for (int i = 0; i < n && i < p.length; i++) {
			if (p[i] != null)
				b.append(i > 0 ? " " : "").append(p[i].getX()).append(',').append(p[i].getY());
		}
		return b.toString();
	}

	private static String pts(HPDefine.HPWPoint[] p, int n) {
		StringBuilder b = new StringBuilder("pts=");
		for (int i = 0; i < n && i < p.length; i++) {
			if (p[i] != null)
				b.append(i > 0 ? " " : "").append(p[i].getX()).append(',').append(p[i].getY());
		}
		return b.toString();
	}

	private String tf() {
		float[] t = env.getMapView().getDrawTransform();
		return " tf=" + (int) t[0] + "," + (int) t[1] + "," + t[2] + "," + t[3];
	}

	private int[] picSize(int uid) {
		HWPicresAPI.HWPRImage img = env.getPicresAPI() instanceof HWPicresAPI
				? ((HWPicresAPI) env.getPicresAPI()).getImageInfoByUId(uid) : null;
		return img == null ? new int[] { 0, 0 } : new int[] { img.getWidth(), img.getHeight() };
	}

	public int drawLine(HPDefine.HPLPoint p1, HPDefine.HPLPoint p2, int color, int borderColor, int width,
			int borderWidth, int hVSN) {
		add(hVSN, "line " + p1.getX() + "," + p1.getY() + " " + p2.getX() + "," + p2.getY() + " color=" + hex(color)
				+ " border=" + hex(borderColor) + " width=" + width + " bw=" + borderWidth);
		return 0;
	}

	public int drawPolyLine(HPDefine.HPLPoint[] p, int n, int color, int borderColor, int width, int borderWidth,
			int hVSN) {
		add(hVSN, "polyline n=" + n + " color=" + hex(color) + " border=" + hex(borderColor) + " width=" + width
				+ " bw=" + borderWidth + " " + pts(p, n));
		return 0;
	}

	public int drawRectangle(HPDefine.HPLRect r, int borderWidth, int border, int fill, int hVSN) {
		add(hVSN, "rect " + r.getLeft() + "," + r.getTop() + "," + r.getRight() + "," + r.getBottom() + " bw="
				+ borderWidth + " border=" + hex(border) + " fill=" + hex(fill));
		return 0;
	}

	public int drawPolygon(HPDefine.HPLPoint[] p, int n, int borderWidth, int border, int fill, int texW, int texH,
			int texFormat, byte[] texture, int hVSN) {
		if (p == null || n <= 0)
			return -1;
		add(hVSN, "polygon n=" + n + " bw=" + borderWidth + " border=" + hex(border) + " fill=" + hex(fill) + " "
				+ pts(p, n));
		return 0;
	}

	/** Non-zero once the picture was drawn on this surface. */
	public int getPicCacheByUID(int uid, int hVSN) {
		synchronized (lock) {
			Integer h = picCache.get(hVSN + ":" + uid);
			return h == null ? 0 : h;
		}
	}

	public int releasePicCache(int cache, int hVSN) {
		return 0;
	}

	public int drawPicInCache(int x, int y, int w, int h, int cache, int hVSN) {
		add(hVSN, "piccache " + x + "," + y + " size=" + w + "," + h + " cache=" + cache + tf());
		return 0;
	}

	/** The engine keeps a drawn picture for the surface, under a new non-zero handle. */
	private void hold(int uid, int hVSN) {
		synchronized (lock) {
			if (!picCache.containsKey(hVSN + ":" + uid))
				picCache.put(hVSN + ":" + uid, picCache.size() + 1);
		}
	}

	public int drawPng(int x, int y, int uid, int hVSN) {
		int[] s = picSize(uid);
		if (s[0] <= 0)
			return -1;
		hold(uid, hVSN);
		add(hVSN, "png " + x + "," + y + " uid=" + uid + " size=" + s[0] + "," + s[1] + tf());
		return 0;
	}

	public int drawRgbMatrix(int x, int y, int w, int h, int[] pixels, int hVSN, int bytesPerPixel) {
		add(hVSN, "rgb " + x + "," + y + " size=" + w + "," + h);
		return 0;
	}

	public int drawTextW(int hVSN, String text, HPDefine.HPIRect r, int color, int bgColor, int pixels, int align) {
		add(hVSN, "text \"" + text + "\" " + r.getLeft() + "," + r.getTop() + "," + r.getRight() + "," + r.getBottom()
				+ " color=" + hex(color) + " bg=" + hex(bgColor) + " size=" + pixels + " align=" + align);
		return 0;
	}

	public int drawPolyLineInCache(HPDefine.HPLPoint[] p, int n, int cache, short w, short h, int mode, int hVSN) {
		add(hVSN, "polylinecache n=" + n + " cache=" + cache + " size=" + w + "," + h + " " + pts(p, n));
		return 0;
	}

	public int drawPolyLineOfPngEx(HPDefine.HPLPoint[] p, int n, int uid, int mode, int hVSN) {
		add(hVSN, "polylinepng n=" + n + " uid=" + uid + " " + pts(p, n));
		return 0;
	}

	public int drawWorldPolyLineInCache(HPDefine.HPWPoint[] p, int n, int cache, short w, short h, byte b1, byte b2,
			byte b3, short hVSN) {
		add(hVSN, "worldpolylinecache n=" + n + " cache=" + cache + " size=" + w + "," + h + " " + pts(p, n));
		return 0;
	}

	public int drawWorldPolyLineOfPngEx(HPDefine.HPWPoint[] p, int n, int uid, byte b1, byte b2, byte b3, short hVSN) {
		int[] s = picSize(uid);
		if (s[0] <= 0)
			return -1;
		hold(uid, hVSN);
		add(hVSN, "worldpolylinepng n=" + n + " uid=" + uid + " " + pts(p, n));
		return 0;
	}

	public int drawPolyLineOfTexture(HPDefine.HPLPoint[] p, int n, int[] pixels, int w, int h, int mode, int hVSN) {
		add(hVSN, "texture n=" + n + " size=" + w + "," + h + " " + pts(p, n));
		return 0;
	}

	/** RGB565 (little-endian pairs) to 0x00RRGGBB; -1 when a buffer is too small. */
	public int copy16To32(byte[] src16, int w, int h, int[] dest32) {
		int n = w * h;
		if (src16 == null || dest32 == null || src16.length < 2 * n || dest32.length < n)
			return -1;
		for (int i = 0; i < n; i++) {
			int p = (src16[2 * i] & 0xFF) | (src16[2 * i + 1] & 0xFF) << 8;
			dest32[i] = ((p >> 11) & 0x1F) << 19 | ((p >> 5) & 0x3F) << 10 | (p & 0x1F) << 3;
		}
		return 0;
	}
}
