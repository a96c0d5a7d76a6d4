/*
 * Backs a filterable dropdown of school names that are fetched from a remote school-list endpoint
 * as the user types. The Filter built in getFilter runs autocomplete() in performFiltering, which
 * does the blocking HTTP call and JSON parse. It then hands the list to publishResults, which
 * swaps mResultList and notifies the view. getCount, getItem and getSchoolItem all read that one
 * list, so callers must index only below getCount().
 */
package com.obvifen.paoxiang.ui.activitys.settings;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.models.models.SchoolInfo;
import com.obvifen.paoxiang.tools.HttpTool;
import com.obvifen.paoxiang.tools.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大学自动补齐Adapter
 * <p/>
 */
public class AutocompleteCollegeAdapter
        extends ArrayAdapter<String>
        implements Filterable {
    static final String TAG = AutocompleteCollegeAdapter.class.getName();
    /**
     * Holds the current suggestions. It is null when there are none and is replaced whole by
     * publishResults, never edited in place.
     */
    private ArrayList<SchoolInfo> mResultList;
    private Context mContext;

    public AutocompleteCollegeAdapter(Context context) {
        // The ArrayAdapter's own backing array is never filled, so the row count and items come
        // only from the overrides below.
        super(context, R.layout.listitem_layout, R.id.text1);
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list means there are no suggestions, so the dropdown shows zero rows.
        if (mResultList == null) {
            return 0;
        }
        return mResultList.size();
    }

    @Override
    public String getItem(int index) {
        // Supplies the text shown for a row; the index must be below getCount().
        return mResultList.get(index).school_name;
    }

    /**
     * Gives the full SchoolInfo, including its id, for a chosen row, where getItem gives only the
     * name.
     */
    public SchoolInfo getSchoolItem(int index) {
        return mResultList.get(index);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0 and values null, so publishResults clears
                // the list.
                if (constraint != null) {
                    // Retrieve the autocomplete results; the adapter takes them on the UI thread.
                    ArrayList<SchoolInfo> resultList = autocomplete(constraint.toString());

                    // A null or empty lookup is normalised to count 0, which publishResults treats
                    // as no results.
                    if (resultList != null
                            && !resultList.isEmpty()) {
                        // Assign the data to the FilterResults
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    } else {
                        filterResults.values = null;
                        filterResults.count = 0;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A positive count replaces the list and refreshes the rows. Anything else drops
                // the list and invalidates the view, so stale suggestions never stay on screen.
                if (results != null
                        && results.count > 0) {
                    mResultList = (ArrayList<SchoolInfo>) results.values;
                    notifyDataSetChanged();
                } else {
                    mResultList = null;
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

    /**
     * Returns null when the status is not 1 or the result array is empty. If an entry lacks id or
     * name, the JSONException stops the loop and the entries parsed so far are still returned.
     */
    private ArrayList<SchoolInfo> autocomplete(String input) {
        ArrayList<SchoolInfo> resultList = null;

        String result = null;
        try {
            // The typed text is URL-encoded as UTF-8, e.g. "a b" becomes "a+b", giving "?name=a+b"
            // with per_list=50 appended after it.
            String query = "?name=" + URLEncoder.encode(input,"utf8");
            HttpGet httpget = new HttpGet("http://203.0.113.1/api/v1/common/schools" + query+"&per_list=50");
            result = HttpTool.get(mContext,httpget);
        } catch (ErrorMG e) {
            L.e(TAG, e);
        } catch (UnsupportedEncodingException e) {
            L.e(TAG, e);
        }

        try {
            JSONObject jo = new JSONObject(result);
            // Only status 1 is read as success; any other status returns null.
            if (jo.getInt("status") == 1) {
                JSONArray jsonArray = jo.getJSONArray("result");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    if (len > 0) {
                        resultList = new ArrayList<SchoolInfo>();
                        for (int i = 0; i < len; i++) {
                            JSONObject joPer = jsonArray.getJSONObject(i);
                            if (joPer != null) {
                                SchoolInfo si = new SchoolInfo();
                                si.id = joPer.getInt("id");
                                // Names are trimmed so the dropdown text has no leading or
                                // trailing blanks.
                                si.school_name = joPer.getString("name").trim();
                                resultList.add(si);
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
