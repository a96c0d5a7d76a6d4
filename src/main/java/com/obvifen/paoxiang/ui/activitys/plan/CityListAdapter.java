/*
 * Renders the city list with two row kinds and turns a chosen city into navigation. Rows whose
 * name equals the hot-city string use the header layout, which shows the located city (or a
 * locating tip until refreshGPSCity supplies one) and six buttons with fixed ad codes. Every other
 * row shows just the city name. All choices reach startMainActivity, which either returns the city
 * to the caller or starts MainActivity, then saves the choice as JSON in global settings and
 * finishes the activity.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.models.models.CityModel;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.utils.CommonTool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListAdapter extends BaseAdapter {

	private final String TAG = CityListAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private List<CityModel> list;
	private Activity mActivity;
	private CityModel mCityGPS;
	/**
	 * Set by CityListActivity after construction. When true, startMainActivity returns the choice
	 * through setResult instead of starting MainActivity.
	 */
	public boolean mIsFromMainActivity = false;

	public CityListAdapter(Context context, List<CityModel> list) {
		mActivity = (Activity)context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions; no id is taken from the model.
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		int type = 0;

		// Android requires view types from 0 to getViewTypeCount() - 1, which is 0 to 1 here. Only
		// the placeholder name gives type 0.
		if("热门城市".equals(list.get(position).district_name)){
			type = 0;
		} else {
			type = 1;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CityModel cm = list.get(position);

		ViewHolder holder = null;
		ViewHolderHot holderHot = null;

		int type = getItemViewType(position);

		// A recycled view always comes from a row of the same type, so its tag holds the matching
		// holder kind. The holder of the other kind stays null and is not used.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.fragment_city_hot, null);
				holderHot = new ViewHolderHot();
				holderHot.tvCityGPS = (TextView)convertView.findViewById(R.id.tv_locate_city);
				holderHot.tvCityGPSTip = (TextView)convertView.findViewById(R.id.tv_city_tip);
				holderHot.btnCityHot1 = (Button)convertView.findViewById(R.id.btn_city_hot1);
				holderHot.btnCityHot2 = (Button)convertView.findViewById(R.id.btn_city_hot2);
				holderHot.btnCityHot3 = (Button)convertView.findViewById(R.id.btn_city_hot3);
				holderHot.btnCityHot4 = (Button)convertView.findViewById(R.id.btn_city_hot4);
				holderHot.btnCityHot5 = (Button)convertView.findViewById(R.id.btn_city_hot5);
				holderHot.btnCityHot6 = (Button)convertView.findViewById(R.id.btn_city_hot6);
				convertView.setTag(holderHot);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.fragment_city_normal, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(holder); 
				break;
			}
		} else {
			switch (type) {
			case 0:
				holderHot = (ViewHolderHot)convertView.getTag();
				break;
			case 1:
				holder = (ViewHolder)convertView.getTag();
				break;
			}
		}

		switch (type) {
		case 1:
			holder.name.setText(cm.district_name);
			break;
		case 0:

			// While no city has been located, the GPS label is GONE and cannot be tapped. Its
			// listener therefore runs only after refreshGPSCity has set mCityGPS.
			if(mCityGPS == null){
				holderHot.tvCityGPS.setText("");
				holderHot.tvCityGPS.setVisibility(View.GONE);
				holderHot.tvCityGPSTip.setText("正在定位城市");
			}else{
				holderHot.tvCityGPS.setText(mCityGPS.district_name);
				holderHot.tvCityGPS.setVisibility(View.VISIBLE);
				holderHot.tvCityGPSTip.setText("GPS定位");
			}

			// Listeners are set again on each bind, replacing those of a recycled header view.
			holderHot.tvCityGPS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mCityGPS.district_id > -1){
						setCityInfo(mCityGPS.district_id, v);
					}
				}
			});

			// Each hot button sends its own fixed ad code, and setCityInfo takes the city name
			// from the button's text.
			holderHot.btnCityHot1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					long adCode = 110000l;
					setCityInfo(adCode, v);
				}
			});

			holderHot.btnCityHot2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long adCode = 440000l;
					setCityInfo(adCode, v);
				}
			});

			holderHot.btnCityHot3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long adCode = 330000l;
					setCityInfo(adCode, v);
				}
			});

			holderHot.btnCityHot4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long adCode = 610000l;
					setCityInfo(adCode, v);
				}
			});

			holderHot.btnCityHot5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long adCode = 350000l;
					setCityInfo(adCode, v);
				}
			});

			holderHot.btnCityHot6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long adCode = 510000l;
					setCityInfo(adCode, v);
				}
			});
			break;
		}

		return convertView;
	}

	/**
	 * 保存城市信息并启动首页
	 * @param adCode
	 * @param v
	 */
	private void setCityInfo(long adCode, View v) {

		String cityName = null;

		// Button extends TextView, so Button is tested first. Both branches read the view's text,
		// and any other kind of view leaves the name null.
		if(v instanceof Button){
			Button btn = (Button)v;
			cityName = btn.getText().toString();
		}else if(v instanceof TextView){
			TextView tv = (TextView)v;
			cityName = tv.getText().toString();
		}		

		CityModel cm = new CityModel();
		cm.district_id = adCode;
		cm.district_name = cityName;

		startMainActivity(cm);
	}

	private class ViewHolder {
		TextView name;
	}

	private class ViewHolderHot {
		Button btnCityHot1;
		Button btnCityHot2;
		Button btnCityHot3;
		Button btnCityHot4;
		Button btnCityHot5;
		Button btnCityHot6;
		TextView tvCityGPS;
		TextView tvCityGPSTip;
	}

	/**
	 * Called by CityListActivity on the first usable location fix. The redraw rebinds the header
	 * row with the located name.
	 */
	public void refreshGPSCity(CityModel cm){
		mCityGPS = cm;
		notifyDataSetChanged();
	}

	/**
	 * 启动首页
	 * @param cm
	 */
	public void startMainActivity(CityModel cm){

		if(mActivity != null){

			// Both paths send the long "city_code" and
			// the string "city_name".
			if(mIsFromMainActivity){
				Intent data = new Intent();
				data.putExtra("city_code", cm.district_id);
				data.putExtra("city_name", cm.district_name);
				mActivity.setResult(Activity.RESULT_OK, data);
			}else{
				Intent i = new Intent();
				i.setClass(mActivity, MainActivity.class);
				i.putExtra("city_code", cm.district_id);
				i.putExtra("city_name", cm.district_name);

				mActivity.startActivity(i);
			}

			// Runs on both paths: the chosen district_id and district_name are stored as one JSON
			// object under USER / SELECTED_CITY. A JSON error is only logged, and the activity
			// still finishes.
			JSONObject jo =new JSONObject();

			try {
				jo.put("district_id", cm.district_id);
				jo.put("district_name", cm.district_name);

				CommonTool.setGlobal("USER", "SELECTED_CITY", jo.toString(), mActivity);
			} catch (JSONException e) {
				L.e(TAG, e);
			}
			mActivity.finish();
		}		
	}
}
