// Stand-in for the traffic library's event record.
package com.belbetra.kclan.ktmc;

/**
 * A traffic event. Type 1 hides the road states on its roads; Source 0 is user-reported, 1 from
 * the service; Level 1 is important. Distance and Length are metres (Distance from the route start).
 */
public class CldEventInfo {
	public long ID;
	public int Type;
	public int Reason;
	public int Level;
	public int Direction;
	public int Property;
	public int IsOnRoad;
	public int Source;
	public int SubSource;
	public int RefCount;
	public long StartTime;
	public int Expired;
	public int Length;
	public int Distance;
	public int ShapePointNum;
	public int UIDNum;
	public CldTmcPoint Start = new CldTmcPoint();
	public CldTmcPoint End = new CldTmcPoint();
	public CldEventDesc eventDesc = new CldEventDesc();

	/** Copies every value into o (fresh points and texts). */
	public void copyTo(CldEventInfo o) {
		o.ID = ID;
		o.Type = Type;
		o.Reason = Reason;
		o.Level = Level;
		o.Direction = Direction;
		o.Property = Property;
		o.IsOnRoad = IsOnRoad;
		o.Source = Source;
		o.SubSource = SubSource;
		o.RefCount = RefCount;
		o.StartTime = StartTime;
		o.Expired = Expired;
		o.Length = Length;
		o.Distance = Distance;
		o.ShapePointNum = ShapePointNum;
		o.UIDNum = UIDNum;
		o.Start = new CldTmcPoint(Start.x, Start.y);
		o.End = new CldTmcPoint(End.x, End.y);
		if (o.eventDesc == null) {
			o.eventDesc = new CldEventDesc();
		}
		eventDesc.copyTo(o.eventDesc);
	}
}
