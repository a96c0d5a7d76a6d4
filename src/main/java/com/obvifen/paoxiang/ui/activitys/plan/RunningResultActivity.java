/*
 * Shows the result of a finished run: it loads a locally stored track by the id passed in the
 * intent, draws start, end and checkpoint markers and the route on an AMap, and fills in elapsed
 * time, distance, pace and energy. Loading is chained: onCreate checks the track and the current
 * user (sending the user to login first if needed), viewsInited starts a background task,
 * trackLoaded works out the markers and figures, and its result callback draws the paths and then
 * calls postData. postData uploads the split times between kept points and offers a retry through
 * an error dialog when the upload fails. State shared across these steps is lstUploadTP, the
 * computed totals and the server run id, which the top-list button forwards.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.db.Track;
import com.obvifen.paoxiang.db.TrackPoint;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.io.db.TrackDb;
import com.obvifen.paoxiang.models.models.PathConfig;
import com.obvifen.paoxiang.models.models.UserInfo;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.base.TemplateActionBarActivity;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.ui.dialogs.HDProgressDialog;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.MapUtil;
import com.obvifen.paoxiang.utils.TimeUtil;
import com.obvifen.paoxiang.utils.ToastUtil;
import com.obvifen.paoxiang.utils.dbmodel.TrackPointUtil;
import com.obvifen.paoxiang.utils.tasks.DTXBackgroundTask;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunningResultActivity extends TemplateActionBarActivity implements View.OnClickListener, ISimpleDialogListener {

	final static String TAG = RunningResultActivity.class.getName();
	private MapView mapView;
	protected AMap aMap;
	/**
	 * Row id of the track in the local database; -1 when the intent lacks it, in which case
	 * onCreate finishes at once.
	 */
	protected long local_track_id;
	/**
	 * Server-side track id read from the stored track; sent as track_id on upload and passed to
	 * the top list.
	 */
	protected int mTrackId = 0;
	/**
	 * Polyline width handed to TrackPointUtil for every path segment.
	 */
	protected int path_width = 20;
	private int crFinishedTrackLine;
	private List<PathConfig> mPaths;
	private Track mTrack;
	float mUsedTime, mDistnce, mPace, mEnergy;
	Activity mActivity = this;
	/**
	 * Holds the start point, the CK checkpoints and the end point in track order; both the
	 * displayed time and the uploaded split times come from consecutive pairs of this list.
	 */
	List<TrackPoint> lstUploadTP = null;
	UserInfo mCurUserInfo = null;
	/**
	 * Run id returned by the server; stays 0 until an upload succeeds.
	 */
	int mRunHisId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running_result);
		// A missing extra yields -1, and ids of 0 or below fail the check below.
		local_track_id = this.getIntent().getLongExtra("local_track_id", -1);
		if(local_track_id > 0) {
			mTrack = TrackDb.getInstance().queryById(local_track_id);
			if(mTrack != null) {
				mTrackId = mTrack.getRunningTrackId();
				
				initViews();
				// 获取地图控件引用
				mapView = (MapView) findViewById(R.id.map);
				// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
				mapView.onCreate(savedInstanceState);
				init();
				// Everything after this needs the map, so if getMap returned null nothing is drawn
				// or uploaded.
				if (aMap != null) {
					crFinishedTrackLine = getResources().getColor(R.color.theme_bg_gray_middle);
					mCurUserInfo = CommonTool.getCurUserInfo(mActivity);
					if(mCurUserInfo != null) {
						// Drawing needs the user first, because energy uses the user's weight and
						// the upload sends the user's token.
						viewsInited();
					} else {
						Intent iLogin = new Intent();
						iLogin.putExtra("request_code", 1006);
						iLogin.setClass(mActivity, LoginActivity.class);
						// Drawing waits for login; onActivityResult matches request code 1006 and
						// continues with viewsInited.
						startActivityForResult(iLogin, 1006);
					}
				}
			} else {
				ToastUtil.showToastInfoSingle("参数传递错误", 1, false);
				finish();
			}
		} else {
			ToastUtil.showToastInfoSingle("参数传递错误", 1, false);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("local_track_id", local_track_id);
		outState.putInt("track_id", mTrackId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate, so onCreate always works from the intent value; the
		// restored ids matter only to code that runs later.
		local_track_id = savedInstanceState.getLong("local_track_id");
		mTrackId = savedInstanceState.getInt("track_id");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login leaves the screen with nothing drawn and nothing uploaded.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1006:
					// 登录完成后重新读取当前用户信息
					mCurUserInfo = CommonTool.getCurUserInfo(mActivity);
					viewsInited();
					break;
				default:
					break;
			}
		}
	}

	public void initViews() {
		Button btnLeft = (Button) findViewById(R.id.btnActionBarLeft);
		btnLeft.setOnClickListener(this);
		findViewById(R.id.btnActionBarRight).setOnClickListener(this);
		findViewById(R.id.btnBottomHome).setOnClickListener(this);
		findViewById(R.id.btnBottomSetting).setOnClickListener(this);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		setUpMap();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setZoomGesturesEnabled(true);


		LatLng llBeijing = new LatLng(39.90403, 116.407525); // 北京市经纬度
		// AMap circle radii are in metres, so 150,000,000 m covers the whole globe and lays a
		// translucent dark layer over the map under the later markers and lines.
		aMap.addCircle(new CircleOptions()
				.center(llBeijing)
				.radius(150000000) //设置圆形的半径
				.strokeColor(Color.argb(100, 0, 0, 0)) //设置边框颜色
				.fillColor(Color.argb(100, 29, 29, 29)) //设置圆形的填充颜色
				.strokeWidth(0)); //以像素为单位
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	protected void viewsInited() {
		dealHDProgressDialog("正在绘制您的奔跑路径图，请稍候...", true);
		new DTXBackgroundTask<Track>(this) {

			@Override
			protected Track onRun() {
				// The loaded track is ignored; trackLoaded works from mTrack, which onCreate
				// already fetched.
				return TrackDb.getInstance().queryById(local_track_id);
			}

			@Override
			protected void onResult(Track result) {
				trackLoaded();
			}
		}.start();
	}

	public void trackLoaded() {
		if (mTrack == null){
			ToastUtil.showToastInfoSingle("参数传递错误", 1, true);
			finish();
		}
		else {
			new DTXBackgroundTask<Void>(this) {

				@Override
				protected Void onRun() {

					// Runs on the background thread, so every map and view change below is posted
					// to the UI thread.
					List<TrackPoint> tps = mTrack.getTrackToTrackPoints();
					int len = tps.size();
					if (len > 0) {
						lstUploadTP = new ArrayList<TrackPoint>();
						
						//设置地图标记 (on the UI thread, before the runnables below read lstUploadTP)
						runOnUiThread(new Runnable() {
						@Override
						public void run() {
						// Only the first point, the last point and points whose type starts with
						// CK are kept, so a 100-point track with 3 checkpoints leaves 5 entries in
						// lstUploadTP; a one-point track takes only the i == 0 branch.
						for (int i = 0; i < len; i++) {
							if(i == 0) {								//设置起始 地图标记
								Marker markerStart = aMap.addMarker(new MarkerOptions()
								.title("起点")
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_qi)));
								TrackPoint tpStart = tps.get(0);
								LatLng llStart = new LatLng(tpStart.getLatitude(), tpStart.getLongitude());
								markerStart.setPosition(llStart);
								lstUploadTP.add(tpStart);
							} else if(i == len - 1) {							//设置终点 地图标记
								Marker markerEnd = aMap.addMarker(new MarkerOptions()
								.title("终点")
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_zhong)));
								TrackPoint tpEnd = tps.get(tps.size() - 1);
								LatLng llEnd = new LatLng(tpEnd.getLatitude(), tpEnd.getLongitude());
								markerEnd.setPosition(llEnd);
								lstUploadTP.add(tpEnd);
							} else {
								// 以"CK"开头的点为签到点
								String tp_type = tps.get(i).getPointType();
								if(tp_type.startsWith("CK")) {
									// Characters from index 3 onward form the checkpoint suffix,
									// used both in the marker title and to look up the drawable
									// named ic_check_ plus that suffix.
									String no = tp_type.substring(3);
									int iconResId = getResources().getIdentifier("ic_check_" + no, "drawable", getPackageName());
									Marker markerCheckpoint = aMap.addMarker(new MarkerOptions()
										.title("签到点"+no)
										.icon(BitmapDescriptorFactory.fromResource(iconResId)));
										TrackPoint tpCheckpoint = tps.get(i);
										LatLng llCheckpoint = new LatLng(tpCheckpoint.getLatitude(), tpCheckpoint.getLongitude());
										markerCheckpoint.setPosition(llCheckpoint);
										lstUploadTP.add(tpCheckpoint);
								}
							}
						}
						}
						});
						
						// Posted after the marker runnable, and the UI thread runs posted
						// runnables in order, so lstUploadTP is complete when this reads it.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								//设置各个签到点的用时
								mUsedTime = 0;
								int lenUploadTP = lstUploadTP.size();
								// The sum of consecutive gaps equals last time minus first time:
								// points at 0 s, 600 s and 1500 s give 600 + 900 = 1500 s.
								for (int i = 1; i < lenUploadTP; i++) {
									TrackPoint tpStart = lstUploadTP.get(i - 1);
									TrackPoint tp = lstUploadTP.get(i);
									float sec = (float) ((tp.getTime() - tpStart.getTime()) / 1000.000);
									mUsedTime += sec;
								}

								mDistnce = (float) (mTrack.getMovingDistance() / 1000.000);
								// Minutes per kilometre: 1500 s over 5 km gives 25 / 5 = 5.0.
								mPace = (mUsedTime / 60) / mDistnce;
								// With weight 60 and 5 km this gives 60 × 5 × 1.036 = 310.8,
								// rounded to a whole number for display; a weight of 0 or less
								// stores -1, which shows as ---.
								if(mCurUserInfo.weight > 0)
									mEnergy = (float) (mCurUserInfo.weight * mDistnce * 1.036);
								else
									mEnergy = -1;
								
								((TextView)findViewById(R.id.tvElapsedTimeValue)).setText(TimeUtil.getFormatedTimeMMss((long)(mUsedTime * 1000)));
								float distance = new BigDecimal(mDistnce).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
								String txtDistance = String.valueOf(distance);
								((TextView)findViewById(R.id.tvDistanceValue)).setText(txtDistance);
								
								if(mEnergy > -1) {
									float energy = new BigDecimal(mEnergy).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
									String txtEnergy = String.valueOf(energy);
									((TextView)findViewById(R.id.tvEnergyValue)).setText(txtEnergy);
								} else {
									((TextView)findViewById(R.id.tvEnergyValue)).setText("---");
								}
								
								// Pace is written only when both figures are positive, since a
								// zero distance or time makes the division above meaningless;
								// otherwise the view keeps its layout text.
								if(mDistnce > 0 && mUsedTime > 0) {
									float pace = new BigDecimal(mPace).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
									String txtPace = String.valueOf(pace);
									((TextView)findViewById(R.id.tvPaceValue)).setText(txtPace);
								}
							}
						});
						
						// The path segments are built here on the background thread and drawn
						// later by pathLoaded on the UI thread.
						mPaths = TrackPointUtil.getTrackPointsLatLng(tps, crFinishedTrackLine, path_width);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// center the points
								MapUtil.centerTrackPoints(aMap, tps);
							}
						});
					}
					
					return null;
				}

				@Override
				protected void onResult(Void result) {
					// Paths are drawn and the drawing dialog is closed before the upload starts,
					// which shows its own progress dialog.
					pathLoaded(result);
					dealHDProgressDialog("正在绘制您的奔跑路径图，请稍候...", false);
					//上传跑步结果信息
					postData();
				}
			}.start();
		}
	}

	public void pathLoaded(Void result) {
		if(mPaths != null) {
			updatePaths(mPaths);
		}
	}

	StringBuilder sbPostData;
	void postData() {
		new HttpExecute(2, "https://203.0.113.10/api/v1/race/run", null, null)
			.execute(mActivity, new HttpExecute.ExecuteListener() {

				@Override
				public List<NameValuePair> setNVPParameter() {
					
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
					nvps.add(new BasicNameValuePair("token", mCurUserInfo.token));  
					nvps.add(new BasicNameValuePair("energy", String.valueOf(mEnergy)));  
					// Entry i of sign_history holds the seconds from kept point i-1 to point i and
					// point i's position, numbered from 1, so start, two checkpoints and end give
					// three entries.
					int len = lstUploadTP.size();
					float used_time = 0;
					if (len > 0) {
						JSONArray ja = new JSONArray();
						for (int i = 1; i < len; i++) {
							TrackPoint tpStart = lstUploadTP.get(i - 1);
							TrackPoint tp = lstUploadTP.get(i);
							JSONObject jo = new JSONObject();
							try {
								jo.put("checkpoint_no", i);
								//时间
								float sec = (float) ((tp.getTime() - tpStart.getTime()) / 1000.000);
								used_time += sec;
								jo.put("checkpoint_time", sec);
								jo.put("latitude", tp.getLatitude());
								jo.put("longitude", tp.getLongitude());
								ja.put(jo);
							} catch (JSONException e) {
								L.e(TAG, e);
							}
						}
						
						nvps.add(new BasicNameValuePair("sign_history", ja.toString()));  
					}
					// Overwrites the displayed total with the same sum, so the top list gets the
					// value that was uploaded.
					mUsedTime = used_time;
					nvps.add(new BasicNameValuePair("used_time", String.valueOf(used_time)));  
					nvps.add(new BasicNameValuePair("track_id", String.valueOf(mTrackId)));
					
					// 记录提交的参数，便于出错时输出日志（token不写入）
					sbPostData = new StringBuilder();
					int lenNVPS = nvps.size();
					for (int i = 0; i < lenNVPS; i++) {
						NameValuePair nvp = nvps.get(i);
						String value = "token".equals(nvp.getName()) ? "***" : nvp.getValue();
						sbPostData.append(nvp.getName()).append("-").append(value).append("\n");
					}

					return nvps;
				}
				
			}
			, new AsyncTaskProgressListener() {
				
				@Override
				public void show() {
					dealHDProgressDialog("正在上传跑步结果数据，请稍候...", true);
				}
				
				@Override
				public void dismiss() {
					dealHDProgressDialog("正在上传跑步结果数据，请稍候...", false);
				}
			}
			, new AsyncTaskResultListener<String>() {

				@Override
				public void onAsyncTaskFailure(Exception result) {
					L.e(TAG, result);
					L.e(TAG, sbPostData.toString());
					dealHDProgressDialog("正在上传跑步结果数据，请稍候...", false);
					// ErrorMG messages are shown as they come; any other failure gets the generic
					// retry text.
					if(result instanceof ErrorMG)
						ToastUtil.showToastInfo(mActivity, result.getMessage(), 1, true);
					else
						ToastUtil.showToastInfo(mActivity, "上传跑步数据出错，请点击确定重试...", 1, false);
					dealErrorInfoDialog(true);
				}
				
				@Override
				public void onAsyncTaskSuccess(String result) {
					dealHDProgressDialog("正在上传跑步结果数据，请稍候...", false);
					dealErrorInfoDialog(false);
					try {
						JSONObject jo = new JSONObject(result);
						// Only status 1 counts as success; run_id is kept for the top list and
						// IS_REFRESH_INDEX is set to 1 in the global config.
						if(jo.getInt("status") == 1) {
							JSONObject joResult = jo.getJSONObject("result");
							if(joResult != null) {
								mRunHisId = joResult.getInt("run_id");
							}
							ToastUtil.showToastInfo(mActivity, "上传跑步数据成功", 3, false);
							CommonTool.setGlobal("CONFIG", "IS_REFRESH_INDEX", "1", mActivity);
						} else {
							//格式出错
							L.e(TAG, result);
							ToastUtil.showToastInfo(mActivity, "上传跑步数据出错，请点击确定重试...", 1, false);
							dealErrorInfoDialog(true);
						}
					} catch (JSONException e) {
						L.e(TAG, e);
						ToastUtil.showToastInfo(mActivity, "上传跑步数据出错，请点击确定重试...", 1, false);
						dealErrorInfoDialog(true);
					}
				}
			});
	}

	private HDProgressDialog hdpd = null;
	private void dealHDProgressDialog(String message, boolean showDialog) {
		// The message is passed only when the dialog is first built; later calls only show or hide
		// that same instance.
		if(hdpd == null)
			hdpd = new HDProgressDialog(this, message);
		
		if(showDialog) {
			if(!hdpd.isShowing()) {
				hdpd.setCancelable(false);
				hdpd.show();
			}
		} else {
			if(hdpd.isShowing()) {
				hdpd.dismiss();
			}
		}
	}

	void dealErrorInfoDialog(boolean isShow) {
		// The listener reruns postData, so each retry rebuilds its parameters from the current
		// fields.
		dealErrorInfoDialog(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postData();
			}
		}, isShow);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(hdpd != null && hdpd.isShowing()) {
			hdpd.dismiss();
		}
		// Dropping the reference lets a later call build a fresh dialog instead of reusing a
		// dismissed one.
		hdpd = null;
		// The map exists only when onCreate found the track.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}
	
	@Override
	protected void releaseResources() {
		
	}

	public void updatePaths(List<PathConfig> points) {
		int num = points.size();
		for (int i = 0; i < num; i++) {
			PathConfig pc = points.get(i);
			addAPath(pc);
		}
	}

	public Polyline addAPath(PathConfig path) {
		// Each PathConfig supplies its own width, colour and points; geodesic lines follow the
		// earth's curvature between points.
		return aMap.addPolyline(new PolylineOptions().width(path.lineWidth)
				.color(path.lineColor).visible(true).geodesic(true)
				.addAll(path.points));
	}

	void dealExitRunningResultPopupWindow() {
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()) //
				.setTitle("提示") //
				.setMessage("您将从本页退出，确定退出么？") //
				.setPositiveButtonText("确定") //
				.setNegativeButtonText("取消") //
				.setRequestCode(3) //
				.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the confirmation dialog that has request code 3.
		dealExitRunningResultPopupWindow();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		// Request code 3 is the exit confirmation built in dealExitRunningResultPopupWindow.
		case 3:
			Intent planIntent = new Intent(mActivity, PlanTrackListActivity.class);
			// CLEAR_TOP removes the screens stacked above an existing PlanTrackListActivity
			// instead of adding another one.
			planIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		//CLEAR_TOP
			startActivity(planIntent);
			
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		switch (requestCode) {
		case 3:
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnActionBarLeft:
				dealExitRunningResultPopupWindow();
				break;
			case R.id.btnBottomHome:{
					Intent homeIntent = new Intent();
					homeIntent.setClass(mActivity, MainActivity.class);
					// The goto extra is handed to MainActivity with the value plan; the settings
					// button sends setting the same way.
					homeIntent.putExtra("goto", "plan");
					startActivity(homeIntent);

					finish();
				}
				break;
			case R.id.btnBottomSetting:{
					Intent settingIntent = new Intent();
					settingIntent.setClass(mActivity, MainActivity.class);
					settingIntent.putExtra("goto", "setting");
					startActivity(settingIntent);

					finish();
				}
				break;
			case R.id.btnActionBarRight:{
					Intent topListIntent = new Intent();
					// mRunHisId is still 0 if no upload has succeeded yet.
					topListIntent.putExtra("track_id", mTrackId);
					topListIntent.putExtra("my_run_id", mRunHisId);
					topListIntent.putExtra("my_used_time", mUsedTime);
					topListIntent.setClass(mActivity, RunningTopListActivity.class);
					startActivity(topListIntent);
				}
				break;
			default:
				break;
		}
	}
}
