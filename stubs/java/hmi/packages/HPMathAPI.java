// Stand-in for the navigation engine's (hmi native library) math API: ground distances between world points.
package hmi.packages;

public class HPMathAPI {

	/** World units per degree. */
	private static final double UNITS_PER_DEGREE = 3600000.0;
	private static final double EARTH_RADIUS_M = 6371008.8;

	private final HPSysEnv env;

	public HPMathAPI(HPSysEnv env) {
		this.env = env;
	}

	/** The ground distance in metres between two world points (1/3,600,000 degree). */
	public double getLengthByMeter(int x1, int y1, int x2, int y2) {
		return distance(x1, y1, x2, y2);
	}

	/** Great-circle (haversine) distance in metres between two world points. */
	public static double distance(long x1, long y1, long x2, long y2) {
		double lat1 = Math.toRadians(y1 / UNITS_PER_DEGREE);
		double lat2 = Math.toRadians(y2 / UNITS_PER_DEGREE);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((x2 - x1) / UNITS_PER_DEGREE);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}
}
