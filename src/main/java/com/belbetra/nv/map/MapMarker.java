/*
 * Image marker that, before each draw, turns its world position into a screen anchor and an
 * on-screen rectangle sized from the image and both scale factors. The image can be a
 * picture-resource UID, a Bitmap or a BitmapDrawable, and the size comes from whichever form is
 * held. The rectangle object is reused, so holders of getRect see each later locate.
 */
package com.belbetra.nv.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;

import hmi.facades.HWPicresAPI;
import hmi.packages.HPDefine;

/**
 * 图片标注：世界坐标位置上的图片（图片UID、Bitmap或BitmapDrawable）
 */
public class MapMarker extends Overlay {
	private HPDefine.HPWPoint position;
	private MarkImageDesc imageDesc;
	private float scal = 1.0f;
	private int alignType = 32;
	private int rotateAngle;
	private int drawX;
	private int drawY;
	private final HPDefine.HPIRect rect = new HPDefine.HPIRect();

	public static class MarkImageDesc {
		private Object imageData;

		public MarkImageDesc() {
		}

		public MarkImageDesc(Object imageData) {
			this.imageData = imageData;
		}

		/** Integer图片UID、Bitmap或BitmapDrawable */
		public Object getImageData() {
			return imageData;
		}

		public void setImageData(Object imageData) {
			this.imageData = imageData;
		}
	}

	/**
	 * 由世界坐标和图片尺寸算出屏幕绘制点和矩形；不在可换算范围或没有图片时矩形为空
	 */
	void locate(int hVSN) {
		int[] size = getImageSize();
		HPDefine.HPPoint pt = CldCoordinateConvert.world2ScreenByVsn(hVSN, position, false);
		// A null screen point or no image size zeroes the rectangle; drawX and drawY keep their
		// old values.
		if (pt == null || size == null) {
			rect.setLeft(0);
			rect.setTop(0);
			rect.setRight(0);
			rect.setBottom(0);
			return;
		}
		drawX = pt.getX();
		drawY = pt.getY();
		// Marker scale times the global base scale; with 1.5 and 2.0 a 40 by 20 image becomes 120
		// by 60, and the int casts drop fractions.
		float s = scal * CldBaseGlobalvas.getInstance().getBaseScal();
		int w = (int) (size[0] * s);
		int h = (int) (size[1] * s);
		// 对齐方式：x 1左 2中 4右，y 1上 16中 256下，二者相乘
		int ax = alignType < 16 ? alignType : alignType < 256 ? alignType >> 4 : alignType >> 8;
		int ay = alignType < 16 ? 1 : alignType < 256 ? 16 : 256;
		// Any ax other than 1 or 4 centers horizontally.
		int left = ax == 1 ? drawX : ax == 4 ? drawX - w : drawX - w / 2;
		int top = ay == 1 ? drawY : ay == 256 ? drawY - h : drawY - h / 2;
		rect.setLeft(left);
		rect.setTop(top);
		rect.setRight(left + w);
		rect.setBottom(top + h);
	}

	private int[] getImageSize() {
		Object data = imageDesc == null ? null : imageDesc.getImageData();
		// A UID is sized through the picture resource API; a null API or an unknown UID gives
		// null.
		if (data instanceof Integer) {
			HWPicresAPI picres = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();
			HWPicresAPI.HWPRImage img = picres == null ? null : picres.getImageInfoByUId((Integer) data);
			return img == null ? null : new int[] { img.getWidth(), img.getHeight() };
		}
		Bitmap b = data instanceof Bitmap ? (Bitmap) data
				: data instanceof BitmapDrawable ? ((BitmapDrawable) data).getBitmap() : null;
		return b == null ? null : new int[] { b.getWidth(), b.getHeight() };
	}

	public HPDefine.HPWPoint getPosition() {
		return position;
	}

	public void setPosition(HPDefine.HPWPoint position) {
		this.position = position;
	}

	public MarkImageDesc getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(MarkImageDesc imageDesc) {
		this.imageDesc = imageDesc;
	}

	/** 图片缩放，默认1.0 */
	public float getScal() {
		return scal;
	}

	public void setScal(float scal) {
		this.scal = scal;
	}

	/** 对齐方式：1,2,4,16,32,64,256,512,1024 */
	public int getAlignType() {
		return alignType;
	}

	public void setAlignType(int alignType) {
		this.alignType = alignType;
	}

	public int getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(int rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	/** 屏幕绘制点（对齐点） */
	public int getDrawX() {
		return drawX;
	}

	public int getDrawY() {
		return drawY;
	}

	/** 屏幕上的图片矩形（上次绘制时） */
	public HPDefine.HPIRect getRect() {
		return rect;
	}
}
