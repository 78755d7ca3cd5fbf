/*
 * Keeps a single drop-marker state in static volatile fields: a world position, a scale and an
 * image UID. Animations set this state from frames, and draw renders it on each map repaint. Three
 * nested animations write the marker's scale, a screen offset or a world drop position into a
 * frame's Bundle under the "water_" keys. Whatever consumes those keys copies them into the
 * setters.
 */
package com.belbetra.nv.anim;

import android.os.Bundle;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;

/**水滴标（落点标记）：位置和缩放由其动画设置，每次重绘画在该位置**/
public class CldMapWater {
	/**
	 * Static and volatile, so a value set from one thread is seen by the repaint thread. There is
	 * only one marker for the whole process.
	 */
	private static volatile HPDefine.HPWPoint waterPosition;
	/**
	 * Starts at 1.0. Any value at or below zero hides the marker in draw.
	 */
	private static volatile float waterScal = 1.0f;
	private static volatile int waterImageId;

	public static void setWaterScal(float scal) {
		waterScal = scal;
	}

	public static float getWaterScal() {
		return waterScal;
	}

	/** 世界坐标位置，null为不显示 */
	public static void setWaterPosition(HPDefine.HPWPoint p) {
		waterPosition = p;
	}

	public static HPDefine.HPWPoint getWaterPosition() {
		return waterPosition;
	}

	/** 水滴图片UID，0为不显示 */
	public static void setWaterImageId(int uid) {
		waterImageId = uid;
	}

	/** 在地图重绘时绘制：图片底边中点落在位置上 */
	public static void draw(int hVSN) {
		// The volatile field is read once into a local, so a concurrent setWaterPosition(null)
		// cannot slip in between the null check and the projection.
		HPDefine.HPWPoint p = waterPosition;
		if (p == null || waterImageId == 0 || waterScal <= 0)
			return;
		HPDefine.HPPoint s = CldCoordinateConvert.world2ScreenByVsn(hVSN, p, false);
		if (s != null) {
			CldMapApi.draw2dScalPng(CldNvBaseEnv.getHpSysEnv(), waterImageId, s.getX(), s.getY(), 512, hVSN,
					waterScal, waterScal);
		}
	}

	/**水滴缩放动画**/
	public static class CldMapWaterScalAnimation extends CldMapAnimation {
		private float mFromScal;
		private float mToScal;

		public CldMapWaterScalAnimation(float fromScal, float toScal) {
			super();
			this.mFromScal = fromScal;
			this.mToScal = toScal;
		}

		@Override
		protected void applyNextFrame(float interpolatedTime, CldAnimationFrame f, boolean isLast) {
			Bundle b = f.getData();
			b.putFloat("water_scalValue", isLast ? mToScal : mFromScal + (mToScal - mFromScal) * interpolatedTime);
		}

		@Override
		protected int getType() {
			return CldMapAnimationType.TASK_WATER_SCAL;
		}
	}

	/**水滴平移动画（屏幕坐标）**/
	public static class CldMapWaterTranslateAnimation extends CldMapAnimation {
		private HPDefine.HPPoint mFrom;
		private HPDefine.HPPoint mTo;

		public CldMapWaterTranslateAnimation(HPDefine.HPPoint from, HPDefine.HPPoint to) {
			super();
			this.mFrom = from;
			this.mTo = to;
		}

		@Override
		protected void applyNextFrame(float interpolatedTime, CldAnimationFrame f, boolean isLast) {
			// The x and y screen offsets are interpolated linearly and stored as shorts under
			// "water_x" and "water_y".
			Bundle b = f.getData();
			b.putShort("water_x", (short) (isLast ? mTo.getX()
					: mFrom.getX() + (mTo.getX() - mFrom.getX()) * interpolatedTime));
			b.putShort("water_y", (short) (isLast ? mTo.getY()
					: mFrom.getY() + (mTo.getY() - mFrom.getY()) * interpolatedTime));
		}

		@Override
		protected int getType() {
			return CldMapAnimationType.TASK_WATER_TRANSLATE;
		}
	}

	/**水滴落下动画（世界坐标）**/
	public static class CldMapWaterDropAnimation extends CldMapAnimation {
		private HPDefine.HPWPoint mFrom;
		private HPDefine.HPWPoint mTo;

		public CldMapWaterDropAnimation(HPDefine.HPWPoint from, HPDefine.HPWPoint to) {
			super();
			this.mFrom = from;
			this.mTo = to;
		}

		@Override
		protected void applyNextFrame(float interpolatedTime, CldAnimationFrame f, boolean isLast) {
			// Interpolates in double, because world coordinates are large longs and float would
			// lose precision. For example, from x=1000 to x=3000 at 0.25 gives 1500. It writes the
			// same "water_x"/"water_y" keys as the translate animation, but as longs.
			Bundle b = f.getData();
			b.putLong("water_x", isLast ? mTo.getX()
					: (long) (mFrom.getX() + (mTo.getX() - mFrom.getX()) * (double) interpolatedTime));
			b.putLong("water_y", isLast ? mTo.getY()
					: (long) (mFrom.getY() + (mTo.getY() - mFrom.getY()) * (double) interpolatedTime));
		}

		@Override
		protected int getType() {
			return CldMapAnimationType.TASK_WATER_TRANSLATE_DROP;
		}
	}
}
