/*
 * Screen with one autocomplete box: AutocompletePlanAdapter supplies the suggestions, and picking
 * one opens PlanTrackListActivity with that plan's id and name as "plan_id" and "plan_name". The
 * back button only finishes this screen.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.models.models.PlanInfo;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;

/**
 * 按名称搜索赛事：输入时向服务器查询，选中一项打开该赛事的线路列表
 */
public class PlanAutocompleteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_autocomplete);

		findViewById(R.id.btn_plan_autocomplete_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Final so that the item listener can read the chosen PlanInfo back from this same adapter
		// by the clicked position.
		final AutocompletePlanAdapter adapter = new AutocompletePlanAdapter(this);
		AutoCompleteTextView actvPlanName = (AutoCompleteTextView) findViewById(R.id.actv_plan_name);
		actvPlanName.setAdapter(adapter);
		actvPlanName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same extras as a tapped row of the plan list.
				PlanInfo pi = adapter.getPlanItem(position);
				Intent i = new Intent();
				i.putExtra("plan_id", pi.id);
				i.putExtra("plan_name", pi.plan_name);
				i.setClass(PlanAutocompleteActivity.this, PlanTrackListActivity.class);
				startActivity(i);
			}
		});
	}
}
