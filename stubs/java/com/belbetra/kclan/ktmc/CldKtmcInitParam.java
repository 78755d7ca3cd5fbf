// Stand-in for the traffic library's init parameters.
package com.belbetra.kclan.ktmc;

public class CldKtmcInitParam {
	/** 1: leave out truck-only events. */
	public int FilterTruckEvt;
}
