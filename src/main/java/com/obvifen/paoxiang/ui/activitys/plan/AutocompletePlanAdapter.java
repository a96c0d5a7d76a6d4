/*
 * Backs an autocomplete field with plan names fetched from the server as the user types. The
 * Filter calls autocomplete on a worker thread, which sends a GET with the typed text and parses
 * the reply into PlanInfo items. publishResults then swaps that list into mResultList on the UI
 * thread and refreshes the view. getItem exposes only the plan name, while getPlanItem gives the
 * full PlanInfo for the same position.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.models.models.PlanInfo;
import com.obvifen.paoxiang.tools.HttpTool;
import com.obvifen.paoxiang.tools.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompletePlanAdapter extends ArrayAdapter<String> implements
		Filterable {

	static final String TAG = AutocompletePlanAdapter.class.getName();
	private Context c;
	/**
	 * Null until a lookup returns at least one plan, and reset to null when a lookup finds none;
	 * getCount treats null as empty.
	 */
	private ArrayList<PlanInfo> mResultList;

	public AutocompletePlanAdapter(Context context) {
		super(context, R.layout.list_item_autocomplete, R.id.tv_item_autocomplete);
		c = context;
	}

	@Override
	public int getCount() {
		return mResultList == null ? 0 : mResultList.size();
	}

	@Override
	public String getItem(int index) {
		// Valid only for positions below getCount. With no results getCount is 0, so no position
		// is valid.
		return mResultList.get(index).plan_name;
	}

	public PlanInfo getPlanItem(int index) {
		return mResultList.get(index);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint returns empty FilterResults with count 0, which publishResults
				// treats as no results.
				if (constraint != null) {
					// Retrieve the autocomplete results; the adapter takes them on the UI thread.
					ArrayList<PlanInfo> resultList = autocomplete(constraint.toString());
					if (resultList == null || resultList.isEmpty()) {
						filterResults.values = null;
						filterResults.count = 0;
					}else{
						filterResults.values = resultList;
						filterResults.count = resultList.size();
					}
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if (results != null && results.count > 0) {
					mResultList = (ArrayList<PlanInfo>) results.values;
					notifyDataSetChanged();
				} else {
					mResultList = null;
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	private ArrayList<PlanInfo> autocomplete(String input) {
		ArrayList<PlanInfo> resultList = null;
		String result = null;

		try {
			// The typed text is URL-encoded as UTF-8, and the search always asks for page 1 with
			// per_page set to 50.
			String s = "?name=" + URLEncoder.encode(input, "utf8");
			HttpGet httpget = new HttpGet("http://203.0.113.10/api/v1/race/plans" + s + "&per_page=50&page=1");

			// If the request or the encoding fails, the error is logged and result stays null when
			// parsing starts.
			result = HttpTool.get(c, httpget);
		} catch (ErrorMG e) {
			L.e(TAG, e);
		} catch (UnsupportedEncodingException e) {
			L.e(TAG, e);
		}

		try { 
			// Create a JSON object hierarchy from the results
			JSONObject jo = new JSONObject(result);
			// Returns null, not an empty list, when status is not 1, when the data array is empty
			// or when parsing fails. Only id and a trimmed plan_name are read from each entry.
			if(jo.getInt("status") == 1){
				JSONObject joResult = jo.getJSONObject("result");
				if(joResult != null){					
					JSONArray jsonArray = joResult.getJSONArray("data");
					if (jsonArray != null){
						int len = jsonArray.length();
						if(len > 0){
							resultList = new ArrayList<PlanInfo>();
							for(int i=0;i<len;i++){
								JSONObject joPer = jsonArray.getJSONObject(i);
								if(joPer != null){
									PlanInfo pi = new PlanInfo();
									pi.id = joPer.getInt("id");
									pi.plan_name = joPer.getString("plan_name").trim();						
									resultList.add(pi);
								}					
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			L.e(TAG, e);
		}

		return resultList;
	}
}
