package com.calsavan.baselibs.tools

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.os.Bundle

open class TSysGlobalData {
    companion object {
        var context: Context? = null                  /*上下文*/
        var activity: Activity? = null                  /*主窗口*/

        var bundle: Bundle? = null
        val NULL_STR: String = "NULL_STR"

        var uiThread: Thread? = null

        var am:AssetManager? = null

        /**
         * Built from the same TFileTools.SDPath root as SD_PRO_DIRS, so this resolves to the same
         * folder. It is fixed when the companion is first touched.
         */
        val CONF_PATH   = TFileTools.SDPath + "njty/"
        val LOG_PATH    = CONF_PATH + "log/"


        val EXIT_SUCCESS = 0
        /**
         * Readable everywhere, but only this companion can reassign it.
         */
        var EXIT_FAILURE = 1
            private set

        var pdLoading: ProgressDialog? = null

        /*粘滞结束*/
        var MIN_MOVE:Int = 10

    var SD_PATH = ""                             /*sd卡路径*/
    var SD_PRO_DIRS = ""               /*程序主目录*/
    var SD_LIB_PATH = ""       /*程序so库目录*/
    var SD_RES_PATH = ""       /*程序文件目录*/
        var SD_PIC_PATH = ""       /*图片文件目录*/
    var SD_PHOTO_PATH = ""     /*相片文件目录*/
    var SD_RING_PATH = ""      /*铃声目录*/
    var SD_TF_PATH = ""        /*TF语音播放目录*/
    var SD_PIC_SUFFIX = ""         /*默认图片后缀名：.png .jpg*/
    var SD_UPD_PATH = ""       /*APK更新目录*/
        var SD_CRACH_PATH = ""
        var SD_RECV_PATH = ""

        /**
         * This runs once, on first access to the companion, and replaces the empty defaults above.
         * The parts are joined with no separator, so TFileTools.SDPath must end in "/" for "njty/" to
         * become a subfolder. For example, "/sd/" gives SD_LIB_PATH "/sd/njty/libs/".
         */
        init {
            SD_PATH = TFileTools.SDPath
            SD_PRO_DIRS = SD_PATH + "njty/"
            SD_LIB_PATH = SD_PRO_DIRS + "libs/"
            SD_RES_PATH = SD_PRO_DIRS + "res/"
            SD_PIC_PATH = SD_PRO_DIRS + "pic/"
            SD_PHOTO_PATH = SD_PRO_DIRS + "img/"
            SD_RING_PATH = SD_PRO_DIRS + "ring/"
            SD_TF_PATH = SD_PRO_DIRS + "tf/"
            SD_PIC_SUFFIX = ".png"
            SD_UPD_PATH = SD_PRO_DIRS + "update/"
            SD_CRACH_PATH = SD_PRO_DIRS + "crash/"
            SD_RECV_PATH = SD_PRO_DIRS + "recv/"
        }

        var proName: String = "" /*进程名*/
        var pid: Int = 0 /*进程id*/
        var DP: Float = 1.0F /*dp比例因子*/


    }

        /*
    *桌面屏幕信息类
    *
    *BASE_SCREEN_WIDTH 基准 宽
    *BASE_SCREEN_HEIGHT基准 高
    *
    *screenWidth  设备宽 计算值
    *screenHeight 设备高 计算值
    *
    *widthScale 宽度缩放比例
    *heightScale 高度缩放比例
    *
    * */
        public object ScreenInfo{

            val BASE_SCREEN_WIDTH = 800
            val BASE_SCREEN_HEIGHT = 480

            /**
             * Starts at the base size, matching the 1.0 scales below, until real device values are
             * written.
             */
            var screenWidth:Int = BASE_SCREEN_WIDTH    //设备宽
            var screenHeight:Int = BASE_SCREEN_HEIGHT  //设备高

            var widthScale: Double = 1.0
            var heightScale: Double= 1.0

        }




        /*SharedPreferences 配置文件*/
       public object TSharedPreferences {
           val S_PREFS_NAME = "NJTY"        /*SharedPreferences文件名*/
           var sharedPreferences:SharedPreferences? = null
           /**
            * Null until something assigns it from sharedPreferences, so callers must set both
            * before writing.
            */
           var et:SharedPreferences.Editor? = null

        }

        /*广播消息数据 */
       public object TBroadcast {
           /**
            * This is the platform's boot broadcast. The remaining names are this app's own.
            */
           var ACTION_BOOT = "android.intent.action.BOOT_COMPLETED"     /*开机启动*/
           var ACTION_RECORD_LOG = "ACTION_RECORD_LOG"       /*记录日志*/
           var FUNC_RECORD_LOG = "FUNC_RECORD_LOG"       /*记录日志*/
           var ACTION_SEND_HEART = "ACTION_SEND_HEART"       /*实时心跳数据*/
           var FUNC_PACKNAME = "FUNC_PACKNAME"       /*进程名*/
           var ACTION_SHOW_DIALOG = "ACTION_SHOW_DIALOG"    /*消息提示框*/
           var FUNC_SHOW_DIALOG = "FUNC_SHOW_DIALOG"    /*消息提示框*/
           var FUNC_SHOW_DIALOG_TIME = "FUNC_SHOW_DIALOG_TIME"
        }


        /*服务*/
       public object TServiceAction {
           var ACTION_LOG = "com.calsavan.sysService.services.LogService"/*日志服务*/
           var ACTION_TEST = "com.calsavan.sysService.services.AIDLService"/*远程接口服务*/
           var ACTION_DIALOG = "com.calsavan.sysService.services.DialogService"/*系统对话框消息*/
        }


}
