/*
 * Checks the ground distance in metres between two city points given in degrees: it must fall
 * within 1% of a reference value, be the same in both directions, and be -1 when one end is null.
 */
package com.belbetra.nv.math;

import static org.junit.Assert.assertEquals;

import com.belbetra.nv.TestEnv;

import hmi.packages.HPDefine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ground distance between two real places. */
@RunWith(RobolectricTestRunner.class)
public class CldMathApiTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/**
	 * World units are 3,600,000 per degree, so 116.4074 E becomes 419066640.
	 */
	private static HPDefine.HPWPoint deg(double lon, double lat) {
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.setX(Math.round(lon * 3600000));
		p.setY(Math.round(lat * 3600000));
		return p;
	}

	@Test
	public void beijingToShanghaiInMetres() {
		HPDefine.HPWPoint beijing = deg(116.4074, 39.9042);
		HPDefine.HPWPoint shanghai = deg(121.4737, 31.2304);
		// WGS84 geodesic distance of these two points: 1,065,846 m
		int len = CldMathApi.calWorldLineLen(beijing, shanghai);
		// The tolerance of 10658 is 1% of the reference distance.
		assertEquals(1065846, len, 10658);
		assertEquals(len, CldMathApi.calWorldLineLen(shanghai, beijing));
		assertEquals(-1, CldMathApi.calWorldLineLen(beijing, null));
	}
}
