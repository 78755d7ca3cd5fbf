/*
 * Drives all map animations from one static Handler. Each pending tick is a Message whose what is
 * the task type and whose obj is the animation. On each message the handler asks the animation for
 * its frame at the current uptime, reads the values from the frame bundle by task-specific keys,
 * pushes them to the map engine, refreshes the map and reposts the same animation after its
 * refresh rate. A chain stops when getNextFrame returns false, or when clearAllAnimation drops the
 * pending messages.
 */
package com.belbetra.nv.anim;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapControl;
import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;

/**地图动画任务调度者（地图动画的动画播放调度基于Android消息机制）**/
public class CldMapAnimationPlanner {
	
	public static Handler getAnimationHandler(){
		return mHandler;
	}
	
	/**
	 * Removes every pending tick of all eight task types, so no animation gets another frame.
	 * onAnimationEnd and the end-of-run scale snap are skipped for these animations. Gestures and
	 * the title switch are restored directly instead.
	 */
	public static void clearAllAnimation(){
		mHandler.removeMessages(CldMapAnimationType.TASK_SCAL);
		mHandler.removeMessages(CldMapAnimationType.TASK_MOVE);
		mHandler.removeMessages(CldMapAnimationType.TASK_ROTATE);
		mHandler.removeMessages(CldMapAnimationType.TASK_ROTATE_SCAL_BOTH);
		mHandler.removeMessages(CldMapAnimationType.TASK_WATER_SCAL);
		mHandler.removeMessages(CldMapAnimationType.TASK_WATER_TRANSLATE);
		mHandler.removeMessages(CldMapAnimationType.TASK_WATER_TRANSLATE_DROP);
		mHandler.removeMessages(CldMapAnimationType.TASK_CHANGE_MAPLOOKANGLE);

		if (!HPGestureRecognizer.getGestureEnabled()) {
			HPGestureRecognizer.setGestureEnabled(true);
		}
		
		CldMapApi.setTitleSwitch(CldMapApi.TitleSWithWord.DRAW_TIME_SHARE_VECTOR);

	}
	
