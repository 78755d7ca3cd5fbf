// Stand-in for the traffic library's road state record.
package com.belbetra.kclan.ktmc;

/**
 * The state of one road: Status 1 slow, 2 congested, 3 closed, 4 clear, 0 unknown; EventType 0
 * for a plain state. Distance (from the route start) and Length are metres.
 */
public class CldRoadStatus {
	public int RoadUID;
	public int CellID;
	public int EventType;
	public int Status;
	public int Degree;
	public int Length;
	public int Distance;
	public CldTmcPoint Start = new CldTmcPoint();
	public CldTmcPoint End = new CldTmcPoint();
	public String CityName = "";
	public String RoadName = "";
	public String StartDesc = "";
	public String EndDesc = "";
	public String GuideDesc = "";

	/** Copies every value into o (fresh points). */
	public void copyTo(CldRoadStatus o) {
		o.RoadUID = RoadUID;
		o.CellID = CellID;
		o.EventType = EventType;
		o.Status = Status;
		o.Degree = Degree;
		o.Length = Length;
		o.Distance = Distance;
		o.Start = new CldTmcPoint(Start.x, Start.y);
		o.End = new CldTmcPoint(End.x, End.y);
		o.CityName = CityName;
		o.RoadName = RoadName;
		o.StartDesc = StartDesc;
		o.EndDesc = EndDesc;
		o.GuideDesc = GuideDesc;
	}
}
