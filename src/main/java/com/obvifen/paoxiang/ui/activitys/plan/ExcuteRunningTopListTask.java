/*
 * Loads one page of leaderboard entries and appends it to the activity's list, under a header that
 * shows the user's own result. Paging state is `activity.mPageNo`: page 1 clears `mDataList` and
 * fills the header, and each non-empty page increments the counter. Entries become string maps for
 * a `SimpleAdapter`. Extra keys (`id`, `used_time_num`) are not bound to views but are read back
 * on click to rebuild a `RunningToplistInfo` for the detail screen. `mDataList` is shared by the
 * adapter and the click handler, so it must only change through the code below.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.RunningTopinfoListModel;
import com.obvifen.paoxiang.models.models.RunningToplistInfo;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.utils.TimeUtil;
import com.obvifen.paoxiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class ExcuteRunningTopListTask {
	/**
	 * Tag used when logging failures.
	 */
	final static String TAG = ExcuteRunningTopListTask.class.getName();
	public static void run(final RunningTopListActivity activity, String[] params, boolean isReadCache, long time) throws Exception {
		if(activity == null) {
			return;
		}
		if(activity.mBOFCON == null) {
			activity.mBOFCON = new RunningTopListObject();
		}
		activity.mBOFCON.request(activity, new AsyncTaskProgressListener() {
			@Override
			public void show() {
				activity.switchLayout(true);
			}

			@Override
			public void dismiss() {
				activity.switchLayout(false);
				
			}
		}, new AsyncTaskResultListener<JSONObjectModel>() {

			@Override
			public void onAsyncTaskSuccess(JSONObjectModel jom) {
				activity.switchLayout(false);
				final RunningTopinfoListModel rtlm = (RunningTopinfoListModel) jom.result;
				final ArrayList<RunningToplistInfo> result = (ArrayList<RunningToplistInfo>) rtlm.lstRunningTopinfo;
				// A null list and an empty list are handled differently: empty means no (more)
				// data, while null is treated as a load error.
				if(result == null || result.isEmpty()) {
					if(activity.mPageNo == 1) {
						// On page 1, an empty leaderboard shows a toast and closes the screen.
						if(result != null && result.isEmpty()) {
							ToastUtil.showToastInfoSingle("排行榜没有数据", 2, false);
							activity.finish();
						}else {
							ToastUtil.showToastInfoSingle("排行榜加载出错，请下拉刷新", 2, false);
						}
					}else if(activity.mPageNo > 1) {
						if(result != null && result.isEmpty()) {
							ToastUtil.showToastInfoSingle("没有更多排行榜数据", 2, false);
						}else {
							ToastUtil.showToastInfoSingle("排行榜加载出错，请下拉刷新", 2, false);
						}
					}else {
						ToastUtil.showToastInfoSingle("排行榜加载出错，请下拉刷新", 2, false);
					}
				}else {
					// A page number of 0 or below leaves the list untouched.
					if(activity.mPageNo > 0) {
						ListView lv = (ListView)activity.findViewById(R.id.lv_toplist);
						if(lv != null) {
							//Adapter
							Adapter adapter = lv.getAdapter();
							// The adapter, header and click listener are built only on the first
							// load; later pages reuse them.
							if(adapter == null) {
								// The keys map to the view ids by position: `used_time` to
								// `tv_used_time`, and so on through `rank` to `tv_rank`.
								String[] from = {"used_time", "username", "truename", "college", "rank"};
								//Data
								activity.mDataList = new ArrayList<Map<String, String>>();
								
								SimpleAdapter newAdapter = new SimpleAdapter(activity, activity.mDataList, R.layout.run_list_item, from, new int[]{R.id.tv_used_time, R.id.tv_username, R.id.tv_truename, R.id.tv_college, R.id.tv_rank});
								// Header
									View viewHeader = activity.getLayoutInflater().inflate(R.layout.head_of_toplist, null);
									if(viewHeader != null) {
										// Adding a header makes the ListView wrap the adapter in a
										// `HeaderViewListAdapter`, which the cast below depends
										// on; `false` makes the header unselectable.
										lv.addHeaderView(viewHeader, null, false);
										// Kept so that the page-1 code can fill the my-result
										// views inside the header.
										activity.viewListHeader = viewHeader;
									}
								lv.setAdapter(newAdapter);
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> adapterView, View view,
											int i, long id) {
										Intent intent = new Intent();
										// Position 0 is the header view, which is not selectable
										Map<String, String> row = activity.mDataList.get(i - 1);
										RunningToplistInfo rti = new RunningToplistInfo();
										// This reverses the mapping built below: `id` and `rank`
										// are parsed back to ints, `used_time_num` gives the raw
										// seconds rather than the formatted text, and the college
										// prefix added at 285 is stripped.
										rti.id = Integer.parseInt(row.get("id"));
										rti.used_time = row.get("used_time_num");
										rti.username = row.get("username");
										rti.truename = row.get("truename");
										rti.college = row.get("college").replace("来自 ", "");
										rti.rank = Integer.parseInt(row.get("rank"));
										
										intent.putExtra("toplist_info", Parcels.wrap(rti));
										intent.setClass(activity, RunningTopListDetailActivity.class);
										activity.startActivity(intent);
									}
									
								});
							}


							// The wrapped adapter is the `SimpleAdapter` backed by
							// `activity.mDataList`.
							final SimpleAdapter sa = (SimpleAdapter) ((HeaderViewListAdapter)lv.getAdapter()).getWrappedAdapter();
							// Only page 1 resets the rows and the my-result header; later pages
							// just append.
							if(sa != null && activity.mPageNo == 1) {
								if(activity.mDataList != null) {
									activity.mDataList.clear();
								}
								
								// My result
								if(rtlm.myTopinfo != null) {
									activity.findViewById(R.id.tv_my_result).setVisibility(View.VISIBLE);
									activity.findViewById(R.id.rl_my_result).setVisibility(View.VISIBLE);
									final TextView tvRank = (TextView) activity.viewListHeader.findViewById(R.id.tv_my_rank);
									final ImageView ivMyTopResult = (ImageView) activity.viewListHeader.findViewById(R.id.iv_my_toplist_result);
									TextView tvMyTopResult = (TextView) activity.viewListHeader.findViewById(R.id.tv_my_result);
									// When a run history id is set, the header shows this run's
									// result: an icon replaces the rank, the id becomes the run
									// history id and the rank is set to -1.
									if(activity.mMyRunHisId != -1) {	
										ivMyTopResult.setVisibility(View.VISIBLE);
										tvRank.setVisibility(View.GONE);
										
										rtlm.myTopinfo.id = activity.mMyRunHisId;
										rtlm.myTopinfo.rank = -1;
										tvMyTopResult.setText("我的本次成绩");
									}else {
										ivMyTopResult.setVisibility(View.GONE);
										tvRank.setVisibility(View.VISIBLE);
										tvRank.setText(String.valueOf(rtlm.myTopinfo.rank));
										tvMyTopResult.setText("我的最好成绩");
									}
									// The activity's own used time, when set, replaces the server
									// value before it is formatted below.
									if(activity.mMyUsedTime != -1) {
										rtlm.myTopinfo.used_time = String.valueOf(activity.mMyUsedTime);
									}
									((TextView) activity.viewListHeader.findViewById(R.id.tv_my_user_name)).setText(rtlm.myTopinfo.truename);
									((TextView) activity.viewListHeader.findViewById(R.id.tv_my_college)).setText("来自 "+rtlm.myTopinfo.college);
									//Time
									float time = Float.parseFloat(rtlm.myTopinfo.used_time);
									((TextView) activity.viewListHeader.findViewById(R.id.tv_my_time)).setText(TimeUtil.getFormatedTimeMMss((long) (1000 * time)));
									final RelativeLayout rlMyTopListResult = (RelativeLayout) activity.viewListHeader.findViewById(R.id.rl_my_result);
									rlMyTopListResult.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View view) {
											Intent i = new Intent();
											// `rtlm.myTopinfo` is wrapped when clicked, so the
											// detail screen gets the id, rank and time overrides
											// applied above.
											i.putExtra("toplist_info", Parcels.wrap(rtlm.myTopinfo));
											i.setClass(activity, RunningTopListDetailActivity.class);
											activity.startActivity(i);
										}
									});
								}else {
									// With no personal result, both my-result views are hidden.
									activity.findViewById(R.id.tv_my_result).setVisibility(View.GONE);
									activity.findViewById(R.id.rl_my_result).setVisibility(View.GONE);
								}
							}
							//Data
							ArrayList<Map<String, String>> lst = new ArrayList<Map<String, String>>();
							int len = result.size();
							for (int i = 0; i < len; i++) {
								RunningToplistInfo rti = result.get(i);
								// Null entries are skipped, so a page can add fewer rows than
								// `result.size()`.
								if(rti != null) {
									HashMap<String, String> info = new HashMap<String, String>();
									info.put("id", String.valueOf(rti.id));
									// `used_time` is a seconds string; for example, "75.5" becomes
									// 75500 ms before formatting as minutes and seconds.
									float time = Float.parseFloat(rti.used_time);
									info.put("used_time", TimeUtil.getFormatedTimeMMss((long) (1000 * time)));
									// The unformatted value is kept for the detail screen.
									info.put("used_time_num", rti.used_time);
									info.put("username", rti.username);
									info.put("truename", rti.truename);
									info.put("college", "来自 "+rti.college);
									info.put("rank", String.valueOf(rti.rank));
									lst.add(info);
								}
							}
							// Appends to the same list the adapter holds, then refreshes the view.
							activity.mDataList.addAll(lst);
							sa.notifyDataSetChanged();
							// The counter advances only after a non-empty page, so the next
							// request asks for the following page.
							activity.mPageNo ++;
						}
					}
				}
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				// A failure leaves `mPageNo` unchanged, so a retry requests the same page.
				L.e(TAG, e);
				activity.switchLayout(false);
				ToastUtil.showToastInfoSingle("排行榜数据加载出错，请下拉刷新", 2, false);
			}
		}, time, 0, false, null, params);
	}
}
