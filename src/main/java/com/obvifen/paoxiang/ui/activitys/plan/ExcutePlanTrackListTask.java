/*
 * Loads the track list for one plan and shows it in the activity's ListView. `run` creates the
 * activity's shared request object on first use and issues a request whose progress callbacks
 * toggle the swipe-refresh spinner. On success it fills a reused `PlanTrackListAdapter` and wires
 * row clicks to open `RunningPrepareActivity` for the chosen track. On failure it logs, shows a
 * toast and opens the activity's error dialog, whose button calls `loadPage` again.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.PlanTrackInfo;
import com.obvifen.paoxiang.models.models.PlanTrackListModel;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;

import java.util.ArrayList;

public class ExcutePlanTrackListTask {
	public static void run(final PlanTrackListActivity activity, String[] params, boolean isReadCache, long time) throws Exception {
		if(activity == null) {
			return;
		}
		// The request object lives on the activity, so every later load (pull-to-refresh, error
		// retry) reuses this one instance instead of building a new one.
		if(activity.mBOFCON == null) {
			activity.mBOFCON = new PlanTrackListObject();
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
				// The spinner is cleared directly here as well, whatever the progress listener's
				// `dismiss` does.
				activity.switchLayout(false);
				// This relies on the decoder for `PlanTrackListObject` having put a
				// `PlanTrackListModel` into `result`.
				final PlanTrackListModel ptlm = (PlanTrackListModel) jom.result;
				final ArrayList<PlanTrackInfo> result = (ArrayList<PlanTrackInfo>) ptlm.lstPlanTrack;
				if(result != null) {
					// An empty list only shows a toast: `clear` is skipped, so rows from an
					// earlier load stay on screen.
					if(result.isEmpty()) {
						ToastUtil.showToastInfo(activity, "没有比赛计划路线列表数据", 2, false);
					}else {
						int len = result.size();
						if(len > 0) {
							ListView lv = (ListView)activity.findViewById(R.id.lv_plan_track_list);
							PlanTrackListAdapter adapter = (PlanTrackListAdapter)lv.getAdapter();
							// The adapter and click listener are created once, on the first
							// non-empty load; refreshes fall through and reuse them.
							if(adapter == null) {
								adapter = new PlanTrackListAdapter(activity);
								lv.setAdapter(adapter);

								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> adapterView, View view,
											int i, long id) {
										
										PlanTrackInfo pti = (PlanTrackInfo) adapterView.getItemAtPosition(i);
										
										Intent intent = new Intent();
										intent.setClass(activity, RunningPrepareActivity.class);
										intent.putExtra("track_id", pti.id);
										intent.putExtra("trackname", pti.trackname);
										intent.putExtra("des", pti.des);
										// The whole `PlanTrackInfo` is stored as JSON in global
										// storage, so the next screen can read fields that are not
										// passed as intent extras.
										CommonTool.setGlobal("USER", "current_track_extend_info", new Gson().toJson(pti), activity);
										activity.startActivity(intent);
									}
									
								});
							}
							// Clearing before `addSonList` makes a refresh replace the rows rather
							// than append to them.
							adapter.clear();
							adapter.addSonList(result);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				L.e("ExcutePlanTrackListTask", e);
				// `ErrorMG` messages are shown as they are; any other exception gets a generic
				// retry message.
				if(e instanceof ErrorMG) {
					ToastUtil.showToastInfo(activity, e.getMessage(), 1, true);
				}else {
					ToastUtil.showToastInfo(activity, "显示计划路线列表出错，请稍后点击确定重试", 1, true);
				}
				activity.switchLayout(false);
				// Shows the error dialog; its button reloads through
				// `PlanTrackListActivity.loadPage`.
				activity.dealErrorInfoDialog(true);
				
			}
		}, time, 0, false, null, params);
	}
}
