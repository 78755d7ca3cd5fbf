/*
 * Keeps one shared set of drive statistics (counts, distance, time, top speed and average speed)
 * behind synchronized accessors. Callers get the instance from getInstance, feed values through
 * the setters and call resetParams to start again.
 */
package com.belbetra.nv.guide;

/**
 * 
 * 驾车成就
 *
 */
public class CldDriveAchievement {
	private int numOfOverSpeed = 0;
	private int numOfYaWing = 0;
	private float driveDistance = 0f;
	private int driveTime = 0;
	private float speedAverage = 0f;
	private double speedTotal = 0;
	private int speedNum = 0;
	private float highSpeed = 0f;
	private float lastSpeed = 0f;
	
	public static CldDriveAchievement cldDriveAchievement;
	
	public static CldDriveAchievement getInstance(){
		if (null == cldDriveAchievement) {
			cldDriveAchievement = new CldDriveAchievement();
		}
		return cldDriveAchievement;
	}
	
	public synchronized int getNumOfOverSpeed() {
		return numOfOverSpeed;
	}
	public synchronized void setNumOfOverSpeed(int numOfOverSpeed) {
		this.numOfOverSpeed = numOfOverSpeed;
	}
	public synchronized int getNumOfYaWing() {
		return numOfYaWing;
	}
	public synchronized void setNumOfYaWing(int numOfYaWing) {
		this.numOfYaWing = numOfYaWing;
	}
	public synchronized int getDriveDistance() {
		// Adds 50 before truncating, so a stored 120.7 is returned as 170.
		return (int) (driveDistance + 50);
	}
	protected synchronized float getDriveDistanceInner(){
		return driveDistance;
	}
	public synchronized void setDriveDistance(float driveDistance) {
		this.driveDistance = driveDistance;
	}
	public synchronized int getDriveTime() {
		return driveTime;
	}
	public synchronized void setDriveTime(int driveTime) {
		this.driveTime = driveTime;
	}
	public synchronized float getSpeedAverage() {
		if ((driveTime > 0) && (driveDistance > 0)) {
			// For example, a distance of 1000 and a time of 100 give 36, which replaces the stored
			// average only while it is below highSpeed.
			float av = (driveDistance * 3.6f) / (float) driveTime;
			if (av < highSpeed) {
				speedAverage =av;
			}
		}
		// Falls back to half the top speed, so a highSpeed of 60 gives 30.
		if (speedAverage < 5) {
			speedAverage = highSpeed / 2;
		}
		return speedAverage;
	}
	public synchronized void setSpeedAverage(float speedAverage_) {
		// 最多取10000个值取平均值
		if (speedNum < 10000) {
			speedTotal += speedAverage_;
			speedNum++;
		} else {
			// After 10000 samples the count stops growing and the new sample takes the current
			// average's share of the total.
			speedTotal += (speedAverage_ - speedAverage);
		}

		speedAverage = (float) (speedTotal / speedNum);
	}
	public synchronized float getHighSpeed() {
		return highSpeed;
	}
	public synchronized void setHighSpeed(float highSpeed_) {
		// Values outside 0 to 500 are ignored; any value inside that range replaces the stored
		// one, even a lower one.
		if (highSpeed_ <= 0) {
			return;
		}
		if (highSpeed_ >= 500) {
			// 不可能有这么快
			return;
		}
		highSpeed = highSpeed_;
	}
	
	/**
	 * 重置相关参数 
	 */
	public synchronized void resetParams(){
		numOfOverSpeed = 0;
		numOfYaWing = 0;
		driveDistance = 0f;
		driveTime = 0;
		speedAverage = 0f;
		speedTotal = 0;
		speedNum = 0;
		highSpeed = 0f;
	}
}
