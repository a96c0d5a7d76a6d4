/*
 * Request object for a track's checkpoint list. It sends one `id` parameter to a fixed endpoint
 * and turns the JSON reply into a `PlanTrackCheckPointListModel`. Decoding returns null for an
 * empty body. Otherwise it records the status and error, and parses the `result` array only when
 * the status is 1. Each element becomes a `PlanTrackCheckpointInfo`, with a checkpoint type
 * derived from its position in the array.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.paoxiang.basic.BasicObjectFromCacheOrNetwork;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckPointListModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckpointInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTrackCheckpointListObject extends BasicObjectFromCacheOrNetwork {
	@Override
	protected List<NameValuePair> setPamarList(String... paramaras)
			throws Exception {
		List<NameValuePair> pamars = new ArrayList<NameValuePair>();
        // Only the first parameter is sent; calling with none throws an
        // `ArrayIndexOutOfBoundsException`.
        pamars.add(new BasicNameValuePair("id", paramaras[0]));
        
        return pamars;
	}

	@Override
	protected String setURL() throws Exception {
		return "http://203.0.113.10/api/v1/race/map";
	}

	@Override
	protected JSONObjectModel onDecodeJsonString(Context context, String json)
			throws Exception {
		JSONObjectModel jom = new JSONObjectModel();
		if (TextUtils.isEmpty(json)) {
			// An empty or null body yields null rather than a model.
			jom = null;
		} else {
			PlanTrackCheckPointListModel ptcplm = new PlanTrackCheckPointListModel();
	        JSONObject jsonObject = new JSONObject(json);
	        jom.status = jsonObject.getInt("status");
	        // The error is parsed as an object only when its string form is not the literal
	        // "null".
	        if (!TextUtils.equals("null", jsonObject.getString("error"))) {
	          jom.error = jsonObject.getJSONObject("error");
	        }
	        // For any status other than 1, or a null `result`, only the status and error are
	        // filled, and `jom.result` stays unset.
	        if (jom.status == 1 && !jsonObject.isNull("result")) {
	          jom.json = json;
	          JSONArray jsonArray = jsonObject.getJSONArray("result");
	          if(jsonArray != null) {
	          	int len = jsonArray.length();
	          	List<PlanTrackCheckpointInfo> list = new ArrayList<PlanTrackCheckpointInfo>();
		  		if(len > 0) {
		  			PlanTrackCheckpointInfo ptci = null;
		  			JSONObject joPTCI = null;
		  			for (int i = 0; i < len; i++) {
		  				joPTCI = jsonArray.getJSONObject(i);
		  				if(joPTCI != null) {
		  					ptci = new PlanTrackCheckpointInfo();
		  					ptci.id = joPTCI.getInt("id");
		  					ptci.name = joPTCI.getString("name");
		  					ptci.barcode = joPTCI.getString("barcode");
		  					ptci.checkpoint = joPTCI.getInt("checkpoint");
							// The type comes from the array index. With 5 elements the types are
							// S, CK001, CK002, CK003, E. A single element is only S.
							if(i == 0) {
								ptci.checkpoint_type = "S";
							}else if(i == len - 1) {
								ptci.checkpoint_type = "E";
							}else {
								ptci.checkpoint_type = "CK"+String.format("%03d", i);
							}
		  					ptci.latitude = joPTCI.getDouble("latitude");
		  					// The JSON key `longitude` is stored in the field named `longtitude`.
		  					ptci.longtitude = joPTCI.getDouble("longitude");
		  					
		  					list.add(ptci);
		  				}
					}
		  		}
		  		// An empty array gives an empty list, not null.
		  		ptcplm.lstPlanTrackCheckpoint = list;
	          }
	          jom.result = ptcplm;
	        }
                      
		}
		return jom;
	}


}
