/*
 * SQLiteOpenHelper whose no-arg constructor chooses the database file. Below Honeycomb it uses a
 * bare name. Otherwise, when an sdcard exists, it uses a file under the PathConstants database
 * folder and copies over an existing internal database on first use; without an sdcard it uses the
 * internal path. onCreate builds every greenDAO table, and schema upgrades do nothing.
 */
package com.obvifen.paoxiang.io.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.constant.PathConstants;
import com.obvifen.paoxiang.db.DaoMaster;
import com.obvifen.paoxiang.utils.FileUtil;
import com.obvifen.paoxiang.utils.SdcardUtils;

import java.io.File;
import java.io.IOException;

public class MyOpenHelper extends SQLiteOpenHelper {
    /**
     * The path is resolved on each construction, so the sdcard check and any copy run every time
     * this constructor is used.
     */
    public MyOpenHelper() {
        this(App.app, getDBPath(), null, DaoMaster.SCHEMA_VERSION);
    }

    public MyOpenHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // false requests plain create statements with no if-not-exists guard, which suits onCreate
        // because it runs only for a brand-new file.
        DaoMaster.createAllTables(db, false);
    }

    /**
     * Left empty, so a higher SCHEMA_VERSION just records the new version and leaves the existing
     * tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    private static String getDBPath() {
        String dbPath = "";

        // A bare name with no path is placed by SQLiteOpenHelper in the app's own databases
        // folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dbPath =  "PaoXiang.db";
        } else {
            String dataDbPath = App.app.getDatabasePath("PaoXiang.db").getAbsolutePath();
            if (SdcardUtils.isSdcardExist()) {
                File path = new File(PathConstants.getDbpath());
                if (!path.exists()) {
                    path.mkdirs();
                }

                dbPath = PathConstants.getDbpath() + File.separator + "PaoXiang.db";
                File file = new File(dbPath);
                // Copy an existing internal database to the sdcard location once
                if (!file.exists() && new File(dataDbPath).exists()) {
                    try {
                        // If the copy fails, its partial file is dropped, so the next start tries
                        // again, and the internal database is used meanwhile.
                        if (FileUtil.saveFile(dataDbPath, dbPath, false) != 0) {
                            throw new IOException("copy to " + dbPath + " failed");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        dbPath = dataDbPath;
                    }
                }
            } else {
                dbPath = dataDbPath;
            }
        }

        return dbPath;
    }
}
