/*
 * Wraps the speech API from the shared HP system environment. Each PlayVoice overload turns its
 * text into voice-id objects flagged as text, then passes them in one play call together with a
 * priority level. A single static slot holds an IVoiceListener, which is set and read through the
 * accessors at the end.
 */
package com.belbetra.nv.sound;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

public class CldVoiceApi {

    /**
     * Abstract callback for text replacement and for the start and end of playback; an instance is
     * kept in the static voiceListener by setVoiceListener and returned as-is by getVoiceListener.
     */
    public static abstract class IVoiceListener {

        /**
         * 语音播报过程中，文本拦截，用于文本替换，比如，播报前，对导航信息进行完善，那么这里的vText,则为完善后的，不能修改text的内存数据，只能修改此内存
         * 
         * @param visText
         *            是否为道路播报
         * @param vText
         *            导航文本
         * @param vTextOut
         *            语音文本替换的回参
         */
        public abstract int onTextReplace(int visText, String vText, HPDefine.HPString vTextOut);


        /**
         * 播报开始之前
         */
        public abstract int onStart();

        /**
         * 播报完成调用
         */
        public abstract int OnStop();

    }

    /**
     * 播放语音
     * 
     * @param voiceText
     *            语音文本
     * @param iLevel
     *            语音优先级 000为高级优先级，数字越高，优先级越低，当优先级高的语音插入的时候，后面的语音将会被打断
     */
    public static void PlayVoice(String voiceText, int iLevel) {

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
        // A one-element array is built so a single string can use the same array-based play call
        // as the multi-text overload.
        HPVoiceAPI.HPVoiceId[] voiceids = new HPVoiceAPI.HPVoiceId[1];
        voiceids[0] = new HPVoiceAPI.HPVoiceId();
        voiceids[0].setUText(true);
        voiceids[0].setText(voiceText);
        voiceApi.play(voiceids, voiceids.length, iLevel);
    }

    /**
     * 播放语音
     * 
     * @param voiceTextArr
     *            语音文本数组，可以接收多条语音文本播报
     * @param iNum
     *            语音文本数量
     * @param iLevel
     *            语音优先级 000为高级优先级，数字越高，优先级越低，当优先级高的语音插入的时候，后面的语音将会被打断
     */
    public static void PlayVoice(String[] voiceTextArr, int iNum, int iLevel) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
        // iNum, not the array's own length, sets how many entries are built and played, so it must
        // not exceed voiceTextArr.length or the loop throws ArrayIndexOutOfBoundsException.
        HPVoiceAPI.HPVoiceId[] voiceids = new HPVoiceAPI.HPVoiceId[iNum];
        for (int i = 0; i < voiceids.length; i++) {
            voiceids[i] = new HPVoiceAPI.HPVoiceId();
            voiceids[i].setUText(true);
            voiceids[i].setText(voiceTextArr[i]);
        }
        voiceApi.play(voiceids, iNum, iLevel);
    }
    
    /**
     * A single static slot shared by all callers; each set replaces the previous listener.
     */
    private static IVoiceListener voiceListener;

    /**
     * 返回voiceListener。
     * 
     * @return the voiceListener
     */
    public static IVoiceListener getVoiceListener() {
        return voiceListener;
    }

    /**
     * 设置voiceListener。
     * 
     * @param ttsTextRepalceListener
     *            the voiceListener to set
     */
    public static void setVoiceListener(IVoiceListener ttsTextRepalceListener) {
        CldVoiceApi.voiceListener = ttsTextRepalceListener;
    }

}
