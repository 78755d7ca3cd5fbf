package com.belbetra.nv.anim;

/**
 * Message codes for CldMapAnimationPlanner. Each value must match a subclass getType() and a
 * handler case, or its frames are ignored.
 */
public class CldMapAnimationType {
	/**无效动画任务*/
	public static final int TASK_NONE = 0;
	
	/**地图尺度动画任务
	 * @see CldMapScaleAnimation*/
	public static final int TASK_SCAL = 1;
	/**地图移动动画任务
	 * @see CldMapMoveAnimation*/
	public static final int TASK_MOVE = 2;
	/**地图旋转动画任务
	 * @see CldMapRotateAnimation*/
	public static final int TASK_ROTATE = 3;
	/**地图尺度与和旋转角度动画同时进行任务
	 * @see CldMapRotateScalBothAnimation*/
	public static final int TASK_ROTATE_SCAL_BOTH=4;
	/**车标尺度大小动画任务
	 * @see com.belbetra.nv.anim.CldMapWater.CldMapWaterScalAnimation*/
	public static final int TASK_WATER_SCAL = 5;
	/**车标移动动画任务
	 * @see com.belbetra.nv.anim.CldMapWater.CldMapWaterTranslateAnimation*/
	public static final int TASK_WATER_TRANSLATE = 6;
	/**车标移动动画任务
	 * @see com.belbetra.nv.anim.CldMapWater.CldMapWaterDropAnimation*/
	public static final int TASK_WATER_TRANSLATE_DROP = 7;
	
	public static final int TASK_CHANGE_MAPLOOKANGLE=8;
	
}
