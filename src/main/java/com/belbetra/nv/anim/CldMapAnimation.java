/*
 * Base class for timed map animations. start resets the per-run state and has
 * CldMapAnimationPlanner post a message for the subclass's getType. The planner's handler then
 * calls getNextFrame on each tick, which turns elapsed uptime into a fraction from 0 to 1, passes
 * it through the interpolator and lets the subclass write that frame's values into the shared
 * CldAnimationFrame. While a run is active, map gestures are off and the title switch may be set
 * to DRAW_NONE. Both are turned back on when getNextFrame returns false, and the planner then
 * stops reposting.
 */
package com.belbetra.nv.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.test.R;

import hmi.packages.HPGestureRecognizer;

/**地图动画基类**/
public abstract class CldMapAnimation {
	
    /**
     *帧刷新时长
     */
	private int refreshRate = 30;

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public CldMapAnimation() {
		super();
		initialize();
	}
	
	/**
	 * Reads the layout attributes. The repeat count defaults to mRepeatCount, which is already 0
	 * here because field initializers run before this body.
	 */
	public CldMapAnimation(Context context, AttributeSet attrs) {
		super();
		
		TypedArray a =
			context.obtainStyledAttributes(attrs, R.styleable.CldMapAnimation);
		setDuration( a.getInt(R.styleable.CldMapAnimation_Animation_duration, 1000));
		setRepeatCount(a.getInt(R.styleable.CldMapAnimation_Animation_repeatCount, mRepeatCount));
		setRepeatMode(a.getInt(R.styleable.CldMapAnimation_Animation_repeatMode, RESTART));
		setStartTime(a.getInt(R.styleable.CldMapAnimation_Animation_startTime, 0));
	    a.recycle();
		
		initialize();
	}
	
	/**
	 * Keeps any interpolator that is already set and falls back to
	 * AccelerateDecelerateInterpolator.
	 */
	protected void initialize() {
		if (mInterpolator == null) { 
			mInterpolator = new AccelerateDecelerateInterpolator();
		}
		

	}

	public void setInterpolator(Interpolator mInterpolator) {
		this.mInterpolator = mInterpolator;
	}
	public CldAnimationFrame getAnimationFrame() {
		return mAnimationFrame;
	}
	
	private boolean isNeedForbidTitle=true;
	
	public boolean isNeedForbidTitle() {
		return isNeedForbidTitle;
	}
	public void setNeedForbidTitle(boolean isNeedForbidTitle) {
		this.isNeedForbidTitle = isNeedForbidTitle;
	}
	/**
	 * Returns false only on the tick that ends the last run, which tells the planner not to
	 * repost. Every other call fills f and returns true.
	 */
	protected boolean getNextFrame(long time, CldAnimationFrame f) {
		
		float normalizedTime;
		// Example: with mDuration 1000, a tick 500 ms after mStartTime gives 0.5. Because start
		// stamps mStartTime before the delay, a 200 ms delay makes the first frame begin at 0.2.
		if (mDuration != 0) {
			normalizedTime =
				(float) (time - mStartTime) / (float) mDuration;
		} else {
			// time is a step-change with a zero duration
			normalizedTime = time < mStartTime ? 0.0f : 1.0f;
		}
		boolean expired = normalizedTime >= 1.0f;
		// Runs once per start. Gestures and the title switch stay off until the end branch or
		// CldMapAnimationPlanner.clearAllAnimation turns them back on.
		if (normalizedTime >= 0.0f && normalizedTime <= 1.0f &&!mStart) {
			// 动画开始
			mStart = true;
			HPGestureRecognizer.setGestureEnabled(false);
			if(isNeedForbidTitle){
			CldMapApi.setTitleSwitch(CldMapApi.TitleSWithWord.DRAW_NONE);
			}
			if (mListener != null) {
				mListener.onAnimationStart(CldMapAnimation.this);
			}
		}
		// The first tick that crosses 1.0 is not treated as expired. Subclasses instead use
		// isFinalFrame to write their exact target values, and the end or repeat happens on the
		// next tick. Example with ticks at 990 and 1020: the 1.02 tick is the final frame, and the
		// tick after it ends the run.
		boolean isFinalFrame = false;
		//最后一帧
		if (lastNormalizedTime < 1.0f&&normalizedTime >= 1.0f) {
			expired = false;
			isFinalFrame = true;
		}
		
		if (expired) {									// 动画执行结束
			// mRepeated only grows when mRepeatCount is positive, so INFINITE (-1) never matches
			// it and repeats forever.
			if (mRepeatCount == mRepeated) {			// 达到重复动画最大次数
				if (!mEnd) {
					// Scale animations snap the map view to the target scale value. Gestures and
					// the title switch are restored even when isNeedForbidTitle was false.
					mEnd = true;
					//动画结束修正地图尺度值
					if(this instanceof CldMapScaleAnimation){
						//强制同步mapView显示的尺度值
						CldNvBaseEnv.getHpSysEnv().getMapView().fitScaleIndex(((CldMapScaleAnimation) this).getToScalValue());
					} else if(this instanceof CldMapRotateScalBothAnimation) {
						CldNvBaseEnv.getHpSysEnv().getMapView().fitScaleIndex(((CldMapRotateScalBothAnimation) this).getToScalValue());
					}
					HPGestureRecognizer.setGestureEnabled(true);
					CldMapApi.setTitleSwitch(CldMapApi.TitleSWithWord.DRAW_TIME_SHARE_VECTOR);
					if (mListener != null) {
						mListener.onAnimationEnd(CldMapAnimation.this);
					}
					return false; 
				}
			} else {							
				if (mRepeatCount > 0) { 
					mRepeated++;
				}					// 动画未达到重复最大次数
				mStartTime = SystemClock.uptimeMillis(); // 重置动画起始时间
				lastNormalizedTime=0;
				if (mListener != null) {
					mListener.onAnimationRepeat(CldMapAnimation.this);
				}
			}
		}
		// Remembered so the next call can detect the crossing of 1.0.
		lastNormalizedTime = normalizedTime;
		float interpolatedTime =
			mInterpolator.getInterpolation(normalizedTime);
		
		CldLog.i("AN","interpolatedTime:"+interpolatedTime);
		
		applyNextFrame(interpolatedTime, f,isFinalFrame);
		return true;
	}
	abstract protected void applyNextFrame(float interpolatedTime, CldAnimationFrame f,boolean isFinalFrame);
	/**
	 * 获取动画类型：例如地图移动、地图尺度、地图旋转
	 */
	abstract protected int getType();

