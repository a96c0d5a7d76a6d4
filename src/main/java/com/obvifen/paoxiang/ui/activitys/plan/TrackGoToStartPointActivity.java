/*
 * Guides the user on foot from their current position to the first checkpoint of a planned track,
 * on an AMap map with a compass overlay. onCreate reads the track settings from a stored JSON
 * string and the start checkpoint from a cached checkpoint list, then marks the checkpoint on the
 * map. Enabling the map's location layer makes the map call activate, which starts location
 * updates into onLocationChanged. Each accurate fix asks for a walking route until one is drawn,
 * and swaps between a centring button and a check-in button at a 30 m distance. Orientation sensor
 * readings set a target heading that a 20 ms handler loop eases the compass pointer toward.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.logic.manager.BeepManager;
import com.obvifen.paoxiang.models.models.PlanTrackCheckPointListModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckpointInfo;
import com.obvifen.paoxiang.models.models.PlanTrackInfo;
import com.obvifen.paoxiang.tools.Contents;
import com.obvifen.paoxiang.ui.activitys.barcode.CaptureActivity;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.views.CompassView;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.MapUtil;
import com.obvifen.paoxiang.utils.ToastUtil;
import com.obvifen.paoxiang.utils.location.LastLocationValidate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TrackGoToStartPointActivity extends BaseActivity
        implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        LocationSource, RouteSearch.OnRouteSearchListener {

    /**
     * Start checkpoint coordinates, kept in an AMapLocation only as a latitude/longitude holder;
     * set in onCreate only when the cached checkpoint list has entries, and read by loadPath,
     * onLocationChanged and the centring button.
     */
    AMapLocation mLocationStartPoint=null;
    /**
     * Latest fix received while the location source is active, stored before the accuracy check;
     * loadPath uses it as the route origin.
     */
    AMapLocation mLocationMy=null;
    private  AMap aMap;
    private int walkMode;
    private RouteSearch routeSearch;
    private MapView mapView;
    private OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Guards loadPath so that only one walking route is searched for and drawn.
     */
    boolean isRouteDrawn = false;
    /**
     * Created on the first fix and reused, so it can judge each new fix against earlier ones.
     */
    LastLocationValidate mLastLocationValidate=null;


    /**
     * Track id from the "track_id" intent extra; -1 means none, and onCreate only continues for
     * values above 0. It is also written to and read from the saved instance state.
     */
    int mTrackId=-1;
    PlanTrackInfo mPlanTrackInfo;
    PlanTrackCheckPointListModel mPlanTrackCheckPointListModel = null;
    /**
     * Created on the first arrival within 30 m and then reused.
     */
    private BeepManager beepManager = null;

    /**
     * Adding 720 makes any input above -720 non-negative before the modulo, because Java's % keeps
     * the sign of the left operand; e.g. -90 gives 630 % 360 = 270 and 370 gives 1090 % 360 = 10.
     */
    private float normalizeDegree(float degree) {
        return (degree + 720) % 360;
    }

    // compass
    View mCompassView;
    CompassView mPointer;
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    /**
     * Heading the pointer is currently drawn at; it moves toward mTargetDirection in small steps,
     * one step per handler tick.
     */
    private float mDirection;
    private float mTargetDirection;
    private AccelerateInterpolator mInterpolator;
    /**
     * While true, the compass runnable stops rescheduling itself, which ends the 20 ms loop until
     * onResume posts it again.
     */
    private boolean mStopDrawing;
    private ImageButton mImageButtonMapLayerSelect;
    private ImageButton mImageButtonShowCompass;

    private void initServices() {
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // getDefaultSensor can return null on devices without this sensor, which is why onResume
        // and onPause check for null before using it.
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_go_to_start_point);

        mDirection = 0f;
        mTargetDirection = 0f;

        mInterpolator = new AccelerateInterpolator();
        // Drawing stays off until onResume starts the compass loop.
        mStopDrawing = true;

        mCompassView=findViewById(R.id.layout_compass);
        mPointer = (CompassView)findViewById(R.id.pointer);
        mPointer.setImageResource(R.drawable.compass);

        mImageButtonShowCompass = (ImageButton) findViewById(R.id.ibtn_show_compass);
        mImageButtonShowCompass.setOnClickListener(this);

        initServices();
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get its lifecycle onCreate with the saved state before init calls
        // getMap on it.
        mapView.onCreate(savedInstanceState);

        // Track settings are a JSON string stored globally under
        // "USER"/"current_track_extend_info"; when it is empty or fails to parse, only a toast is
        // shown and the map is not set up here.
        String strTrack = CommonTool.getGlobal("USER", "current_track_extend_info", this);
        if (TextUtils.isEmpty(strTrack)) {
            ToastUtil.showToastInfo(this, "参数传递错误", 1, false);
        } else {

            Gson gson = new Gson();
            Type type = new TypeToken<PlanTrackInfo>() {
            }.getType();
            mPlanTrackInfo = gson.fromJson(strTrack, type);

            if (mPlanTrackInfo == null) {
                ToastUtil.showToastInfo(this, "参数传递错误", 1, false);
            } else {
                // Both branches apply the same default: a gps_range of 0 or below becomes 30, and
                // a positive value such as 50 is kept.
                if (mPlanTrackInfo.autosign == 1) {
                    mPlanTrackInfo.gps_range = mPlanTrackInfo.gps_range > 0 ? mPlanTrackInfo.gps_range : 30;
                } else {
                    mPlanTrackInfo.gps_range = mPlanTrackInfo.gps_range > 0 ? mPlanTrackInfo.gps_range : 30;
                }
                // gps_frequency arrives in seconds and is turned into milliseconds (5 becomes
                // 5000); 0 or below falls back to Contents.TIME_INTERVAL_UPDATE_GPS_CHECK.
                mPlanTrackInfo.gps_frequency = mPlanTrackInfo.gps_frequency > 0 ? mPlanTrackInfo.gps_frequency * 1000 : Contents.TIME_INTERVAL_UPDATE_GPS_CHECK;

                initViews();
                // init must run before the marker is added below, because it is what assigns aMap.
                init();

                mTrackId = getIntent().getIntExtra("track_id", -1);
                if (mTrackId > 0) {

                    //获取签到点信息
                    mPlanTrackCheckPointListModel = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, this);/*计划里的所有点信息的缓存*/
                    // The start point is the first entry of the cached checkpoint list. If the
                    // cache is missing or empty, the screen closes.
                    if(mPlanTrackCheckPointListModel!=null&&mPlanTrackCheckPointListModel.total_count>0){
                        // A total_count above 0 is taken to mean the list holds at least one
                        // entry, and entry 0 is the start checkpoint.
                        PlanTrackCheckpointInfo ptci=mPlanTrackCheckPointListModel.lstPlanTrackCheckpoint.get(0);
                        mLocationStartPoint = new AMapLocation("");
                        mLocationStartPoint.setLatitude(ptci.latitude);
                        mLocationStartPoint.setLongitude(ptci.longtitude);
                        // The marker is created without a position and placed once the LatLng has
                        // been built.
                        Marker markerStart=aMap.addMarker(new MarkerOptions().title("起点签到点").icon(BitmapDescriptorFactory.fromResource(R.drawable.start_checkpoint)));
                        LatLng llStart=new LatLng(mLocationStartPoint.getLatitude(),mLocationStartPoint.getLongitude());
                        markerStart.setPosition(llStart);
                        TextView tvStartName= (TextView) findViewById(R.id.tv_start_checkpoint_name);
                        tvStartName.setText(ptci.name);
                    } else {
                        ToastUtil.showToastInfoSingle("参数传递错误", 1, true);
                        finish();
                    }

                } else {
                    ToastUtil.showToastInfoSingle("参数传递错误", 1, true);
                    finish();
                }

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1010:
                    if (data != null) {
                        boolean can_finish_all = data.getBooleanExtra("can_finish_all", false);
                        if (can_finish_all) {
                            //所有数据都保存完毕，可以返回上一页面
                            Intent dataRP = new Intent();
                            dataRP.putExtra("can_finish", true);
                            setResult(RESULT_OK, dataRP);
                        }
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the id saved in onSaveInstanceState replaces the one read from
        // the intent.
        mTrackId = savedInstanceState.getInt("track_id");
    }

    /**
     * Wires the map-layer, back, check-in and centring buttons to onClick; the compass toggle is
     * wired in onCreate.
     */
    public void initViews(){
        super.initViews();

        mImageButtonMapLayerSelect = (ImageButton) findViewById(R.id.ibtn_map_layer_select);
        mImageButtonMapLayerSelect.setOnClickListener(this);

        Button btnLeft = (Button) findViewById(R.id.button_goto_back);
        btnLeft.setOnClickListener(this);

        findViewById(R.id.button_checkpoint_enter).setOnClickListener(this);
        findViewById(R.id.button_checkpoint_scan).setOnClickListener(this);
    }

    /**
     * Map listeners are registered only on the first call, when aMap is obtained; setUpMap and a
     * fresh RouteSearch run on every call. onResume calls this again whenever mListener is null,
     * and after deactivate that re-enables the location layer so the map calls activate again.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            registerListener();

        }
        setUpMap();


        walkMode = RouteSearch.WalkDefault;
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        // Registering this activity as the location source is what makes the map call activate and
        // deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * Shown by loadPath before each route search and dismissed at the start of
     * onWalkRouteSearched, whatever the outcome.
     */
    private void showProgressDialog() {
        dealHDProgressDialog("正在搜索步行导航路线", true);
    }

    private void dissmissProgressDialog() {
        dealHDProgressDialog("正在搜索步行导航路线", false);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mOrientationSensor != null) {
            // SENSOR_DELAY_GAME gives frequent updates, so the target heading stays current for
            // the 20 ms drawing loop.
            mSensorManager.registerListener(mOrientationSensorEventListener, mOrientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        mStopDrawing = false;
        // Restarts the compass loop, which ended when onPause set mStopDrawing.
        mHandler.postDelayed(mCompassViewUpdater, 20);
        mapView.onResume();
        if(mListener==null){
            init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mStopDrawing = true;
        if (mOrientationSensor != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
        mapView.onPause();
        // Stops location updates and clears mListener, so no fixes are handled while paused.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("track_id", mTrackId);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null from both adapter methods leaves the map's default info window in use.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_checkpoint_enter://手动签到
                // Check-in needs GPS on. With autosign 1 it goes straight to RunningActivity with
                // next checkpoint number 1. Otherwise it re-reads the cached list and starts a
                // scan of checkpoint 0 for result 1010, and the break there skips the finish
                // below.
                if(CommonTool.isOpenGPS(this)) {
                    if (mPlanTrackInfo.autosign == 1) {
                        Intent data = new Intent();
                        data.putExtra("checkpoint_next_no", 1);
                        data.putExtra("track_id", mTrackId);
                        data.setClass(this, RunningActivity.class);
                        startActivity(data);
                    }
                    else {
                        //获取签到点信息
                        PlanTrackCheckPointListModel planTrackCheckPointListModel = CommonTool.getPlanTrackCheckPointListModelFromCache(mTrackId, this);
                        if(planTrackCheckPointListModel!=null&&planTrackCheckPointListModel.total_count>0){
                            PlanTrackCheckpointInfo ptci=planTrackCheckPointListModel.lstPlanTrackCheckpoint.get(0);
                            Intent i=new Intent();
                            i.putExtra("track_id", mTrackId);
                            i.putExtra("request_code", 1010);
                            i.putExtra("checkpoint_info", Parcels.wrap(ptci));
                            i.putExtra("scan_type","RunningCheckpoint");
                            i.setClass(this, CaptureActivity.class);
                            startActivityForResult(i, 1010);
                            break;
                        }
                    }
                }
                else
                    ToastUtil.showToastInfo(this,"请在开始跑步前打开您的GPS", 2,true);
                // The screen closes after this button in every branch, including when GPS is off,
                // except the scan, whose result closes it in onActivityResult.
                finish();
                break;
            case R.id.button_checkpoint_scan:
                // Moves the camera onto the start checkpoint, passing true to MapUtil.moveTo.
                MapUtil.moveTo(aMap, new LatLng(mLocationStartPoint.getLatitude(), mLocationStartPoint.getLongitude()), true);
                break;
            case R.id.button_goto_back:
                finish();
                break;
            case R.id.ibtn_map_layer_select:
                // The change listener is attached again on each tap, replacing the previous one;
                // each tap then flips the radio group between shown and hidden and swaps the arrow
                // icon to match.
                final RadioGroup rgMapLayerSelect = (RadioGroup) findViewById(R.id.rg_map_layer_select);
                rgMapLayerSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (aMap != null) {
                            switch (checkedId) {
                                case R.id.rbtn_map_layer_default:
                                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                                    break;
                                case R.id.rbtn_map_layer_satellite:
                                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
                if (rgMapLayerSelect.getVisibility() == View.GONE) {
                    mImageButtonMapLayerSelect.setImageResource(R.drawable.map_layer_anchor_unfold);
                    rgMapLayerSelect.setVisibility(View.VISIBLE);
                } else {
                    mImageButtonMapLayerSelect.setImageResource(R.drawable.map_layer_anchor_fold);
                    rgMapLayerSelect.setVisibility(View.GONE);
                }
                break;
            case R.id.ibtn_show_compass:
                // Toggles the compass panel and swaps the button icon to match the new state.
                if (mCompassView != null) {
                    if (mCompassView.getVisibility() == View.GONE) {
                        mCompassView.setVisibility(View.VISIBLE);
                        mImageButtonShowCompass.setImageResource(R.drawable.nav_pos_down_ico);

                    } else {
                        mCompassView.setVisibility(View.GONE);
                        mImageButtonShowCompass.setImageResource(R.drawable.nav_pos_up_ico);

                    }
                }
                break;
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }
    /**
     * Set on the first accurate fix within 30 m of the start point; after that the buttons are no
     * longer switched and the beep does not repeat.
     */
    boolean mIsValidCheck=false;
    /**
     * Eases the pointer toward the sensor heading along the shorter way round. E.g. drawn 350 and
     * target 10: 10 - 350 = -340 is below -180, so to becomes 370 and the gap is 20. The clamped
     * distance is then at most 1 in size, so the interpolator gets 0.3, which
     * AccelerateInterpolator's default curve squares to 0.09. The pointer therefore moves 20 ×
     * 0.09 = 1.8 degrees to 351.8.
     */
    protected Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPointer != null && !mStopDrawing) {
                if (mDirection != mTargetDirection) {

                    // calculate the short routine
                    float to = mTargetDirection;
                    if (to - mDirection > 180) {
                        to -= 360;
                    } else if (to - mDirection < -180) {
                        to += 360;
                    }

                    // limit the max rotation step
                    float distance = to - mDirection;
                    if (Math.abs(distance) > 1.0f) {
                        distance = distance > 0 ? 1.0f : -1.0f;
                    }

                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator.getInterpolation(Math
                            .abs(distance) > 1.0f ? 0.4f : 0.3f)));
                    mPointer.updateDirection(mDirection);
                }

                // Rescheduled only while drawing is on, including ticks where the heading has not
                // changed.
                mHandler.postDelayed(mCompassViewUpdater, 20);
            }
        }
    };

    protected final Handler mHandler = new Handler();

    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // values[0] is the azimuth in degrees; it is negated so the dial turns against the
            // device heading, e.g. 90 becomes -90 and then normalizes to 270.
            float direction = event.values[0] * -1.0f;
            mTargetDirection = normalizeDegree(direction);
        }
    };
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        dissmissProgressDialog();
        if (errorCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                // Only the first path returned is drawn, and the camera is then fitted to the
                // route's start and target with 50 px padding.
                WalkPath walkPath = result.getPaths().get(0);
                LatLng startPoint=new LatLng(result.getStartPos().getLatitude(),result.getStartPos().getLongitude());
                LatLng endPoint=new LatLng(result.getTargetPos().getLatitude(),result.getTargetPos().getLongitude());
                addToMap(walkPath.getSteps(),endPoint);
                LatLngBounds.Builder llbb=LatLngBounds.builder();
                llbb.include(new LatLng(startPoint.latitude,startPoint.longitude));
                llbb.include(new LatLng(endPoint.latitude,endPoint.longitude));
                LatLngBounds llb=llbb.build();
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llb, 50));
                // The route is drawn once. isRouteDrawn stays false when a search fails or finds nothing,
                // so the next accurate fix searches again.
                isRouteDrawn=true;
            }
            else {
                ToastUtil.showToastInfo(this,"没有找到查询结果", 2,false);
            }
        } else if (errorCode == 27) {
            ToastUtil.showToastInfo(this,"网络连接出现错误", 1,false);
            dealErrorInfoDialog(true);
        } else if (errorCode == 32) {
            ToastUtil.showToastInfo(this,"高德地图SDK授权码错误", 1,false);
        } else {
            ToastUtil.showToastInfo(this,"其他错误：错误码 "+errorCode, 1,false);
        }
    }

    /**
     * The dialog's click handler calls loadPath, which searches again as long as no route has been
     * drawn yet.
     */
    void dealErrorInfoDialog(boolean isShow) {
        super.dealErrorInfoDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPath();
            }
        }, isShow);
    }

    void loadPath(){
        // Does nothing once a route is drawn or before any fix has arrived. Otherwise it starts an
        // asynchronous walk search from the latest fix to the start checkpoint, and the result
        // comes back in onWalkRouteSearched.
        if(!isRouteDrawn) {
            if(mLocationMy!=null) {
                showProgressDialog();
                LatLng curPointLatLng = new LatLng(mLocationMy.getLatitude(), mLocationMy.getLongitude());
                final LatLonPoint startPoint=new LatLonPoint(curPointLatLng.latitude,curPointLatLng.longitude);
                final LatLonPoint endPoint=new LatLonPoint(mLocationStartPoint.getLatitude(),mLocationStartPoint.getLongitude());
                RouteSearch.FromAndTo fromAndTo=new RouteSearch.FromAndTo(startPoint, endPoint);
                RouteSearch.WalkRouteQuery query=new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
                routeSearch.calculateWalkRouteAsyn(query);
            }
        }
    }

    /**
     * Fixes arrive through the AMapLocation overload below; this plain Location callback and the
     * provider callbacks do nothing.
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
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false leaves the map's default marker click handling in place.
        return false;
    }


    @Override
    public void onMapClick(LatLng latLng) {

    }


    //locationService
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Handles fixes only while the map's location source is active, that is between activate
        // and deactivate.
        if (mListener != null && aLocation != null) {
            mLocationMy=aLocation;

            if(mLastLocationValidate==null){
                mLastLocationValidate=new LastLocationValidate();
            }
            // A fix judged inaccurate is still stored in mLocationMy but does not move the blue
            // dot, request a route or switch buttons.
            if(mLastLocationValidate.isAccurateLocation(aLocation)){
                loadPath();
                LatLng curPointLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                LatLng endPointLatLng=new LatLng(mLocationStartPoint.getLatitude(),mLocationStartPoint.getLongitude());
                mListener.onLocationChanged(aLocation);// 显示系统小蓝点
                // Demo mode always shows the check-in button and skips the distance test and the
                // beep.
                if(CommonTool.isDemoMode(this)){
                    findViewById(R.id.button_checkpoint_scan).setVisibility(View.GONE);
                    findViewById(R.id.button_checkpoint_enter).setVisibility(View.VISIBLE);
                }
                else {
                    if(!mIsValidCheck) {
                        // calculateLineDistance returns metres, and the fixed 30 here is not the
                        // track's gps_range. E.g. at 45 m the centring button shows; at 20 m the
                        // check-in button shows, the device beeps and vibrates, and mIsValidCheck
                        // latches.
                        if (AMapUtils.calculateLineDistance(curPointLatLng, endPointLatLng) > 30) {
                            findViewById(R.id.button_checkpoint_scan).setVisibility(View.VISIBLE);
                            findViewById(R.id.button_checkpoint_enter).setVisibility(View.GONE);
                        }
                        else {
                            findViewById(R.id.button_checkpoint_scan).setVisibility(View.GONE);
                            findViewById(R.id.button_checkpoint_enter).setVisibility(View.VISIBLE);
                            if(beepManager==null){
                                beepManager = new BeepManager(this);
                            }
                            beepManager.playBeepSoundAndVibrate();
                            mIsValidCheck=true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // A later activate only swaps the listener while the existing manager keeps running; a new
        // manager is created only after deactivate has cleared the old one.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // provider "lbs", every 2000 ms or 10 m
            mAMapLocationManager.requestLocationData("lbs", 2000L, 10, this);
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            // The manager is both unsubscribed and destroyed, then set to null so the next
            // activate builds a new one.
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }
    public void addToMap(List<WalkStep> steps,LatLng targetPos) {
        if (steps != null) {
            int len = steps.size();
            if (len > 0) {
                List<LatLng> lst = new ArrayList<LatLng>();
                for (int i = 0; i < len; i++) {
                    WalkStep step = steps.get(i);
                    if(step!=null) {
                        int lenStep=step.getPolyline().size();
                        if(lenStep>0){
                            for(int j=0;j<lenStep;j++) {
                                LatLng ll=new LatLng(step.getPolyline().get(j).getLatitude(), step.getPolyline().get(j).getLongitude());
                                lst.add(ll);
                            }
                        }
                    }
                }
                // The checkpoint itself is appended so the line always ends at the target, even
                // when the last step stops short of it.
                lst.add(targetPos);

                aMap.addPolyline(new PolylineOptions()
                        .addAll(lst)
                        .color(Color.parseColor("#6db74d"))
                        .width(20)
                        .visible(true)
                        .geodesic(true));
            }

        }
    }
}
