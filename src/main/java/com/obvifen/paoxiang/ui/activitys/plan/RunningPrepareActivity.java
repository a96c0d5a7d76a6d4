/*
 * Prepares a run on one track. It reads the track settings stored under a global key and loads the
 * track's checkpoints from cache or network. It then watches AMap location fixes and swaps the
 * start button for the check-in button once a fix falls within gps_range of the first checkpoint.
 * onCreate fills mPlanTrackInfo and normalises its GPS values before initViews, then runs loadData
 * or sends the user to log in first. loadData sets mStartPoint, which onLocationChanged needs. The
 * location manager is created in initGPS, released in onPause and onDestroy, and recreated in
 * onResume.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckPointListModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckpointInfo;
import com.obvifen.paoxiang.models.models.PlanTrackInfo;
import com.obvifen.paoxiang.tools.Contents;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.barcode.CaptureActivity;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.dialogs.HDProgressDialog;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.FileTool;
import com.obvifen.paoxiang.utils.ToastUtil;
import com.obvifen.paoxiang.utils.location.LocationUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.parceler.Parcels;

public class RunningPrepareActivity extends BaseActivity implements
        OnClickListener, AMapLocationListener {

    RelativeLayout rlGPS;

    TextView tvGPS;
    
    /**
     * -1 means no id was passed; onCreate finishes the screen for any value below 0.
     */
    int mTrackId = -1;
    String mTrackName = null;
    
    /**
     * Non-null only between initGPS and the next onPause or onDestroy; onResume uses null to
     * decide whether to start location again.
     */
    private LocationManagerProxy mAMapLocationManager = null;
    
    /**
     * Position of the first checkpoint from the loaded list; until it is set, location fixes are
     * ignored.
     */
    LatLng mStartPoint = null;
    
    Activity mActivity = this;
    
    /**
     * Set when the checkpoint file already exists in the cache directory; it is passed to the
     * request and decides whether the success handler writes the cache and calls initGPS.
     */
    boolean isReadCache = false;
  
    PlanTrackInfo mPlanTrackInfo;
    
    /**
     * Latches to true the first time a fix lands inside the start range; after that
     * onLocationChanged ignores further fixes, so the button choice stays fixed.
     */
    boolean mIsValidCheck = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_prepare_running);
        
        Intent intent = getIntent();
        if (intent != null) {
            // Both the intent id and the stored track info must be present; each failure shows a
            // toast and finishes the screen.
            mTrackId = intent.getIntExtra("track_id", -1);
            mTrackName = intent.getStringExtra("trackname");
            if (mTrackId > -1) {
                String trackExtendInfo = CommonTool.getGlobal("USER", "current_track_extend_info", mActivity);
                
                if(TextUtils.isEmpty(trackExtendInfo)) {
                    ToastUtil.showToastInfo(mActivity, "参数传递错误", 1, false);
                    finish();
                } else {
                    // Track settings come from a global string rather than the intent; Gson maps
                    // it onto PlanTrackInfo, and an empty string or a null result ends the screen.
                    Gson gson = new Gson();
                    Type type = new TypeToken<PlanTrackInfo>(){
                    }.getType();
                    mPlanTrackInfo = gson.fromJson(trackExtendInfo, type);
                    
                    if(mPlanTrackInfo == null) {
                        ToastUtil.showToastInfo(mActivity, "参数传递错误", 1, false);
                        finish();
                    } else {
                        // gps_range 和gps_frequency默认值值处理
                        if(mPlanTrackInfo.autosign == 1) {
                            // Both autosign branches give gps_range the same default of 30 when it
                            // is 0 or less.
                            mPlanTrackInfo.gps_range = mPlanTrackInfo.gps_range > 0 ? mPlanTrackInfo.gps_range : 30;
                        } else {
                            mPlanTrackInfo.gps_range = mPlanTrackInfo.gps_range > 0 ? mPlanTrackInfo.gps_range : 30;
                        }
                        // gps_frequency is multiplied by 1000 into milliseconds for
                        // requestLocationData, so 5 becomes 5000; 0 or less falls back to
                        // Contents.TIME_INTERVAL_UPDATE_GPS_CHECK.
                        mPlanTrackInfo.gps_frequency = mPlanTrackInfo.gps_frequency > 0 ? mPlanTrackInfo.gps_frequency * 1000 : Contents.TIME_INTERVAL_UPDATE_GPS_CHECK;

                        // Views must exist before loadData or any location callback, since those
                        // touch the GPS row and the buttons.
                        initViews();

                        if (CommonTool.isLogin(mActivity)) {
                            loadData();
                        } else {
                            Intent iLogin = new Intent();
                            iLogin.putExtra("request_code", 1005);
                            iLogin.setClass(mActivity, LoginActivity.class);
                            // Code 1005 returns through onActivityResult, which calls loadData
                            // once login comes back with RESULT_OK and no data.
                            startActivityForResult(iLogin, 1005);
                        }
                    }
                }
            } else {
                ToastUtil.showToastInfoSingle("参数传递错误", 1,
                        false);
                finish();
            }

        }
    }
    
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only id and name are saved; on recreation onCreate rebuilds mPlanTrackInfo from the
        // intent and the global store.
        outState.putInt("track_id", mTrackId);
        outState.putString("trackname", mTrackName);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTrackId = savedInstanceState.getInt("track_id");
        mTrackName = savedInstanceState.getString("trackname");
    }
    
    void initGPS() {
        mAMapLocationManager = LocationManagerProxy.getInstance(this);
        
        // Requests fixes at the track's gps_frequency interval with a 15 metre minimum distance;
        // results arrive in onLocationChanged(AMapLocation).
        mAMapLocationManager.requestLocationData("lbs", mPlanTrackInfo.gps_frequency, 15, this);
        mAMapLocationManager.setGpsEnable(true);
    }
    
    void loadData() {
        
        // The cache file name is keyed by track id, so each track keeps its own checkpoint list,
        // e.g. track 12 uses Track_12_CheckListInfo.
        final String fileName = "Track_" + mTrackId + "_CheckListInfo";
        final String[] paras = { String.valueOf(mTrackId) };
        
        File pFile = new File(mActivity.getCacheDir() + "/" + fileName);
        // Checked before the request starts, so a list written by this same call counts as cached
        // only on the next loadData.
        isReadCache = pFile.exists();
        
        try {
            new PlanTrackCheckpointListObject().request(this, new AsyncTaskProgressListener() {
                @Override
                public void show() {
                    // The dialog is created lazily and reused across retries; it is not
                    // cancelable, so the user cannot dismiss it while the request runs.
                    if (hdpd == null) {
                        hdpd = new HDProgressDialog(RunningPrepareActivity.this, "正在加载，请稍候");
                    }
                    if (!hdpd.isShowing()) {
                        hdpd.setCancelable(false);
                        hdpd.show();
                    }
                }

                @Override
                public void dismiss() {
                    if (hdpd.isShowing()) {
                        hdpd.dismiss();
                    }
                }
                
            }, new AsyncTaskResultListener<JSONObjectModel>(){

                @Override
                public void onAsyncTaskSuccess(JSONObjectModel jsonObjectModel) {
                    if (hdpd.isShowing()) {
                        hdpd.dismiss();
                    }

                    PlanTrackCheckPointListModel ptplm = (PlanTrackCheckPointListModel) jsonObjectModel.result;
                    if(ptplm != null) {
                        List<PlanTrackCheckpointInfo> result = ptplm.lstPlanTrackCheckpoint;
                        if (result != null && !result.isEmpty()) {
                            PlanTrackCheckpointInfo ptci = result.get(0);
                            // The first checkpoint becomes the start point that onLocationChanged
                            // measures against.
                            mStartPoint = new LatLng(ptci.latitude, ptci.longtitude);
                            
                            // Only a result that was not read from cache is written back, storing
                            // the raw JSON the list object kept in jom.json; initGPS also runs
                            // from onResume whenever the manager is null.
                            if(!isReadCache) {
                                // 缓存数据
                                FileTool
                                        .write2CacheFile(
                                                0,
                                                fileName,
                                                jsonObjectModel.json,
                                                RunningPrepareActivity.this.mActivity,
                                                0);
                                
                                initGPS();
                            }
                        }
                    }
                }

                @Override
                public void onAsyncTaskFailure(Exception e) {
                    if (hdpd.isShowing()) {
                        hdpd.dismiss();
                    }
                    if(e instanceof ErrorMG) {
                        ToastUtil.showToastInfo(mActivity, e.getMessage(), 1, true);
                    } else {
                        ToastUtil.showToastInfo(mActivity, "获取赛道签到点数据出错，请稍后点击确定重试", 1, true);
                    }
                    // Shows the shared error dialog whose button reruns loadData.
                    dealErrorInfoDialog(true);
                    L.e(RunningPrepareActivity.class.getName(), e);
                }
            }, 15000L, 0, isReadCache, fileName, paras);
        } catch (Exception e) {
            L.e(RunningPrepareActivity.class.getName(), e);
        }
    }
    
    // Exception 处理
    public void dealErrorInfoDialog(boolean isShow) {
        // The retry listener repeats the whole load, including the cache check and progress
        // dialog.
        super.dealErrorInfoDialog(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadData();
            }

        }, isShow);
    }
    
    @Override
    public void initViews() {
        
        RelativeLayout rlNavBar = (RelativeLayout) findViewById(R.id.rl_navbar);
        TextView tvNavTitle = (TextView) rlNavBar.findViewById(R.id.tv_navbar_title);  
        tvNavTitle.setText(mTrackName);
        Button btnLeft = (Button) rlNavBar.findViewById(R.id.btn_navbar_left);
        btnLeft.setText("");
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        
        tvGPS = (TextView) findViewById(R.id.tv_gps);
        rlGPS = (RelativeLayout) findViewById(R.id.rl_gps);
        
        // Sets the GPS row text and, when GPS is off, makes the row open the location settings.
        dealGPSStatusText();
        RelativeLayout rlToplist = (RelativeLayout) findViewById(R.id.rl_top_list);
        rlToplist.setOnClickListener(this);
        
        TextView tvShowAutoCheck = (TextView) findViewById(R.id.tv_show_autocheck);
        // autosign 1 shows as on and leads to RunningActivity in onClick; any other value shows as
        // off and leads to the scan screen.
        if(mPlanTrackInfo.autosign == 1) {
            tvShowAutoCheck.setText("已开启");
        } else {
            tvShowAutoCheck.setText("未开启");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK is handled; a cancelled login leaves the screen without checkpoint data.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
            // The go-to-start and scan screens are also started with 1005, so their RESULT_OK with
            // no data reloads the checkpoints too.
            case 1005:
                if (data == null) {
                    // 登录完成 加载数据
                    loadData();
                } 
                break;
            case 1100:
                 // Coming back from the system location settings refreshes the GPS row.
                 dealGPSStatusText();
                break;
            default:
                break;
            }
        }
    }
    
    void dealGPSStatusText() {
        // With GPS off, each call sets the click listener again and repeats the toast, so
        // onResume, onClick and the settings return all prompt again.
        if (CommonTool.isOpenGPS(this)) {
            rlGPS.setClickable(false);
            tvGPS.setText("已开启");
        } else {
            tvGPS.setText("未开启");
            rlGPS.setClickable(true);
            rlGPS.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            1100);
                }
            });
            ToastUtil.showToastInfo(this, "请点击GPS状态提示，打开GPS",
                    2, true);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();

        // Removing updates and destroying the proxy stops location callbacks while the screen is
        // hidden; nulling it lets onResume start a fresh one.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Also runs right after onCreate, so GPS starts on first display as well as after each
        // pause.
        if (mAMapLocationManager == null) {
            initGPS();
        }

        dealGPSStatusText();
    }

    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_navbar_left:
            finish();
            break;
        case R.id.rl_top_list:
            // 排行榜
            Intent intent = new Intent();
            intent.putExtra("track_id", mTrackId);
            intent.setClass(this, RunningTopListActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_start:
            // Both start paths require GPS on; otherwise they show a toast and refresh the GPS
            // row.
            if (CommonTool.isOpenGPS(mActivity)) {
                intent = new Intent();
                intent.putExtra("track_id", mTrackId);
                intent.setClass(this, TrackGoToStartPointActivity.class);
                intent.putExtra("request_code", 1005);
                intent.putExtra("action_type", "RunningStart");
                startActivityForResult(intent, 1005);
            } else {
                ToastUtil.showToastInfo(mActivity, "请在开始跑步前打开您的GPS", 2, true);
                dealGPSStatusText();
            }
            break;
        case R.id.btn_ok:
            if (CommonTool.isOpenGPS(mActivity)) {
                // 获取第一个签到点
                PlanTrackCheckPointListModel lstptcp = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, this);
                if(lstptcp != null && lstptcp.total_count > 0) {
                    final PlanTrackCheckpointInfo ptci = lstptcp.lstPlanTrackCheckpoint.get(0);
                    if (mPlanTrackInfo.autosign != 1) {
                        // 手动签到 到达签到点
                        intent = new Intent();
                        intent.putExtra("track_id", mTrackId);
                        intent.putExtra("request_code", 1005);
                        // The checkpoint is wrapped with Parceler so the scan screen receives it
                        // as a Parcelable extra.
                        intent.putExtra("checkpoint_info", Parcels.wrap(ptci));
                        intent.putExtra("scan_type", "RunningCheckpoint");
                        intent.setClass(mActivity, CaptureActivity.class);
                        startActivityForResult(intent, 1005);
                    } else {
                        // 自动签到
                        intent = new Intent();
                        // Automatic check-in starts the run directly with 1 as the next checkpoint
                        // number.
                        intent.putExtra("checkpoint_next_no", 1);
                        intent.putExtra("track_id", mTrackId);
                        intent.setClass(mActivity, RunningActivity.class);
                        startActivity(intent);
                    }
                } 

            } else {
                ToastUtil.showToastInfo(mActivity, "请在开始跑步前打开您的GPS", 2, true);
                dealGPSStatusText();
            }
            break;
        default:
            break;
        }
    }
    
    // 是否可以签到标记
    void displayButton(boolean flag) {
        // Exactly one of the check-in and start buttons is visible at a time.
        if(flag) {
            findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_start).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_ok).setVisibility(View.GONE);
            findViewById(R.id.btn_start).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Once mIsValidCheck is true, all later fixes are skipped; fixes with a non-zero AMap
        // error code, or arriving before mStartPoint is loaded, leave the buttons unchanged.
        if(!mIsValidCheck && aMapLocation != null) {
            // 第一次判断是否在签到范围内有效 只要确保在开始点有效即可
            if(aMapLocation.getAMapException().getErrorCode() == 0) {
                if(mStartPoint != null) {
                    // The start point is wrapped in an Android Location so
                    // LocationUtil.getDistance can compare it with the fix.
                    Location palceCheckLocalion = new Location("");  
                    palceCheckLocalion.setLatitude(mStartPoint.latitude);
                    palceCheckLocalion.setLongitude(mStartPoint.longitude);
                    
                    // Demo mode skips the distance test and accepts the first error-free fix.
                    if(CommonTool.isDemoMode(mActivity)) {
                        mIsValidCheck = true;
                        displayButton(true);
                    } else {
                        double distance = LocationUtil.getDistance(palceCheckLocalion, aMapLocation);
                        // A fix counts only when its distance is above 0 and at most gps_range
                        // metres, e.g. with the default 30 a fix 12.5 m away passes, while one at
                        // 31 m or exactly 0 does not.
                        if(distance <= mPlanTrackInfo.gps_range && distance > 0) {
                            mIsValidCheck = true;
                            displayButton(true);
                        } else {
                            // When L.isVerbose is set, a toast shows the current distance and the
                            // allowed range.
                            if(L.isVerbose) {
                                ToastUtil.showToastInfo(mActivity, "距离起点" + distance + "m" + "(有效距离" + mPlanTrackInfo.gps_range + "m)", 2, false);
                            }
                            
                            // Out of range keeps the flag false, so the next fix is tested again.
                            mIsValidCheck = false;
                            displayButton(false);
                        }
                    }
                }
            }

        } 
    }

    /**
     * Plain Location callbacks are unused; all location handling is in the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {
        
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }

    @Override
    public void onProviderEnabled(String provider) {
        
    }

    @Override
    public void onProviderDisabled(String provider) {
        
    }

}
