/*
 * Wraps the map engine's view, control, projection, graphics and picture-resource objects behind
 * static helpers for map centre, rotation, zoom, view mode, symbol sets, the whole-route overview
 * and drawing. Every engine object is fetched from the environment on each call, so the helpers
 * work once that environment holds a map view. Drawing helpers convert Android ARGB colours to the
 * engine's channel order and place pictures by an alignment code and scale factor. Picture draws
 * combine an engine cache handle with the static size table enginePicCache: the first draw of a
 * picture records its size, and later draws can then go through the engine cache. Static fields
 * keep the last requested view mode, symbol set, overview flag and look-down angle, and
 * showWholeRoute must be paired with cancelWholeRoute to restore the full-screen rectangle.
 */
package com.belbetra.nv.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;

import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.math.CldMathApi;
import com.belbetra.nv.route.CldRoute;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPMapWarper;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWindowManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static members; engine objects are looked up through CldNvBaseEnv.getHpSysEnv()
 * inside each method rather than kept in fields.
 */
public class CldMapApi {
    /**
     * Returns a newly allocated point filled by the map view, so callers may modify it freely. The
     * centre getters and setters differ only in the selector passed to the view: 0 here, 2 in
     * getMapCenter and 1 in getBMapCenter.
     */
    public static HPDefine.HPWPoint getNMapCenter() {
        HPDefine.HPWPoint ret = new HPDefine.HPWPoint();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.getCenter(0, ret);
        return ret;
    }

    public static HPDefine.HPWPoint getMapCenter() {
        HPDefine.HPWPoint ret = new HPDefine.HPWPoint();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.getCenter(2, ret);
        return ret;
    }

    /**
     * A null centre is ignored and the map keeps its current centre; the same rule holds for
     * setMapCenter and setBMapCenter.
     */
    public static void setNMapCenter(HPDefine.HPWPoint center) {
        if (center != null) {
            HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
            mapView.setCenter(0, center);
        }
    }

    public static void setMapCenter(HPDefine.HPWPoint center) {
        if (center != null) {
            HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
            mapView.setCenter(2, center);
        }
    }

    /**
     * The zoomProperScal overloads and getWinWorldRect-based callers move the map through
     * setBMapCenter, so this selector is the one the fitting code reads and writes.
     */
    public static HPDefine.HPWPoint getBMapCenter() {
        HPDefine.HPWPoint ret = new HPDefine.HPWPoint();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.getCenter(1, ret);
        return ret;
    }

    public static void setBMapCenter(HPDefine.HPWPoint center) {
        if (center != null) {
            HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
            mapView.setCenter(1, center);
        }
    }

    /**
     * 获取地图方向
     */
    public static int getMapRotationAngle() {
        // Stays 0 when the environment has no map view, so callers cannot tell an absent view from
        // an unrotated map.
        int ret = 0;
        HPMapView map = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (map != null)
            ret = map.getRotationAngle();
        return ret;
    }

    /**
     * 设置车头指向
     * 
     * @param mapDirType
     */
    public static int setCarDir(int mapDirType) {
        // Reads the current user settings into the object first, so that only the direction
        // changes and every other setting is written back as it was read. The engine's return code
        // from setUserSettings is passed to the caller.
        HPMapAPI.HPMapUserSettings Settings = new HPMapAPI.HPMapUserSettings();
        CldNvBaseEnv.getHpSysEnv().getMapView().getUserSettings(Settings);
        Settings.setDirection(mapDirType);

        return CldNvBaseEnv.getHpSysEnv().getMapView().setUserSettings(Settings);
    }

    public static void zoomOut() {
        // Zooming is delegated to the map controller singleton rather than done directly on the
        // map view.
        CldMapController.getInstatnce().zoomOut();
    }

    public static void zoomIn() {
        CldMapController.getInstatnce().zoomIn();
    }

    /**
     * Maps a picture UID to the width and height recorded the first time that picture missed the
     * engine cache. Draw methods use a non-null entry as the sign that the engine cache can be
     * used. Created lazily on first access and set to null by destroy.
     */
    private static Hashtable<Integer, HPDefine.HPSize> enginePicCache;

    /**
     * Only destroy calls this; the table itself is kept until destroy drops the reference.
     */
    private static void cleartEnginePicCache() {
        if (enginePicCache != null) {
            synchronized (enginePicCache) {
                enginePicCache.clear();
            }
        }
    }

    public static HPDefine.HPSize getEnginePicCache(int imageUid) {
        // Creates the table on first lookup, so a lookup made before any draw returns null instead
        // of failing.
        if (enginePicCache == null) {
            enginePicCache = new Hashtable<Integer, HPDefine.HPSize>();
        }
        synchronized (enginePicCache) {
            // 缓存中存不存在,存在则返回。
            if (enginePicCache.containsKey(imageUid)) {
                return enginePicCache.get(imageUid);
            }
        }
        // 如果不存在则返回null
        return null;
    }

    /**
     * A null size is never stored, so a UID is never mapped to null and a non-null lookup always
     * means the size is known.
     */
    public static void setEnginePicCache(int imageUid, HPDefine.HPSize size) {
        if (enginePicCache == null)
            enginePicCache = new Hashtable<Integer, HPDefine.HPSize>();
        synchronized (enginePicCache) {
            // 如果为null则不缓存。
            if (size != null) {
                // 缓存中已经存在,则先移除后缓存
                if (enginePicCache.containsKey(imageUid)) {
                    // Replacing an existing entry means the most recently recorded size for a UID
                    // wins.
                    enginePicCache.remove(imageUid);
                    enginePicCache.put(imageUid, size);
                } else
                    enginePicCache.put(imageUid, size);
            }
        }

    }

    /**
     * @brief 绘制线段
     */
    public static void drawLine(HPSysEnv sysEnv, HPDefine.HPLPoint pt1, HPDefine.HPLPoint pt2,
            int color, int lWidth, int hVSN) {
        // Converts the colour from Android ARGB to the engine's order before drawing; pt1 and pt2
        // are already screen points.
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        color = androidColor2EnginColor(color);
        pGrAPI.drawLine(pt1, pt2, color, 0, lWidth, 0, hVSN);
    }

