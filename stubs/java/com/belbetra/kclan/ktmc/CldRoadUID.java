// Stand-in for the traffic library's road UID record.
package com.belbetra.kclan.ktmc;

public class CldRoadUID {
	public int mUID;
}