	/**开始播放地图动画*/
	public void start(int delayMillis) {
		// Resets every per-run flag so the same instance can be started again.
		mStartTime = SystemClock.uptimeMillis();
		mStart = mEnd = false;
		mRepeated = 0;
		lastNormalizedTime = 0;
		CldMapAnimationPlanner.postCallbackDelayedInternal(getType(), CldMapAnimation.this, delayMillis);
	}
	
	public long getStartTime() {
		return mStartTime;
	}

	/**
	 * 设置地图动画的开始时间
	 * @param mStartTime 时间戳
	 */
	public void setStartTime(int mStartTime) {
		this.mStartTime = mStartTime;
	}

	public long getDuration() {
		return mDuration;
	}
	/**
	 * 设置地图动画的动画时长
	 * @param mDuration 动画时长（单位毫秒）
	 */
	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	public int getRepeatCount() {
		return mRepeatCount;
	}
	/**
	 * 设置地图动画的重复次数
	 * @param mRepeatCount 0 无重复；-1 无限重复；其他值重复次数
	 */
	public void setRepeatCount(int mRepeatCount) {
		this.mRepeatCount = mRepeatCount;
	}

	public int getRepeatMode() {
		return mRepeatMode;
	}
	/**
	 * 设置地图动画的重复模式
	 * <li>{@link #RESTART}:每次重复都从初始值开始。</li>
	 * @param mRepeatMode
	 */
	public void setRepeatMode(int mRepeatMode) {
		this.mRepeatMode = mRepeatMode;
	}
	
	/**
	 * 地图动画的无限重复次数*/
	public static final int INFINITE = -1;
	/**
	 * 重复动画模式：
	 * 地图动画的每次重复，都从初始值开始。*/
	public static final int RESTART = 1;

	
	public ICldMapAnimationListener getmListener() {
		return mListener;
	}

	public void setmListener(ICldMapAnimationListener mListener) {
		this.mListener = mListener;
	}

	public interface ICldMapAnimationListener {
		
		/**
		 * 通知地图动画结束
		 * @param animation
		 */
		void onAnimationEnd(CldMapAnimation animation);

		/**
		 * 通知地图动画开始
		 * @param animation
		 */
		void onAnimationStart(CldMapAnimation animation);

		/**
		 * 通知地图动画重复
		 * @param animation
		 */
		void onAnimationRepeat(CldMapAnimation animation);
		
	}

	/**
	 * One frame object per animation is reused on every tick. The planner reads from it the values
	 * that applyNextFrame stored.
	 */
	private CldAnimationFrame mAnimationFrame = new CldAnimationFrame();
	private Interpolator mInterpolator;
	
	private ICldMapAnimationListener mListener;
	
	private long mDuration = 1000;
	private long mStartTime = 0;
	private int mRepeatCount = 0;
	private int mRepeated = 0;
	private int mRepeatMode = RESTART;

	/**
	 * mStart makes the start side effects run once per run, and mEnd makes the end side effects
	 * run once.
	 */
	private boolean mEnd;
	private boolean mStart;
	private float lastNormalizedTime;
}
