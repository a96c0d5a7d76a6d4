/*
 * Describes the race-plan list request for the cache-or-network base class: its endpoint, its
 * query parameters and a decoder that turns a JSON reply string into a JSONObjectModel. The
 * decoder reads status and error whenever the string is non-empty, and it fills a PlanListModel
 * with PlanInfo rows and paging numbers only when status is 1 and a result object is present.
 */
package com.obvifen.paoxiang.ui.activitys.index;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.paoxiang.basic.BasicObjectFromCacheOrNetwork;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.PlanInfo;
import com.obvifen.paoxiang.models.models.PlanListModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计划列表数据对象
 */
public class PlanListObject extends BasicObjectFromCacheOrNetwork {

	/**
	 * An empty or null string yields null instead of a model. Any missing key or wrong JSON type
	 * throws, and the exception reaches the caller because the method declares Exception.
	 */
	@Override
	protected JSONObjectModel onDecodeJsonString(Context c,
			String cacheDataString) throws Exception {

		JSONObjectModel jom = new JSONObjectModel();

		List<PlanInfo> lst = new ArrayList<PlanInfo>();

		if (TextUtils.isEmpty(cacheDataString)) {
			jom = null;
		} else {

			PlanListModel plm = new PlanListModel();

			JSONObject jo = new JSONObject(cacheDataString);

			jom.status = jo.getInt("status");

			// The error field is parsed as an object only when its string form is not the literal
			// null, so a JSON null leaves jom.error unset.
			if (!TextUtils.equals("null", jo.getString("error"))){
				jom.error = jo.getJSONObject("error");
			}

			if (jom.status == 1 && !jo.isNull("result")) {

				jom.json = cacheDataString;

				JSONObject joResult = jo.getJSONObject("result");

				if (joResult != null) {
					JSONArray ja = joResult.getJSONArray("data");

					if (ja != null) {

						int len = ja.length();
						lst = new ArrayList<PlanInfo>();

						if (len > 0) {
							for (int i = 0; i < len; i++) {

								JSONObject joPI = ja.getJSONObject(i);

								if (joPI != null) {

									PlanInfo pi = new PlanInfo();
									pi.id = joPI.getInt("id");
									pi.plan_name = joPI.getString("plan_name");
									pi.participants = joPI
											.getInt("participants");
									pi.area = joPI.getString("area");
									lst.add(pi);
								}
							}
						}

						plm.lstPlan = lst;
					}

					plm.page = joResult.getInt("current_page");
					// page_count is filled from per_page, which is the page size, not from a count
					// of pages.
					plm.page_count = joResult.getInt("per_page");
					plm.total_count = joResult.getInt("total");

					jom.result = plm;
				}
			}
		}

		return jom;
	}

	@Override
	protected String setURL() throws Exception {
		return "http://203.0.113.10/api/v1/race/plans";
	}

	@Override
	protected List<NameValuePair> setPamarList(String... strings) throws Exception {
		List<NameValuePair> pamars = new ArrayList<NameValuePair>();
		// The caller must pass at least three strings in this order: page size, page number,
		// district id. Fewer than three throws ArrayIndexOutOfBoundsException.
		pamars.add(new BasicNameValuePair("per_page", strings[0]));
		pamars.add(new BasicNameValuePair("page", strings[1]));
		pamars.add(new BasicNameValuePair("district_id", strings[2]));
		return pamars;
	}
}
