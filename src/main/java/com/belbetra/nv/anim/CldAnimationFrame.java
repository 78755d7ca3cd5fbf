/*
 * Holds one animation frame as a single Bundle that an animation fills and a scheduler reads.
 */
package com.belbetra.nv.anim;

import android.os.Bundle;

/**地图动画帧：动画写入、调度者读出的同一个Bundle**/
public class CldAnimationFrame {
	/**
	 * Created once and never replaced, so writer and reader always share the same Bundle.
	 */
	private final Bundle data = new Bundle();

	public Bundle getData() {
		return data;
	}
}
