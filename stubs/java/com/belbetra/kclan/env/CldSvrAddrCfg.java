// Stand-in for the kclan library's server address set.
package com.belbetra.kclan.env;

/** Domains of the cloud, position, traffic (RTI) and statistics servers. */
public class CldSvrAddrCfg {
	public String mKCloudSvr;
	public String mKPositionSvr;
	public String mKRTISvr;
	public String mStatisticSvr;
}
