/*
 * Shows the logged-in user's profile and lets each field be edited. Name and school open separate
 * editor activities for a result (codes 1003 and 1004). Gender, weight and height share one wheel
 * picker inside mFrameLayoutWheelView. A field row sets up the wheel and records which field it is
 * in mItemKeyName. The OK button turns the selection into mItemValue and posts it through
 * CommonTool.dealPostRequestForEditPersonalItem, then updates the label and reloads mCurUserInfo.
 * With no stored user, login is started with code 1002, and the page closes if that login does not
 * succeed. While the picker is open the nav back button is disabled and the system back key only
 * hides the picker.
 */
package com.obvifen.paoxiang.ui.activitys.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.models.models.UserInfo;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.views.wheel.WheelVerticalView;
import com.obvifen.paoxiang.ui.views.wheel.adapters.ArrayWheelAdapter;
import com.obvifen.paoxiang.ui.views.wheel.adapters.NumericWheelAdapter;
import com.obvifen.paoxiang.ui.views.wheel.adapters.WheelViewAdapter;
import com.obvifen.paoxiang.utils.CommonTool;

public class SettingsDetailActivity
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * These views are looked up once in onCreate and then reused by displayUserInfoUI,
     * onActivityResult and the picker handlers.
     */
    TextView mTextViewName = null;
    TextView mTextViewGendder = null;
    TextView mTextViewSchool = null;
    TextView mTextViewWeight = null;
    TextView mTextViewHeight = null;
    WheelVerticalView mWheelVerticalView = null;
    FrameLayout mFrameLayoutWheelView = null;
    Button mWheelViewOk = null;
    Button mWheelViewCancel = null;
    /**
     * These describe the field now in the picker. mItemKeyName is one of gender, weight or height
     * and is set when a row is clicked; mItemValue is filled in when OK is pressed and sent to the
     * server.
     */
    String mItemName = null;
    String mItemKeyName = null;
    String mItemValue = null;
    final BaseActivity mActivity = this;
    /**
     * The picker rows read gender, weight and height from this to preselect the wheel, and it is
     * reloaded after each successful edit.
     */
    UserInfo mCurUserInfo = null;
    TextView tvWeelViewTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_detail_activity_layout);
        RelativeLayout rlNavBar = (RelativeLayout) findViewById(R.id.activity_navbar_layout);
        TextView tvNavTitle = (TextView) rlNavBar.findViewById(R.id.activity_navbar_title);
        tvNavTitle.setText("编辑资料");
        Button btnNavLeft = (Button) rlNavBar.findViewById(R.id.activity_navbar_left_btn);
        btnNavLeft.setVisibility(View.VISIBLE);
        btnNavLeft.setOnClickListener(this);

        // Every row and both picker buttons go through the single onClick switch.
        findViewById(R.id.settings_detail_modify_name_layout).setOnClickListener(this);
        findViewById(R.id.settings_detail_gendder_layout).setOnClickListener(this);
        findViewById(R.id.settings_detail_school_layout).setOnClickListener(this);
        findViewById(R.id.settings_detail_weight_layout).setOnClickListener(this);
        findViewById(R.id.settings_detail_height_layout).setOnClickListener(this);
        findViewById(R.id.wheel_view_ok).setOnClickListener(this);
        findViewById(R.id.wheel_view_cancel).setOnClickListener(this);

        mTextViewName = (TextView) findViewById(R.id.settings_detail_name);
        mTextViewGendder = (TextView) findViewById(R.id.settings_detail_gendder);
        mTextViewSchool = (TextView) findViewById(R.id.settings_detail_school);
        mTextViewWeight = (TextView) findViewById(R.id.settings_detail_weight);
        mTextViewHeight = (TextView) findViewById(R.id.settings_detail_height);
        mWheelVerticalView = (WheelVerticalView) findViewById(R.id.wheel_view_vertical);
        mFrameLayoutWheelView = (FrameLayout) findViewById(R.id.wheel_view_frame);
        mWheelViewOk = (Button) findViewById(R.id.wheel_view_ok);
        mWheelViewCancel = (Button) findViewById(R.id.wheel_view_cancel);
        tvWeelViewTitle = (TextView) findViewById(R.id.wheel_view_title);

        // Either fills the labels or, with no stored user, starts login.
        displayUserInfoUI();
    }

    /**
     * Fills the labels from the stored user and turns sentinel values into blanks. Gender 0 gives
     * an empty text, a null or "未知" school gives an empty text, and a weight or height of -1 shows
     * as "--Kg" or "--cm". A weight of 65, for example, shows as "65Kg".
     */
    void displayUserInfoUI() {
        mCurUserInfo = CommonTool.getCurUserInfo(mActivity);
        if (mCurUserInfo != null) {
            TextView tvUserName = (TextView) findViewById(R.id.settings_detail_username);
            tvUserName.setText(mCurUserInfo.username);
            TextView tvTeleNum = (TextView) findViewById(R.id.settings_detail_account);
            tvTeleNum.setText(mCurUserInfo.telephone);
            if (mCurUserInfo.truename != null) {
                mTextViewName.setText(mCurUserInfo.truename);
            } else {
                mTextViewName.setText("");
            }
            // A gender value other than 0, 1 or 2 leaves the label's text as it was.
            switch (mCurUserInfo.gender) {
                case 0:
                    mTextViewGendder.setText("");
                    break;
                case 1: //男
                    mTextViewGendder.setText("男");
                    break;
                case 2: //女
                    mTextViewGendder.setText("女");
                    break;
            }
            if (mCurUserInfo.schoolname != null
                    && !TextUtils.equals("未知", mCurUserInfo.schoolname)) {
                mTextViewSchool.setText(mCurUserInfo.schoolname);
            } else {
                mTextViewSchool.setText("");
            }
            if (mCurUserInfo.weight == -1) {
                mTextViewWeight.setText("--Kg");
            } else {
                mTextViewWeight.setText(mCurUserInfo.weight + "Kg");
            }
            if (mCurUserInfo.height == -1) {
                mTextViewHeight.setText("--cm");
            } else {
                mTextViewHeight.setText(mCurUserInfo.height + "cm");
            }
        } else {
            // No user means login with code 1002; onActivityResult then either calls this method
            // again or closes the page.
            Intent iLogin = new Intent();
            iLogin.putExtra("request_code", 1002);
            iLogin.setClass(mActivity,LoginActivity.class);
            startActivityForResult(iLogin,1002);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case also checks the returned key name, so a result for a different field does not
        // overwrite a label.
        if(resultCode == Activity.RESULT_OK){
            String keyName = null;
            String value = null;
            switch(requestCode){
                case 1002:  //登录
                    displayUserInfoUI();
                    break;
                case 1003:  //个人资料中真实姓名修改成功
                    if(data != null) {
                        keyName = data.getStringExtra("item_key_name");
                        value = data.getStringExtra("item_value");
                        if (TextUtils.equals(keyName, "truename")) {
                            mTextViewName.setText(value);
                        }
                    }
                    break;
                case 1004:  //个人资料中学校信息修改成功
                    if(data != null) {
                        keyName = data.getStringExtra("item_key_name");
                        value = data.getStringExtra("item_value");
                        if (TextUtils.equals(keyName, "schoolname")) {
                            mTextViewSchool.setText(value);
                        }
                    }
                    break;
            }
        } else if (requestCode == 1002 && mCurUserInfo == null) {
            finish();   //没有用户又未登录,关闭本页
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open picker and turns the nav button back on, as the cancel button
        // does.
        if (mFrameLayoutWheelView != null &&
                mFrameLayoutWheelView.getVisibility() == View.VISIBLE) {
            mFrameLayoutWheelView.setVisibility(View.GONE);
            findViewById(R.id.activity_navbar_left_btn).setClickable(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_navbar_left_btn:
                finish();
                break;
            case R.id.settings_detail_modify_name_layout:
                Intent iModifyName = new Intent();
                iModifyName.putExtra("item_key_name", "truename");
                iModifyName.putExtra("item_name", "姓名");
                iModifyName.putExtra("item_value", mTextViewName.getText().toString().trim());
                iModifyName.putExtra("request_code", 1003);
                iModifyName.setClass(mActivity, SettingsEditSingleTextActivity.class);
                startActivityForResult(iModifyName, 1003);
                break;
            case R.id.settings_detail_gendder_layout: {
                // Gender uses two non-cyclic entries, with wheel index = gender - 1, so 1 maps to
                // index 0 and 2 to index 1. Gender 0 leaves the wheel where it was.
                mWheelVerticalView.setVisibleItems(2);
                mWheelVerticalView.setCyclic(false);
                mWheelVerticalView.setViewAdapter(new ArrayWheelAdapter<String>(mActivity,
                        new String[]{"男","女"}));
                if(mFrameLayoutWheelView.getVisibility() == View.GONE) {
                    mFrameLayoutWheelView.setVisibility(View.VISIBLE);
                }
                mItemKeyName = "gender";
                mItemName = "性别";
                if(mCurUserInfo.gender > 0){
                    mWheelVerticalView.setCurrentItem(mCurUserInfo.gender - 1);
                }
                // The nav back button stays off while the picker is open. It is turned back on by
                // cancel, system back, or either edit callback.
                findViewById(R.id.activity_navbar_left_btn).setClickable(false);
                tvWeelViewTitle.setText("选择性别");
                break;
            }
            case R.id.settings_detail_school_layout:
                Intent iModifySchool = new Intent();
                iModifySchool.putExtra("item_key_name", "schoolname");
                iModifySchool.putExtra("item_name", "所在学校");
                iModifySchool.putExtra("item_value", mTextViewSchool.getText().toString().trim());
                iModifySchool.putExtra("request_code", 1004);
                iModifySchool.setClass(mActivity, SettingsEditSingleTextAutocompleteActivity.class);
                startActivityForResult(iModifySchool, 1004);
                break;
            case R.id.settings_detail_weight_layout:
                // Weight runs from 30 to 200 on a cyclic wheel with index = weight - 30, so 65
                // maps to index 35. A weight below 30, such as -1, leaves the wheel where it was.
                mWheelVerticalView.setViewAdapter(new NumericWheelAdapter(mActivity, 30, 200));
                mWheelVerticalView.setVisibleItems(5);
                mWheelVerticalView.setCyclic(true);
                if(mFrameLayoutWheelView.getVisibility() == View.GONE) {
                    mFrameLayoutWheelView.setVisibility(View.VISIBLE);
                }
                mItemKeyName = "weight";
                mItemName = "体重";
                if(mCurUserInfo.weight >= 30){
                    mWheelVerticalView.setCurrentItem(mCurUserInfo.weight - 30);
                }
                findViewById(R.id.activity_navbar_left_btn).setClickable(false);
                tvWeelViewTitle.setText("选择体重");
                break;
            case R.id.settings_detail_height_layout:
                // Height runs from 100 to 300 with index = height - 100, so 175 maps to index 75.
                mWheelVerticalView.setViewAdapter(new NumericWheelAdapter(mActivity, 100, 300));
                mWheelVerticalView.setVisibleItems(5);
                mWheelVerticalView.setCyclic(true);
                if(mFrameLayoutWheelView.getVisibility() == View.GONE) {
                    mFrameLayoutWheelView.setVisibility(View.VISIBLE);
                }
                mItemKeyName = "height";
                mItemName = "身高";
                if(mCurUserInfo.height >= 100){
                    mWheelVerticalView.setCurrentItem(mCurUserInfo.height - 100);
                }
                findViewById(R.id.activity_navbar_left_btn).setClickable(false);
                tvWeelViewTitle.setText("选择身高");
                break;
            // Cancel only hides the picker; the mItem fields stay as they were until the next row
            // click.
            case R.id.wheel_view_cancel:
                if(mFrameLayoutWheelView.getVisibility() == View.VISIBLE) {
                    mFrameLayoutWheelView.setVisibility(View.GONE);
                }
                findViewById(R.id.activity_navbar_left_btn).setClickable(true);
                break;
            case R.id.wheel_view_ok: {
                // The current adapter is checked against the recorded key, so a value is read only
                // when the wheel really holds that field.
                WheelViewAdapter adapter = mWheelVerticalView.getViewAdapter();
                if(TextUtils.equals(mItemKeyName, "gender")) {
                    if (adapter instanceof ArrayWheelAdapter) {
                        // The index is sent as gender + 1, the reverse of the preselection above,
                        // so index 1 sends "2".
                        mItemValue = String.valueOf(mWheelVerticalView.getCurrentItem() + 1);
                    }
                } else if(TextUtils.equals(mItemKeyName, "weight")) {
                    if(adapter instanceof NumericWheelAdapter){
                        NumericWheelAdapter nwaWeight = (NumericWheelAdapter)adapter;
                        // The adapter's label is the number itself, e.g. index 35 gives "65".
                        mItemValue = nwaWeight.getItemText(mWheelVerticalView.getCurrentItem()).toString();
                    }
                } else if(TextUtils.equals(mItemKeyName, "height")) {
                    if(adapter instanceof NumericWheelAdapter) {
                        NumericWheelAdapter nwaHeight = (NumericWheelAdapter) adapter;
                        mItemValue = nwaHeight.getItemText(mWheelVerticalView.getCurrentItem()).toString();
                    }
                }
                // Sends the key, display name and value; 1002 is the same code this activity uses
                // for its login request. Results come back only through the listener below.
                CommonTool.dealPostRequestForEditPersonalItem(mActivity, mItemKeyName, mItemName, mItemValue, 1002,
                        new CommonTool.onEditResultListener() {
                            @Override
                            public void onSuccess() {
                                if(TextUtils.equals(mItemKeyName, "gender")) {
                                    if (adapter instanceof ArrayWheelAdapter) {
                                        ArrayWheelAdapter awaGender = (ArrayWheelAdapter) adapter;
                                        // The gender label is read from the wheel's text, not from
                                        // mItemValue, so it shows "男" or "女" and not the number
                                        // sent.
                                        String strGender = awaGender.getItemText(mWheelVerticalView.getCurrentItem()).toString();
                                        mTextViewGendder.setText(strGender);
                                    }
                                } else if(TextUtils.equals(mItemKeyName, "weight")) {
                                    mTextViewWeight.setText(mItemValue + "Kg");
                                } else if(TextUtils.equals(mItemKeyName, "height")) {
                                    mTextViewHeight.setText(mItemValue + "cm");
                                }
                                // The picker is hidden only on success; on failure it stays open
                                // with the same selection, so the user can press OK again.
                                if (mFrameLayoutWheelView.getVisibility() == View.VISIBLE) {
                                    mFrameLayoutWheelView.setVisibility(View.GONE);
                                }
                                // The user is reloaded so the next picker preselection uses what
                                // CommonTool now stores.
                                mCurUserInfo = CommonTool.getCurUserInfo(SettingsDetailActivity.this);
                                findViewById(R.id.activity_navbar_left_btn).setClickable(true);
                            }

                            @Override
                            public void onFail() {
                                findViewById(R.id.activity_navbar_left_btn).setClickable(true);
                            }
                        });
                break;
            }
        }
    }
}
