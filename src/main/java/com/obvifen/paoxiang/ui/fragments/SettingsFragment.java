/*
 * Builds the account settings screen from a user record stored as JSON under USER/USER_INFO
 * through CommonTool. When the record exists and holds both username and telephone, onCreateView
 * fills in the name and phone and links the user info, about, policy and feedback rows to their
 * activities. It also shows a demo-mode switch only when L.isVerbose is set, and wires the logout
 * button. Logout shows a confirmation dialog targeting this fragment with request code 3, and
 * onPositiveButtonClicked completes it by logging out through CommonTool and opening the login
 * screen.
 */
package com.obvifen.paoxiang.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.settings.AboutActivity;
import com.obvifen.paoxiang.ui.activitys.settings.FeedbackActivity;
import com.obvifen.paoxiang.ui.activitys.settings.PolicyActivity;
import com.obvifen.paoxiang.ui.activitys.settings.SettingsDetailActivity;
import com.obvifen.paoxiang.utils.CommonTool;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements ISimpleDialogListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings,
                container, false);

		JSONObject joUser;
		TextView tvUserName;
		TextView tvMobile;
		String user_info_str = CommonTool.getGlobal("USER", "USER_INFO",
				getActivity());
		// A null or empty record leaves the inflated layout without user data or any click
		// handlers.
		if (!TextUtils.isEmpty(user_info_str)) {
			try {
				joUser = new JSONObject(user_info_str);
				// getString throws JSONException when a key is missing, which skips every later
				// step in this block, including the logout button wiring.
				String username = joUser.getString("username");
				String telephone = joUser.getString("telephone");
				tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
				tvMobile = (TextView) rootView.findViewById(R.id.tv_mobile);
				tvUserName.setText(username);
				tvMobile.setText(telephone);
				RelativeLayout rlUserInfo = (RelativeLayout) rootView.findViewById(R.id.rl_user_info);
				rlUserInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each row opens its screen through an explicit Intent started from the
						// host activity.
						Intent i = new Intent();
						i.setClass(getActivity(), SettingsDetailActivity.class);
						startActivity(i);
					}
				});
				LinearLayout llAboutUs = (LinearLayout) rootView.findViewById(R.id.ll_about_us);
				llAboutUs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent();
						i.setClass(getActivity(), AboutActivity.class);
						startActivity(i);
					}
				});
				LinearLayout llPolicy = (LinearLayout) rootView.findViewById(R.id.ll_policy);
				llPolicy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent();
						i.setClass(getActivity(), PolicyActivity.class);
						startActivity(i);
					}
				});
				LinearLayout llFeedback = (LinearLayout) rootView.findViewById(R.id.ll_feedback);
				llFeedback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent();
						i.setClass(getActivity(), FeedbackActivity.class);
						startActivity(i);
					}
				});

				// in order to change the demo mode
				LinearLayout llDemoMode = (LinearLayout) rootView.findViewById(R.id.ll_demo_mode);
				if(L.isVerbose){
					llDemoMode.setVisibility(View.VISIBLE);
					ToggleButton tbDemoMode = (ToggleButton) rootView.findViewById(R.id.tb_demo_mode);
					// The checked state is set before the listener is attached, so displaying the
					// stored value does not write it back.
					if(CommonTool.isDemoMode(getActivity())){
						tbDemoMode.setChecked(true);
					}else{
						tbDemoMode.setChecked(false);
					}
					tbDemoMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // The switch is stored as a string: "1" when on and "0" when off,
                            // under CONFIG/DEMO_MODE.
                            int value = 0;
							if(b){
								value = 1;
							}
							CommonTool.setGlobal("CONFIG","DEMO_MODE", String.valueOf(value),getActivity());
						}
					});
				}else{
					llDemoMode.setVisibility(View.GONE);
				}

				Button btnLogout = (Button) rootView.findViewById(R.id.btn_logout);
				btnLogout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog reports its result back through the ISimpleDialogListener
						// callbacks of its target fragment, and request code 3 identifies this
						// logout prompt.
						SimpleDialogFragment
								.createBuilder(
										getActivity(),
										getActivity().getSupportFragmentManager())
								.setTitle("提示")
								.setMessage("您确定要退出此帐号吗？\n")
								.setPositiveButtonText("确定")
								.setNegativeButtonText("取消")
								.show()
								.setTargetFragment( SettingsFragment.this, 3);
					}
				});
			} catch (JSONException e) {
				L.e(SettingsFragment.class.getName(), e);
			}
		}
		return rootView;
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the logout prompt's code is acted on; any other code is ignored.
		if(requestCode == 3){
			// The login screen opens only when CommonTool.logout returns true. Finishing the host
			// activity afterwards removes it from the back stack behind the login screen.
			if (CommonTool.logout(getActivity())) {
				Intent i = new Intent();
				i.setClass(getActivity(), LoginActivity.class);
				startActivity(i);
				getActivity().finish();
			}
		}
	}

	/**
	 * No action is needed when the logout prompt is declined.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {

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
