/*
 * Adapter that shows each `PlanTrackInfo` as a `track_item` row with its name and description,
 * used by `ExcutePlanTrackListTask`. It follows the view-holder pattern: text views are looked up
 * once per inflated row, then taken from the view's tag when the row is recycled.
 */
package com.obvifen.paoxiang.ui.activitys.plan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.basic.BasicAdapter;
import com.obvifen.paoxiang.models.models.PlanTrackInfo;

public class PlanTrackListAdapter extends BasicAdapter<PlanTrackInfo>{

	public PlanTrackListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getCurrentView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// Inflating with the parent but `false` gives the row the parent's layout params
			// without attaching it.
			view = inflater.inflate(R.layout.track_item, parent, false);
			holder.tvTrackName = (TextView) view.findViewById(R.id.tv_track_name);
			holder.tvTrackDesc = (TextView) view.findViewById(R.id.tv_track_desc);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		PlanTrackInfo pti = getItem(index);
		// For a null item, a recycled row keeps its previous text.
		if (pti != null) {
			holder.tvTrackName.setText(pti.trackname);
			holder.tvTrackDesc.setText(pti.des);
		}
		
		return view;
	}

	/**
	 * Cached in the row's tag so that recycled rows skip `findViewById`.
	 */
	static class ViewHolder {
		TextView tvTrackName, tvTrackDesc;
	}
}
