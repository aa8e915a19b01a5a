/*
 * Starts each picture or video album operation on the Wi-Fi device as a PictureFtpSession or
 * VideoAlbumTasks Runnable on a new thread and returns at once. Progress and results reach the
 * caller only through the Handler it passes in. The int constants are message codes from 9000 to
 * 9045 in steps of five. Every launcher first clears isNeedTeardown and teardown sets it, so the
 * flag is shared by all running tasks, and any new launch clears a teardown requested for earlier
 * ones. Nothing limits how many of these threads run at once.
 */
package com.valdelix.baselibrary.utils;

import android.os.Handler;

import app.album.PictureFtpSession;
import app.album.VideoAlbumTasks;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

import java.util.List;

/**
 * Wi-Fi设备相册管理工具
 */

public class WifiDeviceAlbumUtils {


    /**
     * 中断线程
     */
    public static boolean isNeedTeardown;


    /**
     * 连接失败
     */
    public static final int CONNECT_FAIL =9000;

    /**
     * 单个文件下载进度
     */
    public static final int DOWNLOAD_ONE_PROGRESS =9005;


    /**
     * 单个文件下载完成
     */
    public static final int DOWNLOAD_ONE_COMPLETE =9010;

    /**
     * 全部文件下载完成
     */
    public static final int DOWNLOAD_TOTAL_COMPLETE =9015;

    /**
     * 单个文件下载失败
     */
    public static final int DOWNLOAD_ONE_FAIL =9020;


    /**
     * 单个文件删除完成
     */
    public static final int DELETE_ONE_COMPLETE =9025;

    /**
     * 单个文件删除失败
     */
    public static final int DELETE_ONE_FAIL =9030;


    /**
     * 全部文件删除完成
     */
    public static final int DELETE_TOTAL_COMPLETE =9035;


    /**
     * 获取总数
     */
    public static final int GET_TOTAL_COUNT =9040;

    /**
     * 断开连接
     */
    public static final int TEARDOWN =9045;



    //region 图片
    /**
     * 下载指定范围的图片列表到指定路径-指定范围
     */
    public static void downloadPictureThmToDirectory(String path,int start,int end,Handler handler){
        // Cleared before the thread starts, so a teardown requested earlier is no longer set when
        // this task begins; start and end pass through unchanged.
        isNeedTeardown=false;
        Thread thread=new Thread(new PictureFtpSession.ListTask(path,start,end,handler));
        thread.start();
    }

    /**
     * 下载所有图片列表到指定路径
     */
    public static void downloadAllPictureThmToDirectory(String path,Handler handler){
        isNeedTeardown=false;
        // Passes -1 for both start and end, where the range variant passes explicit bounds to the
        // same task.
        Thread thread=new Thread(new PictureFtpSession.ListTask(path,-1,-1,handler));
        thread.start();
    }

    /**
     * 获取图片总数
     */
    public static void getAllPictureCount(Handler handler){
        isNeedTeardown=false;
        Thread thread=new Thread(new PictureFtpSession.CountTask(handler));
        thread.start();
    }

    /**
     * 删除图片源文件
     */
    public static void deletePictureSourceFiles(List<WifiDeviceAlbumBean> list,Handler handler){
        isNeedTeardown=false;
        // Deletion of the selected beans is handed to ThumbnailCheckTask, and its outcome arrives
        // only on the handler.
        Thread thread=new Thread(new PictureFtpSession.ThumbnailCheckTask(list,handler));
        thread.start();
    }

    /**
     * Downloads the original files for the selected beans into path on a background thread and
     * reports results only through the handler.
     */
    public static void downloadPictureSourceFiles(List<WifiDeviceAlbumBean> list,String path,Handler handler){
        isNeedTeardown=false;
        Thread thread=new Thread(new PictureFtpSession.DownloadTask(list,path,handler));
        thread.start();
    }
    //endregion

    //region 视频


    /**
     * 获取视频文件总数目
     */
    public static void getAllVideoCount(Handler handler){
        isNeedTeardown=false;
        Thread thread=new Thread(new VideoAlbumTasks.CountVideosTask(handler));
        thread.start();
    }

    /**
     * 获取指定范围的视频文件缩略图
     */
    public static void downloadVideoThmToDirectory(final String toDirectoryPath,final int start,final int end,Handler handler){
        isNeedTeardown=false;
        Thread thread=new Thread(new VideoAlbumTasks.LoadThumbTask(toDirectoryPath,start,end,handler));
        thread.start();

    }


    /**
     * 获取所有视频文件缩略图
     */
    public static void downloadAllVideoThmToDirectory(final String toDirectoryPath,Handler handler){
        isNeedTeardown=false;
        // Passes -1, -1 to ask for all thumbnails, the same convention as
        // downloadAllPictureThmToDirectory.
        Thread thread=new Thread(new VideoAlbumTasks.LoadThumbTask(toDirectoryPath,-1,-1,handler));
        thread.start();
    }


    /**
     * 删除视频源文件
     */
    public static void deleteVideoSourceFiles(List<WifiDeviceAlbumBean> targetThumbList,Handler handler){
        isNeedTeardown=false;
        // As with pictures, video deletion is handed to a check task,
        // VideoAlbumTasks.ThumbCheckTask, with the chosen beans.
        Thread thread=new Thread(new VideoAlbumTasks.ThumbCheckTask(targetThumbList,handler));
        thread.start();
    }


    /**
     * 从视频源文件目录下载源文件
     */
    public static void downloadVideoSourceFiles(List<WifiDeviceAlbumBean> targetThumbList,String dstDirectoryPath,Handler handler){
        isNeedTeardown=false;
        Thread thread=new Thread(new VideoAlbumTasks.DownloadTask(targetThumbList,dstDirectoryPath,handler));
        thread.start();
    }

    //endregion

    /**
     * 断开所有连接
     */
    public static void teardown(){
        // Only sets the shared flag. No thread is interrupted or joined here, and the next launch
        // of any task clears the flag again.
        isNeedTeardown=true;
    }



}
