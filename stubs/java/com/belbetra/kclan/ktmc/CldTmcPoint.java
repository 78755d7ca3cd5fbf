// Stand-in for the traffic library's world point (world units, 1/3,600,000 degree).
package com.belbetra.kclan.ktmc;

public class CldTmcPoint {
	public long x;
	public long y;

	public CldTmcPoint() {
	}

	public CldTmcPoint(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}
}
