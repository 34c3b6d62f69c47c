/*
 * Wraps one system TextToSpeech engine in a lazily created singleton and also serves as an
 * AMapNaviListener. Of the listener callbacks, only onGetNavigationText does anything: it queues
 * the navigation text for speech. init() must run first, because playText and stopSpeaking do
 * nothing while tts is null. init, playText and stopSpeaking are synchronized on the instance, and
 * each logs its exceptions instead of throwing them.
 */
package com.calsavan.driver.util

import android.speech.tts.TextToSpeech
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviStaticInfo
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.autonavi.tbt.NaviStaticInfo
import com.autonavi.tbt.TrafficFacilityInfo
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import java.util.Locale

/**
 * 语音播报：使用系统 TextToSpeech，同时播报导航语音
 * (Speech through the system TextToSpeech; also speaks the navigation prompts.)
 */
class TTSController private constructor() : AMapNaviListener {
    /**
     * Stays null until init() succeeds in creating the engine; nothing in this class sets it back
     * to null.
     */
    private var tts: TextToSpeech? = null

    companion object {
        private var ins: TTSController? = null
        /**
         * Both accessors share ins. The JVM name keeps this function from clashing with the getter
         * of instance, which is also getInstance() on the JVM; Kotlin callers still write
         * getInstance().
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TTSController
            get() {
                if (ins == null) {
                    ins = TTSController()
                }
                return ins!!
            }
    }

    /**
     * 创建 TextToSpeech，就绪后设置中文
     * (Creates the engine on the application context; sets Locale.CHINA once it is ready.)
     */
    @Synchronized
    fun init() {
        try {
            // A second call does nothing once an engine exists, even if that engine reported a
            // failed status.
            if (tts == null) {
                // The engine is bound to the application context. If TSysGlobalData.context is
                // null, the !! throws, the catch below logs the error and tts stays null.
                tts = TextToSpeech(TSysGlobalData.context!!.applicationContext) { status ->
                    if (status == TextToSpeech.SUCCESS) {
                        // The callback runs after the constructor returns, so tts already refers
                        // to this engine. Chinese is only set when the status is SUCCESS.
                        tts?.language = Locale.CHINA
                    } else {
                        TTools.javaErr("tts init failed : $status")
                    }
                }
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }

    /**
     * 播放文字，可在任意线程调用
     * (Speaks the text; safe from any thread.)
     */
    @Synchronized
    fun playText(text: String) {
        try {
            // QUEUE_ADD appends to the queue instead of interrupting, so two navigation prompts in
            // a row are spoken in order. No parameters and no utterance id are passed.
            tts?.speak(text, TextToSpeech.QUEUE_ADD, null, null)
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }

    /**
     * 停止播放
     * (Stops speaking and drops the queue.)
     */
    @Synchronized
    fun stopSpeaking() {
        try {
            // Stops the current utterance and drops everything still queued.
            tts?.stop()
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }

    //================ AMapNaviListener ================
    override fun onGetNavigationText(type: Int, text: String?) {
        // Navigation prompts go into the same queue as any other text from playText.
        if (text != null) {
            playText(text)
        }
    }

    /**
     * The remaining navigation callbacks are deliberately empty.
     */
    override fun onInitNaviFailure() {}
    override fun onInitNaviSuccess() {}
    override fun onStartNavi(type: Int) {}
    override fun onLocationChange(location: AMapNaviLocation?) {}
    override fun onEndEmulatorNavi() {}
    override fun onArriveDestination() {}
    override fun onArriveDestination(info: NaviStaticInfo?) {}
    override fun onArriveDestination(info: AMapNaviStaticInfo?) {}
    override fun onArrivedWayPoint(index: Int) {}
    override fun onCalculateRouteSuccess() {}
    override fun onCalculateRouteFailure(errorCode: Int) {}
    override fun onCalculateMultipleRoutesSuccess(routeIds: IntArray?) {}
    override fun onReCalculateRouteForYaw() {}
    override fun onReCalculateRouteForTrafficJam() {}
    override fun onGpsOpenStatus(enabled: Boolean) {}
    override fun onNaviInfoUpdated(info: AMapNaviInfo?) {}
    override fun onNaviInfoUpdate(info: NaviInfo?) {}
    override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo?) {}
    override fun OnUpdateTrafficFacility(info: TrafficFacilityInfo?) {}
    override fun OnUpdateTrafficFacility(infos: Array<out AMapNaviTrafficFacilityInfo>?) {}
    override fun showCross(cross: AMapNaviCross?) {}
    override fun hideCross() {}
    override fun showLaneInfo(laneInfos: Array<out AMapLaneInfo>?, laneBackgroundInfo: ByteArray?, laneRecommendedInfo: ByteArray?) {}
    override fun hideLaneInfo() {}
    override fun notifyParallelRoad(parallelRoadType: Int) {}
    override fun updateAimlessModeStatistics(stat: AimLessModeStat?) {}
    override fun updateAimlessModeCongestionInfo(info: AimLessModeCongestionInfo?) {}
}
