/*
 * Runs one planned route, checkpoint by checkpoint. It reads the plan settings from the
 * "current_track_extend_info" JSON global and the cached checkpoint list for mTrackId. It draws
 * the leg from the last checkpoint to the next on an AMap map, and switches the bottom bar between
 * a "go to checkpoint" button and sign-in buttons. A location callback compares each fix with
 * checkpoint mCheckpointNoNext. When the fix is close enough, it either latches for a QR sign-in
 * through CaptureActivity, whose result returns to onActivityResult, or, with autosign, moves the
 * index on by itself. A track-manager callback writes the start, pause and end points into the
 * current local Track. The index and plan id are kept in the "CHECKPOINT_NO" and
 * "RUNNING_PLAN_TRACK_ID" globals so the run can resume when opened from the record service, and a
 * sensor-driven compass pointer turns alongside.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.constant.GlobelConstants;
import com.obvifen.paoxiang.db.Track;
import com.obvifen.paoxiang.db.TrackPoint;
import com.obvifen.paoxiang.io.db.TrackDb;
import com.obvifen.paoxiang.io.db.TrackPointDb;
import com.obvifen.paoxiang.logic.manager.BeepManager;
import com.obvifen.paoxiang.logic.manager.MyLocationManager;
import com.obvifen.paoxiang.logic.manager.TrackManager;
import com.obvifen.paoxiang.models.events.EventCurTrackStatusChanged;
import com.obvifen.paoxiang.models.events.EventTrackStopedAndDelete;
import com.obvifen.paoxiang.models.models.PlanTrackCheckPointListModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckpointInfo;
import com.obvifen.paoxiang.models.models.PlanTrackInfo;
import com.obvifen.paoxiang.models.models.RecordStatus;
import com.obvifen.paoxiang.tools.Contents;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.barcode.CaptureActivity;
import com.obvifen.paoxiang.ui.activitys.base.BaseActionBarActivity;
import com.obvifen.paoxiang.ui.dialogs.HDProgressDialog;
import com.obvifen.paoxiang.ui.views.AutoCheckCountDownDialog;
import com.obvifen.paoxiang.ui.views.CompassView;
import com.obvifen.paoxiang.ui.views.RunningWatchCtrlView;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.MapUtil;
import com.obvifen.paoxiang.utils.ToastUtil;
import com.obvifen.paoxiang.utils.dbmodel.TrackPointUtil;
import com.obvifen.paoxiang.utils.location.GpsUtil;
import com.obvifen.paoxiang.utils.location.LastLocationValidate;
import com.obvifen.paoxiang.utils.location.LocationUtil;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * 计划马拉松【跑步页面】
 */
