/*
 * Rotates the map by the shortest arc between two angles. Each frame reports the difference from
 * the previous frame's angle, which the planner passes to the map control's rotate.
 */
package com.belbetra.nv.anim;

import android.os.Bundle;

/**地图旋转动画**/
public class CldMapRotateAnimation extends CldMapAnimation {
	
	private int mFromAngle;
	private int mToAngle;
	private int curAngle;
	private int lastAngle;
	private boolean hasLastAngle;
 
	@Override
	protected void applyNextFrame(float interpolatedTime, CldAnimationFrame f,boolean isLast) {
		if(isLast){
			curAngle = mToAngle;
		}else{
			curAngle = (int) (mFromAngle + (mToAngle - mFromAngle) * interpolatedTime);
		}
		// The first delta is measured from mFromAngle.
		if(!hasLastAngle){
			lastAngle = mFromAngle;
			hasLastAngle = true;
		}
		Bundle b = f.getData();
		// Deltas telescope, so their sum equals mToAngle - mFromAngle even with truncation. For
		// example, 0 to 90 gives 45 at the midpoint, then 45 on the final frame.
		b.putInt("rotateAngle", curAngle - lastAngle);
		lastAngle = curAngle;
	}

	public CldMapRotateAnimation(int fromAngle, int toAngle) {
		super();
		this.mFromAngle = fromAngle;
		this.mToAngle = toAngle;
		
		// This picks the shorter direction. For example, 350 to 10 gives a diff of -340, which
		// becomes 20, so mToAngle is 370. And 10 to 350 becomes -20, so mToAngle is -10.
		int diff = mToAngle - mFromAngle;
		if(diff > 180){
			diff = diff - 360;
		} else if(diff < -180){
			diff = diff + 360;
		}
		
		diff = diff % 360;
		mToAngle = mFromAngle + diff;
	}

	@Override
	protected int getType() {
		return CldMapAnimationType.TASK_ROTATE;
	}
}
