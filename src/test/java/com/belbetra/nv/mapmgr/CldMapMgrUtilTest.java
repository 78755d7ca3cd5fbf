package com.belbetra.nv.mapmgr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map-version rules. */
@RunWith(RobolectricTestRunner.class)
public class CldMapMgrUtilTest {

	@Test
	public void compareMapverRules() {
		// short (7) and long (16) forms compare on the same characters, letters ignoring case
		assertEquals(1, CldMapMgrUtil.compareMapver("000P306", "000P305"));
		assertEquals(-1, CldMapMgrUtil.compareMapver("000p305", "000P306"));
		assertEquals(0, CldMapMgrUtil.compareMapver("0001234P3050B11T", "000p305"));
		// a letter is one base-36 digit: 1Z comes before 20, and the letter at 3 before position 6
		assertEquals(-1, CldMapMgrUtil.compareMapver("000P31Z", "000P320"));
		assertEquals(1, CldMapMgrUtil.compareMapver("0001234A3060B11T", "000P305"));
		// bad lengths, empty or null
		assertEquals(-2, CldMapMgrUtil.compareMapver("000P30", "000P305"));
		assertEquals(-2, CldMapMgrUtil.compareMapver("000P305", ""));
		assertEquals(-2, CldMapMgrUtil.compareMapver(null, "000P305"));
	}

	@Test
	public void currentVersionKeepsLastValidOne() {
		String before = CldMapMgrUtil.getCurrentMapVer();
		CldMapMgrUtil.setCurrentMapVer("0001234P3050B11T");
		CldMapMgrUtil.setCurrentMapVer("bad");
		CldMapMgrUtil.setCurrentMapVer(null);
		assertEquals("0001234P3050B11T", CldMapMgrUtil.getCurrentMapVer());
		assertEquals(1, CldMapMgrUtil.compareWithCurrentMapver("000P306"));
		assertEquals(0, CldMapMgrUtil.compareWithCurrentMapver("000P305"));
		assertEquals(-2, CldMapMgrUtil.compareWithCurrentMapver("000P3061"));
		CldMapMgrUtil.setCurrentMapVer(before);
	}
}
