// Stand-in for the online route-planning service's beans (bus/subway plans and shape coordinates).
package com.belbetra.ols.sap.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Beans of a bus or subway journey plan. Coordinates are world units (1/3,600,000 degree),
 * distances metres.
 */
public class CldSapKRpsParm {

	/** A point in world units. */
	public static class CldShapeCoords {
		private long x;
		private long y;

		public CldShapeCoords() {
		}

		public CldShapeCoords(long x, long y) {
			this.x = x;
			this.y = y;
		}

		public long getX() {
			return x;
		}

		public void setX(long x) {
			this.x = x;
		}

		public long getY() {
			return y;
		}

		public void setY(long y) {
			this.y = y;
		}
	}

	/** A named stop. */
	public static class CldStation {
		private String name;

		public CldStation(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** A walk from one point to another. */
	public static class CldWalkSegment {
		private List<CldShapeCoords> shape;
		private int distance;

		public CldWalkSegment(List<CldShapeCoords> shape, int distance) {
			this.shape = shape;
			this.distance = distance;
		}

		public List<CldShapeCoords> getListOfShapeCoords() {
			return shape;
		}

		public int getDistance() {
			return distance;
		}
	}

	/** A ride on one line: type 1 bus, 2 subway; stations from boarding to alighting. */
	public static class CldChangeSegment extends CldWalkSegment {
		private int type;
		private List<CldStation> stations;
		private String lineName;

		public CldChangeSegment(List<CldShapeCoords> shape, int distance, int type,
				List<CldStation> stations, String lineName) {
			super(shape, distance);
			this.type = type;
			this.stations = stations;
			this.lineName = lineName;
		}

		public int getType() {
			return type;
		}

		public List<CldStation> getListOfStation() {
			return stations;
		}

		public String getPathLineName() {
			return lineName;
		}
	}

	/**
	 * One journey: walk 0, ride 0, walk 1, ride 1, ..., walk n. Walk i+1 follows ride i, so
	 * there is one more walk than rides.
	 */
	public static class CldPtsChangeScheme {
		private CldShapeCoords startP;
		private CldShapeCoords destP;
		private List<CldWalkSegment> walks = new ArrayList<CldWalkSegment>();
		private List<CldChangeSegment> rides = new ArrayList<CldChangeSegment>();

		public CldPtsChangeScheme(CldShapeCoords startP, CldShapeCoords destP,
				List<CldWalkSegment> walks, List<CldChangeSegment> rides) {
			this.startP = startP;
			this.destP = destP;
			this.walks = walks;
			this.rides = rides;
		}

		public int getNumOfWalkScheme() {
			return walks.size();
		}

		public int getNumOfChangeScheme() {
			return rides.size();
		}

		public List<CldWalkSegment> getListOfWScheme() {
			return walks;
		}

		public List<CldChangeSegment> getListOfCScheme() {
			return rides;
		}

		public CldShapeCoords getStartP() {
			return startP;
		}

		public CldShapeCoords getDestP() {
			return destP;
		}
	}
}
