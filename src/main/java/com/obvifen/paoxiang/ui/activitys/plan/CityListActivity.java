/*
 * Shows a city picker made of a hot-city header row, the cities read from a JSON asset, and a
 * location lookup that fills in the detected city once. onCreate starts location updates, builds
 * the list and hands it to CityListAdapter. The first usable location fix passes a CityModel to
 * the adapter and stops updates. Taps on list rows and on the header's controls both end in the
 * adapter's startMainActivity, which either returns a result or opens MainActivity, depending on
 * how this screen was started.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.models.models.CityModel;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.utils.FileTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends Activity implements AMapLocationListener {

	private static final String TAG = CityListActivity.class.getSimpleName();
	private ArrayList<CityModel> mCityNames;
	private ListView mCityListView;
	private CityListActivity mActivity = this;
	private CityListAdapter adapter;
	private LocationManagerProxy mLocationManagerProxy;
	private CityModel mCityGPS = null;
	private boolean mIsFromMainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		// 初始化定位 
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Asks for network-based updates at most every 60 * 1000 = 60000 ms, with a minimum
		// distance of 10000. This activity is the listener, and stopLocation removes it again.
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 10000, mActivity);
		mLocationManagerProxy.setGpsEnable(false);

		ImageButton ibClose = (ImageButton) findViewById(R.id.ib_city_list_close);
		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A missing extra reads as 0, meaning the screen was not opened for a result: the close
		// button is hidden and the adapter will start MainActivity. Any other value shows the
		// close button and makes the adapter hand the choice back through setResult.
		int request_code = getIntent().getIntExtra("request_code", 0);

		if (request_code == 0) {
			mIsFromMainActivity = false;
			ibClose.setVisibility(View.GONE);
		} else {
			mIsFromMainActivity = true;
			ibClose.setVisibility(View.VISIBLE);
		}

		mCityListView = (ListView) findViewById(R.id.lv_city_list);

		mCityNames = getCityNames();

		// mIsFromMainActivity must already be set here, because setAdapter copies it into the new
		// adapter.
		setAdapter(mCityNames);

		mCityListView.setOnItemClickListener(new CityListOnItemClick());
	}

	private ArrayList<CityModel> getCityNames() {

		ArrayList<CityModel> names = new ArrayList<CityModel>();

		// Position 0 is a placeholder whose name matches the string that CityListAdapter checks in
		// getItemViewType. That match makes this row render as the hot-city header rather than as
		// a plain city.
		CityModel cityHotModel = new CityModel();
		cityHotModel.district_name = "热门城市";
		cityHotModel.district_id = 0;
		names.add(cityHotModel);


		String fileContent = FileTool.getFileContentFromAsserts(mActivity,
				"cites.dat");

		if (!TextUtils.isEmpty(fileContent)) {

			try {
				// A JSON error stops parsing, keeping the header and any cities added before the
				// bad entry. An empty or unreadable asset leaves only the header.
				JSONArray ja = new JSONArray(fileContent);

				if (ja != null) {

					int len = ja.length();

					for (int i = 0; i < len; i++) {

						JSONObject jo = ja.getJSONObject(i);

						if (jo != null) {

							CityModel cm = new CityModel();
							cm.district_id = jo.getLong("district_id");
							cm.district_name = jo.getString("district_name");

							names.add(cm);
						}
					}
				}

			} catch (JSONException e) {
				L.e(TAG, e);
			}
		}

		return names;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {

		// Only the first fix that yields a non-empty name is used. Later callbacks are ignored
		// because mCityGPS is then set and updates are stopped.
		if (mCityGPS == null) {

			String cityName = aMapLocation.getProvince();

			if (!TextUtils.isEmpty(cityName)) {

				// Strips one suffix from the province name, with the checks tried in this order.
				// For example, 新疆维吾尔自治区 matches the third branch and becomes 新疆, while a name
				// containing 市 loses every 市 and skips the other checks.
				if (cityName.contains("市")) {
					cityName = cityName.replace("市", "");
				} else if (cityName.contains("省")) {
					cityName = cityName.replace("省", "");
				} else if (TextUtils.equals(cityName, "新疆维吾尔自治区")){
					cityName = cityName.replace("维吾尔自治区", "");
				} else if (TextUtils.equals(cityName, "广西壮族自治区")){
					cityName = cityName.replace("壮族自治区", "");
				} else if (TextUtils.equals(cityName, "宁夏回族自治区")){
					cityName = cityName.replace("回族自治区", "");
				} else if(cityName.contains("自治区")){
					cityName = cityName.replace("自治区", "");
				}

				if(!TextUtils.isEmpty(cityName)){

					mCityGPS = new CityModel();
					// The ad code must be numeric; otherwise Long.parseLong throws
					// NumberFormatException.
					mCityGPS.district_id = Long.parseLong(aMapLocation.getAdCode());
					mCityGPS.district_name = cityName;

					adapter.refreshGPSCity(mCityGPS);

					stopLocation();
				}		
			}
		}
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopLocation nulls the proxy, so this call does nothing if a location fix has already
		// stopped updates.
		stopLocation();
	}

	private void setAdapter(List<CityModel> list) {
		if (list != null) {
			adapter = new CityListAdapter(mActivity, list);
			mCityListView.setAdapter(adapter);
			adapter.mIsFromMainActivity = mIsFromMainActivity;
		}
	}

	class CityListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {

			// Reads the item back through the list's adapter, which is the CityListAdapter built
			// in setAdapter.
			CityModel cityModel = (CityModel) mCityListView.getAdapter().getItem(pos);

			if(adapter != null && cityModel != null){
				adapter.startMainActivity(cityModel);
			}
		}

	}

	private void stopLocation(){
		if (mLocationManagerProxy != null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}
}
