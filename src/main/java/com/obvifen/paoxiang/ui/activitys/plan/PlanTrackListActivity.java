/*
 * Screen that lists the tracks of one plan. It takes the plan id and name from the launching
 * intent, or from saved state, and puts the name in the navbar title. It sets up pull-to-refresh
 * and loads the list through `ExcutePlanTrackListTask`. Refresh, the error dialog's button and the
 * first start all go through `loadPage`. `mBOFCON`, `switchLayout` and `dealErrorInfoDialog` are
 * public so that the task can drive this screen.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.basic.BasicObjectFromCacheOrNetwork;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.views.swiperefresh.SwipeRefreshLayout;
import com.obvifen.paoxiang.utils.ToastUtil;

public class PlanTrackListActivity extends BaseActivity {
	/**
	 * -1 means no plan id was found.
	 */
	int mPlanId = -1;
	String mPlanName = null;
	/**
	 * Created and reused by `ExcutePlanTrackListTask`.
	 */
	public BasicObjectFromCacheOrNetwork mBOFCON;

	public SwipeRefreshLayout mSwipeRefreshLayout = null;
	/**
	 * Reset to 1 on refresh, but `loadPage` sends only the plan id.
	 */
	public int mPageNo = 1;
	boolean isLoadMode = false;
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planlist);
		
		Intent i = getIntent();
		// The intent's id is used only when it is positive; otherwise saved state is tried, and if
		// neither gives a value the id stays -1.
		if(i.getIntExtra("plan_id", -1) > 0) {
			mPlanId = i.getIntExtra("plan_id", -1);
			mPlanName = i.getStringExtra("plan_name");
		}else if(savedInstanceState != null) {
			mPlanId = savedInstanceState.getInt("plan_id");
			mPlanName = savedInstanceState.getString("plan_name");
		}
		// Must run after the plan name is read, because the title is set from `mPlanName`.
		initViews();
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.lv_swipe_refresh_layout);
		mSwipeRefreshLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);   
		mSwipeRefreshLayout.setLoadNoFull(false);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh resets the paging fields and reloads the whole list; the task then
				// clears the adapter before refilling it.
				isLoadMode = false;
				PlanTrackListActivity.this.mPageNo = 1;
				loadPage();
			}
		});
		
		loadPage();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the plan id and name so that `onCreate` and `onRestoreInstanceState` can recover
		// them when the intent has no id.
		outState.putInt("plan_id", mPlanId);
		outState.putString("plan_name", mPlanName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mPlanId = savedInstanceState.getInt("plan_id");
		mPlanName = savedInstanceState.getString("plan_name");
	}



	void loadPage() {
		// The plan id is the request's only parameter.
		String[] paras = {String.valueOf(mPlanId)};
		
		try {
			ExcutePlanTrackListTask.run(PlanTrackListActivity.this, paras, false, System.currentTimeMillis());
		} catch (Exception e) {
			L.e(PlanTrackListActivity.class.getName(), e);
			ToastUtil.showToastInfo(PlanTrackListActivity.this, "加载出错", 1, true);
		}
	}


	/**
	 * Wraps the base dialog with a retry listener that reloads the list.
	 */
	public void dealErrorInfoDialog(boolean isShow) {
		super.dealErrorInfoDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
			}
		}, isShow);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		RelativeLayout rlNavBar = (RelativeLayout) findViewById(R.id.rl_navbar);
		
		TextView tvNavTitle = (TextView) rlNavBar.findViewById(R.id.tv_navbar_title);
		// The title is null when neither the intent nor saved state gave a name.
		tvNavTitle.setText(mPlanName);
		
		Button btnLeft = (Button) rlNavBar.findViewById(R.id.btn_navbar_left);
		// The back button has no text and only closes this screen.
		btnLeft.setText("");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PlanTrackListActivity.this.finish();
			}
			
		});
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void switchLayout(boolean b) {
		// `true` shows the refresh spinner and `false` hides it; the task calls this from its
		// progress and result callbacks.
		mSwipeRefreshLayout.setRefreshing(b);
	}
}
