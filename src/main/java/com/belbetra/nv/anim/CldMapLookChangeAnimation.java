/*
 * Moves the map's look-down angle from one short value to another. Each frame stores the absolute
 * angle under "mapLookAngle" for the planner's TASK_CHANGE_MAPLOOKANGLE case.
 */
package com.belbetra.nv.anim;

import android.os.Bundle;

public class CldMapLookChangeAnimation extends CldMapAnimation{
	short mFromLookAngle = 0;
	short mToLookAngle = 0;
	
	public CldMapLookChangeAnimation(short fromAngle,short toAngle){
		this.mFromLookAngle = fromAngle;
		this.mToLookAngle = toAngle;
		
	}

	@Override
	protected void applyNextFrame(float interpolatedTime,CldAnimationFrame f,boolean isLast) {
		short curLookAngle = 0;
		if(isLast){
		  curLookAngle = mToLookAngle;
		} else{
		  // The cast to short truncates toward zero. For example, from 0 to 45 at 0.5 gives 22.
		  // The final frame writes the exact target instead.
		  curLookAngle = (short) (mFromLookAngle + interpolatedTime * (mToLookAngle - mFromLookAngle));
		}
		Bundle b = f.getData();
		b.putShort("mapLookAngle", curLookAngle);
		
	}

	@Override
	protected int getType() {
		return CldMapAnimationType.TASK_CHANGE_MAPLOOKANGLE;
	}

}
