// Stand-in for the traffic library's event texts: city, road, start, end and event text.
package com.belbetra.kclan.ktmc;

public class CldEventDesc {
	public long EventID;
	/** Length described, metres. */
	public int Distance;
	public String DistDesc = "";
	public String RoadDesc = "";
	public String StartDesc = "";
	public String EndDesc = "";
	public String EventDesc = "";

	void copyTo(CldEventDesc o) {
		o.EventID = EventID;
		o.Distance = Distance;
		o.DistDesc = DistDesc;
		o.RoadDesc = RoadDesc;
		o.StartDesc = StartDesc;
		o.EndDesc = EndDesc;
		o.EventDesc = EventDesc;
	}
}
