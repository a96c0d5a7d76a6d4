/*
 * Loads one page of plans for a PlanListFragment and renders it into the list view found in the
 * fragment's activity. run reuses or creates the fragment's PlanListObject and passes two
 * listeners to its request call. The progress listener toggles the fragment's loading layout. On
 * the first successful response, the result listener builds the list view's banner header and
 * adapter; on every response it then clears or appends rows according to the fragment's mPageNo.
 * The fragment's mPageNo and mSwipeRefreshLayout, and the IS_REFRESH_INDEX setting, are the state
 * this shares with its callers.
 */
package com.obvifen.paoxiang.ui.activitys.index;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.PlanInfo;
import com.obvifen.paoxiang.models.models.PlanListModel;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.fragments.PlanListFragment;
import com.obvifen.paoxiang.ui.views.image.HDImgScroll;
import com.obvifen.paoxiang.ui.views.swiperefresh.SwipeRefreshLayout;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ExcutePlanListTask {
	public static void run(final PlanListFragment planListFragment,final String[] params,
			boolean bCached, long lCachedTimeInterval) throws Exception {
		// Does nothing when the fragment is null. context comes from getActivity, so run should be
		// called while the fragment is attached.
		if (planListFragment != null) {

			// The request object is kept on the fragment, so later pages reuse it.
			if (planListFragment.mBOFCON == null) {
				planListFragment.mBOFCON = new PlanListObject();
			}

			final Context context = planListFragment
					.getActivity();

			planListFragment.mBOFCON
					.request(context,
							new AsyncTaskProgressListener() {

								@Override
								public void show() {
									planListFragment.switchLayout(true);
								}

								@Override
								public void dismiss() {
									planListFragment.switchLayout(false);
								}
							},
							new AsyncTaskResultListener<JSONObjectModel>() {
								@SuppressWarnings("unchecked")
								@Override
								public void onAsyncTaskSuccess(
										JSONObjectModel jsonObjectModel) {
									planListFragment.switchLayout(false);
									PlanListModel plm = (PlanListModel) jsonObjectModel.result;
									if (plm != null) {
										ArrayList<PlanInfo> result = (ArrayList<PlanInfo>) (plm.lstPlan);
										
										if (result != null) {
											ListView listView = (ListView) planListFragment
													.getActivity()
													.findViewById(
															R.id.progessListView);

											if (listView != null) {
												ListAdapter adapter = listView
														.getAdapter();
												
												// A null adapter marks the first load. The header
												// must be added before setAdapter, so that ListView
												// wraps the adapter in a HeaderViewListAdapter; the
												// cast below depends on that wrapping.
												if (adapter == null) {
													List<View> listViews = new ArrayList<View>();
													View headView = View.inflate(
															planListFragment.getActivity(),
															R.layout.header_image_scroll_view, null);
													AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
															AbsListView.LayoutParams.MATCH_PARENT,
															AbsListView.LayoutParams.WRAP_CONTENT);
													headView.setLayoutParams(layoutParams);
													HDImgScroll imgScroll = (HDImgScroll) headView
															.findViewById(R.id.sc_image_scroll);
													LinearLayout dotsLayout = (LinearLayout) headView
															.findViewById(R.id.ll_dot_layout);
													// Each of the three fixed banner drawables becomes
													// one ImageView stretched with FIT_XY. HDImgScroll
													// is then started with these views and the dot
													// layout.
													int[] imageResIds = new int[] {
															R.drawable.banner_apply_plan,R.drawable.banner_welcome,R.drawable.banner_share_plan };

													int len = imageResIds.length;
													for (int i = 0; i < len; i++) {
														ImageView imageView = new ImageView(
																planListFragment.getActivity());
														imageView
																.setImageResource(imageResIds[i]);
														imageView
																.setScaleType(ImageView.ScaleType.FIT_XY);
														listViews.add(imageView);
													}
													imgScroll.start(planListFragment.getActivity(),
															listViews, dotsLayout);

													listView.addHeaderView(headView);
													adapter = new PlanListAdapter(
															planListFragment.getActivity(),
															new ArrayList<PlanInfo>());
													listView.setAdapter(adapter);
												}
												PlanListAdapter pla = (PlanListAdapter) ((HeaderViewListAdapter) listView
														.getAdapter())
														.getWrappedAdapter();

												if (pla != null) {
													// An empty page 1 clears the list and reports that
													// there is no data. An empty later page reports that
													// there is no more data and sets the swipe layout to
													// pull only from the start.
													if (result.isEmpty()) {
														if (planListFragment.mPageNo == 1) {
															ToastUtil.showToastInfo(
																	planListFragment.getActivity(),
																	"没有比赛计划列表数据",
																	2,
																	false);
															pla.clear();
															pla.notifyDataSetChanged();
														} else {
															ToastUtil.showToastInfo(
																	planListFragment.getActivity(),
																	"没有更多比赛计划列表数据了",
																	2,
																	false);
															planListFragment.mSwipeRefreshLayout
																	.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
														}
													} else {
														// On page 1 the old rows are cleared before
														// appending, so a refresh replaces the list. For
														// example, after pages 1 and 2 have loaded mPageNo
														// is 3, and a reset to 1 starts over with only the
														// new rows.
														if (planListFragment.mPageNo == 1) {
															pla.clear();
														}

														pla.add(result);
														pla.notifyDataSetChanged();
														// Writes "0" to the flag that MainActivity.onResume
														// checks, so a successful load ends the forced
														// reload. mPageNo then points at the next page to
														// request.
														CommonTool.setGlobal("CONFIG","IS_REFRESH_INDEX","0", planListFragment.getActivity());
														planListFragment.mPageNo++;
													}
												}
											}
										}

										else {
											ToastUtil.showToastInfo(
													planListFragment.getActivity(),
													"加载比赛计划列表数据出错",
													1, false);
										}
									}

								}

								@Override
								public void onAsyncTaskFailure(Exception e) {
									L.e("ExcutePlanListTask", e);

									// ErrorMG messages are shown as they are, and any other
									// exception gets a generic retry message. In both cases the
									// loading layout is turned off afterwards.
									if (e instanceof ErrorMG) {
										ToastUtil.showToastInfo(
												planListFragment.getActivity(),
												e.getMessage(),
												1, true);
									} else {
										ToastUtil
												.showToastInfo(
														planListFragment
																.getActivity(),
														"显示计划列表出错，请稍后点击确定重试",
														1, true);
									}
									
									planListFragment.switchLayout(false);
								}

							}, lCachedTimeInterval, 0, false, null, params);
		}
	}
}
