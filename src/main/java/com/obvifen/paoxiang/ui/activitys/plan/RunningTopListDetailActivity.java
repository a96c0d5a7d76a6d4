/*
 * Shows one runner's ranking entry and the times recorded at each checkpoint of that run. The
 * entry arrives as a Parceler-wrapped RunningToplistInfo in the "toplist_info" extra. onCreate
 * fills the header views from it and stores its id in mRunId, then loadPage requests that run's
 * sign history by id and binds it to a list. Progress and error dialogs come from inherited
 * helpers, and the error dialog's button calls loadPage again.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.models.models.RunningToplistInfo;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class RunningTopListDetailActivity extends BaseActivity implements View.OnClickListener {
	static final String TAG = RunningTopListDetailActivity.class.getName();
	/**
	 * Kept for the anonymous listeners below, where this would refer to the listener rather than
	 * the activity.
	 */
	final Activity mActivity = this;
	/**
	 * Run id sent as the "id" parameter of every loadPage request and saved across state changes.
	 */
	static int mRunId = 0;
	
	RunningToplistInfo mMyRunningToplistInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toplist_mine);

		Intent inentRunningTopList = getIntent();
		Parcelable toplistInfoWrapped = inentRunningTopList.getParcelableExtra("toplist_info");
		// Without the extra, or if it unwraps to null, no views are filled and nothing is loaded.
		if (toplistInfoWrapped != null) {
			mMyRunningToplistInfo = Parcels.unwrap(toplistInfoWrapped);
			if (mMyRunningToplistInfo != null) {
				mRunId = mMyRunningToplistInfo.id;
				// A rank of -1 shows the image view in place of a number.
				if (mMyRunningToplistInfo.rank!= -1) {
					findViewById(R.id.tv_rank).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_rank).setVisibility(View.GONE);
					((TextView)findViewById(R.id.tv_rank)).setText(String.valueOf(mMyRunningToplistInfo.rank));
				} else {
					findViewById(R.id.tv_rank).setVisibility(View.GONE);
					findViewById(R.id.iv_rank).setVisibility(View.VISIBLE);
				}
				((TextView)findViewById(R.id.tv_user_name)).setText(mMyRunningToplistInfo.username);
				((TextView)findViewById(R.id.tv_truename)).setText(mMyRunningToplistInfo.truename);
				((TextView)findViewById(R.id.tv_college)).setText("来自 "+ mMyRunningToplistInfo.college);
												
				// used_time is treated as seconds: it is multiplied by 1000 and truncated to a
				// long, e.g. "125.5" becomes 125500. A non-numeric value makes parseFloat throw,
				// and nothing here catches it.
				float fUsedTime = Float.parseFloat(mMyRunningToplistInfo.used_time);
				((TextView)findViewById(R.id.tv_time)).setText(TimeUtil
						.getFormatedTimeMMss((long) (fUsedTime * 1000)));
				RelativeLayout rlNavBar = (RelativeLayout) this.findViewById(R.id.rl_nav_bar);
				TextView tvTitle = (TextView) rlNavBar.findViewById(R.id.tv_title);
				tvTitle.setText("个人成绩数据");
				
				Button btnLeft = (Button) rlNavBar.findViewById(R.id.btn_l);
				btnLeft.setVisibility(View.VISIBLE);
				// The activity's own onClick handles this button by finishing.
				btnLeft.setOnClickListener(this);
				
				loadPage();

			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("run_id", mRunId);
		if (mMyRunningToplistInfo != null) {
			outState.putParcelable("toplist_info", Parcels.wrap(mMyRunningToplistInfo));
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so it only refreshes the fields; views already filled from the
		// intent are not redrawn here.
		mRunId = savedInstanceState.getInt("run_id");
		Parcelable toplistInfoWrapped = savedInstanceState.getParcelable("toplist_info");
		if (toplistInfoWrapped != null) {
			mMyRunningToplistInfo = Parcels.unwrap(toplistInfoWrapped);
		}
	}

	private void loadPage() {

		new HttpExecute(0, "http://203.0.113.10/api/v1/race/run", null, null).execute(mActivity,
				new HttpExecute.ExecuteListener() {

					@Override
					public List<NameValuePair> setNVPParameter() {
						// The only request parameter is the run id.
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("id", String.valueOf(mRunId)));
						return nvps;
					}
				}, new AsyncTaskProgressListener() {

					@Override
					public void show() {
						dealHDProgressDialog("正在加载成绩列表，请稍候...", true);
					}

					@Override
					public void dismiss() {
						dealHDProgressDialog("正在加载成绩列表，请稍候...", false);
					}
				}, new AsyncTaskResultListener<String>() {

					@Override
					public void onAsyncTaskSuccess(String result) {
						// Closes the progress dialog before any parsing, so every exit below
						// leaves it closed.
						dealHDProgressDialog("正在加载成绩列表，请稍候...", false);
						// An empty response leaves the screen unchanged and shows no error dialog.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jo = new JSONObject(result);
								// Any status other than 1 opens the error dialog, whose button
								// retries the load.
								if (jo.getInt("status") == 1) {
									JSONObject joResult = jo.getJSONObject("result");
									if (joResult != null) {									
										JSONArray jaCheckPoint = joResult.getJSONArray("signhistory");
										int i,len = jaCheckPoint.length();
										// An empty sign history sets no adapter, so the list stays
										// as it was.
										if (len>0) {
											ArrayList<Map<String, String>> lst = new ArrayList<Map<String, String>>();
											for (i=0;i<len;i++) {
												JSONObject joCheckPoint = jaCheckPoint.getJSONObject(i);
												if (joCheckPoint != null) {
													HashMap<String, String> hm = new HashMap<String, String>();
													// Checkpoints are numbered from 1 by array position;
													// e.g. the third entry gets "3", and its
													// checkpoint_time "62.4" becomes 62400 before
													// formatting.
													hm.put("no", String.valueOf(i+1));
													float fUsedTime = Float.parseFloat(joCheckPoint.getString("checkpoint_time"));
													hm.put("time", TimeUtil
															.getFormatedTimeMMss((long) (fUsedTime * 1000)));
													lst.add(hm);
												}
											}
											ListView lvTopResult = (ListView)findViewById(R.id.lv_top_result);
											// The keys in from map in order to the index and time
											// text views of each listitem_checkpoint row.
											String[] from = new String[] {"no","time" };
											SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity, lst,R.layout.listitem_checkpoint, from,
												new int[] { R.id.tv_checkpoint_index,R.id.tv_checkpoint_time });
											lvTopResult.setAdapter(simpleAdapter);
										}
									}
									
								} else {
									dealErrorInfoDialog(true);
								}

							} catch (JSONException e) {
								// Malformed JSON is only logged; the user sees no error dialog and
								// gets no retry button from this path.
								L.e(TAG, e);
							}
						}
					}

					@Override
					public void onAsyncTaskFailure(Exception e) {
						dealHDProgressDialog("正在加载成绩列表，请稍候...", false);
						// A transport failure closes the progress dialog and offers the retry
						// dialog.
						dealErrorInfoDialog(true);
					}

				});
	}
	
	/**
	 * Wraps the inherited listener-taking overload with a button that retries loadPage; isShow is
	 * passed through unchanged.
	 */
	void dealErrorInfoDialog(boolean isShow) {
		dealErrorInfoDialog(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPage();
			}
		}, isShow);
	}
				

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button in the nav bar closes this screen.
		case R.id.btn_l:{
			finish();
		}break;

		default:
			break;
		}
		
	}

}
