/*
 * Holds app update details in static fields, one copy shared across the process; version codes
 * start at 0, while names, URLs and the intent start at null.
 */
package com.obvifen.paoxiang.models;

import android.content.Intent;

/**
 * App自动更新信息类
 */

public class ApkUpdateInfo {
    public static int localVersionCode=0;
    public static int serverVersionCode=0;
    public static String localVersionName=null;
    public static String serverVersionName=null;
    public static String updateContent=null;
    public static String downloadURL=null;
    public static String downloadDir=null;
    public static String packageName=null;
    public static String appName=null;
    public static Intent updateIntent=null;
}
