/*
 * List adapter that binds PlanInfo rows to the plan item layout and opens PlanTrackListActivity
 * with the plan's id and name when a row is tapped. It keeps the list it was given and changes it
 * in place through clear and add, so callers must call notifyDataSetChanged afterwards.
 */
package com.obvifen.paoxiang.ui.activitys.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.models.models.PlanInfo;
import com.obvifen.paoxiang.ui.activitys.plan.PlanTrackListActivity;

import java.util.ArrayList;

public class PlanListAdapter extends BaseAdapter {
	private Activity activity = null;
	private ArrayList<PlanInfo> list = null;

	public PlanListAdapter(Context context, ArrayList<PlanInfo> lst) {
		// The context must be an Activity, because it is cast here and later used to start
		// activities; any other context throws ClassCastException.
		this.activity = (Activity) context;
		this.list = lst;
	}

	@Override
	public PlanInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int i) {
		// Ids are row positions, so they do not stay stable across clear and add.
		return i;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void clear() {
		list.clear();
	}

	public void add(ArrayList<PlanInfo> lst) {
		list.addAll(lst);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_plan_list, parent, false);
			holder.tvPlanName = (TextView) convertView
					.findViewById(R.id.tvPlanName);
			holder.tvPlanPlace = (TextView) convertView
					.findViewById(R.id.tvPlanPlace);
			holder.tvPlanJoinCount = (TextView) convertView
					.findViewById(R.id.tvPlanJoinCount);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final PlanInfo pi = getItem(position);
		
		// A null entry leaves a recycled row showing its previous text.
		if (pi != null) {
			holder.tvPlanName.setText(pi.plan_name);
			holder.tvPlanPlace.setText(pi.area);
			holder.tvPlanJoinCount.setText(String
					.valueOf(pi.participants));
		}

		// The listener is replaced on every bind, so a recycled row opens the plan at its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PlanInfo pi = getItem(position);
				if (pi != null) {
					Intent i = new Intent();
					i.putExtra("plan_id", pi.id);
					i.putExtra("plan_name", pi.plan_name);
					i.setClass(activity, PlanTrackListActivity.class);
					activity.startActivity(i);
				}
			}
		});

		return convertView;

	}

	static class ViewHolder {
		TextView tvPlanName;
		TextView tvPlanPlace;
		TextView tvPlanJoinCount;
	}
}
