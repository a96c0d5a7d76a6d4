/*
 * Static helpers shared across screens, most built on SharedPreferences files read and written
 * through setGlobal, getGlobal and removeGlobal. The login state lives in two places that must
 * agree: the USER file's USER_INFO JSON and an Account row in AccountDb whose token expiry is
 * still in the future. isLogin and getCurUserInfo both check the pair and erase USER_INFO when the
 * check fails, so calling them has a side effect. Profile edits post to the server and then patch
 * the cached JSON with setCurUserInfo. Version checks compare build numbers, ask the user through
 * dialogs, and hand the download to UpdateService through static ApkUpdateInfo fields.
 */
package com.obvifen.paoxiang.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.view.View;

import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.db.Account;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.io.db.AccountDb;
import com.obvifen.paoxiang.models.ApkUpdateInfo;
import com.obvifen.paoxiang.models.models.PlanTrackCheckPointListModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckpointInfo;
import com.obvifen.paoxiang.models.models.UserInfo;
import com.obvifen.paoxiang.services.UpdateService;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.ui.activitys.plan.CityListActivity;
import com.obvifen.paoxiang.ui.dialogs.HDAlertDialog;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Format and case calls in this class (String.format, toLowerCase) use the default locale, which
 * this annotation allows without a lint warning.
 */
@SuppressLint("DefaultLocale")
public class CommonTool {

    /**
     * Process-wide cache of the error_codes.dat asset, filled on the first getErrorCode call and
     * reused afterwards; it stays null or empty until a read returns text.
     */
    static String error_str = null;

    /**
     * @param mActivity
     * @Description: 页面登录跳转
     */
    public static void pageLoginedJump(Activity mActivity) {
        // isLogin may erase USER_INFO as a side effect, so after a false result the user must log
        // in again before any user data exists.
        if (CommonTool.isLogin(mActivity)) {
            String city_json = CommonTool.getGlobal("USER", "SELECTED_CITY",
                    mActivity);
            // SELECTED_CITY holds a JSON object with district_id and district_name. When nothing
            // is stored, the user is sent to pick a city before the main screen can open.
            if (TextUtils.isEmpty(city_json)) {
                ToastUtil.showToastInfoSingle("请选择城市", 2, false);
                Intent i = new Intent();
                i.setClass(mActivity, CityListActivity.class);
                mActivity.startActivity(i);
            } else {
                JSONObject joCitySelected;
                try {
                    joCitySelected = new JSONObject(city_json);
                    if (joCitySelected != null) {
                        long city_id = joCitySelected.getLong("district_id");
                        String city_name = joCitySelected
                                .getString("district_name");
                        // A negative district_id starts no activity at all, so the caller stays on
                        // its current screen.
                        if (city_id >= 0) {
                            Intent i = new Intent();
                            i.putExtra("city_code", city_id);
                            i.putExtra("city_name", city_name);
                            i.setClass(mActivity, MainActivity.class);
                            mActivity.startActivity(i);
                        }
                    }

                } catch (JSONException e) {
                    L.e("CommonTool", e);
                    ToastUtil.showToastInfoSingle("请选择城市", 2, false);
                    Intent i = new Intent();
                    i.setClass(mActivity, CityListActivity.class);
                    mActivity.startActivity(i);
                }
            }

        } else {
            Intent i = new Intent();
            i.setClass(mActivity, LoginActivity.class);
            mActivity.startActivity(i);
        }
    }

    /**
     * @param c
     * @return
     * @Description: 是否demo模式
     */
    public static boolean isDemoMode(Context c) {
        // Demo mode needs two things: DEMO_MODE in the CONFIG file must equal "1", and L.isVerbose
        // must be true. A stored "0" or "2" gives false. A value that is not a number makes
        // parseInt throw NumberFormatException out of this method.
        boolean demo = false;
        String demoValue = CommonTool.getGlobal("CONFIG", "DEMO_MODE", c);
        if (demoValue != null) {
            int flag = Integer.parseInt(demoValue);
            if (flag == 1) {
                if (L.isVerbose)
                    demo = true;
            }
        }
        return demo;
    }

