/*
 * Draws map overlays onto the view identified by hVSN. sort orders a list by zIndex, and the list
 * form of drawOverlay skips invisible entries and sends each remaining one to a renderer chosen by
 * its runtime type. Each renderer reads the overlay's world points or position, converts them to
 * screen coordinates through CldCoordinateConvert where needed, and passes the result to
 * CldMapApi, the graphic API or the map control from CldNvBaseEnv.getHpSysEnv(). Sorting before
 * drawing the list makes overlays with larger zIndex draw later.
 */
package com.belbetra.nv.map;

import android.graphics.Bitmap;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.BitmapDrawable;

import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.MapMarker.MarkImageDesc;
import com.belbetra.nv.map.Overlay.IOverlayDrawListener;

import hmi.facades.HWPicresAPI;
import hmi.facades.HWPicresAPI.HWPRImage;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapControl.HPDrawWorldPolylineInterface;
import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPSize;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OverlayUtil {
	
	/**
	 * Orders overlays by ascending zIndex, and equal values compare as 0. Collections.sort is
	 * stable, so overlays with equal zIndex keep their list order.
	 */
	protected static class overlayComparator implements Comparator<Overlay>{  
	    public int compare(Overlay obj1, Overlay obj2){ 
	        if(obj1.getzIndex()<obj2.getzIndex()){
	            return -1;  
	        }else if(obj1.getzIndex()>obj2.getzIndex()){
	            return 1;  
	        }else{
	            return 0;  
	        }  
	    }  
	}  
	
	 /**
	  * Sorts the list in place and always returns 0.
	  */
	 public static int sort(ArrayList<Overlay> overlayList){
	       Collections.sort(overlayList, new overlayComparator());  
	        return 0;
	  }
	
    /**
     * Draws one overlay without checking its visibility. CldKUMarker is tested before MapMarker,
     * so any overlay that is both takes the KU path. An overlay matching none of the types draws
     * nothing itself.
     */
    protected static void drawOverlay(int hVSN,Overlay overlay){
		
		if (overlay instanceof CldKUMarker) {
			CldKUMarker pMarker = (CldKUMarker) overlay;
			drawKUMarker(hVSN,pMarker);
		} else if (overlay instanceof MapMarker) {
			MapMarker pMarker = (MapMarker) overlay;
			drawMapMarker(hVSN,pMarker);
		} else if (overlay instanceof MapText) {
			MapText mText = (MapText) overlay;
			drawMapText(hVSN,mText);
		} else if (overlay instanceof MapCircle) {
			MapCircle pCircle = (MapCircle) overlay;
			drawMapCircle(hVSN,pCircle);
		} else if (overlay instanceof MapPolygon) {
			MapPolygon pPolygon = (MapPolygon) overlay;
			drawMapPolygon(hVSN,pPolygon);
		} else if (overlay instanceof MapLine) {
			MapLine pLine = (MapLine) overlay;
			drawMapLine(hVSN,pLine);
		} else if (overlay instanceof MapPolyLine) {
			MapPolyLine polyLine = (MapPolyLine) overlay;
			drawMapPolyLine(hVSN,polyLine);
		}
	   
		// The listener runs after the built-in drawing, even for unmatched types, so whatever it
		// draws comes later.
		IOverlayDrawListener overL = overlay.getOnDrawListener();
	 		if (overL != null) {
	 			overL.onDrawEx(hVSN,overlay);
	 		}
	}
	
	protected static void drawOverlay(int hVSN,ArrayList<Overlay> inMapOverlayList) {
		for (Overlay overlay : inMapOverlayList) {
			if(overlay.isVisible()==false) continue;
			drawOverlay(hVSN, overlay);
		}
    }
	/**
	 * Converted points are packed to the front of screenPoints, and null or unconvertible points
	 * are skipped. With 4 points where the second fails to convert, numCount is 3 and the trailing
	 * slot stays null. Nothing is drawn when no point converts.
	 */
	private static void drawMapPolygon(int hVSN,MapPolygon overlay) {
		int numCount = 0;
		ArrayList<HPWPoint> points = overlay.getCldWorldPoints();
		HPLPoint screenPoints[];
		screenPoints = new HPLPoint[points.size()];
		for(int j=0;j<points.size();j++){
			HPWPoint p = points.get(j);
			if (p == null) continue;
			HPPoint pt =CldCoordinateConvert.world2ScreenByVsn(hVSN, p, false);
			if (pt != null) {
				screenPoints[numCount] = new HPLPoint();
				screenPoints[numCount].setX(pt.getX());
				screenPoints[numCount].setY(pt.getY());
				numCount++;
			}
		}
		if(numCount>0){
			CldMapApi.drawPolygon(CldNvBaseEnv.getHpSysEnv(), screenPoints, numCount, overlay.getBorderWidth(), overlay.getBorderColor(), overlay.getFillColor(),
					5, 5, 0, null, hVSN);
		}
	}

	/**
	 * Draws only when the overlay has exactly two world points; any other count, or a null list,
	 * returns silently.
	 */
	private static void drawMapLine(int hVSN,final MapLine overlay) {
		final HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		final HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
		ArrayList<HPWPoint> ptList = overlay.getCldWorldPoints();
		if (ptList == null || ptList.size() != 2)
			return;
		HPWPoint start = ptList.get(0);
		HPWPoint dest = ptList.get(1);
		HPWPoint pt[] = new HPWPoint[2];
		for(int i=0;i<2;i++){
			pt[i]=new HPWPoint();
		}
		pt[0].setX(start.getX());
		pt[0].setY(start.getY());
		pt[1].setX(dest.getX());
		pt[1].setY(dest.getY());
		
		HPMapControl mapCtrl = sysEnv.getGlobalVars().getMapControl();
		// The map control converts the world points and calls back with screen points. The line is
		// drawn only when the callback receives exactly two of them, using the hVSN handed to the
		// callback.
		mapCtrl.drawWorldPolyline(pt, 2, new HPDrawWorldPolylineInterface() {

		public int OnDrawWorldPolyline(Object pParams, Object ptsPoints,int hVSN) {
				HPLPoint[] lPoints = (HPLPoint[]) ptsPoints;
				if (lPoints.length == 2)
					pGrAPI.drawLine(lPoints[0], lPoints[1], overlay.getFillColor(),overlay.getBorderColor(),overlay.getLineWidth(), overlay.getborderWidth(),hVSN);
				return 0;
			}
		}, null, hVSN);
	}
	
	private static void drawMapCircle(int hVSN,MapCircle overlay){
		 int smoothLevel = overlay.getSmoothLevel();
		 int numOfFrame = 30;
		 switch(smoothLevel)
		 {
		 case 0:
			 numOfFrame = 30;
			 break;
		 case 1:
			 numOfFrame = 60;
			 break;
		 case 2:
			 numOfFrame = 90;
			 break;
		 }
		 // The loop fills numOfFrame+1 points, so the first (angle 2π) and last (angle 0) coincide
		 // and close the outline. Smooth level 1 gives 61 points. Any level other than 0, 1 or 2
		 // keeps 30 frames. A point that does not convert to the screen is skipped, as in
		 // drawMapPolygon, and only the first numCount slots are drawn.
		 HPLPoint[] screenPoints = new HPLPoint[numOfFrame+1];  
		 int i=0, numCount=0;
		 for(i=0;i<=numOfFrame;i++)
         {
			 // The slot is allocated before conversion; when a point is skipped, numCount does not
			 // advance and the next iteration reuses the same slot.
			 screenPoints[numCount]=new HPLPoint();
			 // The radius is scaled by 10000 into world units, so radius 5 gives an offset of
			 // 50000. At i = 0 the angle is 2π, giving (x + r, y).
			 int r = overlay.getRadius()*10000;
			 long x = (long)(overlay.getPosition().getX()+r*Math.cos(2*Math.PI*(numOfFrame-i)/numOfFrame));
			 long y = (long)(overlay.getPosition().getY()+r*Math.sin(2*Math.PI*(numOfFrame-i)/numOfFrame));
			 HPWPoint pt = new HPWPoint();
		     pt.setX(x);
		     pt.setY(y);
			 HPPoint p = CldCoordinateConvert.world2ScreenByVsn(hVSN, pt, false);
			 if (p == null) continue;
			 screenPoints[numCount].setX(p.getX());
			 screenPoints[numCount++].setY(p.getY());
         }
		 // Unlike drawMapPolygon, drawPolygon is called here even when numCount is 0.
		 CldMapApi.drawPolygon(CldNvBaseEnv.getHpSysEnv(),screenPoints,numCount,
				 overlay.getBorderWidth(), overlay.getBorderColor(), overlay.getFillColor(),
	             5, 5, 0, null, hVSN);
	}
    /**
     * Uses world2Screen without hVSN, unlike the other renderers. The computed bounds are written
     * into the rect returned by getRect. Example: screen (100, 200), width 80, font top -20 and
     * bottom 5 give left 100, top 200, right 180, bottom 225.
     */
    protected static void drawMapText(int hVSN,MapText overlay){
		
		final HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
		
		MapText text = overlay;
		int textSize = text.getFontsize();
		int width = (int)text.measureText(text.getContent());
		FontMetrics fontMetrics = text.getFontMetrics();
		
		HPPoint position = CldCoordinateConvert.world2Screen(text.getPosition() .getX(), text.getPosition().getY());
		if (position == null) 
			return;
		HPIRect iRect = overlay.getRect();
		iRect.setLeft(position.getX());
		iRect.setTop(position.getY());
		iRect.setRight(position.getX() + width);
		iRect.setBottom(position.getY() + (int) (fontMetrics.bottom - fontMetrics.top));

		// The text colour is passed for both colour arguments.
		pGrAPI.drawTextW(hVSN, text.getContent(), iRect,
				text.getTextColor(), text.getTextColor(), textSize,
				text.getAlignType());
	  }
    
    /**
     * The texture picks the path. With null, non-null world points go straight to the engine with
     * the fill colour and line width. A Bitmap is drawn along converted screen points. An Integer
     * is passed as a PNG image ID. Any other texture type draws nothing.
     */
    protected static void drawMapPolyLine(int hVSN,MapPolyLine overlay){
		
		final HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
		
		MapPolyLine mapPolyLine = overlay;
		ArrayList<HPWPoint> points=mapPolyLine.getCldWorldPoints();
		Object texture=mapPolyLine.getTexture();
	    HPWPoint[] wpoints;
	    
	    Bitmap b=null;
		if(texture == null){
			wpoints = new HPWPoint[points.size()];
			int numCount = 0;
			for(HPWPoint p:points){
		  		if (p == null) continue;
		        wpoints[numCount++]=p;
			}
			CldMapApi.drawWorldPolyLine(CldNvBaseEnv.getHpSysEnv(), wpoints, numCount,mapPolyLine.getFillColor(), mapPolyLine.getLineWidth(),hVSN);
		}else if(texture instanceof Bitmap){
			HPPoint[] screenpoints=new HPPoint[points.size()];
			int numCount = 0;
			for(HPWPoint p:points){
		  		HPPoint pt = CldCoordinateConvert.world2ScreenByVsn(hVSN, p, false);
		  		if (pt != null) {
		  		    screenpoints[numCount]=new HPPoint();
		  		    screenpoints[numCount] = pt;
		  			numCount++;
		  		}
			}
		    b = (Bitmap)texture; 
		    int w,h;    
	        w = b.getWidth();   
	        h = b.getHeight();          
	        int []argb = new int[w * h];         
	        // Copies the whole bitmap row by row with stride w; a 4×2 bitmap yields 8 ints.
	        b.getPixels(argb, 0, w, 0, 0, w, h);  
	        b=null;
	        for(int i=0;i<w * h;i++){
	        	// Each pixel is converted from Android colour to the engine's colour format before
	        	// it is handed to drawPolyLineOfTexture.
	        	argb[i]=CldMapApi.androidColor2EnginColor(argb[i]);
	        }
			// drawPolyLineOfTexture takes HPLPoint, so only the numCount converted points are
			// copied over.
			HPLPoint[]  lpoints=new HPLPoint[numCount];
			for (int i = 0; i < numCount; i++) {
				HPPoint p = screenpoints[i];
				lpoints[i] = new HPLPoint();
				lpoints[i].setX(p.getX());
				lpoints[i].setY(p.getY());
			}
		    pGrAPI.drawPolyLineOfTexture(lpoints, numCount, argb, w, h, 1, hVSN);
		}
		else  if(texture instanceof Integer){
			wpoints = new HPWPoint[points.size()];
			int numCount = 0;
			for(HPWPoint p:points){
		  		if (p == null) continue;
		        wpoints[numCount++]=p;
			}
			 CldMapApi.drawWorldPolyLineOfPng(hVSN, wpoints,numCount ,(Integer)texture);
		}
	  }
    protected static void drawMapMarker(int hVSN,MapMarker overlay)
    {


		// The effective scale is the marker's own scale times the global base scale; 1.5 × 2.0
		// gives 3.0.
		float scal = overlay.getScal() * CldBaseGlobalvas.getInstance().getBaseScal();
		if(CldMapApi.getMapAngleView() == CldMapApi.CldMapAngleView.HmiMapViewMode_north_3D || CldMapApi.getMapAngleView() == CldMapApi.CldMapAngleView.HmiMapViewMode_turn_3D)
		{
	        
		}
		
		MapMarker mapMark = overlay;
		// Without an image descriptor nothing is drawn.
		if (mapMark.getImageDesc() != null) {
			Object imageData = mapMark.getImageDesc().getImageData();

			if (imageData instanceof Integer) {
				HPIRect iRect = mapMark.getRect();
				Integer imgID = (Integer) imageData;
				// An image ID is drawn only when the rect's bottom or right is nonzero; a rect
				// with both at 0 skips drawing.
				if ((iRect.getBottom() != 0) || (iRect.getRight() != 0)) {
					if(CldMapApi.getMapAngleView() != CldMapApi.CldMapAngleView.HmiMapViewMode_north_3D && CldMapApi.getMapAngleView() != CldMapApi.CldMapAngleView.HmiMapViewMode_turn_3D)
					{						
					    CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(), imgID, mapMark.getDrawX(),
							mapMark.getDrawY(), mapMark.getAlignType(), hVSN,mapMark.getRotateAngle(),-1,scal,scal);
					}
					else{
						// In the two 3D view modes a rotation of 0 is replaced with -2, and the
						// following argument is -2 instead of -1.
						CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(), imgID, mapMark.getDrawX(),
								mapMark.getDrawY(), mapMark.getAlignType(), hVSN,mapMark.getRotateAngle()==0?-2:mapMark.getRotateAngle(),-2,scal,scal);
					}
					
				}
			} else if (imageData instanceof Bitmap) {
				// Bitmap and BitmapDrawable images are drawn through drawBitmap, without the
				// rotation or scale used for image IDs.
				Bitmap b = (Bitmap) imageData;
				CldMapApi.drawBitmap(CldNvBaseEnv.getHpSysEnv(), b,
						mapMark.getDrawX(), mapMark.getDrawY(),
						mapMark.getAlignType(), hVSN);
			}else if(imageData instanceof BitmapDrawable){
				Bitmap b = ((BitmapDrawable)imageData).getBitmap();
				CldMapApi.drawBitmap(CldNvBaseEnv.getHpSysEnv(), b,
						mapMark.getDrawX(), mapMark.getDrawY(),
						mapMark.getAlignType(), hVSN);
			}
		}
	}
    
    /**
     * Uses the recorded size when the image is cached for this view and its size was recorded,
     * otherwise the resource info. Returns null when neither knows the ID.
     */
    private static HPSize getImageSize(int hVSN, int imgID) {
    	HWPicresAPI pPicResAPI = (HWPicresAPI)CldNvBaseEnv.getHpSysEnv().getPicresAPI();
		HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
		int pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
		if (pbCache != 0 && CldMapApi.getEnginePicCache(imgID) != null) {
			return CldMapApi.getEnginePicCache(imgID);
		} else {
			HWPRImage picImg = pPicResAPI.getImageInfoByUId(imgID);
			if (picImg == null)
				return null;
			return new HPSize(picImg.getWidth(), picImg.getHeight());
		}
	}
    
	/**
	 * Draws the marker image at the effective scale. Only when showLevel is 1 and both image sizes
	 * are known with positive width does it also draw a border image above the marker and the
	 * speed text inside it. Missing sizes end the method after the main image.
	 */
	protected static void drawKUMarker(int hVSN,CldKUMarker overlay){

		
		float scal = overlay.getScal()*CldBaseGlobalvas.getInstance().getBaseScal();
		CldKUMarker kuMark=overlay;
		MarkImageDesc markDesc = kuMark.getImageDesc();
		if(markDesc!=null) {
		Object imageData = markDesc.getImageData();			
			if(imageData == null )
				return;
		if(imageData instanceof Integer ){
			HPIRect iRect=kuMark.getRect();
			Integer imgID=(Integer)imageData;
			if((iRect.getBottom()!=0)||(iRect.getRight()!=0)){
				// An ID of 0 skips the main image but still goes on to the size lookup and border
				// drawing.
				if(imgID!=0){
				    CldMapApi.draw2dScalPng(CldNvBaseEnv.getHpSysEnv(), imgID, kuMark.getDrawX(), kuMark.getDrawY(),kuMark.getAlignType(), hVSN,scal,scal);
				}
				HPSize kuSize = getImageSize(hVSN, imgID);
				 if(kuSize == null || kuSize.getWidth()<=0 || kuMark.getShowLevel() !=1)
					 return;
				 // getBorderImg must hold an Integer; it is unboxed when passed to getImageSize.
				 Integer imgKUBorder = (Integer)kuMark.getBorderImg();
				 HPSize kuBorderSize = getImageSize(hVSN, imgKUBorder);
				 if(kuBorderSize == null || kuBorderSize.getWidth()<=0 )
					 return;
				 int borderDrawX = kuMark.getDrawX();
				 // The border is raised by half the scaled marker height; drawY 300, height 40 and
				 // scale 1.5 give 270.
				 int borderDrawY = (int)(kuMark.getDrawY() - kuSize.getHeight() * scal / 2);
				 CldMapApi.draw2dScalPng(CldNvBaseEnv.getHpSysEnv(), imgKUBorder, borderDrawX, borderDrawY , 0x00000200, hVSN,scal,scal);
				 // The speed rect spans the border's scaled size, centred on borderDrawX, with its
				 // bottom at borderDrawY. A 60×30 border at scale 1.5 with x 300 gives left 255,
				 // top 225, right 345, bottom 270.
				 HPIRect speedRect = new HPIRect(); 
				 int w = (int)(kuBorderSize.getWidth()*scal);
				 int h = (int)(kuBorderSize.getHeight()*scal);
				 speedRect.setLeft(borderDrawX-w/2);
				 speedRect.setTop(borderDrawY - h );
				 speedRect.setRight(borderDrawX+w/2);
				 speedRect.setBottom(borderDrawY);
				 // Three-digit speeds use the smaller size, and the size is then scaled; speed 120
				 // at scale 1.5 gives 24.
				 int textSize = 20;
				 if (kuMark.getSpeed() >= 100)
					 textSize = 16;
				 CldMapApi.drawText(hVSN, String.valueOf(kuMark.getSpeed()), speedRect, kuMark.getSpeedTextColor() , -1, (int)(textSize*scal), 0x00000003);
			}
		 }
	   }
	}
    
    
    
}
