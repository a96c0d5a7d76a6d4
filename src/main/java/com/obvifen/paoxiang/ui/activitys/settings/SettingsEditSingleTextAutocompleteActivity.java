/*
 * Edits one text item, in practice a school name, through an AutoCompleteTextView fed by
 * AutocompleteCollegeAdapter, and remembers the picked suggestion in mCurSchoolInfo. Confirm runs
 * dealPostRequest, which first needs a current UserInfo and otherwise opens LoginActivity with
 * request 1004. It then requires the typed text to equal the picked school's name. After that it
 * either posts the token and school id through HttpExecute, updating the cached user info and
 * finishing on status 1, or, when need_save2server is false, returns key, name, text and school id
 * to the caller. Coming back from login with RESULT_OK and no data repeats the whole submit.
 */
package com.obvifen.paoxiang.ui.activitys.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.models.models.SchoolInfo;
import com.obvifen.paoxiang.models.models.UserInfo;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;
import com.obvifen.paoxiang.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单文字自动补全文本框类
 * 
 * 主要用来修改学校名称
 * 
 */
public class SettingsEditSingleTextAutocompleteActivity extends BaseActivity implements
        OnClickListener {
    static final String TAG = SettingsEditSingleTextAutocompleteActivity.class.getName();

    /** @Fields actvItem : 编辑条目的自动补全文本框控件 */
    AutoCompleteTextView actvItem = null;

    /** @Fields mIntent : 页面跳转的Intent对象 */
    Intent mIntent = null;

    /** @Fields mItemName : 此编辑页条目的名称，如邮箱、昵称等 */
    String mItemName = null;

    final Activity mActivity = this;

    /** @Fields mItemKeyName : 此编辑页条目名称的变量名，如email、nickname等 */
    String mItemKeyName = null;

    /**
     * Set only when a suggestion is clicked and never cleared, so it keeps the last pick even
     * after the text is edited. dealPostRequest compares its name with the text to catch that
     * case.
     */
    SchoolInfo mCurSchoolInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings_edit_single_text_autocomplete);

        mIntent = this.getIntent();
        mItemName = mIntent.getStringExtra("item_name");
        // When item_name is missing or empty nothing is wired, so actvItem stays null and the nav
        // buttons have no listeners.
        if (!TextUtils.isEmpty(mItemName)) {
            mItemKeyName = mIntent.getStringExtra("item_key_name");
            String item_value = mIntent.getStringExtra("item_value");

            RelativeLayout rlNavBar = (RelativeLayout) this.findViewById(R.id.rlNavBar);
            TextView tvNavTitle = (TextView) rlNavBar.findViewById(R.id.tvNavTitle);
            tvNavTitle.setText(mItemName);
            Button btnLeft = (Button) rlNavBar.findViewById(R.id.btnNavigatationLeft);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(this);
            btnLeft.setText("取消");
            btnLeft.setCompoundDrawables(null, null, null, null);
            Button btnRight = (Button) rlNavBar.findViewById(R.id.btnNavigatationRight);
            btnRight.setText("确定");
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(this);
            btnRight.setCompoundDrawables(null, null, null, null);

            final ImageButton ibClearItemInput = (ImageButton) this
                    .findViewById(R.id.ibClearItemInput);
            ibClearItemInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actvItem.setText("");
                    v.setVisibility(View.GONE);
                }
            });

            actvItem = (AutoCompleteTextView) this.findViewById(R.id.actvItem);
            actvItem.setHint("请输入" + mItemName);
            // The clear button's starting visibility is set by hand because the watcher is added
            // only after setText, so the initial value never reaches onTextChanged.
            if (!TextUtils.isEmpty(item_value)) {
                ibClearItemInput.setVisibility(View.VISIBLE);
            }
            actvItem.setText(item_value);
            // Suggestions come from AutocompleteCollegeAdapter, and the item click listener below
            // reads the chosen SchoolInfo back from it by position.
            actvItem.setAdapter(new AutocompleteCollegeAdapter(mActivity));
            actvItem.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        ibClearItemInput.setVisibility(View.GONE);
                    } else {
                        ibClearItemInput.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            actvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AutocompleteCollegeAdapter aca = (AutocompleteCollegeAdapter) actvItem
                            .getAdapter();
                    // Typing alone never sets this. Only a click on a suggestion supplies the
                    // SchoolInfo whose id is later sent or returned.
                    mCurSchoolInfo = aca.getSchoolItem(position);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1004:
                if (resultCode == RESULT_OK) {
                    // Only a null data Intent counts as a finished login here, and a RESULT_OK
                    // that carries data is ignored.
                    if (data == null) {
                        // 即用户已经登录成功，则继续原操作，重新提交修改
                        dealPostRequest();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 
     * @Title: dealPostRequest
     * @Description: 处理POST请求
     * @return: void
     */
    private void dealPostRequest() {
        // The user is checked on every submit, so a session lost between opening the page and
        // confirming leads to the login screen instead of a post without a token.
        final UserInfo userInfo = CommonTool.getCurUserInfo(this);
        if (userInfo == null) {
            ToastUtil.showToastInfo(mActivity, "登录过期，请重新登录", 1, true);
            Intent i = new Intent();
            i.setClass(SettingsEditSingleTextAutocompleteActivity.this, LoginActivity.class);
            i.putExtra("request_code", 1004);
            startActivityForResult(i, 1004);
        } else {
            // The message asks the user to type or pick from the list, and to close the page with
            // the top-left button if the item is not listed.
            if (UITool.checkTextInputIsEmpty(actvItem)) {
                ToastUtil.showToastInfo(mActivity, "请填写或者下拉选择" + mItemName + "（如果" + mItemName
                        + "未列出，请联系工作人员，并点击左上角的按钮关闭此页面）", 1, true);
            } else {
                // 判断学校名称是否选自列表中
                final String content = actvItem.getText().toString().trim();
                String curSchoolName = null;
                // With no pick, curSchoolName stays null, and TextUtils.equals(null, content) is
                // false for any text. A value typed without choosing a suggestion is therefore
                // always rejected. For example, picking a school and then adding one character
                // makes the trimmed strings differ, and the not-found toast appears.
                if (mCurSchoolInfo != null) {
                    curSchoolName = mCurSchoolInfo.school_name.trim();
                }
                if (!TextUtils.equals(curSchoolName, content)) {
                    ToastUtil.showToastInfo(mActivity, "您填写的学校名称不存在，请重新下拉选择学校名称",
                            1, true);
                } else {
                    // Final local copy of the same extra as mItemKeyName, for use inside the
                    // parameter builder.
                    final String item_key_name = mIntent.getStringExtra("item_key_name");
                    boolean need_save2server = this.getIntent().getBooleanExtra(
                            "need_save2server", true);
                    if (need_save2server) {
                        // HttpExecute drives the request through three callbacks. setNVPParameter
                        // builds the form fields, the progress listener shows and hides the
                        // dialog, and the result listener handles the response string.
                        new HttpExecute(2, "https://203.0.113.10/api/v1/user/profile",
                                null, null).execute(mActivity, new HttpExecute.ExecuteListener() {
                            @Override
                            public List<NameValuePair> setNVPParameter() {
                                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                nvps.add(new BasicNameValuePair("token", userInfo.token));

                                // Only the schoolname key adds a field. For any other key the
                                // request carries just the token.
                                if (TextUtils.equals(item_key_name, "schoolname")) {
                                    nvps.add(new BasicNameValuePair("school", String
                                            .valueOf(mCurSchoolInfo.id)));
                                }
                                return nvps;
                            }
                        }, new AsyncTaskProgressListener() {

                            @Override
                            public void show() {
                                dealHDProgressDialog("正在提交修改...", true);
                            }

                            @Override
                            public void dismiss() {
                                dealHDProgressDialog("正在提交修改...", false);
                            }

                        }, new AsyncTaskResultListener<String>() {

                            @Override
                            public void onAsyncTaskSuccess(String result) {
                                // The dialog is closed here and again in onAsyncTaskFailure, so it
                                // is gone while the response is handled whether or not dismiss()
                                // already ran.
                                dealHDProgressDialog("正在提交修改...", false);
                                // An empty response is dropped without a word: there is no toast
                                // and no result, and the page stays open.
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        int status = jo.getInt("status");
                                        // Status 1 means success. Any other status is read through
                                        // error.code.
                                        if (status == 1) {
                                            int req_code = mIntent.getIntExtra(
                                                    "request_code", -1);
                                            // A result is set only if the launcher passed a
                                            // positive request_code extra. Otherwise the activity
                                            // still finishes, but with no result data.
                                            if (req_code > 0) {
                                                Intent i = new Intent();
                                                i.putExtra("item_key_name",
                                                        mItemKeyName);
                                                i.putExtra("item_name", mItemName);
                                                i.putExtra("item_value", content);
                                                i.putExtra("school_id", mCurSchoolInfo.id);
                                                setResult(RESULT_OK, i);
                                            }
                                            // The cached user info is updated under the item key
                                            // before finishing, so later reads of it see the new
                                            // text.
                                            CommonTool.setCurUserInfo(mActivity, mItemKeyName,
                                                    content);
                                            finish();
                                            // showToastInfoSingle takes no Activity, so the
                                            // message is not tied to the page that has just called
                                            // finish().
                                            ToastUtil.showToastInfoSingle("修改" + mItemName + "成功",
                                                    2, false);
                                        } else {
                                            int code = jo.getJSONObject("error").getInt("code");
                                            // Every error code from 2101 up is treated as an
                                            // expired login. It reopens LoginActivity with request
                                            // 1004, and onActivityResult then retries. Lower codes
                                            // only show a generic error.
                                            if (code >= 2101) {
                                                ToastUtil.showToastInfo(mActivity, "登录过期，请重新登录",
                                                        1, true);
                                                Intent i = new Intent();
                                                i.putExtra(
                                                        "request_code",
                                                        1004);
                                                i.setClass(mActivity, LoginActivity.class);
                                                startActivityForResult(i,
                                                        1004);
                                            } else {
                                                ToastUtil.showToastInfo(mActivity, "修改" + mItemName
                                                        + "出错", 1, true);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A malformed body, or a missing status or error field, is
                                        // only logged, and the user sees no message.
                                        L.e(TAG, e);
                                    }
                                }
                            }

                            @Override
                            public void onAsyncTaskFailure(Exception e) {
                                dealHDProgressDialog("正在提交修改...", false);
                                // ErrorMG messages are shown to the user as they are. Any other
                                // exception gets a generic retry message.
                                if (e instanceof ErrorMG) {
                                    ToastUtil.showToastInfo(mActivity, e.getMessage(),
                                            1, true);
                                } else {
                                    ToastUtil.showToastInfo(mActivity, "修改" + mItemName + "出错，请稍后重试",
                                            1, true);
                                }
                            }
                        });
                    } else {
                        // Local return without a network call, in which school_id is put as the
                        // String form of the picked id.
                        Intent i = new Intent();
                        i.putExtra("item_key_name", mItemKeyName);
                        i.putExtra("item_name", mItemName);
                        i.putExtra("item_value", content);
                        i.putExtra("school_id", String.valueOf(mCurSchoolInfo.id));
                        this.setResult(RESULT_OK, i);
                        this.finish();
                    }
                }
            }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibClearItemInput:
                actvItem.setText("");
                break;
            case R.id.btnNavigatationLeft:
                finish();
                break;
            case R.id.btnNavigatationRight:
                // Confirm goes straight to dealPostRequest, which does all the login, emptiness
                // and list-match checks.
                dealPostRequest();
                break;
            default:
                break;
        }
    }
}
