// Stand-in for the traffic library's event detail: the event, its texts and times.
package com.belbetra.kclan.ktmc;

public class CldEventDetail {
	public CldEventInfo EventInfo = new CldEventInfo();
	/** Road UIDs the event covers. */
	public int[] RoadUIDs = new int[0];
	/** The full text: road, start to end, and the event text. */
	public String Detail = "";
	/** When the data holding it was read, ms since the epoch. */
	public long UpdateTime;
}
