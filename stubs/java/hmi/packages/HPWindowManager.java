// Stand-in for the navigation engine's (hmi native library) window manager wrapper: the device's default display.
package hmi.packages;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class HPWindowManager {
	private final Context context;

	public HPWindowManager(Context context) {
		this.context = context;
	}

	public Display getDefaultDisplay() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
}