public class RunningActivity extends BaseActionBarActivity implements
        View.OnClickListener, AMapLocationListener, LocationSource,
        RouteSearch.OnRouteSearchListener, ISimpleDialogListener {

    /**
     * Every map call goes through getMap(); onCreate wires the map, callbacks and GPS only when
     * getMap() returns non-null.
     */
    protected SupportMapFragment fmMap;// 地图Fragment

    /**
     * Each GPS mode change here goes through stopRunning(boolean, interval) on this view. The
     * boolean is true only in the two final stop paths, dealStopRunning and
     * dealStopRunningAndDelTrackpoint.
     */
    protected RunningWatchCtrlView vRunningWatchCtrl;// 跑步计时控件

    /**
     * Local database id of the running Track, with -1 meaning not resolved yet. It is filled
     * lazily from TrackManager's current track or from the scanner's "local_track_id" extra, and
     * it is the id that gets deleted or shown on the result page.
     */
    protected long extra_track_id = -1;

    /**
     * 下一检查点序号，从1开始
     */
    private int mCheckpointNoNext = 1;

    /**
     * Latch that, while true, stops locationCallback from measuring again and makes displayButton
     * show the sign-in state and beep. Every path that advances mCheckpointNoNext resets it to
     * false afterwards, so the next fix is measured against the new target.
     */
    private boolean mIsValidCheck = false;// 标记当前是否可以检查，既离检查点范围比较近。如果既当前不能检查，显示的按钮是“去检查点”，能够检查则显示“签到”按钮

    /**
     * Plan track id from the "track_id" extra or the saved global. It is the key for every
     * getPlanTrackCheckPointListModelFromCache lookup, so a zero value leaves those lookups with
     * nothing to draw.
     */
    private int mTrackId;
    /**
     * Kept as a field so the anonymous callbacks and runnables below can pass the activity as a
     * Context.
     */
    private Activity mActivity = this;
    /**
     * Parsed plan settings. In onCreate, gps_range gets a default of 30 when it is not positive,
     * and gps_frequency is turned from seconds into milliseconds before any stopRunning call uses
     * it.
     */
    private PlanTrackInfo mPlanTrackInfo;

    /**
     * Main-looper handler for the auto-sign and demo runnables. onDestroy calls
     * removeCallbacksAndMessages(null) on it, so a pending 4-second step does not run after the
     * activity is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Gates both the GPS-disabled prompt in onResume and the finish on a finished-track event.
     */
    private boolean isRecordingTrack;

    /**
     * onPause closes and nulls this, so onResume and displayButton recreate it before use.
     */
    private BeepManager beepManager;

    /**
     * Created on first use in onLocationChanged and then reused, so its accuracy check can compare
     * each fix with earlier ones.
     */
    LastLocationValidate mLastLocationValidate = null;

    /**
     * A separate handler used only to repost mCompassViewUpdater every 20 ms.
     */
    protected final Handler mHandler = new Handler();

    /*
    * 定位回调
    */
    private MyLocationManager.LocationCallback locationCallback = new MyLocationManager.LocationCallback() {

        // Registered with MyLocationManager from onCreate and switchGPSType(true). It does nothing
        // while the latch is set. Checkpoint index 0 is the start and index total_count - 1 is the
        // finish, so mCheckpointNoNext indexes the next target directly.
        @Override
        public void locationChanged(Location newLoc) {
            if (newLoc != null) {
                if (!mIsValidCheck) {
                    // The checkpoint list is read from the cache again on every fix, so a missing
                    // cache entry just skips the fix.
                    PlanTrackCheckPointListModel ptcplm = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, mActivity);
                    if (ptcplm != null && ptcplm.lstPlanTrackCheckpoint != null) {
                        final List<PlanTrackCheckpointInfo> lst = ptcplm.lstPlanTrackCheckpoint;
                        // This Location only carries the checkpoint's coordinates into
                        // getDistance; its provider name is never read.
                        Location ckLoc = new Location("");
                        ckLoc.setLatitude(lst.get(mCheckpointNoNext).latitude);
                        ckLoc.setLongitude(lst.get(mCheckpointNoNext).longtitude);
                        // Demo mode skips the distance test entirely. With autosign, the first fix
                        // while unlatched signs the next checkpoint 4 seconds later. Without
                        // autosign, this callback does nothing in demo mode.
                        if (CommonTool.isDemoMode(mActivity)) {
                            if (mPlanTrackInfo.autosign == 1) {
                                // The latch goes on before the 4-second delay so fixes that arrive
                                // meanwhile are ignored. For example, with next 2 and total_count
                                // 5, the index becomes 3, "3" is stored, and after the delay the
                                // map is redrawn for checkpoint 3.
                                mIsValidCheck = true;
                                mCheckpointNoNext++;
                                // Stored right away so a restart through the record service
                                // resumes at the advanced index.
                                CommonTool.setGlobal("USER", "CHECKPOINT_NO", String.valueOf(mCheckpointNoNext), mActivity);
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        //---检查是否到达了终点
                                        if (mCheckpointNoNext >= ptcplm.total_count) {
                                            // Reaching total_count means the finish index was just
                                            // signed. With total_count 5, signing index 4 raises
                                            // next to 5, and 5 >= 5 opens the result page.
                                            displayButton();
                                            go2RunningResultPage();
                                        } else {
                                            displayButton();
                                            // Called directly while the latch is still true and
                                            // next is below total_count. That sends
                                            // trackDataChanged into its intermediate branch, which
                                            // writes a pause point typed by the checkpoint just
                                            // signed (index next - 1).
                                            trackManagerCallback.trackDataChanged();
                                            showAutocheckCountDownDialog(lst.get(mCheckpointNoNext).name);
                                            // Clearing first removes the old markers and leg line,
                                            // so addCK2Map draws only the new segment.
                                            fmMap.getMap().clear();
                                            addCK2Map();
                                            // Cleared last, after the map shows the new target, so
                                            // the next fix measures against it.
                                            mIsValidCheck = false;
                                        }
                                    }
                                }, 4000);
                            }
                        } else {
                            // The result is compared with gps_range, which defaults to 30 when the
                            // plan gives none. Once inside the range the latch is set and stays
                            // set until a sign-in advances the index.
                            double distance = LocationUtil.getDistance(ckLoc, newLoc);
                            if (distance <= mPlanTrackInfo.gps_range) {
                                mIsValidCheck = true;
                                // runOnUiThread runs at once when already on the UI thread, and
                                // otherwise posts, so the button change happens wherever the fix
                                // arrived.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        displayButton();
                                    }
                                });
                                // Manual sign-in: switchGPSType(false) unregisters this callback
                                // and the track callback, so distance checks stop until a
                                // successful scan calls switchGPSType(true) again.
                                if (mPlanTrackInfo.autosign != 1) {
                                    switchGPSType(false);
                                } else {
                                    // Autosign follows the same advance, persist and redraw
                                    // sequence as the demo branch, but it is posted without a
                                    // delay.
                                    mCheckpointNoNext++;
                                    CommonTool.setGlobal("USER", "CHECKPOINT_NO", String.valueOf(mCheckpointNoNext), mActivity);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //---检查是否到达了终点
                                            if (mCheckpointNoNext >= ptcplm.total_count) {
                                                displayButton();
                                                go2RunningResultPage();
                                            } else {
                                                displayButton();
                                                trackManagerCallback.trackDataChanged();
                                                showAutocheckCountDownDialog(lst.get(mCheckpointNoNext).name);
                                                fmMap.getMap().clear();
                                                addCK2Map();
                                                mIsValidCheck = false;
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Only with verbose logging, a toast shows the provider,
                                // coordinates and computed distance for each fix that is out of
                                // range.
                                if (L.isVerbose)
                                    ToastUtil.showToastInfoSingle("定位调试信息：" + "\n来源-" + newLoc.getProvider()
                                            + "\nLat-" + newLoc.getLatitude() + " \nLng-" + newLoc.getLongitude() + "\n"
                                            + "距离下一检查点：" + distance + "m（有效距离30m）", 2, false);
                            }
                        }
                    }
                }
            }
        }

    };

    /*
    * 轨迹管理回调，在起点、检查点和终点插入对应的轨迹点
    */
    private TrackManager.TrackManagerCallback trackManagerCallback = new TrackManager.TrackManagerCallback() {
        // Invoked by TrackManager while registered, and directly by the auto-sign runnables. The
        // branch is chosen from the latch and mCheckpointNoNext: run start (unlatched, next 1),
        // finish (next equals total_count), or otherwise a pause at the checkpoint before next.
        @Override
        public void trackDataChanged() {
            // With no cached list this callback writes nothing at all, not even the start point.
            PlanTrackCheckPointListModel ptcplm = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, mActivity);
            if (ptcplm != null && ptcplm.lstPlanTrackCheckpoint != null) {
                List<PlanTrackCheckpointInfo> lst = ptcplm.lstPlanTrackCheckpoint;
                //------------------------------------------
                if (!mIsValidCheck && mCheckpointNoNext == 1) {
                    //获取开始轨迹对象
                    mTrack = TrackManager.getInstance().getCurTrack();
                    // Start branch: links the current local track to the plan, resets pace and
                    // calorie to zero, saves it, and records its id in extra_track_id.
                    if (mTrack != null) {
                        mTrack.setRunningTrackId(mTrackId);
                        mTrack.setTrackPace(0f);
                        mTrack.setTrackCalorie(0);
                        TrackDb.getInstance().update(mTrack, false);
                        extra_track_id = mTrack.getId();
                        // The start point "S" is written only when the track has no points yet, so
                        // repeated calls at the start do not duplicate it. It is placed at
                        // checkpoint 0's coordinates with the current time, not at a GPS fix.
                        if (mTrack.getPointsNum() == 0) {
                            Location loc = new Location("manaul");
                            loc.setLatitude(lst.get(0).latitude);
                            loc.setLongitude(lst.get(0).longtitude);
                            loc.setTime(System.currentTimeMillis());
                            TrackPointDb.getInstance().addTrackPointToCurTrack(
                                    TrackPointUtil.newNormalPoint(loc, extra_track_id, "S"));
                        }
                        // Demo mode latches at the start so the sign-in buttons appear. Without
                        // autosign, the GPS is switched to sign-in mode after 4 seconds. With
                        // autosign, the latch is dropped again so locationCallback's demo branch
                        // drives the signing.
                        if (CommonTool.isDemoMode(mActivity)) {
                            mIsValidCheck = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayButton();
                                }
                            });
                            if (mPlanTrackInfo.autosign != 1) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        switchGPSType(false);
                                    }
                                }, 4000);
                            } else {
                                mIsValidCheck = false;
                            }
                        }
                        // With autosign, the countdown dialog names index 1, the first checkpoint
                        // after the start.
                        if (mPlanTrackInfo.autosign == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAutocheckCountDownDialog(lst.get(1).name);
                                }
                            });
                        }
                    }
                } else if (mCheckpointNoNext == ptcplm.total_count) {
                    //---终点，终点暂停、开始均设置为终点
                    TrackPoint tp = TrackPointDb.getInstance().getLastRecordedPoint();
                    // Finish branch, reached once next equals total_count, for example through
                    // dealStopRunning, which registers this callback just before its final
                    // stopRunning. The "E" pause point takes its time from the last recorded
                    // point, or now if there is none, and its coordinates from the last
                    // checkpoint.
                    Location loc = new Location("manaul");
                    if (tp != null) {
                        loc.setTime(tp.getTime());
                    } else {
                        loc.setTime(System.currentTimeMillis());
                    }
                    loc.setLatitude(lst.get(ptcplm.total_count - 1).latitude);
                    loc.setLongitude(lst.get(ptcplm.total_count - 1).longtitude);
                    //---插入终点
                    if (extra_track_id == -1) {
                        //获取开始轨迹对象
                        if (mTrack == null) {
                            mTrack = TrackManager.getInstance().getCurTrack();
                        }
                        if (mTrack != null) {
                            extra_track_id = mTrack.getId();
                        }
                    }
                    // extra_track_id may still be -1 here if no current track was found; the point
                    // is written with whatever id was resolved.
                    TrackPointDb.getInstance().addTrackPointToCurTrack(
                            TrackPointUtil.newPausedPoint(extra_track_id, "E", loc));
                } else {
                    //---获取上一个有效点，从此点开始暂停
                    TrackPoint tp = TrackPointDb.getInstance().getLastRecordedPoint();
                    // Intermediate branch: the pause starts at the last recorded GPS point so the
                    // recorded path does not jump. With no recorded point, it falls back to the
                    // coordinates of checkpoint next - 1 at the current time.
                    Location loc = new Location("manaul");
                    if (tp != null) {
                        loc.setTime(tp.getTime());
                        loc.setLatitude(tp.getLatitude());
                        loc.setLongitude(tp.getLongitude());
                    } else {
                        loc.setTime(System.currentTimeMillis());
                        loc.setLatitude(lst.get(mCheckpointNoNext - 1).latitude);
                        loc.setLongitude(lst.get(mCheckpointNoNext - 1).longtitude);
                    }
                    if (extra_track_id == -1) {
                        //获取开始轨迹对象
                        if (mTrack == null) {
                            mTrack = TrackManager.getInstance().getCurTrack();
                        }
                        if (mTrack != null) {
                            extra_track_id = mTrack.getId();
                        }
                    }
                    //按照规范，检查点前的暂停为该检查点类别
                    TrackPointDb.getInstance().addTrackPointToCurTrack(
                            TrackPointUtil.newPausedPoint(extra_track_id, lst.get(mCheckpointNoNext -1).checkpoint_type, loc));
                }
                //------------------------------------------
            }
        }
    };

    /**
     * Toggle for the map layer selector; it is bound in viewsInited, so it stays null when the map
     * was unavailable.
     */
    private ImageButton mImageButtonMapLayerSelect;

    /**
     * Request code for CaptureActivity; onActivityResult handles only this code.
     */
    private static final int REQUEST_SCAN = 1008;

    /**
     * Cached current Track from TrackManager, fetched on first need by the branches that resolve
     * extra_track_id.
     */
    private Track mTrack;// 本地跑步轨迹对象

    /**
     * Creates the dialog once and reuses it, updating the checkpoint name before it is shown. The
     * timed dismiss is started only if the dialog really is showing, and that holds both for a new
     * show and for one already open.
     */
    void showAutocheckCountDownDialog(String checkpointName) {
        if (mAutoCheckCountDownDialog == null) {
            mAutoCheckCountDownDialog = AutoCheckCountDownDialog.createDialog(mActivity);
        }
        mAutoCheckCountDownDialog.setCheckpointName(checkpointName);
        if (!mAutoCheckCountDownDialog.isShowing()) {
            mAutoCheckCountDownDialog.show();
        }
        if (mAutoCheckCountDownDialog.isShowing()) {
            mAutoCheckCountDownDialog.dismissAfterSeconds();
        }
    }

    private AutoCheckCountDownDialog mAutoCheckCountDownDialog;

    /**
     * 切换GPS模式
     *
     * @param isRunningGPS true 模式行走模式；false 自动签到模式（一直不断的取 GPS 以便实现签到提醒）
     */
    void switchGPSType(boolean isRunningGPS) {
        // Acts only while TrackManager reports recording; otherwise the call changes nothing.
        boolean isRecording = TrackManager.getInstance().isTrackRecording();
        //--只有记录轨迹才进行 GPS 切换，否则该变量切换不生效
        if (isRecording) {
            // Running mode: the track callback is registered only for the duration of the first
            // stopRunning call and removed before the location callback is registered. After that,
            // distance checks resume with the plan's GPS interval.
            if (isRunningGPS) {//开始跑步的GPS模式
                //--最新的定位执行跑到暂停功能（自动检测到达检查点，进行暂停签到、继续跑步操作）
                TrackManager.getInstance().registTrackManagerCallback(trackManagerCallback);
                vRunningWatchCtrl.stopRunning(false, mPlanTrackInfo.gps_frequency);
                TrackManager.getInstance().unRegistTrackManagerCallback();
                //---为了自动检测到点签到，一直需要 GPS
                MyLocationManager.getInstance().registLocationCallback(locationCallback);
                vRunningWatchCtrl.stopRunning(false, mPlanTrackInfo.gps_frequency);
            } else {//到了检查点，不切断GPS，但切了跑步对象，使定位止步不动
                TrackManager.getInstance().unRegistTrackManagerCallback();
                MyLocationManager.getInstance().unRegistLocationCallback(locationCallback);
                vRunningWatchCtrl.stopRunning(false, mPlanTrackInfo.gps_frequency);
                vRunningWatchCtrl.stopRunning(false, mPlanTrackInfo.gps_frequency);
            }
        }
    }

    /*--方向指针--*/
    View mCompassView;

    /**
     * Rotated by mCompassViewUpdater through updateDirection, using mDirection in degrees.
     */
    CompassView mPointer;

    /**
     * Angle currently drawn, which eases toward mTargetDirection; both start at 0 in onCreate.
     */
    private float mDirection;

    /**
     * Latest angle from the orientation sensor, already normalized to [0, 360).
     */
    private float mTargetDirection;

    private ImageButton mImageButtonShowCompass;

    /**
     * Shapes each step of the pointer turn in mCompassViewUpdater.
     */
    private AccelerateInterpolator mInterpolator;

    /**
     * Ends the 20 ms redraw loop when true. onCreate and onPause set it, and onResume clears it
     * and restarts the loop.
     */
    private boolean mStopDrawing;

    private SensorManager mSensorManager;

    /**
     * Null on devices without the orientation sensor; onResume and onPause check for that before
     * registering or unregistering.
     */
    private Sensor mOrientationSensor;

    /**
     * Change the angle to be within the range of [0, 360)
     */
    private float normalizeDegree(float degree) {
        // Adding 720 keeps the float remainder non-negative for inputs down to -720. For example,
        // -90 gives 630 % 360 = 270, and 370 gives 1090 % 360 = 10.
        return (degree + 720) % 360;
    }

    /**
     * Runs on mHandler every 20 ms while drawing is allowed, moving mDirection part of the way
     * toward the target on each tick instead of jumping.
     */
    protected Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPointer != null && !mStopDrawing) {
                if (mDirection != mTargetDirection) {

                    // calculate the short routine
                    float to = mTargetDirection;
                    // Turns the shorter way around the circle. With mDirection 10 and target 350,
                    // the gap of 340 exceeds 180, so the target becomes -10 and the pointer turns
                    // 20 degrees back rather than 340 forward.
                    if (to - mDirection > 180) {
                        to -= 360;
                    } else if (to - mDirection < -180) {
                        to += 360;
                    }

                    // limit the max speed
                    float distance = to - mDirection;
                    // Clamps the step size to at most one in magnitude before the interpolation
                    // fraction is chosen.
                    if (Math.abs(distance) > 1) {
                        distance = distance > 0 ? 1 : -1;
                    }

                    // At input 0.3, the default AccelerateInterpolator returns 0.09, so a tick
                    // covers 9% of the remaining gap. Turning from 10 toward -10 gives 10 + (-20 ×
                    // 0.09) = 8.2, which is then normalized.
                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator
                            .getInterpolation(Math.abs(distance) > 1 ? 0.4f
                                    : 0.3f)));
                    mPointer.updateDirection(mDirection);
                }

                // Reposts itself only inside the guard, so the loop stops by itself once
                // mStopDrawing is set or the pointer is null.
                mHandler.postDelayed(mCompassViewUpdater, 20);
            }
        }
    };

    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] is the azimuth. It is negated so the pointer turns against the heading; an
            // azimuth of 90 becomes -90, which normalizes to 270.
            float direction = event.values[0] * -1.0f;
            mTargetDirection = normalizeDegree(direction);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Looks up the orientation sensor once; registration waits until onResume.
     */
    private void initServices() {
        mSensorManager = (SensorManager) getSystemService(
                Context.SENSOR_SERVICE);
        mOrientationSensor = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ORIENTATION);
    }

    /*--end--*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views and the compass come first, then the plan state from the intent
        // or the globals, then map drawing and callback registration, which need both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running);
        //--方向指针--
        mDirection = 0;
        mTargetDirection = 0;
        mInterpolator = new AccelerateInterpolator();
        // The redraw loop stays off until onResume clears this.
        mStopDrawing = true;
        mCompassView = findViewById(R.id.running_place_compass_view);
        mPointer = (CompassView) findViewById(R.id.image_pointer_view_place_running);
        mPointer.setImageResource(R.drawable.icon_pointer_place);
        mImageButtonShowCompass = (ImageButton) findViewById(R.id.img_btn_map_my_location);
        mImageButtonShowCompass.setOnClickListener(this);
        initServices();
        //--end--
        vRunningWatchCtrl = getViewById(R.id.ctrl_running_watch);
        fmMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_v4_fm_running);
        // With the latch still false, this only shows the left button and hides the two sign-in
        // buttons.
        displayButton();
        findViewById(R.id.bottom_btn_left).setOnClickListener(this);
        findViewById(R.id.bottom_btn_right1).setOnClickListener(this);
        findViewById(R.id.bottom_btn_right2).setOnClickListener(this);
        findViewById(R.id.bottom_btn_exit).setOnClickListener(this);
        //--init
        isRecordingTrack = false;
        beepManager = new BeepManager(mActivity);
        // An empty "enter_from" means a fresh start from the plan screen. "track_record_service"
        // means reopening a run in progress, so the index and plan id are read back from the
        // globals.
        String enter_from = getIntent().getStringExtra("enter_from");
        if (TextUtils.isEmpty(enter_from)) {
            mCheckpointNoNext = 1;
            mTrackId = getIntent().getIntExtra("track_id", 0);
            // The early returns here show a toast and leave the map, callbacks and GPS unwired.
            if (mTrackId == 0) {
                ToastUtil.showToastInfo(mActivity, "参数传递错误", 1, false);
                return;
            }
            // The plan settings arrive as a JSON string in the "current_track_extend_info" global
            // rather than as an intent extra.
            String extendInfo = CommonTool.getGlobal("USER", "current_track_extend_info", mActivity);
            if (TextUtils.isEmpty(extendInfo)) {
                ToastUtil.showToastInfo(mActivity, "参数传递错误", 1, false);
                return;
            }
            Gson gson = new Gson();
            Type t = new TypeToken<PlanTrackInfo>() {
            }.getType();
            mPlanTrackInfo = gson.fromJson(extendInfo, t);
            if (mPlanTrackInfo == null) {
                ToastUtil.showToastInfo(mActivity, "参数传递错误", 1, false);
                return;
            }
            // Whatever the autosign setting, a non-positive gps_range becomes 30.
            if (mPlanTrackInfo.autosign == 1) {
                mPlanTrackInfo.gps_range = mPlanTrackInfo.gps_range > 0 ? mPlanTrackInfo.gps_range : 30;
            } else {
                mPlanTrackInfo.gps_range = mPlanTrackInfo.gps_range > 0 ? mPlanTrackInfo.gps_range : 30;
            }
            // A plan value in seconds becomes milliseconds, so 5 turns into 5000. Zero or negative
            // falls back to Contents.TIME_INTERVAL_UPDATE_GPS_RUNNING.
            mPlanTrackInfo.gps_frequency = mPlanTrackInfo.gps_frequency > 0 ? (mPlanTrackInfo.gps_frequency * 1000) : Contents.TIME_INTERVAL_UPDATE_GPS_RUNNING;
            //---设置全局变量，以便重启Activity使用
            CommonTool.setGlobal("USER", "RUNNING_PLAN_TRACK_ID", String.valueOf(mTrackId), mActivity);
            if (mCheckpointNoNext > 0) {
                CommonTool.setGlobal("USER", "CHECKPOINT_NO", String.valueOf(mCheckpointNoNext), mActivity);
            }
        } else if (TextUtils.equals("track_record_service", enter_from)) {
            //---如果进入途径为service，说明即将正在跑步，需要从sharepreferences中获取基本信息，以便继续操作
            String savedCheckpointNo = CommonTool.getGlobal("USER", "CHECKPOINT_NO", mActivity);
            if (TextUtils.isEmpty(savedCheckpointNo)) {
                mCheckpointNoNext = 1;
            } else {
                mCheckpointNoNext = Integer.parseInt(savedCheckpointNo);
            }
            String savedTrackId = CommonTool.getGlobal("USER", "RUNNING_PLAN_TRACK_ID", mActivity);
            if (!TextUtils.isEmpty(savedTrackId)) {
                mTrackId = Integer.parseInt(savedTrackId);
            }
            // The track's info saved when it was picked, with the same defaults as a fresh start.
            mPlanTrackInfo = new Gson().fromJson(CommonTool.getGlobal("USER", "current_track_extend_info", mActivity), PlanTrackInfo.class);
            // Same defaults as the fresh-start path, so gps_frequency is in milliseconds on both
            // paths.
            mPlanTrackInfo.gps_range = mPlanTrackInfo.gps_range > 0 ? mPlanTrackInfo.gps_range : 30;
            mPlanTrackInfo.gps_frequency = mPlanTrackInfo.gps_frequency > 0 ? (mPlanTrackInfo.gps_frequency * 1000) : Contents.TIME_INTERVAL_UPDATE_GPS_RUNNING;
        }
        if (fmMap.getMap() != null) {
            // viewsInited sets this activity as the map's location source before addCK2Map draws
            // the first leg, and only then are the track and location callbacks registered and GPS
            // started.
            viewsInited();
            addCK2Map();
            //--注册轨迹管理回调
            TrackManager.getInstance().registTrackManagerCallback(trackManagerCallback);
            //--定位回调
            MyLocationManager.getInstance().registLocationCallback(locationCallback);
            //--初始时监听GPS并启动跑步模式
            vRunningWatchCtrl.stopRunning(false, mPlanTrackInfo.gps_frequency);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the plan id goes into the bundle; the checkpoint index survives through the
        // "CHECKPOINT_NO" global instead.
        outState.putInt("track_id", mTrackId);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTrackId = savedInstanceState.getInt("track_id");
    }

    /**
     * Draws the current leg: a marker at checkpoint next - 1, a marker at checkpoint next, and a
     * blue line between them, and it moves the camera to the next one. The label reads "N. name"
     * for intermediate checkpoints and "终点 name" at the finish. With total_count 5, next 4 is the
     * finish and next 2 shows "2. name".
     */
    void addCK2Map() {
        PlanTrackCheckPointListModel ptcplm = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, mActivity);
        if (ptcplm != null && ptcplm.lstPlanTrackCheckpoint != null) {
            List<PlanTrackCheckpointInfo> lst = ptcplm.lstPlanTrackCheckpoint;
            PlanTrackCheckpointInfo ptci = lst.get(mCheckpointNoNext);
            TextView tvCheckpointNo = (TextView) findViewById(R.id.tv_checkpoint_no);
            if (mCheckpointNoNext != ptcplm.total_count - 1) {
                tvCheckpointNo.setText(mCheckpointNoNext + ". " + ptci.name);
            } else {
                tvCheckpointNo.setText("终点 " + ptci.name);
            }
            //---上一次检查点
            PlanTrackCheckpointInfo ptciPrev = lst.get(mCheckpointNoNext - 1);
            // The marker is created without a position and placed afterwards with setPosition.
            Marker markerPrev = fmMap.getMap().addMarker(
                    new MarkerOptions().title("上一检查点")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.checkpoint_cur)).anchor(0.5f, 0.6f));
            LatLng llCPPrev = new LatLng(ptciPrev.latitude, ptciPrev.longtitude);
            markerPrev.setPosition(llCPPrev);
            //---下一次检查点
            LatLng llCP;
            // The finish index uses a different title and icon; both branches then move the camera
            // to the target.
            if (mCheckpointNoNext == ptcplm.total_count - 1) {
                Marker markerCP = fmMap.getMap().addMarker(
                        new MarkerOptions().title("终点")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.checkpoint_position)).anchor(0.5f, 0.9f));
                llCP = new LatLng(ptci.latitude, ptci.longtitude);
                markerCP.setPosition(llCP);
                MapUtil.moveTo(fmMap.getMap(), llCP, true);
            } else {
                Marker markerCP = fmMap.getMap().addMarker(
                        new MarkerOptions().title("检查点" + mCheckpointNoNext)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.checkpoint_next)).anchor(0.5f, 0.9f));
                llCP = new LatLng(ptci.latitude, ptci.longtitude);
                markerCP.setPosition(llCP);
                MapUtil.moveTo(fmMap.getMap(), llCP, true);
            }
            // The width is set on the returned polyline, at 36, after it has been added to the
            // map.
            fmMap.getMap().addPolyline(new PolylineOptions()
                    .add(llCPPrev, llCP)
                    .color(Color.parseColor("#237bf8"))).setWidth(36);
        }
    }

    @Override
    protected void onResume() {
        // Restarts the compass: the sensor listener is registered only if the sensor exists, and
        // the redraw loop starts again.
        super.onResume();
        //--注册方向指针监听器
        if (mOrientationSensor != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        //--更新方向指针
        mStopDrawing = false;
        mHandler.postDelayed(mCompassViewUpdater, 20);
        //--切换Activity后进行提示GPS开启
        if (isRecordingTrack && !GpsUtil.isGPSOpen()) {
            SimpleDialogFragment.createBuilder(this,
                    getSupportFragmentManager()).setTitle(
                    R.string.Hint).setMessage(
                    R.string.Please_open_GPS_Status).setPositiveButtonText(
                    R.string.TagSure).setNegativeButtonText(
                    R.string.Cancel).setRequestCode(2).show();
        }
        // Recreated here because onPause closed and nulled it.
        if (beepManager == null) {
            beepManager = new BeepManager(mActivity);
        }
        // Demo mode keeps the sign-in buttons open once past the start, including after returning
        // from the scanner. With autosign there are no sign-in buttons, and the latch stays as
        // the location callback left it.
        if (mCheckpointNoNext > 1 && CommonTool.isDemoMode(mActivity) && mPlanTrackInfo.autosign != 1) {
            // Reopens the sign-in state in demo mode without any location check; displayButton
            // also beeps.
            mIsValidCheck = true;
            displayButton();
        }
    }

    @Override
    protected void onPause() {
        // Stops the compass loop and sensor and releases the beeper; location and track callbacks
        // stay registered while paused.
        super.onPause();
        //--取消方向指针监听器
        mStopDrawing = true;
        if (mOrientationSensor != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
        //--stop beep sound
        beepManager.close();
        beepManager = null;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void onDestroy() {
        // Removes every registration the activity made: EventBus, the track callback, pending
        // main-handler posts, the location callback and the map's location listener.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        //--取消轨迹管理回调和定位回调
        TrackManager.getInstance().unRegistTrackManagerCallback();
        handler.removeCallbacksAndMessages(null);
        // Nulling the field drops the callback together with its references back to this activity.
        trackManagerCallback = null;
        MyLocationManager.getInstance().unRegistLocationCallback(locationCallback);
        //--stop beep sound
        if (beepManager != null) {
            beepManager.close();
        }
        //--停止向地图提供定位
        deactivate();
    }

    /**
     * Runs after the exit confirmation. It resolves the track id if needed, drops both callbacks,
     * makes the final stopRunning call with the default interval, deletes the local track, and
     * posts EventTrackStopedAndDelete only when an id was resolved. Then it clears the resume
     * globals and closes.
     */
    private void dealStopRunningAndDelTrackpoint() {
        if (extra_track_id <= 0) {
            if (mTrack == null) {
                mTrack = TrackManager.getInstance().getCurTrack();
            }
            if (mTrack != null) {
                extra_track_id = mTrack.getId();
            }
        }
        MyLocationManager.getInstance().unRegistLocationCallback(locationCallback);
        TrackManager.getInstance().unRegistTrackManagerCallback();
        vRunningWatchCtrl.stopRunning(true, Contents.TIME_INTERVAL_UPDATE_GPS_RUNNING);
        if (extra_track_id > 0) {
            TrackDb.getInstance().delete(extra_track_id);
            EventBus.getDefault().post(new EventTrackStopedAndDelete());
        }
        //---删除全局变量
        CommonTool.removeGlobal("USER", "CHECKPOINT_NO", mActivity);
        CommonTool.removeGlobal("USER", "RUNNING_PLAN_TRACK_ID", mActivity);
        finish();
    }

    /**
     * Normal end of the run. Unlike the exit path, it registers the track callback before the
     * final stopRunning, with next equal to total_count, and it keeps the track so the result page
     * can load it.
     */
    private void dealStopRunning() {
        if (extra_track_id <= 0) {
            if (mTrack == null) {
                mTrack = TrackManager.getInstance().getCurTrack();
            }
            if (mTrack != null) {
                extra_track_id = mTrack.getId();
            }
        }
        TrackManager.getInstance().registTrackManagerCallback(trackManagerCallback);
        MyLocationManager.getInstance().unRegistLocationCallback(locationCallback);
        vRunningWatchCtrl.stopRunning(true, mPlanTrackInfo.gps_frequency);
        //---删除全局变量
        CommonTool.removeGlobal("USER", "CHECKPOINT_NO", mActivity);
        CommonTool.removeGlobal("USER", "RUNNING_PLAN_TRACK_ID", mActivity);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Request code 44 is the exit dialog from bottom_btn_exit; code 2 is the GPS prompt from
        // onResume.
        if (requestCode == 44) {
            dealStopRunningAndDelTrackpoint();
        } else if (requestCode == 2) {
            startActivity(GpsUtil.getLocationSetingIntent());
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // For request code 1, the negative button deletes the local track and closes.
        if (requestCode == 1) {
            TrackDb.getInstance().delete(extra_track_id);
            finish();
        }
    }

    /**
     * Left empty so back does nothing; the run can only be left through the exit button and its
     * confirmation, or by reaching the finish.
     */
    @Override
    public void onBackPressed() {
        //--屏蔽返回键，只能通过退出按钮离开
    }

    /**
     * Stops the run, then opens RunningResultActivity with "local_track_id" and closes. If the id
     * is unresolved or the track is not found in the database, the activity stays open.
     */
    void go2RunningResultPage() {
        dealStopRunning();
        if (extra_track_id > 0) {
            Track track;
            if ((track = TrackDb.getInstance().queryById(extra_track_id)) != null) {
                Intent dataResult = new Intent();
                dataResult.putExtra("local_track_id", track.getId());
                dataResult.setClass(mActivity, RunningResultActivity.class);
                startActivity(dataResult);
                finish();
            }
        }
    }

    /**
     * 获取扫描结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results from the scanner are handled. A non-empty "error_info" is shown
        // as a toast and leaves the state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCAN:
                    // error_info：null表示无错误，否则显示错误信息
                    if (data != null) {
                        String error_info = data.getStringExtra("error_info");
                        if (!TextUtils.isEmpty(error_info)) {
                            ToastUtil.showToastInfo(mActivity, error_info, 1, false);
                        } else {
                            // The scanner reports the index after the signed checkpoint. The -1
                            // default is assigned as is but is only persisted when positive.
                            mCheckpointNoNext = data.getIntExtra("checkpoint_next_no", -1);
                            if (mCheckpointNoNext > 0) {
                                CommonTool.setGlobal("USER", "CHECKPOINT_NO", String.valueOf(mCheckpointNoNext), mActivity);
                            }
                            // The scanner's track id replaces the local one; when it is absent,
                            // the id is resolved from TrackManager as elsewhere.
                            extra_track_id = data.getLongExtra("local_track_id", -1);
                            if (extra_track_id == -1) {
                                //获取开始轨迹对象
                                if (mTrack == null) {
                                    mTrack = TrackManager.getInstance().getCurTrack();
                                }
                                if (mTrack != null) {
                                    extra_track_id = mTrack.getId();
                                }
                            }
                            PlanTrackCheckPointListModel ptcplm = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, mActivity);
                            if (ptcplm != null && ptcplm.lstPlanTrackCheckpoint != null) {
                                //---检查是否到达终点
                                if (mCheckpointNoNext == ptcplm.total_count) {
                                    go2RunningResultPage();
                                } else {
                                    // Index 1 would mean only the start has passed, so there is no
                                    // new leg to draw.
                                    if (mCheckpointNoNext > 1) {// 1 表示起点的检查序号
                                        //--在下一个检查点的打卡并跟新检查点信息
                                        fmMap.getMap().clear();
                                        addCK2Map();
                                        mIsValidCheck = false;
                                        //--切换跑步模式的 GPS
                                        displayButton();
                                        switchGPSType(true);// 当距离检查点较远时，切换到跑步模式的 GPS，已减小系统开销
                                        // Demo mode latches at once and returns to sign-in mode
                                        // after 4 seconds, through the main-looper handler that
                                        // onDestroy clears.
                                        if (CommonTool.isDemoMode(mActivity)) {
                                            mIsValidCheck = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    displayButton();
                                                }
                                            });
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    switchGPSType(false);
                                                }
                                            }, 4000);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. It closes the screen
     * when the current track reports the finished status while recording.
     */
    public void onEventMainThread(EventCurTrackStatusChanged event) {
        if (isRecordingTrack && event.track.getRecordStatus() ==
                RecordStatus.finished.getValue()) {
            finish();
        }
    }

    /**
     * Reuses a single progress dialog, updating its text, and shows or dismisses it only when that
     * changes its state.
     */
    void dealProgress(String msg, boolean isShow) {
        if (hdpd == null) {
            hdpd = new HDProgressDialog(mActivity, msg);
        } else {
            hdpd.reSetInfor(msg);
        }
        if (isShow) {
            if (!hdpd.isShowing())
                hdpd.show();
        } else {
            if (hdpd.isShowing())
                hdpd.dismiss();
        }
    }

    private HDProgressDialog hdpd;
    //互动路线规划相关
    private int walkMode;
    /**
     * Listener the map hands over in activate. onLocationChanged forwards fixes to it, and
     * deactivate clears it.
     */
    private LocationSource.OnLocationChangedListener mLocationChangedListener;
    private RouteSearch routeSearch = null;

    /**
     * Forwards a fix to the map only when a listener is set and LastLocationValidate accepts it as
     * accurate. The sign-in logic does not use these fixes; it relies on locationCallback.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        //---只把准确的定位结果传给地图
        if (mLocationChangedListener != null && aMapLocation != null) {
            if (mLastLocationValidate == null) {
                mLastLocationValidate = new LastLocationValidate();
            }
            if (mLastLocationValidate.isAccurateLocation(aMapLocation)) {
                mLocationChangedListener.onLocationChanged(aMapLocation);
            }
        }
    }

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

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * Hides the progress dialog first. On rCode 0 with at least one path, it draws the first path,
     * redraws the checkpoints and fits the camera. The codes 27 and 32 get the network and
     * authorization messages shown; any other code is reported by number.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        dealProgress("", false);
        if (rCode == 0) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null
                    && walkRouteResult.getPaths().size() > 0) {
                if (fmMap != null) {
                    WalkPath walkPath = walkRouteResult.getPaths().get(0);
                    LatLng startPoint = new LatLng(walkRouteResult.getStartPos().getLatitude(), walkRouteResult.getStartPos().getLongitude());
                    LatLng endPoint = new LatLng(walkRouteResult.getTargetPos().getLatitude(), walkRouteResult.getTargetPos().getLongitude());
                    // The clear comes before the route and addCK2Map, so the checkpoint markers
                    // and leg are drawn over the green route.
                    fmMap.getMap().clear();
                    //--显示当前位置
                    fmMap.getMap().setMyLocationEnabled(true);
                    addToMap(walkPath.getSteps(), endPoint);
                    //--添加检查点
                    addCK2Map();
                    //---缩放「地图」以适应两点！
                    LatLngBounds.Builder llbb = LatLngBounds.builder();
                    llbb.include(new LatLng(startPoint.latitude, startPoint.longitude));
                    llbb.include(new LatLng(endPoint.latitude, endPoint.longitude));
                    LatLngBounds llb = llbb.build();
                    fmMap.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(llb, 50));
                }
            } else {
                ToastUtil.showToastInfo(mActivity, "没有找到查询结果", 2, false);
            }
        } else if (rCode == 27) {
            ToastUtil.showToastInfo(mActivity, "网络连接出现错误", 1, false);
        } else if (rCode == 32) {
            ToastUtil.showToastInfo(mActivity, "高德地图SDK授权码错误", 1, false);
        } else {
            ToastUtil.showToastInfo(mActivity, "其他错误：错误码 " + rCode, 1, false);
        }
    }

    /**
     * Flattens each non-null step's polyline into one list in step order and draws it as a single
     * green geodesic line of width 20. A null or empty steps list draws nothing.
     */
    public void addToMap(List<WalkStep> steps, LatLng targetPos) {
        if (steps != null) {
            int len = steps.size();
            if (len > 0) {
                List<LatLng> lst = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    WalkStep step = steps.get(i);
                    if (step != null) {
                        int lenStep = step.getPolyline().size();
                        if (lenStep > 0) {
                            for (int j = 0; j < lenStep; j++) {
                                LatLng ll = new LatLng(step.getPolyline().get(j).getLatitude()
                                        , step.getPolyline().get(j).getLongitude());
                                lst.add(ll);
                            }
                        }
                    }
                }
                // The target is appended so the line ends at the destination itself.
                lst.add(targetPos);
                if (fmMap != null) {
                    fmMap.getMap().addPolyline(new PolylineOptions()
                            .addAll(lst)
                            .color(Color.parseColor("#6db74d"))
                            .width(20)
                            .visible(true)
                            .geodesic(true));
                }
            }
        }
    }

    @Override
    public void deactivate() {
        // Clears the manager's reference as well as the local one, so no further fixes reach the
        // map.
        MyLocationManager.getInstance().setOnLocationChangedListener(null);
        mLocationChangedListener = null;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The map calls activate after setLocationSource. The manager listener is set only when
        // none was held yet, and the latest known fix, if any, is pushed at once so the camera can
        // center without waiting.
        Location latest = MyLocationManager.getInstance().getLatestKnowLocation();
        if (mLocationChangedListener == null) {
            MyLocationManager.getInstance().setOnLocationChangedListener(onLocationChangedListener);
        }
        mLocationChangedListener = onLocationChangedListener;
        if (latest != null && mLocationChangedListener != null) {
            mLocationChangedListener.onLocationChanged(latest);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MapUtil.moveToCurLocation(fmMap.getMap());
                }
            });
        }
    }

    protected void viewsInited() {
        // Registers with EventBus only once, because viewsInited may run again while registration
        // is still active.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Sets zoom 18, attaches this activity as the location source, applies the global map
        // type, and turns on the zoom, compass and scale controls.
        fmMap.getMap().moveCamera(CameraUpdateFactory.zoomTo(18));
        mImageButtonMapLayerSelect = (ImageButton) findViewById(R.id.img_btn_mapview_select_layer);
        mImageButtonMapLayerSelect.setOnClickListener(this);
        vRunningWatchCtrl.setVisibility(View.VISIBLE);
        fmMap.getMap().setLocationSource(this);//设置定位资源。如果不设置此定位资源则定位按钮不可点击。
        fmMap.getMap().setMapType(GlobelConstants.mapType);
        fmMap.getMap().getUiSettings().setZoomControlsEnabled(true);//显示缩放按钮
        fmMap.getMap().getUiSettings().setCompassEnabled(true);
        fmMap.getMap().getUiSettings().setScaleControlsEnabled(true);//设置比例尺
        fmMap.getMap().getUiSettings().setLogoPosition(2);//高德logo 放右下脚
        walkMode = 0;
    }

    void displayButton() {
        // Unlatched: only the left "go to checkpoint" button shows. Latched without autosign:
        // right2 at the finish index (total_count - 1) and right1 otherwise. Latched with
        // autosign: back to the left button, since signing is automatic.
        if (!mIsValidCheck) {
            findViewById(R.id.bottom_btn_left).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_btn_right1).setVisibility(View.GONE);
            findViewById(R.id.bottom_btn_right2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bottom_btn_left).setVisibility(View.GONE);
            // If the list is not cached while latched, the left button stays hidden and the
            // sign-in buttons keep their previous visibility.
            PlanTrackCheckPointListModel ptcplm = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, mActivity);
            if (ptcplm != null && ptcplm.lstPlanTrackCheckpoint != null) {
                if (mPlanTrackInfo.autosign != 1) {
                    if (mCheckpointNoNext == ptcplm.total_count - 1) {
                        findViewById(R.id.bottom_btn_right1).setVisibility(View.GONE);
                        findViewById(R.id.bottom_btn_right2).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.bottom_btn_right1).setVisibility(View.VISIBLE);
                        findViewById(R.id.bottom_btn_right2).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.bottom_btn_left).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_btn_right1).setVisibility(View.GONE);
                    findViewById(R.id.bottom_btn_right2).setVisibility(View.GONE);
                }
            }
            if (beepManager == null) {
                beepManager = new BeepManager(mActivity);
            }
            // Every latched call beeps and vibrates, including the repeats from onResume and the
            // delayed demo steps.
            beepManager.playBeepSoundAndVibrate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_mapview_select_layer:
                // The checked-change listener is attached again on each tap; it switches between
                // the normal and satellite map types.
                RadioGroup rgMapLayerSelect = (RadioGroup) findViewById(R.id.radiogroup_mapview_layer_selector);
                rgMapLayerSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (fmMap.getMap() != null) {
                            switch (checkedId) {
                                case R.id.radiobutton_mapview_normal:
                                    fmMap.getMap().setMapType(AMap.MAP_TYPE_NORMAL); // 矢量地图模式
                                    break;
                                case R.id.radiobutton_mapview_satellite:
                                    fmMap.getMap().setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                                    break;
                            }
                        }
                    }
                });
                //--判断是否显示地图图层，如果未显示则显示，否则不显示
                if (findViewById(R.id.radiogroup_place_map_layer).getVisibility() == View.GONE) {
                    mImageButtonMapLayerSelect.setImageResource(R.drawable.btn_mapview_select_layer_p);
                    findViewById(R.id.radiogroup_place_map_layer).setVisibility(View.VISIBLE);
                } else {
                    mImageButtonMapLayerSelect.setImageResource(R.drawable.btn_mapview_select_layer_n);
                    findViewById(R.id.radiogroup_place_map_layer).setVisibility(View.GONE);
                }
                break;
            case R.id.img_btn_map_my_location:
                //--切换指南针的显示
                if (mCompassView != null) {
                    if (mCompassView.getVisibility() == View.GONE) {
                        mCompassView.setVisibility(View.VISIBLE);
                        mImageButtonShowCompass.setImageResource(R.drawable.btn_mapview_point_current_hit);
                    } else {
                        mCompassView.setVisibility(View.GONE);
                        mImageButtonShowCompass.setImageResource(R.drawable.btn_mapview_point_current);
                    }
                }
                break;
            case R.id.bottom_btn_exit:
                // The confirmation uses request code 44, so a positive answer reaches
                // dealStopRunningAndDelTrackpoint.
                SimpleDialogFragment.createBuilder(this,
                        getSupportFragmentManager()).setTitle(
                        "提示").setMessage(
                        "退出跑步后成绩将清零，确定退出么？").setPositiveButtonText(
                        "确定").setNegativeButtonText(
                        "取消").setRequestCode(44).show();
                break;
            case R.id.bottom_btn_left:
                // Recenters the map on checkpoint mCheckpointNoNext without changing any state.
                PlanTrackCheckPointListModel ptcplm2 = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, mActivity);
                if (ptcplm2 != null && ptcplm2.lstPlanTrackCheckpoint != null) {
                    //--移动地图到下一检查点
                    MapUtil.moveTo(fmMap.getMap(), new LatLng(ptcplm2.lstPlanTrackCheckpoint.get(mCheckpointNoNext).latitude,
                            ptcplm2.lstPlanTrackCheckpoint.get(mCheckpointNoNext).longtitude), true);
                }
                break;
            case R.id.bottom_btn_right1:
            case R.id.bottom_btn_right2:
                // Sign-in needs a current location with a positive time; otherwise the user is
                // asked to retry.
                Location loc = MyLocationManager.getInstance().getCurrentLocation();
                if (loc != null && loc.getTime() > 0) {
                    PlanTrackCheckPointListModel ptcplm1 = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, mActivity);
                    if (ptcplm1 != null && ptcplm1.lstPlanTrackCheckpoint != null) {
                        // The track id is resolved before launching, so the scanner gets the same
                        // local track that later results refer to.
                        if (extra_track_id == -1) {
                            //获取开始轨迹对象
                            if (mTrack == null) {
                                mTrack = TrackManager.getInstance().getCurTrack();
                            }
                            if (mTrack != null) {
                                extra_track_id = mTrack.getId();
                            }
                        }
                        //--扫码签到当前检查点
                        Intent data = new Intent();
                        // The scanner receives the scan type, local and plan track ids, the target
                        // checkpoint wrapped with Parceler, and REQUEST_SCAN, whose result returns
                        // to onActivityResult.
                        data.putExtra("scan_type", "RunningCheckpoint");
                        data.putExtra("local_track_id", extra_track_id);
                        data.putExtra("track_id", mTrackId);
                        data.putExtra("checkpoint_info", Parcels.wrap(ptcplm1.lstPlanTrackCheckpoint.get(mCheckpointNoNext)));
                        data.putExtra("request_code", REQUEST_SCAN);
                        data.setClass(mActivity, CaptureActivity.class);
                        startActivityForResult(data, REQUEST_SCAN);
                    }
                } else {
                    ToastUtil.showToastInfo(mActivity, "暂时获取不到您的当前位置，请稍后重试", 2, true);
                }
                break;
            default:
                break;
        }
    }

}