    /**
     * @brief 绘制世界坐标系上的折线，由引擎回调转换为屏幕坐标后绘制
     */
    public static void drawWorldPolyLine(final HPSysEnv sysEnv, final HPDefine.HPWPoint[] pts,
            int numOfPoint, final int color, final int lWidth, int hVSN) {
        // The engine projects the world points to screen points and calls the callback with them;
        // the callback draws them with drawPolyLine, so the colour is converted exactly once,
        // inside drawPolyLine.
        HPMapControl mapCtrl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();
        mapCtrl.drawWorldPolyline(pts, numOfPoint, new HPMapControl.HPDrawWorldPolylineInterface() {
            @Override
            public int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN) {
                HPDefine.HPLPoint[] lPoints = (HPDefine.HPLPoint[]) ptsPoints;
                // Uses the length of the array the engine hands back, not numOfPoint, since the
                // projected array is what is actually drawn.
                CldMapApi.drawPolyLine(sysEnv, lPoints, lPoints.length, color, lWidth, hVSN);
                return 0;
            }
        }, null, hVSN);
    }

    /**
     * @brief 绘制连续线段 绘制描述：绘制n个顶点确定的连续线段（n-1条线段）
     */
    public static void drawPolyLine(HPSysEnv sysEnv, HPDefine.HPLPoint[] points, int numOfPoint,
            int color, int lWidth, int hVSN) {
        // Draws numOfPoint screen points as numOfPoint minus one connected segments after the
        // colour conversion.
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        color = androidColor2EnginColor(color);
        pGrAPI.drawPolyLine(points, numOfPoint, color, 0, lWidth, 0, hVSN);
    }

    /**
     * @brief 绘制矩形
     */
    public static void drawRect(HPSysEnv sysEnv, HPDefine.HPLRect rect, int borderWidth,
            int borderRGB, int fillRGB, int hVSN) {
        // Unlike drawLine and drawPolygon, the colours are passed through unconverted, so
        // borderRGB and fillRGB must already be in the engine's channel order.
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        pGrAPI.drawRectangle(rect, borderWidth, borderRGB, fillRGB, hVSN);
    }

    /**
     * @brief 绘制多边形（屏幕坐标）
     */
    protected static int drawPolygon(HPSysEnv sysEnv, HPDefine.HPLPoint[] screenPoints,
            int numOfScreenPoint, int borderWidth, int borderColor, int fillColor, int texWidth,
            int texHeight, int texFormat, byte[] texture, int hVSN) {
        // Both border and fill colours are converted here, so callers pass Android ARGB values;
        // drawWorldPolygon relies on this and passes its colours unchanged.
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        borderColor = androidColor2EnginColor(borderColor);
        fillColor = androidColor2EnginColor(fillColor);
        return pGrAPI.drawPolygon(screenPoints, numOfScreenPoint, borderWidth, borderColor,
                fillColor, texWidth, texHeight, texFormat, texture, hVSN);
    }

    /**
     * Projects each world point to the screen, drops points that land on a screen position already
     * taken, closes the ring and draws it through drawPolygon. Returns -1 for a null or empty
     * list, otherwise the drawPolygon result. Example: world corners projecting to (0,0), (10,0),
     * (10,10), (0,10) give four unique points, (0,0) is appended, and five points are drawn.
     */
    public static int drawWorldPolygon(HPSysEnv sysEnv, ArrayList<HPDefine.HPWPoint> cldPointsLst,
            int numOfScreenPoint, int borderWidth, int borderColor, int fillColor, int texWidth,
            int texHeight, int texFormat, byte[] texture, int hVSN) {
        int resultCode = -1;
        if (cldPointsLst == null || cldPointsLst.size() == 0)
            return resultCode;
        // 变换成屏幕上显示的坐标
        ArrayList<HPDefine.HPPoint> screenPList = new ArrayList<HPDefine.HPPoint>();
        for (HPDefine.HPWPoint p : cldPointsLst) {
            HPDefine.HPPoint pScreen = new HPDefine.HPPoint();
            HPMapProjection mapProjection = CldNvBaseEnv.getHpSysEnv().getGlobalVars()
                    .getMapProjection();
            // Projection depends on hVSN, so the same world polygon can yield different screen
            // points for each drawing target.
            mapProjection.worldToWinByVsn(hVSN, p, pScreen);
            if (pScreen != null) {
                boolean isExist = false;
                // Compares against every point kept so far, not just the previous one, so any
                // revisit of a screen position is dropped; the cost grows with the square of the
                // point count.
                for (HPDefine.HPPoint sp : screenPList) {
                    if (pScreen.getX() == sp.getX() && pScreen.getY() == sp.getY()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist)
                    screenPList.add(pScreen);
            }
        }
        // 开始绘制
        int countNum = 0;
        if (screenPList.size() <= 0)
            return resultCode;
        // One extra slot leaves room for the closing copy of the first point.
        HPDefine.HPLPoint[] screenPointsArr = new HPDefine.HPLPoint[screenPList.size() + 1];
        int i = 0;
        for (i = 0; i < screenPList.size(); i++) {
            HPDefine.HPPoint pScreen = screenPList.get(i);
            screenPointsArr[i] = new HPDefine.HPLPoint();
            screenPointsArr[i].setX(pScreen.getX());
            screenPointsArr[i].setY(pScreen.getY());
            countNum++;
        }

        // 末点与首点不同时补上首点以闭合多边形
        if (screenPointsArr[countNum - 1].getX() != screenPointsArr[0].getX()
                || screenPointsArr[countNum - 1].getY() != screenPointsArr[0].getY()) {
            screenPointsArr[i] = new HPDefine.HPLPoint();
            screenPointsArr[i].setX(screenPointsArr[0].getX());
            screenPointsArr[i].setY(screenPointsArr[0].getY());
            countNum++;
        }
        resultCode = drawPolygon(sysEnv, screenPointsArr, countNum, borderWidth, borderColor,
                fillColor, texWidth, texHeight, texFormat, texture, hVSN);
        return resultCode;
    }

    /**
     * 绘制屏幕点的PNG
     */
    public static void draw2dScalPng(HPSysEnv sysEnv, int imgID, int alignX, int alignY, int align,
            int hVSN, float scalx, float scaly) {
        // Pushes the scale factors into the engine for this draw only; the reset at the end
        // restores unit scale so later draws are not enlarged.
        HPMapView pMapView = sysEnv.getMapView();
        // 将放大系数同步到引擎
        pMapView.sameMapToDraw(-2, -2, scalx, scaly);
        HWPicresAPI pPicResAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        // A non-zero handle means the engine holds the picture. Drawing from it also needs the
        // size recorded in enginePicCache by an earlier cache miss; without that entry the picture
        // is drawn and its size recorded as on a miss.
        int pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
        if (pbCache != 0 && getEnginePicCache(imgID) != null) { // 取到图片缓存
            HPDefine.HPSize size = getEnginePicCache(imgID);
            if (size != null) {// 当前已经存在缓存，直接缓存绘制
                int width = size.getWidth();
                int height = size.getHeight();
                // The position uses the base scale unless both factors are non-zero, in which case
                // the smaller one is used. Example: scalx 1.5 and scaly 1.2 give 1.2, while scalx
                // 0 keeps the base scale.
                float scal = CldBaseGlobalvas.getInstance().getBaseScal();
                if (0.0 != scalx && 0.0 != scaly) {
                    scal = Math.min(scalx, scaly);
                }
                HPDefine.HPPoint position;
                position = getDrawPngPosition(alignX, alignY, width, height, align, scal);
                int drawX = position.getX();
                int drawY = position.getY();
                // Draws from the engine cache using the recorded size rather than reading the
                // picture resource again.
                pGrAPI.drawPicInCache(drawX, drawY, size.getWidth(),
                        size.getHeight(), pbCache, hVSN);
            }
        } else {// 当前缓存不存在
            // On a miss the picture resource supplies the size; if the UID is unknown nothing is
            // drawn and the cache handle is still released below.
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imgID);
            if (picImage != null) {// 如果图片资源存在，则执行下一步
                int width = picImage.getWidth();
                int height = picImage.getHeight();
                float scal = CldBaseGlobalvas.getInstance().getBaseScal();
                if (0.0 != scalx && 0.0 != scaly) {
                    scal = Math.min(scalx, scaly);
                }

                HPDefine.HPPoint position = getDrawPngPosition(alignX, alignY, width, height,
                        align, scal);
                // Recording the size here lets the next draw of the same picture take the cache
                // path once the engine holds the picture.
                setEnginePicCache(imgID,
                        new HPDefine.HPSize(picImage.getWidth(), picImage.getHeight()));
                int drawX = position.getX();
                int drawY = position.getY();
                pGrAPI.drawPng(drawX, drawY, imgID, hVSN);
            }
        }
        // Runs on every path, including a zero handle, so each handle taken above is released
        // within this call.
        pGrAPI.releasePicCache(pbCache, hVSN);
        // 移除放大系数
        pMapView.sameMapToDraw(0, 0, 1, 1);
    }

    /**
     * 绘制PNG
     * 
     * @param alignX
     * @param alignY
     * @param align
     *            传入图片对齐方式
     */
    public static void drawPng(HPSysEnv sysEnv, int imgID, int alignX, int alignY, int align,
            int hVSN, float scalx, float scaly) {
        // Same cache-or-resource logic as draw2dScalPng but without touching the engine scale;
        // scalx and scaly affect only the computed position.
        HWPicresAPI pPicResAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        int pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
        if (pbCache != 0 && getEnginePicCache(imgID) != null) { // 取到图片缓存
            HPDefine.HPSize size = getEnginePicCache(imgID);
            if (size != null) {// 当前已经存在缓存，直接缓存绘制
                int width = size.getWidth();
                int height = size.getHeight();
                float scal = CldBaseGlobalvas.getInstance().getBaseScal();
                if (0.0 != scalx && 0.0 != scaly) {
                    scal = Math.min(scalx, scaly);
                }
                HPDefine.HPPoint position;
                position = getDrawPngPosition(alignX, alignY, width, height, align, scal);
                int drawX = position.getX();
                int drawY = position.getY();
                pGrAPI.drawPicInCache(drawX, drawY, width, height, pbCache, hVSN);
            }
        } else {// 当前缓存不存在
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imgID);
            if (picImage != null) {// 如果图片资源存在，则执行下一步
                int width = picImage.getWidth();
                int height = picImage.getHeight();
                float scal = CldBaseGlobalvas.getInstance().getBaseScal();
                if (0.0 != scalx && 0.0 != scaly) {
                    scal = Math.min(scalx, scaly);
                }
                HPDefine.HPPoint position = getDrawPngPosition(alignX, alignY, width, height,
                        align, scal);
                setEnginePicCache(imgID,
                        new HPDefine.HPSize(picImage.getWidth(), picImage.getHeight()));
                int drawX = position.getX();
                int drawY = position.getY();
                pGrAPI.drawPng(drawX, drawY, imgID, hVSN);
            }
        }
        pGrAPI.releasePicCache(pbCache, hVSN);
    }

    /**
     * Swaps the red and blue bytes of each pixel in place, keeping alpha and green. Example:
     * 0x80112233 becomes 0x80332211. The sign extension from shifting a negative alpha right is
     * discarded when it is shifted left by 24 again.
     */
    static void argb2Rgba(int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            int v = argb[i];
            int a = (v & 0xFF000000) >> 24;
            int r = (v & 0x00FF0000) >> 16;
            int g = (v & 0x0000FF00) >> 8;
            int b = (v & 0x000000FF);
            argb[i] = (a << 24) | (b << 16) | (g << 8) | (r);
        }
    }

    /**
     * Same byte swap as argb2Rgba for one value; used by drawLine, drawPolyLine and drawPolygon so
     * callers can pass Android colours.
     */
    protected static int androidColor2EnginColor(int androidColor) {
        int a = (androidColor & 0xFF000000) >> 24;
        int r = (androidColor & 0x00FF0000) >> 16;
        int g = (androidColor & 0x0000FF00) >> 8;
        int b = (androidColor & 0x000000FF);
        return (a << 24) | (b << 16) | (g << 8) | (r);
    }

    /**
     * 绘制Bitmap
     * 
     * @param bmp
     * @param x
     * @param y
     * @param align
     */
    public static void drawBitmap(HPSysEnv sysEnv, Bitmap bmp, int x, int y, int align, int hVSN) {
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

        // The bitmap is only read, not recycled, so the caller keeps ownership of bmp.
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        float scal = CldBaseGlobalvas.getInstance().getBaseScal();
        HPDefine.HPPoint p = getDrawPngPosition(x, y, w, h, align, scal);
        // Allocates one int per pixel on every call, for example 5000 ints for a 100 by 50 bitmap.
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        // The engine matrix draw expects red and blue swapped relative to Android's getPixels
        // output.
        argb2Rgba(argb);
        pGrAPI.drawRgbMatrix(p.getX(), p.getY(), bmp.getWidth(), bmp.getHeight(), argb, hVSN, 4);
    }

    /**
     * 绘制PNG
     * 
     * @param alignX
     * @param alignY
     * @param align
     *            传入图片对齐方式
     * @param iRotateAngle
     *            地图旋转角度
     * @param XScaleFactor
     *            x轴方向缩放因子
     * @param YScaleFactor
     *            y轴方向缩放因子
     */
    public static void drawPng(HPSysEnv sysEnv, int imgID, int alignX, int alignY, int align,
            int hVSN, int iRotateAngle, int iLookDownAngle, float XScaleFactor, float YScaleFactor) {
        // Sets rotation, look-down angle and scale in the engine, draws through the scaled
        // drawPng, then resets to no rotation and unit scale so the override affects only this
        // picture.
        HPMapView pMapView = sysEnv.getMapView();
        // 将放大系数同步到引擎
        pMapView.sameMapToDraw(iRotateAngle, iLookDownAngle, XScaleFactor, YScaleFactor);
        CldLog.i("sameMapToDraw", "iRotateAngle:" + iRotateAngle + "iLookDownAngle:"
                + iLookDownAngle + "XScaleFactor:" + XScaleFactor + "YScaleFactor:" + YScaleFactor);
        drawPng(sysEnv, imgID, alignX, alignY, align, hVSN, XScaleFactor, YScaleFactor);
        // 移除放大系数
        pMapView.sameMapToDraw(0, 0, 1, 1);
    }

    /**
     * 绘制文字
     */
    public static void drawText(int hDc, String text, HPDefine.HPIRect rect, int color, int bgColor,
            int lPixels, int eAlign) {
        // Uses the environment's graphics object rather than a passed-in one; hDc selects the
        // target and is passed through unchanged.
        HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        pGrAPI.drawTextW(hDc, text, rect, color, bgColor, lPixels, eAlign);
    }

    /**
     * 获取对齐方式
     * 
     * @param alignX
     * @param alignY
     * @param width
     * @param height
     * @param align
     *            对齐模式
     * @return 计算后绘制位置
     */
    private static HPDefine.HPPoint getDrawPngPosition(int alignX, int alignY, int width,
            int height, int align, float scal) {
        // Turns an anchor point into the top-left draw position. Codes 1, 16 and 256 use x =
        // alignX + w(s-1)/2; 2, 32 and 512 use x = alignX - w/2; 4, 64 and 1024 use x = alignX -
        // w(s+1)/2. Codes 1, 2 and 4 use y = alignY + h(s-1)/2; 16, 32 and 64 use y = alignY -
        // h/2; 256, 512 and 1024 use y = alignY - h(s+1)/2.
        HPDefine.HPPoint point = new HPDefine.HPPoint();
        switch (align) {
        // Example with scale 1: code 1 yields exactly (alignX, alignY) and code 1024 yields
        // (alignX - w, alignY - h). With scale 2 and width 40, code 1 moves x right by 20 and code
        // 4 moves it left by 60. The halving branches ignore the scale. Casting to short truncates
        // toward zero.
        case 1:
            point.setX((short) (alignX + 0.5 * width * (scal - 1)));
            point.setY((short) (alignY + 0.5 * height * (scal - 1)));
            break;
        case 2:
            point.setX((short) (alignX - (width / 2)));
            point.setY((short) (alignY + 0.5 * height * (scal - 1)));
            break;
        case 4:
            point.setX((short) (alignX - 0.5 * width * (scal + 1)));
            point.setY((short) (alignY + 0.5 * height * (scal - 1)));
            break;
        case 16:

            point.setX((short) (alignX + 0.5 * width * (scal - 1)));
            point.setY((short) (alignY - (height / 2)));
            break;
        case 32:
            point.setX((short) (alignX - (width / 2)));
            point.setY((short) (alignY - (height / 2)));
            break;
        case 64:

            point.setX((short) (alignX - 0.5 * width * (scal + 1)));
            point.setY((short) (alignY - (height / 2)));
            break;
        case 256:
            point.setX((short) (alignX + 0.5 * width * (scal - 1)));
            point.setY((short) (alignY - 0.5 * height * (scal + 1)));
            break;
        case 512:
            point.setX((short) (alignX - (width / 2)));
            point.setY((short) (alignY - height * 0.5 * (scal + 1)));
            break;
        case 1024:
            point.setX((short) (alignX - 0.5 * width * (scal + 1)));
            point.setY((short) (alignY - 0.5 * height * (scal + 1)));
            break;

        // Any other code leaves the point as it was constructed.
        default:
            break;
        }
        return point;
    }

    /**
     * @brief drawPolyLineOfPng 以图片贴图绘制屏幕坐标上的连续线段
     */
    public static int drawPolyLineofPng(int hVSN, HPDefine.HPLPoint[] in_pSPoints, int lNumOfPoint,
            int imageId) {
        // Same cache-or-resource choice as drawPng, applied to a screen polyline textured with the
        // picture.
        HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        HWPicresAPI pPicResAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();
        // Returns the cache handle without releasing it. The cache path uses the size recorded by
        // an earlier miss; without it the picture is drawn and its size recorded as on a miss.
        int pbCache = pGrAPI.getPicCacheByUID(imageId, hVSN);

        if (pbCache != 0 && getEnginePicCache(imageId) != null) { // 取到图片缓存
            HPDefine.HPSize size = getEnginePicCache(imageId);
            // The recorded width and height are narrowed to short for the engine call.
            pGrAPI.drawPolyLineInCache(in_pSPoints, lNumOfPoint, pbCache, (short) size.getWidth(),
                    (short) size.getHeight(), (1), hVSN);
        } else {// 当前缓存不存在
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imageId);
            if (picImage != null) {
                setEnginePicCache(imageId,
                        new HPDefine.HPSize(picImage.getWidth(), picImage.getHeight()));
                pGrAPI.drawPolyLineOfPngEx(in_pSPoints, lNumOfPoint, imageId, 1, hVSN);
            }
        }
        // The caller receives the handle and is the only place it can be released.
        return pbCache;
    }

    /**
     * @brief 世界坐标点映射连续线段 以图片贴图绘制一条世界坐标系上的折线
     */

    public static int drawWorldPolyLineOfPng(int hVSN, HPDefine.HPWPoint[] in_ptWPoints, int lNumOfPoint,
            int imageId) {
        // World-coordinate version of drawPolyLineofPng; unlike that method it releases the cache
        // handle itself and returns the result of that release.
        HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        HWPicresAPI pPicResAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();
        int pbCache = pGrAPI.getPicCacheByUID(imageId, hVSN);

        // Without a recorded size the cache is not used; the picture is drawn as on a miss.
        if (pbCache != 0 && getEnginePicCache(imageId) != null) { // 取到图片缓存
            HPDefine.HPSize size = getEnginePicCache(imageId);
            pGrAPI.drawWorldPolyLineInCache(in_ptWPoints, lNumOfPoint, pbCache,
                    (short) size.getWidth(), (short) size.getHeight(), (byte) 1, (byte) 1, (byte) 1,
                    (short) hVSN);
            CldLog.i("drawWorldPolyLine", "drawWorldPolyLineInCache");
        } else {// 当前缓存不存在
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imageId);
            if (picImage != null) {
                setEnginePicCache(imageId,
                        new HPDefine.HPSize(picImage.getWidth(), picImage.getHeight()));
                pGrAPI.drawWorldPolyLineOfPngEx(in_ptWPoints, lNumOfPoint, imageId, (byte) 1,
                        (byte) 1, (byte) 1, (short) hVSN);
                CldLog.i("drawWorldPolyLine", "drawWorldPolyLineOfPngEx");
            }
        }
        // The release result is returned even when the handle is 0 and the picture was drawn from
        // the resource.
        return pGrAPI.releasePicCache(pbCache, hVSN);
    }

    public static int drawPolyLineOfTexture(int hVSN, HPDefine.HPLPoint[] in_pSPoints, int lNumOfPoint,
            int imageId) {
        // Loads the picture as an Android bitmap, copies all its pixels into an int array and
        // hands them to the engine as a texture. Returns -1 when no drawable exists for the UID,
        // otherwise 0 regardless of the engine call's outcome.
        HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        HWPicresAPI pPicResAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();
        // The resource lookup is keyed by imageId times 100 here, while getPicDrawable divides its
        // id by 100.
        BitmapDrawable drawable = pPicResAPI.loadImageByUId(imageId * 100);
        if (drawable == null) {
            return -1;
        }
        int w = drawable.getBitmap().getWidth();
        int h = drawable.getBitmap().getHeight();

        Bitmap bmp = drawable.getBitmap();
        int[] argb = new int[w * h];
        // The pixels must be copied before recycle; after recycle the drawable's bitmap can no
        // longer be drawn or read.
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        // 释放
        bmp.recycle();
        bmp = null;
        pGrAPI.drawPolyLineOfTexture(in_pSPoints, lNumOfPoint, argb, w, h, (1),
                hVSN);
        return 0;
    }

    /**
     * Integer division drops the last two digits, for example 12345 becomes 123. Returns null when
     * the environment has no drawable launcher.
     */
    public static Drawable getPicDrawable(int imgId) {
        Drawable ret = null;
        HWDrawableLauncher launcher = CldNvBaseEnv.getHpSysEnv()
                .getDrawableLauncher();
        if (launcher != null) {
            ret = launcher.SearchBitmapOffset(imgId / 100);
        }
        return ret;
    }

    /**
     * Values accepted by setTitleSwitch; 3 equals DRAW_TIME_SHARE | DRAW_VECTOR.
     */
    public static class TitleSWithWord {
        public final static int DRAW_NONE = 0;
        public final static int DRAW_TIME_SHARE = 1;
        public final static int DRAW_VECTOR = 2;
        public final static int DRAW_TIME_SHARE_VECTOR = 3;
    }

    /**
     * 切换底图文字开关接口
     * 此函数将通知引擎底图文字显示
     * 输入参数：status 代表文字显示法
     * 见：TitleSWithWord
     */
    public static void setTitleSwitch(int status) {
        // The status value goes straight to the engine without range checking or a null check on
        // the map view.
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.tileSwitch(status);
    }

    /**
     * These values are passed unchanged to the engine as view modes by setMapAngleView.
     */
    public static class CldMapAngleView {
        public final static int HmiMapViewMode_north_2D = 0;
        public final static int HmiMapViewMode_turn_2D = 1;
        public final static int HmiMapViewMode_turn_3D = 2;
        public final static int HmiMapViewMode_north_3D = 3;
    }

    /**
     * Records the last mode requested through setMapAngleView; it is not read back from the
     * engine, so calls to setMapViewMode alone can leave it out of step with getMapViewMode.
     */
    private static int mapAngleView = CldMapAngleView.HmiMapViewMode_north_2D;

    public static int getMapAngleView() {// 获取当前自己定义的地图视角模式
        return mapAngleView;
    }

    /**
     * Returns the engine's result, or -1 when there is no map view.
     */
    public static int setMapViewMode(int mapViewAngle) {

        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (pMapView != null) {
            return pMapView.setViewMode(mapViewAngle);
        }
        return -1;
    }

    public static int getMapViewMode() {

        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (pMapView != null) {
            return pMapView.getViewMode();
        }
        return -1;
    }

    public static void setMapAngleView(int mapViewAngle) {
        // Skips the engine call when the recorded mode already matches, even if the engine's
        // actual mode has since changed.
        if (getMapAngleView() == mapViewAngle) {
            return;
        }
        switch (mapViewAngle) {
        case CldMapAngleView.HmiMapViewMode_north_2D:
            setMapViewMode(CldMapAngleView.HmiMapViewMode_north_2D);
            break;
        case CldMapAngleView.HmiMapViewMode_turn_2D:
            setMapViewMode(CldMapAngleView.HmiMapViewMode_turn_2D);
            break;
        case CldMapAngleView.HmiMapViewMode_turn_3D:
            setMapViewMode(CldMapAngleView.HmiMapViewMode_turn_3D);
            break;
        case CldMapAngleView.HmiMapViewMode_north_3D:
            setMapViewMode(CldMapAngleView.HmiMapViewMode_north_3D);
            break;
        default:
            break;
        }
        // Recorded even for values outside 0 to 3, which are never sent to the engine, and
        // regardless of the engine's return code.
        mapAngleView = mapViewAngle;
    }

    /**
     * 获取当前地图是否最小级别
     * 
     * @return true:最小级别 false:非最小级别
     */
    public static boolean isMinScal() {
        // Compares the current scale index with the highest index the view reports.
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        return pMapView.getScaleIndex() == pMapView.getMaxScaleIndex();

    }

    /**
     * 获取当前地图是否最大级别
     * 
     * @return true:最大级别 false:非最大级别
     */
    public static boolean isMaxScal() {
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        // Index 0 is the other end of the scale range used by isMinScal.
        return pMapView.getScaleIndex() == 0;

    }

    /**
     * 缩放到能显示指定世界坐标范围的合适级别，可选择同时移动地图中心
     */
    public static void zoomProperScal(long minX, long maxX, long minY, long maxY, int screenWidth,
            int screenHeight, boolean isSetCenter, int marginEx) {
        // Widens the box by span divided by marginEx on each side, picks the scale index that fits
        // it into the given screen size, and optionally centres the map on it. Example: x from
        // 1000 to 2000 with marginEx 10 gives an offset of 100 and a rectangle from 900 to 2100.
        // marginEx must be non-zero or the long division throws.
        HPDefine.HPLRect worldRect = new HPDefine.HPLRect();
        long width = maxX - minX;
        long height = maxY - minY;
        long xOffset = width / marginEx;
        long yOffset = height / marginEx;
        worldRect.setLeft(minX - xOffset);
        worldRect.setRight(maxX + xOffset);
        worldRect.setTop(minY - yOffset);
        worldRect.setBottom(maxY + yOffset);
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        int scalIndex = pMapView.getScaleIndexByRect(worldRect, screenWidth, screenHeight);

        // The scale is set before the centre, so the centre is applied at the new scale.
        pMapView.setScaleIndex(scalIndex);
        if (isSetCenter) {
            HPDefine.HPWPoint p = new HPDefine.HPWPoint();
            p.setX((worldRect.getLeft() + worldRect.getRight()) / 2);
            p.setY((worldRect.getTop() + worldRect.getBottom()) / 2);
            setBMapCenter(p);
        }
    }

    /**
     * Same as the previous overload but never sets a scale index above maxScalIndex. Example: a
     * fitted index of 14 with a maximum of 12 sets 12.
     */
    public static void zoomProperScal(long minX, long maxX, long minY, long maxY, int screenWidth,
            int screenHeight, boolean isSetCenter, int marginEx, int maxScalIndex) {
        HPDefine.HPLRect worldRect = new HPDefine.HPLRect();
        long width = maxX - minX;
        long height = maxY - minY;
        long xOffset = width / marginEx;
        long yOffset = height / marginEx;
        worldRect.setLeft(minX - xOffset);
        worldRect.setRight(maxX + xOffset);
        worldRect.setTop(minY - yOffset);
        worldRect.setBottom(maxY + yOffset);
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        int scalIndex = pMapView.getScaleIndexByRect(worldRect, screenWidth, screenHeight);
        CldLog.d("zoomProperScal", "maxScalIndex:" + maxScalIndex + "scalIndex:" + scalIndex);
        if (scalIndex > maxScalIndex) {
            pMapView.setScaleIndex(maxScalIndex);
        } else {
            pMapView.setScaleIndex(scalIndex);
        }
        if (isSetCenter) {
            HPDefine.HPWPoint p = new HPDefine.HPWPoint();
            p.setX((worldRect.getLeft() + worldRect.getRight()) / 2);
            p.setY((worldRect.getTop() + worldRect.getBottom()) / 2);
            setBMapCenter(p);
        }
    }

    /**
     * Fits the bounding box of the points without moving the centre. Lists with fewer than two
     * points leave the map unchanged.
     */
    public static void zoomProperScal(ArrayList<HPDefine.HPWPoint> poiList, int screenWidth,
            int screenHeight, int marginEx) {
        if (poiList.size() <= 1) {
            return;
        }
        long[] xArray = new long[poiList.size()];
        long[] yArray = new long[poiList.size()];
        for (int i = 0; i < poiList.size(); i++) {
            xArray[i] = poiList.get(i).getX();
            yArray[i] = poiList.get(i).getY();
        }
        long xMin = CldMathApi.findMin(xArray);
        long xMax = CldMathApi.findMax(xArray);
        long yMin = CldMathApi.findMin(yArray);
        long yMax = CldMathApi.findMax(yArray);
        zoomProperScal(xMin, xMax, yMin, yMax, screenWidth, screenHeight, false, marginEx);
    }

    /**
     * Same as the previous overload, but isSetCenter chooses whether to centre the map on the
     * padded box.
     */
    public static void zoomProperScal(ArrayList<HPDefine.HPWPoint> poiList, int screenWidth,
            int screenHeight, boolean isSetCenter, int marginEx) {
        if (poiList.size() <= 1) {
            return;
        }
        long[] xArray = new long[poiList.size()];
        long[] yArray = new long[poiList.size()];
        for (int i = 0; i < poiList.size(); i++) {
            xArray[i] = poiList.get(i).getX();
            yArray[i] = poiList.get(i).getY();
        }
        long xMin = CldMathApi.findMin(xArray);
        long xMax = CldMathApi.findMax(xArray);
        long yMin = CldMathApi.findMin(yArray);
        long yMax = CldMathApi.findMax(yArray);
        zoomProperScal(xMin, xMax, yMin, yMax, screenWidth, screenHeight, isSetCenter, marginEx);
    }

    /**
     * 按点集范围缩放到合适级别，并以指定中心偏移后移动地图中心
     */
    public static void zoomProperScal(List<HPDefine.HPWPoint> lst, HPDefine.HPWPoint center,
            int screenWidth, int screenHeight) {
        // Builds the bounding box of lst, shifts it so its centre lands on center, pads it and
        // fits the scale, then moves the map to center. Example: x from 100 to 300 (middle 200)
        // with center x 250 gives offset 50; padding 200/8 = 25 yields 125 to 375, whose middle is
        // 250. A null or empty list leaves the map unchanged.
        long maxX = 0;
        long maxY = 0;
        long minX = 0;
        long minY = 0;
        if (lst != null && lst.size() > 0) {
            HPDefine.HPWPoint p = lst.get(0);

            minX = maxX = p.getX();
            minY = maxY = p.getY();
            for (int i = 1; i < lst.size(); i++) {
                HPDefine.HPWPoint point = lst.get(i);

                if (point.getX() < minX)
                    minX = point.getX();

                if (point.getX() > maxX)
                    maxX = point.getX();

                if (point.getY() < minY)
                    minY = point.getY();

                if (point.getY() > maxY)
                    maxY = point.getY();
            }

            long rectW = maxX - minX;
            long rectH = maxY - minY;

            long zminX = 0;
            long zmaxX = 0;
            long zminY = 0;
            long zmaxY = 0;

            zminX = minX;
            zminY = minY;

            if (rectW < rectH) {
                zmaxX = maxX;
                zmaxY = zminY + rectW;
            } else {
                zmaxX = zminX + rectH;
                zmaxY = maxY;
            }

            long cityCX = center.getX();
            long cityCY = center.getY();

            // The offset moves the whole box, so its width and height are kept and only its
            // position changes.
            long offsetX = cityCX - (minX + maxX) / 2;
            long offsetY = cityCY - (minY + maxY) / 2;

            // The margin is one eighth of the x span and is added to both axes, e.g. an x span of
            // 800 adds 100 on each side.
            long exp = Math.abs(maxX - minX) / 8;

            HPDefine.HPLRect worldRect = new HPDefine.HPLRect();
            worldRect.setLeft(minX + offsetX - exp);

            worldRect.setRight(maxX + offsetX + exp);

            worldRect.setTop(minY + offsetY - exp);

            worldRect.setBottom(maxY + offsetY + exp);

            HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
            int scalIndex = pMapView.getScaleIndexByRect(worldRect, screenWidth, screenHeight);
            pMapView.setScaleIndex(scalIndex);
            HPDefine.HPWPoint p1 = new HPDefine.HPWPoint();
            p1.setX((worldRect.getLeft() + worldRect.getRight()) / 2);
            p1.setY((worldRect.getTop() + worldRect.getBottom()) / 2);
            setBMapCenter(p1);

        }
    }

    /**
     * The angle is a change relative to the current rotation; the engine's result is returned.
     */
    public static int rotate(int lDeltaAngle) {
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        return pMapView.innerRotate(lDeltaAngle);
    }

    /**
     * 返回当前地图缩放级别信息
     * 
     * @return
     */
    public static int getZoomLevel() {
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        return pMapView.getScaleIndex();

    }

    /**
     * Sets the index directly without clamping; isMinScal and isMaxScal describe the two ends of
     * the range.
     */
    public static int setZoomLevel(int zoomLevel) {
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        return pMapView.setScaleIndex(zoomLevel);
    }

    public static class MapSymbolType {
        public final static int map = 0; // 地图符号
        public final static int navi = 1; // 导航符号
    }

    /**
     * Starts as map, so the first request for the map set returns 1 without loading anything.
     */
    private static int mapSymbol = MapSymbolType.map;

    public static int getMapSymbol() {
        return mapSymbol;
    }

    public static class MapSymbolChangeException extends Exception {
        private static final long serialVersionUID = 1L;

        MapSymbolChangeException(int ret) {
            super("ret:" + ret);
        }
    }

    /**
     * Returns -1 without a map view and 1 when the requested set is already active. Otherwise
     * tries to load the set's two files up to three times until the engine returns 0. Example:
     * results -5, -5, 0 succeed on the third attempt and return 0. After three failures it throws
     * with the last code and leaves mapSymbol unchanged. An unknown type returns -1 without
     * loading.
     */
    @SuppressWarnings("unused")
    public static int switchMapSymbol(int mapSymbolType) throws MapSymbolChangeException {
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (pMapView == null) {
            return -1;
        }
        int result = -1;
        int loadCount = 0;
        if (mapSymbolType == getMapSymbol()) {
            return 1;
        }
        switch (mapSymbolType) {
        case MapSymbolType.map:
            do {
                result = pMapView.loadSymbol(CldNvBaseEnv.getAppPath() + "/carelandnavisymbol.dll",
                        CldNvBaseEnv.getAppPath() + "/carelandnavirender.dll");
                loadCount++;
            } while (result != 0 && loadCount < 3);
            if (result != 0) {
                throw new MapSymbolChangeException(result);
            }
            mapSymbol = MapSymbolType.map;
            break;
        case MapSymbolType.navi:
            do {
                result = pMapView.loadSymbol(CldNvBaseEnv.getAppPath() + "/carelandnavisymbol1.dll",
                        CldNvBaseEnv.getAppPath() + "/carelandnavirender1.dll");
                loadCount++;
            } while (result != 0 && loadCount < 3);
            if (result != 0) {
                throw new MapSymbolChangeException(result);
            }
            mapSymbol = MapSymbolType.navi;
            break;

        default:
            break;
        }
        CldLog.i("Map", "switchMapSymbol result:" + result);
        return result;
    }

    /**
     * After this the next picture lookup creates an empty table, so every picture goes through the
     * resource path once more before the engine cache is used again.
     */
    public static void destroy() {
        cleartEnginePicCache();
        enginePicCache = null;
        System.gc();
    }

    /**
     * 获取指定矩形(活动窗体坐标)的世界坐标矩形信息(可能与传入的矩形不完全匹配，根据实际情况返回) 默认的指定矩形为4个顶点得到的世界坐标
     * 返回定义为2个包含世界坐标点的矩形: 参数1为左上角世界坐标,参数2为右下角世界坐标点
     */
    public static HPDefine.HPWPoint[] getWinWorldRect(long in_ltx, long in_lty, long in_rbx, long in_rby) {
        // Converts all four corners rather than two, then takes the minimum and maximum over them,
        // so the result bounds the window even when the map is rotated and the corners do not map
        // to an axis-aligned box. Returns the minimum corner first and the maximum corner second.
        HPDefine.HPWPoint[] wPointRet = new HPDefine.HPWPoint[2];
        HPDefine.HPWPoint[] wPointTmp = new HPDefine.HPWPoint[4];
        wPointRet[0] = new HPDefine.HPWPoint();
        wPointRet[1] = new HPDefine.HPWPoint();

        // 左上角
        wPointTmp[0] = CldCoordinateConvert.screen2World(in_ltx, in_lty);
        // 左下角
        wPointTmp[1] = CldCoordinateConvert.screen2World(in_ltx, in_rby);
        // 右上角
        wPointTmp[2] = CldCoordinateConvert.screen2World(in_rbx, in_lty);
        // 右下角
        wPointTmp[3] = CldCoordinateConvert.screen2World(in_rbx, in_rby);

        // Minimums start high and maximums at zero; if every conversion returns null, the first
        // point keeps the initial minimum and the second stays at zero.
        long lMinX = 0xFFFFFFFFL;
        long lMinY = 0xFFFFFFFFL;
        long lMaxX = 0L;
        long lMaxY = 0L;

        for (int i = 0; i < 4; i++) {
            if (wPointTmp[i] != null) {
                lMinX = Math.min(wPointTmp[i].getX(), lMinX);
                lMinY = Math.min(wPointTmp[i].getY(), lMinY);
                lMaxX = Math.max(wPointTmp[i].getX(), lMaxX);
                lMaxY = Math.max(wPointTmp[i].getY(), lMaxY);
            }
        }
        wPointRet[0].setX(lMinX);
        wPointRet[0].setY(lMinY);
        wPointRet[1].setX(lMaxX);
        wPointRet[1].setY(lMaxY);

        return wPointRet;
    }

    /**
     * Set by showWholeRoute and cleared by cancelWholeRoute; it blocks a second overview until the
     * first is cancelled.
     */
    private static boolean isWholeRoute = false;

    public static boolean isWholeRoute() {
        return isWholeRoute;
    }

    /**
     * Uses the master rectangle of mapScreenSetting as the overview window. Example: left 0 and
     * right 800 give a width of 800. Returns false while mapScreenSetting is null.
     */
    public static boolean showWholeRoute() {
        if(mapScreenSetting==null)
        	return false;
        short w = (short) (mapScreenSetting.getMaster().getRight() - mapScreenSetting.getMaster()
                .getLeft());
        short h = (short) (mapScreenSetting.getMaster().getBottom() - mapScreenSetting.getMaster()
                .getTop());
        return CldMapApi.showWholeRoute((int) mapScreenSetting.getMaster().getLeft(),
                (int) mapScreenSetting.getMaster().getTop(), w, h);
    }

    /**
     * 显示路线全览
     * 
     * @param left
     *            屏幕画窗左上点x坐标
     * @param top
     *            屏幕画窗左上点y坐标
     * @param width
     *            屏幕画窗宽度
     * @param height
     *            屏幕画窗高度
     * @return boolean 是否成功执行
     */
    public static boolean showWholeRoute(int left, int top, int width, int height) {
        // Fails without a map control or warper, when an overview is already shown, or when no
        // route is planned. Otherwise it narrows the screen rectangle and the screen centre to the
        // given window, blocks map events and asks the engine for the overview.
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();

        HPMapControl mc = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();

        CldBaseGlobalvas cldbasevas = CldBaseGlobalvas.getInstance();
        HPMapWarper mw = pMapView.getMapWarper();
        if (mc == null) {
            return false;
        }
        if (mw == null) {
            return false;
        }
        if (isWholeRoute) {
            return false;
        }
        if (!CldRoute.isPlannedRoute()) {
            return false;
        }
        HPDefine.HPLRect client = cldbasevas.getScreenRect();

        // Rounds width and height down to even numbers, for example 801 becomes 800.
        width = (width >> 1) << 1;
        height = (height >> 1) << 1;

        // Modifies the rectangle object that getScreenRect returns. Example: left 0 and width 800
        // give right 799, and the centre x is (800-1)/2 = 399.
        client.setTop(top);
        client.setLeft(left);
        client.setRight(left + (width - 1));
        client.setBottom(top + (height - 1));

        cldbasevas.getMapScreenCenter().setX((short) (left + (width - 1) / 2));
        cldbasevas.getMapScreenCenter().setY((short) (top + (height - 1) / 2));
        isWholeRoute = true;
        // Map events stay disabled until cancelWholeRoute enables them again.
        mw.setIsDisableEvents(true);
        mc.showWholeRoute((width - 1), (height - 1));
        return true;
    }

    /**
     * 取消全览
     * 
     * @return
     */
    public static boolean cancelWholeRoute() {
        // Only acts when an overview is shown. It restores the screen rectangle and centre to the
        // full default display, enables map events again, and passes 0 by 0 to the engine.
        // Example: a 1280 by 720 display gives right 1279, bottom 719 and centre (639, 359).
        // Returns false when no overview was shown or there is no map control.
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();

        HPMapControl mc = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();
        CldBaseGlobalvas cldbasevas = CldBaseGlobalvas.getInstance();
        HPMapWarper mw = pMapView.getMapWarper();
        if (mc == null) {
            return false;
        }
        if (isWholeRoute) {
            HPWindowManager windowMan = new HPWindowManager(CldNvBaseEnv.getAppContext());
            Display display = windowMan.getDefaultDisplay();

            HPDefine.HPLRect client = cldbasevas.getScreenRect();
            client.setTop(0);
            client.setLeft(0);
            client.setRight(display.getWidth() - 1);
            client.setBottom(display.getHeight() - 1);
            // 添加中心点
            cldbasevas.getMapScreenCenter().setX((short) ((display.getWidth() - 1) / 2));
            cldbasevas.getMapScreenCenter().setY((short) ((display.getHeight() - 1) / 2));
            isWholeRoute = false;
            if (mw != null)
                mw.setIsDisableEvents(false);
            mc.showWholeRoute(0, 0);
            return true;
        }
        return false;
    }

    private static byte[] mapLookDownAngleArr = { 76, 72, 68, 64, 40, 38, 40, 40, 40, 40, 40, 40,
            40, 40, 40, 40, 40, 40, 40, 40 };
    private static int mapLookDownAngle = 30;

    /**
     * Returns the stored value, which starts at 30, and not a value read from the engine.
     */
    public static int getMapLookDownAngle() {
        return mapLookDownAngle;
    }

    /**
     * Only stores the value; MapUpdateBeforeListener passes it to the engine at each redraw.
     */
    public static void setMapLookDownAngle(int mapLookDownAngle) {
        CldMapApi.mapLookDownAngle = mapLookDownAngle;
    }

    /**
     * Always returns true, including when there is no map view. The engine call is skipped when
     * the mode already matches; without a view getMapCursorMode reports 0, so a request for 0 then
     * returns before any engine call.
     */
    public static boolean setMapCursorMode(int mapCursorMode) {
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (getMapCursorMode() == mapCursorMode) {
            return true;
        }

        if (pMapView != null) {
            pMapView.setCursorMode(mapCursorMode);
        }
        return true;
    }

    /**
     * Returns 0 when there is no map view.
     */
    public static int getMapCursorMode() {
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (pMapView != null) {
            return pMapView.getCursorMode();
        }
        return 0;
    }

    /**
     * Nothing in this class assigns it. While it is null, the no-argument showWholeRoute returns
     * false.
     */
    protected static HPMapAPI.HPMapScreenSettings mapScreenSetting;

}