	/**
	 * The Handler runs on the main Looper, whichever thread first loads this class. Every frame and
	 * map update runs on that thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// Every case follows the same steps: cast obj to the class that matches the task type,
			// compute the frame, apply it, call updateMap(true), and repost only if getNextFrame
			// returned true.
			switch(msg.what){
				case CldMapAnimationType.TASK_SCAL:
				{
					CldMapScaleAnimation scalAnimation = (CldMapScaleAnimation) msg.obj;
					long nowMillis = SystemClock.uptimeMillis();
					CldAnimationFrame cf = scalAnimation.getAnimationFrame();
					if(scalAnimation.getNextFrame(nowMillis, cf)){
						Bundle b = cf.getData();
						int scalValue = b.getInt("scalValue");
						// scalValue is an absolute scale value, not a step.
						CldNvBaseEnv.getHpSysEnv().getMapView().steplessScale(scalValue);
						//实时刷新过程
						CldMapController.getInstatnce().updateMap(true);
						
						postCallbackDelayedInternal(msg.what, scalAnimation, scalAnimation.getRefreshRate());
					} 
				}
				break;
				case CldMapAnimationType.TASK_MOVE:
				{
					CldMapMoveAnimation m = (CldMapMoveAnimation)msg.obj;
					long nowMillis_m = SystemClock.uptimeMillis();
					CldAnimationFrame cf_m = m.getAnimationFrame();
					if(m.getNextFrame(nowMillis_m, cf_m)){

						Bundle b = cf_m.getData();
						HPDefine.HPWPoint p = new HPDefine.HPWPoint();
						long x=b.getLong("curPoint_x");
						long y=b.getLong("curPoint_y");
						p.setX(x);
						p.setY(y);
						// Cursor mode is switched to 1 only if it differs, before the center is
						// moved.
						if (CldMapApi.getMapCursorMode() != 1) {
							CldMapApi.setMapCursorMode(1);
						} 
						CldMapApi.setBMapCenter(p);
						//实时刷新过程
						CldMapController.getInstatnce().updateMap(true);
						postCallbackDelayedInternal(msg.what, m, m.getRefreshRate());
						CldLog.i("AN","TASK_MOVE");
					}
				}
				break;
				
				case CldMapAnimationType.TASK_ROTATE:
				{
					CldMapRotateAnimation r = (CldMapRotateAnimation)msg.obj;
					long nowMillis_r = SystemClock.uptimeMillis();
					CldAnimationFrame cf_r = r.getAnimationFrame();
					if(r.getNextFrame(nowMillis_r, cf_r)){

						Bundle b = cf_r.getData();
						int rotateAngle = b.getInt("rotateAngle");
						HPGlobalVars globalVars = CldNvBaseEnv.getHpSysEnv().getGlobalVars();
						HPMapControl mapCtrl = globalVars.getMapControl();
						// rotateAngle is the change since the previous frame, so each call to
						// rotate adds to the current map rotation.
						mapCtrl.rotate(rotateAngle);
						//实时刷新过程
						CldMapController.getInstatnce().updateMap(true);
						postCallbackDelayedInternal(msg.what, r, r.getRefreshRate());

						CldLog.i("AN","rotateAngle"+rotateAngle);
					}
				}
				break;
				
				case CldMapAnimationType.TASK_ROTATE_SCAL_BOTH:
				{
					CldMapRotateScalBothAnimation rs = (CldMapRotateScalBothAnimation)msg.obj;
					long nowMillis_rs = SystemClock.uptimeMillis();
					CldAnimationFrame cf_rs = rs.getAnimationFrame();
					if(rs.getNextFrame(nowMillis_rs, cf_rs)){
						Bundle b = cf_rs.getData();
						
						//set 尺度
						int scalValue = b.getInt("scalValue");
						CldNvBaseEnv.getHpSysEnv().getMapView().steplessScale(scalValue);
						
						//set 角度
						int rotateAngle = b.getInt("rotateAngle");
						HPGlobalVars globalVars = CldNvBaseEnv.getHpSysEnv().getGlobalVars();
						HPMapControl mapCtrl = globalVars.getMapControl();
						mapCtrl.rotate(rotateAngle);
						//实时刷新过程
						CldMapController.getInstatnce().updateMap(true);
						postCallbackDelayedInternal(msg.what, rs, rs.getRefreshRate());

						CldLog.i("AN","TASK_ROTATE_SCAL_BOTH");
					}
				}
				break;
				case CldMapAnimationType.TASK_WATER_SCAL:
				{
					CldMapWater.CldMapWaterScalAnimation rs = (CldMapWater.CldMapWaterScalAnimation)msg.obj;
					long nowMillis_rs = SystemClock.uptimeMillis();
					CldAnimationFrame cf_rs = rs.getAnimationFrame();
					if(rs.getNextFrame(nowMillis_rs, cf_rs)){
						Bundle b = cf_rs.getData();
						
						//set 尺度
						float scal = b.getFloat("water_scalValue");
						// The water scale is a float, read under its own key.
						CldMapWater.setWaterScal(scal);
						//实时刷新过程
						CldMapController.getInstatnce().updateMap(true);
						postCallbackDelayedInternal(msg.what, rs, rs.getRefreshRate());
					}
				}
				break;
				case CldMapAnimationType.TASK_WATER_TRANSLATE:{
					CldMapWater.CldMapWaterTranslateAnimation rs = (CldMapWater.CldMapWaterTranslateAnimation)msg.obj;
					long nowMillis_rs = SystemClock.uptimeMillis();
					CldAnimationFrame cf_rs = rs.getAnimationFrame();
					if(rs.getNextFrame(nowMillis_rs, cf_rs)){
						Bundle b = cf_rs.getData();
						short water_x=b.getShort("water_x");
						short water_y=b.getShort("water_y");
						// These water coordinates are screen shorts converted to world points. A
						// frame is dropped when the conversion fails or gives a non-positive
						// coordinate, but the tick is still reposted so timing goes on.
						HPDefine.HPWPoint p=CldCoordinateConvert.screen2World(water_x, water_y);
						if (p !=null && p.getX() > 0 && p.getY() > 0) {
							CldMapWater.setWaterPosition(p);
							//实时刷新过程
							CldMapController.getInstatnce().updateMap(true);
						}
						postCallbackDelayedInternal(msg.what, rs, rs.getRefreshRate());
						CldLog.i("AN","water_x:"+water_x+"water_y:"+water_y);
						if (p != null) {
							CldLog.i("AN","P_X:"+p.getX()+"P_y:"+p.getY());
						}
					}
					
				}break;
				case CldMapAnimationType.TASK_WATER_TRANSLATE_DROP:{
					CldMapWater.CldMapWaterDropAnimation rs = (CldMapWater.CldMapWaterDropAnimation)msg.obj;
					long nowMillis_rs = SystemClock.uptimeMillis();
					CldAnimationFrame cf_rs = rs.getAnimationFrame();
					if(rs.getNextFrame(nowMillis_rs, cf_rs)){
						Bundle b = cf_rs.getData();
						// The drop animation supplies world coordinates as longs directly. The
						// same positive-coordinate guard skips a frame without ending the run.
						long water_x=b.getLong("water_x");
						long water_y=b.getLong("water_y");
						if (water_x > 0 && water_y > 0) {
							HPDefine.HPWPoint p = new HPDefine.HPWPoint();
							p.setX(water_x);
							p.setY(water_y);
							CldMapWater.setWaterPosition(p);
							//实时刷新过程
							CldMapController.getInstatnce().updateMap(true);
						}
						postCallbackDelayedInternal(msg.what, rs, rs.getRefreshRate());
						CldLog.i("AN","water_x:"+water_x+"water_y:"+water_y);
					}
				}break;
				case CldMapAnimationType.TASK_CHANGE_MAPLOOKANGLE:{
					CldMapLookChangeAnimation lc = (CldMapLookChangeAnimation)msg.obj;
					long nowMillis_lc = SystemClock.uptimeMillis();
					CldAnimationFrame cf_lc = lc.getAnimationFrame();
					if(lc.getNextFrame(nowMillis_lc, cf_lc)){
						Bundle b = cf_lc.getData();
						short mapLookAngle=b.getShort("mapLookAngle");
						// Sets the absolute look-down angle for this frame.
						CldMapApi.setMapLookDownAngle(mapLookAngle);
						//实时刷新过程
						CldMapController.getInstatnce().updateMap(true);
						postCallbackDelayedInternal(msg.what, lc, lc.getRefreshRate());
						
					}
				}
				
			}
			super.handleMessage(msg);
		}
		
	};
	
	
	/**
	 * Schedules one tick at uptime plus delay on the shared handler. Because sendMessageAtTime
	 * uses the uptime clock, this acts like a delayed send. Two animations of the same type can
	 * both be pending, since only obj tells them apart.
	 */
	public static void postCallbackDelayedInternal(int cldMapAnimationTaskType,CldMapAnimation cldMapAnimation,int delayMillis) {
		long now = SystemClock.uptimeMillis();
		long dueTime = now + delayMillis;
		Message msg = Message.obtain();
		msg.what = cldMapAnimationTaskType;
		msg.obj = cldMapAnimation;
		mHandler.sendMessageAtTime(msg,dueTime);
	}



}
