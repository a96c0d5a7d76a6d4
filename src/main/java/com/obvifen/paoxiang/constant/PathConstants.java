package com.obvifen.paoxiang.constant;

import android.os.Environment;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.app.App;

/**
 * 本地文件路径
 */
public class PathConstants {

    /**
     * 数据库所在目录：SD卡上应用根目录下的 db 目录
     */
    public static String getDbpath() {
        // app_root_sd_data_dir starts with "/", as FileTool builds its paths the same way
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + App.getResources().getString(R.string.app_root_sd_data_dir)
                + App.app.getPackageName() + "/db";
    }
}
