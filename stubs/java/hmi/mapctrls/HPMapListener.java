// Stand-in for the navigation engine's map listener set (hmi native library): the callbacks HPMapView.update calls during a redraw.
package hmi.mapctrls;

public class HPMapListener {

	public interface HPOnBeforeUpdateInterface {
		int OnBeforeUpdate(Object in_ptScreen, int hVSN);
	}

	public interface HPOnMasterAfterUpdateInterface {
		int OnMasterAfterUpdate(Object in_ptScreen, int hVSN);
	}

	public interface HPOnSlaveAfterUpdateInterface {
		int OnSlaveAfterUpdate(Object in_ptScreen, int hVSN);
	}

	/** Called per pin: the pin's world point (HPWPoint), its kind (Integer 0 pass, 1 destination), its screen HPPoint. */
	public interface HPOnDrawAlongRoutePinExInterface {
		boolean OnDrawAlongRoutePinEx(Object pPinExInfo, Object pPinExDetail, Object pPoint, short hVsn);
	}

	public interface HPOnDrawCameraInterface {
		boolean OnDrawCamera(Object pCamera, Object pt, Object pt3D, byte isCustomCamra, byte isPlaying, short hVsn);
	}

	public interface HPOnDrawSafetyInterface {
		boolean OnDrawSafety(Object pSafety, Object pt, byte isPlaying, short hVsn);
	}

	/** Told after each redraw that the view changed. */
	public interface HPOnMapViewUpdateInterface {
		int OnMapViewUpdate(Object in_ptScreen, int hVSN);
	}

	private HPOnBeforeUpdateInterface onBeforeUpdate;
	private HPOnMasterAfterUpdateInterface onMasterAfterUpdate;
	private HPOnSlaveAfterUpdateInterface onSlaveAfterUpdate;
	private HPOnDrawAlongRoutePinExInterface drawAlongRoutePinEx;
	private HPOnDrawCameraInterface drawCamera;
	private HPOnDrawSafetyInterface drawSafety;

	public void setOnBeforeUpdate(HPOnBeforeUpdateInterface l) {
		onBeforeUpdate = l;
	}

	public HPOnBeforeUpdateInterface getOnBeforeUpdate() {
		return onBeforeUpdate;
	}

	public void setOnMasterAfterUpdate(HPOnMasterAfterUpdateInterface l) {
		onMasterAfterUpdate = l;
	}

	public HPOnMasterAfterUpdateInterface getOnMasterAfterUpdate() {
		return onMasterAfterUpdate;
	}

	public void setOnSlaveAfterUpdate(HPOnSlaveAfterUpdateInterface l) {
		onSlaveAfterUpdate = l;
	}

	public HPOnSlaveAfterUpdateInterface getOnSlaveAfterUpdate() {
		return onSlaveAfterUpdate;
	}

	public void setDrawAlongRoutePinEx(HPOnDrawAlongRoutePinExInterface l) {
		drawAlongRoutePinEx = l;
	}

	public HPOnDrawAlongRoutePinExInterface getDrawAlongRoutePinEx() {
		return drawAlongRoutePinEx;
	}

	public void setDrawCamera(HPOnDrawCameraInterface l) {
		drawCamera = l;
	}

	public HPOnDrawCameraInterface getDrawCamera() {
		return drawCamera;
	}

	public void setDrawSafety(HPOnDrawSafetyInterface l) {
		drawSafety = l;
	}

	public HPOnDrawSafetyInterface getDrawSafety() {
		return drawSafety;
	}
}
