/*
 * Shows the welcome layout at startup. While building its view, it checks through DbManager
 * whether the local database has been initialized and logs an error string from resources when it
 * has not.
 */
package com.obvifen.paoxiang.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.io.db.DbManager;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.fragments.base.BaseFragment;

/**
 * use for show something when the app has boot up
 * */
public class WelcomeFragment extends BaseFragment {

    final String TAG = WelcomeFragment.class.getName();

    public WelcomeFragment() {
        super();
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container,
                false);

        // The check runs on every view creation, so the error is logged again each time the view
        // is rebuilt with the database still uninitialized.
        viewInited();
        
        return view;
    }
    
    
    /**
     * Empty because this fragment holds nothing that needs releasing.
     */
    @Override
    protected void releaseResources() {
        
    }


    protected void viewInited(){
        // log an error when the local database has not been initialized
        if(!DbManager.getInstance().dbInited){
            L.e(TAG, getResources().getString(R.string.i_local_data_error));
        }
    }

}
