/*
 * Turns a toplist response into a JSONObjectModel whose result is a RunningTopinfoListModel with
 * paging data, the page's entries and, on page 1, the requesting user's own entry. setPamarList
 * and setURL describe the request, and onDecodeJsonString parses the text that comes back into
 * those models.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.paoxiang.basic.BasicObjectFromCacheOrNetwork;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.RunningTopinfoListModel;
import com.obvifen.paoxiang.models.models.RunningToplistInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of the race ranking list, plus the current user's entry on the first page.
 */
public class RunningTopListObject extends BasicObjectFromCacheOrNetwork {

	@Override
	protected JSONObjectModel onDecodeJsonString(Context context, String jsonString) throws Exception {

		JSONObjectModel jom = new JSONObjectModel();
		// An empty response decodes to null rather than to a model with a status.
		if (TextUtils.isEmpty(jsonString)) {
			jom = null;
		} else {

			RunningTopinfoListModel rtlm = new RunningTopinfoListModel();
			
			JSONObject jo = new JSONObject(jsonString);
			jom.status = jo.getInt("status");
			// getString returns the text "null" for a JSON null, so error is read as an object
			// only when one is present.
			if (!TextUtils.equals("null", jo.getString("error"))) {
				jom.error = jo.getJSONObject("error");
			}

			// For a failed status or a null result the model carries only status and error, with
			// no json and no result.
			if (jom.status == 1 && !jo.isNull("result")) {
				jom.json = jsonString;
				JSONObject joResult = jo.getJSONObject("result");
				if (joResult != null) {
					JSONObject joList = joResult.getJSONObject("list");
					if (joList != null) {
						rtlm.page = joList.getInt("current_page");
						rtlm.total_count = joList.getInt("total");
						rtlm.page_per_count = joList.getInt("per_page");
						// Only page 1 carries the user's own entry; on later pages myTopinfo is
						// never assigned here.
						if (rtlm.page == 1 && !joResult.isNull("user") && joResult.get("user") != null) {
							try {
							JSONObject joMyTopinfo = joResult.getJSONObject("user");
							if (joMyTopinfo != null) {
								RunningToplistInfo ti = new RunningToplistInfo();
								ti.id = joMyTopinfo.getInt("id");
								ti.used_time = joMyTopinfo.getString("used_time");
								ti.username = joMyTopinfo.getString("username");
								ti.truename = joMyTopinfo.getString("truename");
								ti.college = joMyTopinfo.getString("college");
								ti.rank = joMyTopinfo.getInt("rank");
								rtlm.myTopinfo = ti;
							}
							}catch (Exception e) {
								// An error while reading the user's entry is swallowed, so the
								// page's list still decodes without it.
								if (TextUtils.equals("null", joResult.getString("user"))) {
									rtlm.myTopinfo =null;
								} 
							}
						}
						JSONArray ja = joList.getJSONArray("data");
						if (ja != null) {
							int i, len = ja.length();
							List<RunningToplistInfo> list = new ArrayList<RunningToplistInfo>();
							if (len > 0) {
								for (i = 0; i < len; i++) {
									JSONObject joRTI = ja.getJSONObject(i);
									if (joRTI != null) {

										RunningToplistInfo rti = new RunningToplistInfo();
										rti.id = joRTI.getInt("id");
										rti.used_time = joRTI.getString("used_time");
										rti.username = joRTI.getString("username");
										String truename=joRTI.getString("truename");
										// Empty or "null" real names become "", unlike the user's
										// own entry above, which keeps the raw text.
										if(TextUtils.isEmpty(truename) || "null".equals(truename)) truename="";
										rti.truename = truename;
										rti.college = joRTI.getString("college");
										// Rank is derived from position rather than read from the
										// response; e.g. page 3 with 10 per page gives the first
										// entry rank 0 + 1 + 2 * 10 = 21.
										rti.rank = i + 1 + (rtlm.page - 1) * rtlm.page_per_count;
										list.add(rti);

									}
								}

							}
							rtlm.lstRunningTopinfo = list;
						}
					}

				}
				jom.result = rtlm;
			}
		}
		return jom;

	}

	@Override
	protected List<NameValuePair> setPamarList(String... arrayStr) throws Exception {
		List<NameValuePair> pamars = new ArrayList<NameValuePair>();
		// Expects at least four strings in the order id, token, per_page, page; fewer throws
		// ArrayIndexOutOfBoundsException.
		pamars.add(new BasicNameValuePair("id", arrayStr[0]));
		pamars.add(new BasicNameValuePair("token", arrayStr[1]));
		pamars.add(new BasicNameValuePair("per_page", arrayStr[2]));
		pamars.add(new BasicNameValuePair("page", arrayStr[3]));
		return pamars;
	}

	@Override
	protected String setURL() throws Exception {

		return "https://203.0.113.10/api/v1/race/toplist";
	}

}
