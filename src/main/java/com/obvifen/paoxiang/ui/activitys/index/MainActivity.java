/*
 * Home screen that hosts the plan list and settings fragments behind a radio-group tab bar, with a
 * city button and a search button in the nav bar. The city id and name come from the launching
 * intent. Picking a new city in CityListActivity (request code 88), or finding IS_REFRESH_INDEX
 * set to 1 on resume, resets the plan list to page 1 and reloads it. A "goto" extra in onNewIntent
 * can also switch tabs, and a version check runs when the stored day value is missing or older
 * than today's.
 */
package com.obvifen.paoxiang.ui.activitys.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.ui.activitys.base.TemplateActionBarActivity;
import com.obvifen.paoxiang.ui.activitys.plan.CityListActivity;
import com.obvifen.paoxiang.ui.activitys.plan.PlanAutocompleteActivity;
import com.obvifen.paoxiang.ui.dialogs.HDProgressDialog;
import com.obvifen.paoxiang.ui.fragments.PlanListFragment;
import com.obvifen.paoxiang.ui.fragments.SettingsFragment;
import com.obvifen.paoxiang.utils.CommonTool;

public class MainActivity extends TemplateActionBarActivity {
	private PlanListFragment planListFragment;
	private SettingsFragment settingsFragment;
	/**
	 * Defaults to 0 when the intent carries no city_code.
	 */
	private long mCityId;
	private String mCityName;
	
	RadioGroup rgMain;
	ImageButton ibSearchPlan;
	Button btnCitySelect;
	TextView tvNavTitle;
	public static HDProgressDialog hdpd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the action-bar layout set by the superclass with this screen's layout.
		setContentView(R.layout.activity_main);
		
		Intent i = getIntent();
		mCityId = i.getLongExtra("city_code", 0);
		mCityName = i.getStringExtra("city_name");

		btnCitySelect = (Button) findViewById(R.id.btnCitySelect);
		btnCitySelect.setText(mCityName);

		ibSearchPlan = (ImageButton) findViewById(R.id.ibSearch);

		btnCitySelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();

				i.putExtra("request_code",
						88);
				i.setClass(MainActivity.this, CityListActivity.class);

				startActivityForResult(i,
						88);
			}
		});

		ibSearchPlan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, PlanAutocompleteActivity.class);

				startActivity(i);
			}
		});

		RelativeLayout commonNavBar = (RelativeLayout) findViewById(R.id.commonNavBar);
		tvNavTitle = (TextView) commonNavBar.findViewById(R.id.tvNavTitle);
		tvNavTitle.setText("跑向");

		rgMain = (RadioGroup) findViewById(R.id.rgMainActivity);
		rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

				// Each tab switch first hides both fragments in a separate transaction, then shows
				// or lazily adds the chosen one, so only one fragment is visible.
				hideFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				switch (checkedId) {

				case R.id.rbPlanList:
					if (planListFragment != null) {
						transaction.show(planListFragment);
					} else {
						planListFragment = new PlanListFragment();
						transaction.add(R.id.container, planListFragment);
					}
					transaction.commit();

					ibSearchPlan.setVisibility(View.VISIBLE);
					btnCitySelect.setVisibility(View.VISIBLE);
					tvNavTitle.setText("跑向");
					break;
				case R.id.rbSettings:
					if (settingsFragment != null) {
						transaction.show(settingsFragment);
					} else {
						settingsFragment = new SettingsFragment();
						transaction.add(R.id.container, settingsFragment);
					}
					transaction.commit();

					ibSearchPlan.setVisibility(View.GONE);
					btnCitySelect.setVisibility(View.GONE);
					tvNavTitle.setText("设置");
					break;
				}
			}
		});

		planListFragment = PlanListFragment.newInstance(mCityId);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.container, planListFragment);
		transaction.commit();
		
		// 距上次检查版本已过一天以上时再次检查
		String oldTime=CommonTool.getGlobal("version", "time", this);
		if(TextUtils.isEmpty(oldTime))
		{
			CommonTool.checkVersion(this);
		}
		else
		{
			// The stored value is compared with whole days since the epoch. For a stored value N,
			// the check runs again once currentTimeMillis / DAY_IN_MILLIS reaches N + 1. A
			// non-numeric stored value makes Long.valueOf throw.
			long time=Long.valueOf(oldTime);
			if((System.currentTimeMillis()/DateUtils.DAY_IN_MILLIS)>time)
			{
				CommonTool.checkVersion(this);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if(intent==null||rgMain==null)
		{
			return;
		}
		
		// Only "plan" and "setting" are handled. Each clicks the first or second radio child, so
		// the tab listener does the switching; other values are ignored.
		String tab=intent.getStringExtra("goto");
		if(TextUtils.isEmpty(tab))
		{
			return;
		}
		if(TextUtils.equals("plan", tab))
		{
			RadioButton rb=(RadioButton) rgMain.getChildAt(0);
			rb.performClick();
		}
		else if(TextUtils.equals("setting",tab))
		{
			RadioButton rb=(RadioButton) rgMain.getChildAt(1);
			rb.performClick();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 88: {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				// The list fragment is shown, or added, before the reload. commitAllowingStateLoss
				// avoids the exception a plain commit throws if the state has already been saved
				// when the result arrives.
				if (planListFragment != null) {
					transaction.show(planListFragment);
				} else {
					planListFragment = new PlanListFragment();
					transaction.add(R.id.container, planListFragment);
				}
				transaction.commitAllowingStateLoss();

				if (planListFragment != null && data != null) {
					btnCitySelect.setText(data.getStringExtra("city_name"));
					// The new city id is also kept on the activity, so a later refresh in onResume
					// reloads the same city.
					mCityId = data.getLongExtra("city_code", 0);

					planListFragment.mPageNo = 1;
					planListFragment.mCityId = mCityId;
					planListFragment.loadPage();
				}
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		String isRefresh = CommonTool.getGlobal("CONFIG","IS_REFRESH_INDEX", this);
		
		if (!TextUtils.isEmpty(isRefresh)) {
			// ExcutePlanListTask writes "0" after a successful non-empty load, so only a value of
			// 1 forces this reload to page 1. A non-numeric value makes parseInt throw.
			int flag = Integer.parseInt(isRefresh);
			if (flag == 1) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				if (planListFragment != null) {
					transaction.show(planListFragment);
				} else {
					planListFragment = new PlanListFragment();
					transaction.add(R.id.container, planListFragment);
				}
				transaction.commitAllowingStateLoss();

				if (planListFragment != null) {
					planListFragment.mPageNo = 1;
					planListFragment.mCityId = mCityId;
					planListFragment.loadPage();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (hdpd != null && hdpd.isShowing()) {
			hdpd.dismiss();
		}

		hdpd = null;
	}
	
	@Override
	protected void releaseResources()
	{
		// Drops the static dialog reference without dismissing it; dismissal happens in onDestroy.
		if(hdpd!=null)
		{
			hdpd=null;
		}
	}

	private void hideFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		if (planListFragment != null) {
			transaction.hide(planListFragment);
		}

		if (settingsFragment != null) {
			transaction.hide(settingsFragment);
		}

		transaction.commit();
		
	}
}
