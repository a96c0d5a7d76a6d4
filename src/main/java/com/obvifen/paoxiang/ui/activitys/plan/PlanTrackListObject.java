/*
 * Turns the server's reply for a track request into a JSONObjectModel, and gives the shared
 * cache-or-network base the request address and parameters. The base class gets the request from
 * setURL and setPamarList, then passes the raw text to onDecodeJsonString. The decoded model holds
 * the status, any error object, the raw JSON and a PlanTrackListModel with one PlanTrackInfo per
 * entry of "result". Only a status of 1 with a non-null result fills json and result.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.paoxiang.basic.BasicObjectFromCacheOrNetwork;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.PlanTrackInfo;
import com.obvifen.paoxiang.models.models.PlanTrackListModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTrackListObject extends BasicObjectFromCacheOrNetwork {

    @Override
    protected JSONObjectModel onDecodeJsonString(Context context,
            String json) throws Exception {

        JSONObjectModel jom = new JSONObjectModel();
        List<PlanTrackInfo> lstPlanTrack = new ArrayList<PlanTrackInfo>();

        // An empty or null body returns null rather than a model, so callers must handle that
        // apart from a failed status.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            PlanTrackListModel ptlm = new PlanTrackListModel();
            // 1、得到RootObject，并解析
            JSONObject jo = new JSONObject(json);
            jom.status = jo.getInt("status");

            // getString yields the text "null" for a JSON null, which leaves jom.error unset; any
            // other value must be an object or getJSONObject throws.
            if (!TextUtils.equals("null", jo.getString("error"))) {
                jom.error = jo.getJSONObject("error");
            }

            if (jom.status == 1 && !jo.isNull("result")) {

                jom.json = json;
                // 2、得到result 是JSONArray 判断解析
                JSONArray ja = jo.getJSONArray("result");

                if (ja != null) {
                    int len = ja.length();
                    lstPlanTrack = new ArrayList<PlanTrackInfo>();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            JSONObject joPTI = ja.getJSONObject(i);

                            if (joPTI != null) {
                                PlanTrackInfo pti = new PlanTrackInfo();
                                // id, trackname, autosign and des are required, and a missing one
                                // throws and aborts the whole decode; route, gps_range and
                                // gps_frequency use optInt and fall back to 0.
                                pti.id = joPTI.getInt("id");
                                pti.trackname = joPTI.getString("trackname");
                                pti.autosign = joPTI.getInt("autosign");
                                pti.route = joPTI.optInt("route");
                                pti.des = joPTI.getString("des");
                                pti.gps_range = joPTI.optInt("gps_range");
                                pti.gps_frequency = joPTI
                                        .optInt("gps_frequency");
                                lstPlanTrack.add(pti);
                            }
                        }
                    }
                    ptlm.lstPlanTrack = lstPlanTrack;
                }
                jom.result = ptlm;
            }
        }

        return jom;
    }

    @Override
    protected List<NameValuePair> setPamarList(String... paras)
            throws Exception {
        // 设置参数
        List<NameValuePair> pamars = new ArrayList<NameValuePair>();
        // Only the first argument is sent, as the track id, so at least one argument is required.
        pamars.add(new BasicNameValuePair("id", paras[0]));
        return pamars;
    }

    @Override
    protected String setURL() throws Exception {
        return "http://203.0.113.10/api/v1/race/plan";
    }

}
