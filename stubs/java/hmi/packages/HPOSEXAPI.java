// Stand-in for the navigation engine's (hmi native library) OS layer: map packs, message delivery to the SDK, picture conversions.
package hmi.packages;

import com.belbetra.mapmgr.CnvPackInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HPOSEXAPI {

	/** The SDK's sink for engine messages. */
	public interface HPOSEXMessageInterface {
		int onTransferMessage(Object in_Handle, int ulMsg, int ulParams1, int ulParams2);
	}

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final List<String> packs = new ArrayList<String>();
	private volatile HPOSEXMessageInterface msgApi;
	private volatile String executePath;
	private volatile int fileApi;
	private volatile int magicCode;
	private volatile int[] freetypeMapTable;
	private ExecutorService msgThread;

	public HPOSEXAPI(HPSysEnv env) {
		this.env = env;
	}

	public void setExecutePath(String path) {
		executePath = path;
	}

	public String getExecutePath() {
		return executePath;
	}

	public void setFileApi(int type) {
		fileApi = type;
	}

	public void setMagicCode(int code) {
		magicCode = code;
	}

	public void setFreetypeMapTable(int[] table) {
		freetypeMapTable = table;
	}

	/**
	 * Registers a pack for the manifest, fallinPackages and the engines. A missing file is not
	 * added and gives -1; it never throws.
	 */
	public int addPack(String path) {
		if (path == null || !new File(path).isFile()) {
			return -1;
		}
		synchronized (lock) {
			if (!packs.contains(path)) {
				packs.add(path);
			}
		}
		return 0;
	}

	/** The packs added so far, in order. */
	public List<String> getAddedPacks() {
		synchronized (lock) {
			return new ArrayList<String>(packs);
		}
	}

	/** Fills the manifest from the loaded packs; all fields empty when no pack names a version. */
	public int getManifestGetInfo(HPOSALDefine.HPManifestInfo info) {
		if (info == null) {
			return -1;
		}
		Properties p = CnvPackInfo.manifest(getAddedPacks());
		info.setMapVersion2(p.getProperty("version", "").trim());
		info.setISBN(p.getProperty("isbn", "").trim());
		info.setCheckVersion(p.getProperty("check", "").trim());
		info.setProduction(p.getProperty("product", "").trim());
		info.setPublish(p.getProperty("publish", "").trim());
		return 0;
	}

	/** The SDK installs its sink (task 5); both arguments are the same object. */
	public void setMsgApi(HPOSEXMessageInterface msgApi, HPOSEXMessageInterface msgApi2) {
		this.msgApi = msgApi;
	}

	/**
	 * Sends an engine message to the SDK. It is delivered on the engine's message thread, after
	 * the caller returns; it is dropped when no sink is installed.
	 */
	public void sendMessage(final int msg, final int p1, final int p2) {
		synchronized (lock) {
			if (msgThread == null) {
				msgThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "HPOSEX-msg");
						t.setDaemon(true);
						return t;
					}
				});
			}
			msgThread.execute(new Runnable() {
				public void run() {
					HPOSEXMessageInterface sink = msgApi;
					if (sink != null) {
						sink.onTransferMessage(null, msg, p1, p2);
					}
				}
			});
		}
	}

	/**
	 * Decodes a JPEG and scales it to w x h as RGB565 (little endian) into out; the sizes written
	 * are returned in outW/outH. Night mode dims the picture.
	 */
	public int scaleJPEGJV(byte[] jpeg, int jpegBytes, byte[] out, int w, int h, HPDefine.HPIntResult outW,
			HPDefine.HPIntResult outH, int keepRatio, int dayNight, int p1, int p2, int p3, int p4, int p5, int p6) {
		if (jpeg == null || out == null || w <= 0 || h <= 0 || out.length < w * h * 2) {
			return -1;
		}
		android.graphics.Bitmap src = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, Math.min(jpegBytes, jpeg.length));
		if (src == null) {
			return -1;
		}
		android.graphics.Bitmap b = android.graphics.Bitmap.createScaledBitmap(src, w, h, true);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = b.getPixel(x, y);
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
				int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (bl >> 3);
				out[(y * w + x) * 2] = (byte) v;
				out[(y * w + x) * 2 + 1] = (byte) (v >> 8);
			}
		}
		if (outW != null) {
			outW.setData(w);
		}
		if (outH != null) {
			outH.setData(h);
		}
		if (dayNight == 1) {
			day2NightJV(out, w, h, p1, p2, p3, p4, p5, p6);
		}
		return 0;
	}

	/** Dims an RGB565 picture in place (halves each channel). */
	public int day2NightJV(byte[] data, int w, int h, int p1, int p2, int p3, int p4, int p5, int p6) {
		if (data == null || data.length < w * h * 2) {
			return -1;
		}
		for (int i = 0; i < w * h; i++) {
			int v = (data[i * 2] & 0xff) | ((data[i * 2 + 1] & 0xff) << 8);
			int r = (v >> 11) >> 1, g = ((v >> 5) & 0x3f) >> 1, b = (v & 0x1f) >> 1;
			v = (r << 11) | (g << 5) | b;
			data[i * 2] = (byte) v;
			data[i * 2 + 1] = (byte) (v >> 8);
		}
		return 0;
	}

	/** Nearest-neighbour scaling of an RGB565 picture; the filter colour is copied as it is. */
	public int scaleRGB565JV(byte[] src, int sw, int sh, byte[] dst, int dw, int dh, int filterColor) {
		if (src == null || dst == null || sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0
				|| src.length < sw * sh * 2 || dst.length < dw * dh * 2) {
			return -1;
		}
		for (int y = 0; y < dh; y++) {
			int sy = y * sh / dh;
			for (int x = 0; x < dw; x++) {
				int sx = x * sw / dw;
				dst[(y * dw + x) * 2] = src[(sy * sw + sx) * 2];
				dst[(y * dw + x) * 2 + 1] = src[(sy * sw + sx) * 2 + 1];
			}
		}
		return 0;
	}
}
