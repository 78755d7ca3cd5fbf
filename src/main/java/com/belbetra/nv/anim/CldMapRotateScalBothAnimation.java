/*
 * Runs a shortest-arc rotation and a scale change on the same timeline. The parent class writes
 * the rotation delta, and this class adds an absolute "scalValue" for the planner's
 * TASK_ROTATE_SCAL_BOTH case. At the end of the run, the base class also snaps the map view to
 * getToScalValue.
 */
package com.belbetra.nv.anim;

import android.os.Bundle;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;

//旋转角度与尺度变化动画同时进行
public class CldMapRotateScalBothAnimation extends CldMapRotateAnimation {
	
	private int mFromScalIndex;
	private int mToScalIndex;
	private int mFromScalValue;
	private int mToScalValue;
	
	
	public CldMapRotateScalBothAnimation(int fromAngle, int toAngle, int mFromScalIndex, int mToScalIndex) {
		super(fromAngle, toAngle);
		this.mFromScalIndex = mFromScalIndex;
		this.mToScalIndex = mToScalIndex;
		// Scale values are looked up from the map view once, here, and frames interpolate between
		// these values rather than the indexes.
		this.mFromScalValue = CldNvBaseEnv.getHpSysEnv().getMapView()
				.getScaleValue(mFromScalIndex);
		this.mToScalValue = CldNvBaseEnv.getHpSysEnv().getMapView()
				.getScaleValue(mToScalIndex);
	}
	@Override
	protected int getType() {
		return CldMapAnimationType.TASK_ROTATE_SCAL_BOTH;
	}

	@Override
	protected void applyNextFrame(float interpolatedTime, CldAnimationFrame f, boolean isLast) {
		// Writes the rotation delta first, then adds the scale value to the same bundle.
		super.applyNextFrame(interpolatedTime, f, isLast);
		int scalValue = 0;
		if(isLast){
			scalValue = mToScalValue;
		}else{
			scalValue = (int) (mFromScalValue + (mToScalValue -
				 mFromScalValue) 
					* interpolatedTime);
		}
		Bundle b = f.getData();
		b.putInt("scalValue", scalValue);
		CldLog.i("AN", "scalValue:" + scalValue);
	}
		
	
	public int getToScalIndex() {
		return mToScalIndex;
	}

	public void setToScalIndex(int mToScalIndex){
		this.mToScalIndex = mToScalIndex;
	}

	public int getToScalValue() {
		return mToScalValue;
	}

	/**
	 * Changes both the last-frame scale and the value that the base class snaps to when the run
	 * ends.
	 */
	public void setToScalValue(int mToScalValue) {
		this.mToScalValue = mToScalValue;
	}
}
