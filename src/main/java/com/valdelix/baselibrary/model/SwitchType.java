/*
 * Defines the int codes that tag notify and callback messages. The values fall in separate ranges:
 * callback data types 0 to 6, search types 208 to 210, flight-control types 211 to 220, and
 * general notifications 2004 to 2030. All are compile-time constants, so the compiler copies each
 * value into the classes that use it. A changed value therefore takes effect in those classes only
 * after they are recompiled.
 */
package com.valdelix.baselibrary.model;

/**
 * Notify/Callback数据分配中枢
 * 切换数据类型
 */
public class SwitchType {

    //region Callback 数据
    /**
     * 照片保存成功
     */
    public static final int CB_DATA_SAVE_PHOTO = 0;

    /**
     * 照片保存失败
     */
    public static final int CB_DATA_SAVE_PHOTO_FAIL = 1;

    /**
     * 流信息
     */
    public static final int CB_DATA_STREAM_INFO = 2;


    /**
     * PTS信息
     */
    public static final int CB_DATA_PTS = 3;

    /**
     * 请求I帧
     */
    public static final int CB_DATA_REQUEST_I = 4;

    /**
     * 隐藏背景图
     */
    public static final int CB_DATA_HIDE_BACKGROUND = 5;

    /**
     * 更新飞行信息--特殊
     */
    public static final int CB_DATA_UPDATE_FLY_INFO = 6;

    //endregion

    //region NOTIFY

    /**
     * 隐藏背景
     */
    public static final int NOTIFY_HIDE_BG = 2004;
    /**
     * 起飞
     */
    public static final int NOTIFY_TO_FLY = 2005;
    /**
     * 降落
     */
    public static final int NOTIFY_TO_LAND = 2006;
    /**
     * 停止
     */
    public static final int NOTIFY_TO_STOP = 2007;

    /**
     * 远程拍照
     */
    public static final int NOTIFY_REMOTE_PHOTO = 2008;


    /**
     * 远程录像
     */
    public static final int NOTIFY_REMOTE_RECORD = 2009;

    /**
     * 开始录像
     */
    public static final int NOTIFY_REMOTE_RECORD_START = 2010;

    /**
     * 停止录像
     */
    public static final int NOTIFY_REMOTE_RECORD_STOP = 2011;


    /**
     * 隐藏预览下方界面
     */
    public static final int NOTIFY_HIDE_CONTENT_VIEW = 2012;


    /**
     * 校准
     */
    public static final int NOTIFY_CALIBRATION = 2013;

    public static final int NOTIFY_TO_WUTOU = 2014;

    public static final int NOTIFY_TO_REVESER = 2015;

    /**
     * 解锁
     */
    public static final int NOTIFY_UNLOCK = 2014;

    /**
     * 发送飞行器WIFI连接成功通知
     */
    public static final int NOTIFY_WIFI_CONNECTED = 2015;

    /**
     * 发送飞行器WIFI连接失败通知
     */
    public static final int NOTIFY_WIFI_DISCONNECTED = 2016;

    /**
     * 发送飞行器返航通知
     */
    public static final int NOTIFY_GO_HOME = 2017;

    /**
     * 发送SD卡已存在通知
     */
    public static final int NOTIFY_TF_EXIST_CARD = 2018;


    /**
     * 发送SD卡不存在强制格式化
     */
    public static final int NOTIFY_TF_NO_CARD = 2019;


    /**
     * 开始格式化SD卡
     */
    public static final int NOTIFY_TF_FORMAT_BEGIN = 2020;


    /**
     * 格式化SD卡成功
     */
    public static final int NOTIFY_TF_FORMAT_FINISHED = 2021;


    /**
     * 格式化SD卡失败
     */
    public static final int NOTIFY_TF_FORMAT_FAIL = 2022;


    /**
     * 插入SD卡
     */
    public static final int NOTIFY_TF_NEED_PLUG = 2023;


    /**
     * SD卡格式化
     */
    public static final int NOTIFY_TF_FORMAT = 2024;

    /**
     * WIFI已连接
     */
    public static final int NOTIFY_DEVICE_CONNECTED = 2025;

    /**
     * WIFI信号强度更新
     */
    public static final int NOTIFY_WIFI_SIGNAL = 2026;

    /**
     * WIFI-参数更新
     */
    public static final int NOTIFY_WIFI_INFO = 2027;

    /**
     * WIFI-名称更新成功
     */
    public static final int NOTIFY_WIFI_UPDATE_NAME_SUCCESS = 2028;

    /**
     * TF卡存储空间
     */
    public static final int NOTIFY_TF_SPACE = 2029;

    /**
     * SD卡格式化中
     */
    public static final int NOTIFY_TF_FORMATTING = 2030;



    /**
     * 飞控-配置通知开关
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_STAUS = 211;

    /**
     * 飞控-GPS信息
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 212;

    /**
     * 飞控-高度信息
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HEIGHT = 213;

    /**
     * 飞控-仰角信息
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION = 214;

    /**
     * 飞控-平面速度方向
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 215;

    /**
     * 飞控-控制速度方向
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 216;

    /**
     * 飞控-垂直速度值
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_SPEED = 217;

    /**
     * 飞控-水平速度值
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_SPEED = 218;

    /**
     * mag-方向值
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HEAD_ANGLE = 219;

    /**
     * 飞控-HDOP信息
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HDOP = 220;


    /**
     * 搜搜Video
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_VIDEO=208;


    /**
     * 搜搜Photo
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO=209;


    /**
     * 搜搜状态
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_STAUS=210;
    //endregion

}
