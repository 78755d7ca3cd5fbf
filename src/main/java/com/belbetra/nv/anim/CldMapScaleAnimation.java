/*
 * Animates the map scale between two scale indices. The constructor turns both indices into scale
 * values through the engine map view. Each frame then writes the interpolated value into the
 * frame's Bundle.
 */
package com.belbetra.nv.anim;

import android.os.Bundle;

import com.belbetra.nv.env.CldNvBaseEnv;

/**地图尺度动画：从一个比例尺索引无级缩放到另一个**/
public class CldMapScaleAnimation extends CldMapAnimation {
	private int mFromScalValue;
	private int mToScalValue;

	/**
	 * Needs CldNvBaseEnv.init to have run first, because both indices are resolved through its
	 * engine environment.
	 */
	public CldMapScaleAnimation(int fromScalIndex, int toScalIndex) {
		super();
		this.mFromScalValue = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleValue(fromScalIndex);
		this.mToScalValue = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleValue(toScalIndex);
	}

	@Override
	protected void applyNextFrame(float interpolatedTime, CldAnimationFrame f, boolean isLast) {
		// The last frame snaps to the exact target, so float rounding cannot leave the map short
		// of it. For example, from 100 to 500 at interpolatedTime 0.5 gives 100 + 400 * 0.5 = 300.
		int scalValue = isLast ? mToScalValue
				: (int) (mFromScalValue + (mToScalValue - mFromScalValue) * interpolatedTime);
		Bundle b = f.getData();
		b.putInt("scalValue", scalValue);
	}

	@Override
	protected int getType() {
		return CldMapAnimationType.TASK_SCAL;
	}

	public int getToScalValue() {
		return mToScalValue;
	}
}