    /**
     * @param mobiles
     * @return
     * @Description: 是否为合法的手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        // Eleven digits, the first 1 and the second 3 to 9. For example, "13912345678" matches,
        // while "12912345678" fails on its second digit.
        String telRegex = "^[1][3-9]\\d{9}$";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * Builds the checkpoint list for a track only from the local file cache; the network is never
     * queried here. The cache file name Track_<id>_CheckListInfo, such as Track_7_CheckListInfo
     * for trackId 7, must match the name used when the data was cached. Any parse failure returns
     * null.
     */
    public static PlanTrackCheckPointListModel getPlanTrackCheckPointListModelFromCache(
            int trackId, Context c) {

        final String file_name = "Track_" + trackId + "_CheckListInfo";

        try {
            String jsonString = (String) FileTool
                    .getFileCacheOnlyFromLocal("http://203.0.113.10"
                            + "/api/v1/race/map?id=" + trackId, 0, c, 0,
                            file_name);
            if (!TextUtils.isEmpty(jsonString)) {

                List<PlanTrackCheckpointInfo> list = new ArrayList<>();
                PlanTrackCheckPointListModel ptcplm = new PlanTrackCheckPointListModel();
                JSONObject jo = new JSONObject(jsonString);
                // The response must have status 1 and a non-null result array. Otherwise control
                // falls through to the final return null.
                if (jo.getInt("status") == 1 && !jo.isNull("result")) {

                    JSONArray ja = jo.getJSONArray("result");
                    if (ja != null) {
                        int len = ja.length();
                        list = new ArrayList<>();
                        // With an empty array the model is still returned, but its list and
                        // total_count are left unassigned.
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                JSONObject joPTCI = ja.getJSONObject(i);
                                if (joPTCI != null) {
                                    PlanTrackCheckpointInfo ptci = new PlanTrackCheckpointInfo();
                                    ptci.id = joPTCI.getInt("id");
                                    ptci.name = joPTCI.getString("name");
                                    ptci.barcode = joPTCI.getString("barcode");
                                    ptci.checkpoint = joPTCI
                                            .getInt("checkpoint");
                                    // The type label depends on position, not on the server data:
                                    // the first entry is the start "S", the last is the end "E",
                                    // and middle entries are numbered from their checkpoint value.
                                    // With a single entry, index 0 wins and it becomes "S".
                                    if (i == 0)
                                        ptci.checkpoint_type = "S";
                                    else if (i == (len - 1))
                                        ptci.checkpoint_type = "E";
                                    else {
                                        // The number is zero-padded to three digits after
                                        // subtracting one. For example, checkpoint 5 becomes
                                        // "CK004" and checkpoint 12 becomes "CK011".
                                        ptci.checkpoint_type = "CK"
                                                + String.format("%03d",
                                                ptci.checkpoint - 1);
                                    }
                                    ptci.latitude = joPTCI.getDouble("latitude");
                                    ptci.longtitude = joPTCI
                                            .getDouble("longitude");
                                    list.add(ptci);
                                }

                            }
                            ptcplm.lstPlanTrackCheckpoint = list;
                            // total_count counts array entries, including any null entries skipped
                            // above, so it can exceed the list size.
                            ptcplm.total_count = len;
                        }
                        return ptcplm;
                    }
                }
            }
        } catch (Exception e) {
            L.e("CommonTool", e);
        }

        return null;
    }

    /**
     * @param context
     * @return
     * @Description: 判断gps是否可用，此为高精度定位
     */
    public static final boolean isOpenGPS(final Context context) {
        // Only the GPS provider is checked; network-based location is not considered.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    /**
     * @param c
     * @param error_code
     * @return
     * @Description: 返回response错误代码
     */
    public static String getErrorCode(Context c, int error_code) {
        String error = "";
        // The asset file is read once and then reused from error_str for every later lookup.
        if (TextUtils.isEmpty(error_str)) {
            error_str = FileTool.getFileContentFromAsserts(c,
                    "error_codes.dat");
        }
        if (!TextUtils.isEmpty(error_str)) {
            try {
                JSONObject jo = new JSONObject(error_str);
                // The asset is a JSON object keyed by the decimal error code, for example "2101".
                // A code with no entry throws JSONException, so the method returns null.
                error = jo.getString(String.valueOf(error_code));
                return error;
            } catch (JSONException e) {
                L.e("CommonTool", e);
            }
        }
        return null;
    }

    /**
     * @param context
     * @return
     * @Description: 判断wifi是否连接
     */
    public static boolean isWifiConnected(Context context) {
        // Reports only the Wi-Fi network's connected flag; mobile data is not considered.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    /**
     * @param context 上下文
     * @return true 表示开启
     */
    public static boolean checkNetWorkStatus(Context context) {
        boolean netSataus = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
                return false;

            // getActiveNetworkInfo is null when no network is active, which yields false.
            // Otherwise the result is the active network's availability flag.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (connectivityManager != null && networkInfo != null) {
                netSataus = networkInfo.isAvailable();
            }
        } catch (Exception e) {
            netSataus = false;
            L.e(CommonTool.class.getName(), e.getMessage());
        }
        return netSataus;
    }

    /**
     * type names the private SharedPreferences file, such as USER, CONFIG or version, and key is
     * an entry inside it. commit writes synchronously, so a getGlobal call right after sees the
     * new value.
     */
    public static void setGlobal(String type, String key, String value,
                                 Context context) {
        SharedPreferences sharefile = context.getSharedPreferences(type, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharefile.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key was never set or has been removed; callers test for this with
     * TextUtils.isEmpty or a null check.
     */
    public static String getGlobal(String type, String key, Context context) {
        SharedPreferences sharefile = context.getSharedPreferences(type, Context.MODE_PRIVATE);
        return sharefile.getString(key, null);
    }

    /**
     * Deletes one key and leaves the other entries in the same file untouched.
     */
    public static void removeGlobal(String type, String key, Context context) {
        SharedPreferences sharefile = context.getSharedPreferences(type, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharefile.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Hashes the UTF-8 bytes of input with MD5 and returns 32 lowercase hex characters. Any
     * exception, including a null input, is caught and gives null.
     */
    public static String getMD5Str(String input) {
        MessageDigest md;
        String s;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] bDigests = md.digest(input.getBytes("UTF-8"));
            s = byte2hex(bDigests);
        } catch (Exception e) {
            L.e(CommonTool.class.getName(), e);
            s = null;
        }
        return s;
    }

    private static String byte2hex(byte[] b) // 二进制转字符串
    {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF turns a negative byte into 0 to 255; for example, byte -1 becomes
            // 255, giving "ff". One-digit results are padded, so 0x0A gives "0a" and each byte
            // always adds exactly two characters.
            stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.toLowerCase();
    }

    /**
     * @param c
     * @return
     * @Description: 获取客户端uuid
     */
    public static String getUUID(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        // When the device id is null, the method falls back to a random UUID stored under
        // CONFIG/UUID. That UUID is created on first use and then returned unchanged on every
        // later call, until the preference is cleared.
        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            String strUuid = getGlobal("CONFIG", "UUID", c);
            if (strUuid == null) {
                UUID uuid = UUID.randomUUID();
                strUuid = uuid.toString();
                setGlobal("CONFIG", "UUID", strUuid, c);
            }
            imei = strUuid;
        }
        return imei;
    }

    /**
     * Sends one profile field to the server and keeps the local state in step with the result. The
     * flow is: check the session, reject an empty value, post the token plus
     * itemKeyName=itemValue, then on success update the cached USER_INFO. reqCode is reused both
     * as the request code for LoginActivity and as the signal to set an activity result.
     */
    public static void dealPostRequestForEditPersonalItem(
            final BaseActivity activity, final String itemKeyName,
            final String itemName, final String itemValue, final int reqCode,
            final onEditResultListener listener) {
        final UserInfo userInfo = CommonTool.getCurUserInfo(activity);
        // getCurUserInfo returns null for a missing, malformed or expired session, so every one of
        // those cases sends the user to log in.
        if (userInfo == null) {
            ToastUtil
                    .showToastInfo(activity, "登录过期，请重新登录", 1, true);
            Intent i = new Intent();
            i.setClass(activity, LoginActivity.class);
            i.putExtra("request_code", reqCode);
            activity.startActivityForResult(i, reqCode);
        } else {
            // An empty value is rejected locally with a "please fill in" toast, and no request is
            // sent.
            if (TextUtils.isEmpty(itemValue)) {
                ToastUtil.showToastInfo(activity, "请填写"
                        + itemName, 1, true);
                return;
            }

            new HttpExecute(2,
                    "https://203.0.113.10/api/v1/user/profile", null, null).execute(activity,
                    new HttpExecute.ExecuteListener() {

                        @Override
                        public List<NameValuePair> setNVPParameter() {
                            List<NameValuePair> nvps = new ArrayList<>();
                            nvps.add(new BasicNameValuePair("token", userInfo.token));
                            nvps.add(new BasicNameValuePair(itemKeyName,
                                    itemValue));
                            return nvps;
                        }
                    }, new AsyncTaskProgressListener() {

                        @Override
                        public void show() {
                            // The progress dialog is keyed by the same message in show, dismiss
                            // and both result callbacks, so each call targets the same dialog.
                            activity.dealHDProgressDialog("正在提交修改...", true);
                        }

                        @Override
                        public void dismiss() {
                            activity.dealHDProgressDialog("正在提交修改...", false);
                        }

                    }, new AsyncTaskResultListener<String>() {

                        @Override
                        public void onAsyncTaskSuccess(String s) {
                            activity.dealHDProgressDialog("正在提交修改...", false);
                            // An empty response only dismisses the dialog; neither listener
                            // callback runs.
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject jo;
                                try {
                                    jo = new JSONObject(s);
                                    if (jo.getInt("status") == 1) {

                                        ToastUtil
                                                .showToastInfoSingle(
                                                        "修改" + itemName + "成功", 2, false);
                                        // The caller gets name, key and value back through
                                        // setResult only when reqCode is positive, and only after
                                        // the server confirmed the change.
                                        if (reqCode > 0) {
                                            Intent i = new Intent();
                                            i.putExtra("item_name", itemName);
                                            i.putExtra("item_key_name",
                                                    itemKeyName);
                                            i.putExtra("item_value", itemValue);
                                            activity.setResult(Activity.RESULT_OK, i);
                                        }
                                        // Patches the locally cached USER_INFO so later
                                        // getCurUserInfo calls see the new value without a
                                        // refresh. Only the keys handled in setCurUserInfo are
                                        // actually changed.
                                        CommonTool.setCurUserInfo(activity,
                                                itemKeyName, itemValue);
                                        // Without a listener, the editing activity closes itself
                                        // after success.
                                        if (listener != null)
                                            listener.onSuccess();
                                        else
                                            activity.finish();
                                    } else {
                                        // Error codes of 2101 and above are treated as an expired
                                        // login and lead to LoginActivity for a result. Lower
                                        // codes only show a retry toast, and the listener is not
                                        // notified in either branch.
                                        if (jo.getJSONObject("error").getInt(
                                                "code") >= 2101) {
                                            ToastUtil
                                                    .showToastInfo(
                                                            activity,
                                                            "登录过期，请重新登录", 1, true);
                                            Intent i = new Intent();
                                            i.putExtra("request_code", reqCode);
                                            i.setClass(activity, LoginActivity.class);
                                            activity.startActivityForResult(i, reqCode);
                                        } else {
                                            ToastUtil.showToastInfo(activity,
                                                    "修改" + itemName
                                                            + "出错，请稍候重试", 1,
                                                    true);
                                        }
                                    }
                                } catch (JSONException e) {
                                    L.e("CommonTool", e);
                                    ToastUtil.showToastInfo(activity, "修改" + itemName
                                            + "出错，请稍候重试", 1, true);
                                    if (listener != null)
                                        listener.onFail();
                                }

                            }
                        }

                        @Override
                        public void onAsyncTaskFailure(Exception e) {
                            activity.dealHDProgressDialog("正在提交修改...",
                                    false);
                            // ErrorMG failures carry a message meant for the user, so it is shown
                            // as is; other exceptions get the generic retry text.
                            if (e instanceof ErrorMG) {
                                ToastUtil.showToastInfo(activity, e.getMessage(), 1,
                                        true);
                            } else {
                                ToastUtil.showToastInfo(activity, "修改" + itemName
                                        + "出错，请稍候重试", 1, true);
                            }
                            if (listener != null)
                                listener.onFail();
                        }
                    });
        }

    }

    /**
     * Lets a caller of dealPostRequestForEditPersonalItem react to the outcome instead of having
     * the activity finish. onSuccess runs after the cache update. onFail runs on a network failure
     * or an unparsable response, but not on a server-reported error status.
     */
    public interface onEditResultListener {

        void onSuccess();

        void onFail();
    }

    /**
     * @param c 上下文统一
     * @return 是否登录
     */
    public static boolean isLogin(Context c) {
        // The user counts as logged in only if three things hold: USER_INFO parses with an id
        // above 0, AccountDb has an Account for that id, and its token expiry time is not before
        // the current time in milliseconds.
        boolean loggedIn = false;
        String user_info_string = CommonTool.getGlobal("USER", "USER_INFO", c);
        if (!TextUtils.isEmpty(user_info_string)) {
            JSONObject jo;
            try {
                jo = new JSONObject(user_info_string);
                if (jo.getLong("id") > 0) {
                    Account account = AccountDb.getInstance().queryByUserId(
                            jo.getLong("id"));
                    if (account != null) {
                        Date dateExpire = account
                                .getAccount_access_token_expired_time();
                        if (dateExpire != null
                                && dateExpire.getTime() >= System
                                .currentTimeMillis()) {
                            loggedIn = true;

                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure returns false here without reaching the removal below, so
                // malformed USER_INFO stays stored.
                L.e("CommonTool", e);
                return loggedIn;
            }
        }
        // Any other failed check erases USER_INFO, so later reads treat the user as logged out
        // without repeating the lookup.
        if (!loggedIn) {
            CommonTool.removeGlobal("USER", "USER_INFO", c);
        }
        return loggedIn;
    }

    /**
     * @param c 上下文统一
     * @return 是否登出
     */
    public static boolean logout(Context c) {
        // Deletes the matching Account row first and USER_INFO second. Both happen only when the
        // stored id has an account, and only then is true returned. Without a stored session
        // nothing changes and the result is false.
        boolean loggedOut = false;
        String user_info_string = CommonTool.getGlobal("USER", "USER_INFO", c);
        if (!TextUtils.isEmpty(user_info_string)) {
            JSONObject jo;
            try {
                jo = new JSONObject(user_info_string);
                if (jo.getLong("id") > 0) {
                    Account account = AccountDb.getInstance().queryByUserId(
                            jo.getLong("id"));
                    if (account != null) {
                        AccountDb.getInstance().delete(account.getId());
                        loggedOut = true;
                        CommonTool.removeGlobal("USER", "USER_INFO", c);
                    }
                }
            } catch (JSONException e) {
                L.e("CommonTool", e);
            }
        }
        return loggedOut;
    }

    /**
     * @param c 获取本地当前用户信息
     */
    public static UserInfo getCurUserInfo(Context c) {
        // Rebuilds a UserInfo from the cached JSON and attaches the access token from AccountDb.
        // Null is returned unless the Account exists and its token has not expired.
        String user_info_string = CommonTool.getGlobal("USER", "USER_INFO", c);
        if (!TextUtils.isEmpty(user_info_string)) {
            JSONObject jo;
            try {
                jo = new JSONObject(user_info_string);
                if (jo.getLong("id") > 0) {

                    UserInfo info = new UserInfo();
                    info.id = jo.getInt("id");
                    info.username = jo.getString("username");
                    info.telephone = jo.getString("telephone");
                    // Optional fields are skipped both when JSON null is stored and when the
                    // literal text "null" is stored, so getInt never sees "null". Skipped fields
                    // keep UserInfo's own defaults.
                    if (!jo.isNull("truename") && !TextUtils.equals("null", jo.getString("truename")))
                        info.truename = jo.getString("truename");
                    // A missing gender becomes -1 rather than being left at its default.
                    if (!jo.isNull("gender")) {
                        info.gender = jo.getInt("gender");
                    } else
                        info.gender = -1;

                    if (!jo.isNull("age") && !TextUtils.equals("null", jo.getString("age")))
                        info.age = jo.getInt("age");
                    if (!jo.isNull("school_id") && !TextUtils.equals("null", jo.getString("school_id")))
                        info.school_id = jo.getInt("school_id");
                    if (!jo.isNull("height") && !TextUtils.equals("null", jo.getString("height")))
                        info.height = jo.getInt("height");
                    if (!jo.isNull("weight") && !TextUtils.equals("null", jo.getString("weight")))
                        info.weight = jo.getInt("weight");
                    if (!jo.isNull("schoolname"))
                        info.schoolname = jo.getString("schoolname");
                    Account account = AccountDb.getInstance().queryByUserId(
                            info.id);
                    if (account != null) {
                        Date dateExpire = account
                                .getAccount_access_token_expired_time();
                        if (dateExpire != null
                                && dateExpire.getTime() >= System
                                .currentTimeMillis()) {
                            info.token = account.getAccess_token();
                            return info;
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON returns null without erasing USER_INFO, unlike the other failure
                // paths, which fall through to the removal below.
                L.e("CommonTool", e);
                return null;
            }
        }
        // Reached when no session is stored, the id is not positive, the account is missing, or
        // the token has expired; in all these cases the cached profile is erased.
        CommonTool.removeGlobal("USER", "USER_INFO", c);
        return null;
    }

    /**
     * @param c 上下文环境
     * @return 是否设置成功，不成功则需要重新登录
     */
    public static boolean setCurUserInfo(Context c, String item_name,
                                         String item_value) {
        // Only truename, gender, schoolname, weight and height are written, and gender, weight and
        // height must be decimal integer text. Any other key rewrites the JSON unchanged but still
        // returns true. A false result means no usable USER_INFO was found.
        String user_info_string = CommonTool.getGlobal("USER", "USER_INFO", c);
        JSONObject jo;
        try {
            if (!TextUtils.isEmpty(user_info_string)) {
                jo = new JSONObject(user_info_string);
                if (jo.getLong("id") > 0) {
                    if (TextUtils.equals("truename", item_name))
                        jo.put("truename", item_value);
                    else if (TextUtils.equals("gender", item_name)) {
                        jo.put("gender", Integer.parseInt(item_value));
                    } else if (TextUtils.equals("schoolname", item_name)) {
                        jo.put("schoolname", item_value);
                    } else if (TextUtils.equals("weight", item_name)) {
                        jo.put("weight", Integer.parseInt(item_value));
                    } else if (TextUtils.equals("height", item_name)) {
                        jo.put("height", Integer.parseInt(item_value));
                    }
                    CommonTool.setGlobal("USER", "USER_INFO", jo.toString(), c);
                    return true;
                }
            }
        } catch (JSONException e) {
            L.e("CommonTool", e);
        }
        return false;
    }

    /**
     * @param c                 上下文
     * @param download_url      下载apk路径
     * @param server_version    新版本号
     * @param appName    应用名称
     */
    public static void downloadUpdateAPK(Context c, String download_url,
                                         String server_version, String appName) {
        // Marks the version prompt as handled and records today's day number, which is whole days
        // since the epoch through integer division. For example, 1,700,000,000,000 ms divided by
        // 86,400,000 gives 19675.
        CommonTool.setGlobal("version", "new", "false", c);
        long currentTime = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        L.d("currentTime", currentTime + "");
        CommonTool.setGlobal("version", "time", String.valueOf(currentTime), c);
        // The download parameters go into static ApkUpdateInfo fields rather than Intent extras,
        // and they are all set before startService.
        ApkUpdateInfo.downloadURL = download_url;
        ApkUpdateInfo.packageName = c.getPackageName();
        ApkUpdateInfo.serverVersionName = server_version;
        ApkUpdateInfo.appName = appName;
        File fileDir = FileTool.getCacheDirPath(1, 0, c);
        // Without a cache directory the service is never started, even though the fields above
        // were already overwritten.
        if (fileDir != null) {
            String dir = fileDir.getPath();
            if (!TextUtils.isEmpty(dir))
                ApkUpdateInfo.downloadDir = dir;
            ApkUpdateInfo.updateIntent = new Intent(c, UpdateService.class);
            c.startService(ApkUpdateInfo.updateIntent);
        }
    }

    /**
     * @param c
     * @Description: 检查新版本信息
     */
    public static void checkVersion(final Context c) {
        // The automatic form passes isAuto true, which suppresses the "already the latest version"
        // toast for background checks.
        checkVersion(c, true);
    }

    /**
     * @param c
     * @Description: 检查新版本信息
     */
    public static void checkVersion(final Context c, final boolean isAuto) {
        // The installed versionCode is read before the request and captured for the response
        // callback. If the package lookup fails, no request is made.
        final PackageManager manager = c.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = manager.getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.e("CommonTool", e);
            return;
        }
        final int versionCode = packageInfo.versionCode;

        // No progress listener is given, so the check runs without a progress dialog.
        new HttpExecute(0, "http://203.0.113.10/api/v1/common/update",
                null, null).execute(c, new HttpExecute.ExecuteListener() {

            @Override
            public List<NameValuePair> setNVPParameter() {
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("id", "1"));
                return nvps;
            }
        }, null, new AsyncTaskResultListener<String>() {

            // These values are kept on the listener object because the dialog click handlers below
            // run later and read them from here.
            String download_url;
            String server_version;
            String appName;

            @Override
            public void onAsyncTaskSuccess(final String result) {
                JSONObject jo;
                try {
                    jo = new JSONObject(result);
                    if (jo.getInt("status") == 1) {
                        // result is read as a string and then parsed again, so both an embedded
                        // object and a JSON-encoded string are accepted.
                        String return_result = jo.getString("result");
                        JSONObject resultJson = new JSONObject(return_result);
                        int version_code = resultJson.getInt("version_code");
                        // Only a strictly higher server build number prompts an update. For
                        // example, with 12 installed, a server value of 13 opens the dialog, while
                        // 12 or lower does not.
                        if (version_code > versionCode) {
                            String update_message = "";
                            if (!resultJson.isNull("update_content") )
                                update_message = resultJson
                                        .getString("update_content");
                            server_version = resultJson.getString("version");
                            download_url = resultJson.getString("download_url");
                            appName = resultJson.getString("name");

                            // Without update notes the prompt is just the version question;
                            // otherwise the notes follow it on a new line.
                            if (update_message == null
                                    || "".equals(update_message.trim())) {
                                update_message = "有新版本(" + server_version
                                        + ")，是否下载？";
                            } else {
                                update_message = "有新版本(" + server_version
                                        + ")，是否下载？\n" + update_message;
                            }

                            new HDAlertDialog(c, update_message,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // When not on Wi-Fi, a second dialog warns about data
                                            // charges before the download starts. On Wi-Fi the
                                            // download begins at once.
                                            if (!isWifiConnected(c)) {
                                                new HDAlertDialog(
                                                        c,
                                                        "您的设备目前不是Wi-Fi环境，下载文件可能会产生数据流量费用，请问是否继续下载？",
                                                        new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                // Declining the mobile-data download records "new"
                                                                // as true along with today's day number, the same
                                                                // record made when the first prompt is declined.
                                                                CommonTool
                                                                        .setGlobal(
                                                                                "version",
                                                                                "new",
                                                                                "true",
                                                                                c);
                                                                long currentTime = System
                                                                        .currentTimeMillis()
                                                                        / DateUtils.DAY_IN_MILLIS;
                                                                L.d("currentTime",
                                                                        currentTime
                                                                                + "");
                                                                CommonTool
                                                                        .setGlobal(
                                                                                "version",
                                                                                "time",
                                                                                String.valueOf(currentTime),
                                                                                c);
                                                            }
                                                        },
                                                        new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                downloadUpdateAPK(
                                                                        c,
                                                                        download_url,
                                                                        server_version,
                                                                        appName);
                                                            }
                                                        }, "取消下载", "继续下载")
                                                        .show();
                                            } else {
                                                downloadUpdateAPK(c,
                                                        download_url,
                                                        server_version, appName);
                                            }

                                        }
                                    }, new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Declining the update stores "new"=true and the current day
                                    // number in the version file.
                                    CommonTool.setGlobal("version", "new",
                                            "true", c);
                                    long currentTime = System
                                            .currentTimeMillis()
                                            / DateUtils.DAY_IN_MILLIS;
                                    L.d("currentTime", currentTime + "");
                                    CommonTool.setGlobal("version", "time",
                                            String.valueOf(currentTime), c);
                                }
                            }).show();
                        } else {
                            // Manual checks (isAuto false) confirm that no update exists;
                            // automatic ones stay silent.
                            if (!isAuto) {
                                ToastUtil.showToastInfoSingle("已经是最新版本", 2,
                                        false);
                            }
                        }
                    } else {
                        // A non-1 status or an unparsable response resets "new" to false and does
                        // not touch the stored day.
                        CommonTool.setGlobal("version", "new", "false", c);
                    }
                } catch (JSONException e1) {
                    CommonTool.setGlobal("version", "new", "false", c);
                }
            }

            @Override
            public void onAsyncTaskFailure(Exception e) {
                L.e(CommonTool.class.getName(), e);
                // Network failures are always shown as a toast with the exception message, even
                // for automatic checks.
                ToastUtil.showToastInfoSingle(e.getMessage(), 1, false);
            }
        });
    }

}
