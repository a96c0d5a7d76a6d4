/*
 * Shows a city's plan list page by page inside a swipe layout that supports pull-to-refresh at the
 * top and load-more at the bottom. The city id arrives through the fragment arguments and is read
 * in onCreate. onCreateView configures the layout, installs both listeners and starts the first
 * load. Every load goes through loadPage, which hands the page number and city id to
 * ExcutePlanListTask. switchLayout toggles whichever indicator matches the last gesture, as
 * recorded in isLoadMode.
 */
package com.obvifen.paoxiang.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.basic.BasicObjectFromCacheOrNetwork;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.index.ExcutePlanListTask;
import com.obvifen.paoxiang.ui.views.swiperefresh.SwipeRefreshLayout;

public class PlanListFragment extends Fragment {

    public BasicObjectFromCacheOrNetwork mBOFCON = null;

    /**
     * Page number sent with each request. A refresh resets it to 1, and the load-more path in this
     * class reuses the current value.
     */
    public int mPageNo = 1;
    /**
     * Set to true by a load-more gesture and to false by a refresh, so that switchLayout can
     * choose between the loading and refreshing indicators.
     */
    boolean isLoadMode = false;

    public SwipeRefreshLayout mSwipeRefreshLayout = null;

    public long mCityId = 0;
    
    /**
     * Keeping the id in the arguments Bundle rather than a field lets it survive the system
     * recreating the fragment.
     */
    public static PlanListFragment newInstance(long city_id) {
        PlanListFragment fragment = new PlanListFragment();
        Bundle args = new Bundle();
        args.putLong("CITY_ID", city_id);
        fragment.setArguments(args);
        return fragment;
    }

    public PlanListFragment() {
    	
    	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCityId = getArguments().getLong("CITY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plan, container, false);
        // initialize reference view objects
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        
		mSwipeRefreshLayout.setColor(
		        android.R.color.holo_blue_bright,
		        android.R.color.holo_green_light,
		        android.R.color.holo_orange_light,
		        android.R.color.holo_red_light);
		
		mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeRefreshLayout.setLoadNoFull(false);
        
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
                        // A refresh restarts from the first page and restores both swipe
                        // directions on the layout.
                        mPageNo = 1;
                        isLoadMode = false;
                        loadPage();
                    }
                });
        mSwipeRefreshLayout
                .setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        isLoadMode = true;
                        loadPage();
                    }
                });
        // load for the first
        loadPage();
        return rootView;
    }

    public void loadPage(){

		long time = System.currentTimeMillis();
		// For example, mPageNo 2 and mCityId 5 produce the array {"10", "2", "5"}.
		String[] params = new String[] { "10", String.valueOf(mPageNo),String.valueOf(mCityId)};
		try {
			ExcutePlanListTask.run(this, params, false,
					time);
		} catch (Exception e) {
			// Any exception from starting the task is logged and otherwise ignored.
			L.e(PlanListFragment.class.getName(), e);
		}
    
    }

    public void switchLayout(boolean b){
        // Only the indicator belonging to the current gesture is shown or hidden.
        if (!isLoadMode) {
            mSwipeRefreshLayout.setRefreshing(b);
        } else {
            mSwipeRefreshLayout.setLoading(b);
        }
    }
    

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    
}
