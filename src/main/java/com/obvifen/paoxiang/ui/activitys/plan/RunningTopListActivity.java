/*
 * Shows the ranking for one track, taken from the "track_id" extra, as a list that can be pulled
 * down to refresh or pushed up to load more. Every request goes through loadPage, which first
 * checks for a logged-in user. Without one, it opens the login screen with request code 1007, and
 * onActivityResult retries the load once that screen returns RESULT_OK. isLoadMode records which
 * gesture started the current request, so switchLayout can stop the matching indicator of
 * mSwipeRefreshLayout.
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
import com.obvifen.paoxiang.models.models.UserInfo;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.views.swiperefresh.SwipeRefreshLayout;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class RunningTopListActivity extends BaseActivity {
	final static String TAG = RunningTopListActivity.class.getName();
	public BasicObjectFromCacheOrNetwork mBOFCON;
	/**
	 * Page number sent as the fourth request parameter; onRefresh resets it to 1.
	 */
	public int mPageNo = 1;
	public ArrayList<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();
	public View viewListHeader = null;
	UserInfo mCurUserInfo = null;
	static int mTrackId = 0;
	public SwipeRefreshLayout mSwipeRefreshLayout = null;
	/**
	 * True while the pending request came from load-more rather than pull-to-refresh; switchLayout
	 * reads it to pick which indicator to change.
	 */
	boolean isLoadMode = false;
	/**
	 * These two hold the caller's own time and run id from the intent, and are -1 when the extras
	 * are absent, which onSaveInstanceState uses to skip saving them.
	 */
	public float mMyUsedTime = 0.0f;
	public int mMyRunHisId = 0;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_listview);

		Intent inentRunningTopList = getIntent();
		mTrackId = inentRunningTopList.getIntExtra("track_id", -1);
		// A missing track id (-1) leaves the screen without a title, without listeners and without
		// any request.
		if (mTrackId > -1) {
			mMyRunHisId = inentRunningTopList.getIntExtra("my_run_id", -1);
			mMyUsedTime = inentRunningTopList.getFloatExtra("my_used_time", -1);
			RelativeLayout rlNavBar = (RelativeLayout) this.findViewById(R.id.rl_nav_bar);
			TextView tvTitle = (TextView) rlNavBar.findViewById(R.id.tv_title);
			tvTitle.setText("排行榜");
			Button btnLeft = (Button) rlNavBar.findViewById(R.id.btn_l);
			btnLeft.setText("");
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_swipe_container);
			mSwipeRefreshLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
					android.R.color.holo_orange_light, android.R.color.holo_red_light);
			// BOTH enables both the pull-down refresh and the push-up load gestures handled below.
			mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
			mSwipeRefreshLayout.setLoadNoFull(false);
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Refresh starts over from page 1, and clearing isLoadMode makes switchLayout
					// drive the refresh indicator.
					isLoadMode = false;
					mPageNo = 1;
					loadPage();
				}
			});

			mSwipeRefreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
				@Override
				public void onLoad() {
					// Load-more keeps mPageNo as it is and sets load mode so switchLayout drives
					// the loading indicator.
					isLoadMode = true;
					loadPage();
				}
			});

			loadPage();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("track_id", mTrackId);
		// The run values are saved only when both were supplied; onRestoreInstanceState then reads
		// 0 for them if they were not.
		if (mMyRunHisId > -1 && mMyUsedTime > -1) {
			outState.putInt("my_run_his_id", mMyRunHisId);
			outState.putFloat("my_run_used_time", mMyUsedTime);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mTrackId = savedInstanceState.getInt("track_id");
		mMyRunHisId = savedInstanceState.getInt("my_run_his_id");
		mMyUsedTime = savedInstanceState.getFloat("my_run_used_time");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// 1007 is the request code loadPage uses for the login screen, so a successful login
			// retries the same page.
			case 1007: {
				loadPage();
			}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	void loadPage() {
		// Re-read on every call so a session that ended since the last page is noticed before the
		// request is built.
		mCurUserInfo = CommonTool.getCurUserInfo(this);
		if (mCurUserInfo == null) {
			Intent toLogin = new Intent();
			toLogin.putExtra("request_code", 1007);
			toLogin.setClass(this, LoginActivity.class);
			startActivityForResult(toLogin, 1007);
			ToastUtil.showToastInfo(this, "登录过期，请重新登录", 1, true);
		} else {
			// The order matches the id, token, per_page, page parameters that
			// RunningTopListObject.setPamarList reads by index, with a fixed page size of 10; e.g.
			// track 5 on page 2 gives {"5", token, "10", "2"}.
			String[] paras = new String[4];
			paras[0] = String.valueOf(mTrackId);
			paras[1] = mCurUserInfo.token;
			paras[2] = "10";
			paras[3] = String.valueOf(mPageNo);
			try {
				ExcuteRunningTopListTask.run(this, paras, false, 0);
			} catch (Exception e) {
				L.e(TAG, e);
				ToastUtil.showToastInfo(this, "加载出错,请下拉刷新重新加载", 1, true);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * state true shows and false hides whichever indicator matches the gesture behind the current
	 * request.
	 */
	public void switchLayout(boolean state) {
		if (!isLoadMode) {
			mSwipeRefreshLayout.setRefreshing(state);

		} else {
			mSwipeRefreshLayout.setLoading(state);
		}
	}

}
