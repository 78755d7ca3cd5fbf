/*
 * Pans the map center in a straight line between two world points. Each frame writes the current x
 * and y as longs under "curPoint_x" and "curPoint_y", which the planner's TASK_MOVE case turns
 * into the new map center.
 */
package com.belbetra.nv.anim;

import android.os.Bundle;

import hmi.packages.HPDefine;

/**地图移动动画**/
public class CldMapMoveAnimation extends CldMapAnimation {
	
	/**
	 * Points are held by reference, so changing them after start alters the following frames.
	 */
	private HPDefine.HPWPoint mFromPoint;
	private HPDefine.HPWPoint mToPoint;
	
	
	@Override
	protected void applyNextFrame(float interpolatedTime, CldAnimationFrame f,boolean isLast) {
		
		long x = 0;
		long y = 0;
				
		if(isLast){

			x = mToPoint.getX();
			y = mToPoint.getY();
		} else {
		    // The long cast truncates. For example, from x=1000 to x=2001 at 0.5 gives 1500. The
		    // final frame writes the exact target.
		    x = (long) (mFromPoint.getX() + interpolatedTime * (mToPoint.getX() - mFromPoint.getX()));
			y = (long) (mFromPoint.getY() + interpolatedTime * (mToPoint.getY() - mFromPoint.getY()));
			
		}
		Bundle b = f.getData();
		b.putLong("curPoint_x", x);
		b.putLong("curPoint_y", y);
	}

	@Override
	protected int getType() {
		return CldMapAnimationType.TASK_MOVE;
	}

	public CldMapMoveAnimation(HPDefine.HPWPoint fromPoint, HPDefine.HPWPoint toPoint) {
		super();
		this.mFromPoint = fromPoint;
		this.mToPoint = toPoint;
	}
	
	public HPDefine.HPWPoint getFromPoint() {
		return mFromPoint;
	}
	public void setFromPoint(HPDefine.HPWPoint mFromPoint) {
		this.mFromPoint = mFromPoint;
	}
	public HPDefine.HPWPoint getToPoint() {
		return mToPoint;
	}
	public void setToPoint(HPDefine.HPWPoint mToPoint) {
		this.mToPoint = mToPoint;
	}

}
