package com.pridanor.together.utils;

public class GeoUtils {

	public static double PI = Math.PI;
	public static double EARTH_RADIUS = 6378245;
	public static double METERS_PER_DEGREE = 0;
	public static double DEGREES_PER_METER = 0;
	public static double SMALL_OFFSET = 0.003;
	public static double LARGE_OFFSET = 0.006;

	static {
		// Runs once at class load, so later changes to the public EARTH_RADIUS or PI do not update
		// these. Example: 2·6378245·π/360 ≈ 111319.5 m per degree.
		double circumference = 2 * EARTH_RADIUS * PI;
		METERS_PER_DEGREE = circumference / 360;
		DEGREES_PER_METER = 360 / circumference;
	}

	/**
	 * Convert degree to radian
	 *
	 * @param degree
	 *            Degree
	 *
	 * @return Radian
	 */
	private static double toRadians(double degree) {
		return degree *  PI / 180;
	}

	/**
	 * Get the distance of start and end location.
	 *
	 * @param startLat
	 *            start latitude
	 * @param startLong
	 *            start longitude
	 * @param endLat
	 *            end latitude
	 * @param endLong
	 *            end longitude
	 *
	 * @return Distance result
	 */
	public static double getDistance(double startLat, double startLong,
									 double endLat, double endLong) {
		double startLatRadians = toRadians(startLat);
		double endLatRadians = toRadians(endLat);

		// 经度差
		final double longDiffRadians = toRadians(startLong)
				- toRadians(endLong);

		// 纬度差
		final double latDiffRadians = startLatRadians - endLatRadians;

		// Haversine formula on a sphere of EARTH_RADIUS; the result is in meters.
		final double distance = EARTH_RADIUS
				* 2
				* Math.asin(Math.sqrt(Math.pow(Math.sin(latDiffRadians / 2), 2)
				+ Math.cos(startLatRadians)
				* Math.cos(endLatRadians)
				* Math.pow(Math.sin(longDiffRadians / 2), 2)));
		// 单位为米
		return Math.round(distance * 10000) / 10000.0;
	}
}
