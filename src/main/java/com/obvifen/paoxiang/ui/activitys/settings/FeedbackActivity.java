/*
 * Collects free-text feedback and posts it to the server together with the current user's token.
 * The nav bar's right button calls dealPubFeedback. That method requires a logged-in user and
 * non-empty text, then sends both through HttpExecute and handles the JSON reply. A missing user,
 * or a reply error code at or above 2101, opens LoginActivity with request code 1001.
 * onActivityResult then calls dealPubFeedback again after a successful login, so the text still in
 * the box is sent without being typed again.
 */
package com.obvifen.paoxiang.ui.activitys.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.errors.ErrorMG;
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

public class FeedbackActivity
        extends BaseActivity
        implements View.OnClickListener {
    static final String TAG = FeedbackActivity.class.getName();

    /**
     * Set in onCreate; dealPubFeedback reads it on every send, so it must be filled in before any
     * click.
     */
    EditText etFeedbackContent = null;
    /**
     * Lets the anonymous listeners below refer to this activity without qualified this.
     */
    final Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_activity_layout);
        RelativeLayout rlNavBar = (RelativeLayout) findViewById(R.id.activity_navbar_layout);
        TextView tvNavTitle = (TextView) rlNavBar.findViewById(R.id.activity_navbar_title);
        tvNavTitle.setText("支持/反馈");
        Button btnNavLeft = (Button) rlNavBar.findViewById(R.id.activity_navbar_left_btn);
        btnNavLeft.setVisibility(View.VISIBLE);
        btnNavLeft.setOnClickListener(this);
        Button btnNavRight = (Button) rlNavBar.findViewById(R.id.activity_navbar_right_btn);
        btnNavRight.setText("发送");
        btnNavRight.setVisibility(View.VISIBLE);
        btnNavRight.setOnClickListener(this);

        etFeedbackContent = (EditText) findViewById(R.id.feedback_content_edittext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by both login redirects in this class.
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // After login succeeds the send is retried with the text still in the box.
                    dealPubFeedback();
                }
            default:
                break;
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
        // The left button leaves without sending, and the right button sends.
        switch (view.getId()) {
            case R.id.activity_navbar_left_btn:
                finish();
                break;
            case R.id.activity_navbar_right_btn:
                dealPubFeedback();
                break;
        }
    }

    void dealPubFeedback() {
        // The user is looked up again on each send, so a login that just finished is picked up.
        final UserInfo userInfo = CommonTool.getCurUserInfo(FeedbackActivity.this);
        if (userInfo == null) {
            ToastUtil.showToastInfo(mActivity, "登录过期，请重新登录", 1, true);
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            // The same code is passed both as an extra and as the request code, so the result
            // comes back to case 1001.
            intent.putExtra("request_code", 1001);
            startActivityForResult(intent, 1001);
            return;
        }

        if (UITool.checkTextInputIsEmpty(etFeedbackContent)) {
            ToastUtil.showToastInfo(mActivity, "请填写反馈内容", 1, true);
            return;
        }
        // The text is trimmed before sending; the empty check above decides whether there is
        // anything to send at all.
        final String content = etFeedbackContent.getText().toString().trim();

        // The form parameters are not given here; HttpExecute gets them from setNVPParameter
        // below.
        HttpExecute httpExecute = new HttpExecute(2,
                "https://203.0.113.1/api/v1/common/feedback",
                null, null);
        httpExecute.execute(mActivity, new HttpExecute.ExecuteListener() {
            @Override
            public List<NameValuePair> setNVPParameter() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // token and content are the final locals captured when the send began.
                nvps.add(new BasicNameValuePair("token", userInfo.token));
                nvps.add(new BasicNameValuePair("content", content));
                return nvps;
            }
        }, new AsyncTaskProgressListener() {
            @Override
            public void show() {
                // show and dismiss use the same message, so the same dialog is opened and closed.
                dealHDProgressDialog("正在提交反馈...", true);
            }

            @Override
            public void dismiss() {
                dealHDProgressDialog("正在提交反馈...", false);
            }
        }, new AsyncTaskResultListener<String>() {
            @Override
            public void onAsyncTaskSuccess(String result) {
                // The dialog is dismissed here too, whether or not the progress listener has
                // already closed it.
                dealHDProgressDialog("正在提交反馈...", false);
                // An empty reply shows nothing and leaves the page open with the text kept.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.getInt("status") == 1) {
                            // On status 1 the user is told it worked and the page closes.
                            ToastUtil.showToastInfoSingle("提交反馈成功", 3, false);
                            finish();
                        } else {
                            JSONObject joError = jo.getJSONObject("error");
                            int errorCode = joError.getInt("code");
                            // A code of 2101 or more sends the user to log in again and then
                            // retries through onActivityResult. A smaller code shows no message
                            // and leaves the page as it is.
                            if (errorCode >= 2101) {
                                ToastUtil.showToastInfo(mActivity,"登录过期，请重新登录",1,true);
                                Intent intent = new Intent();
                                intent.putExtra("request_code", 1001);
                                intent.setClass(mActivity, LoginActivity.class);
                                startActivityForResult(intent, 1001);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged; the user sees no message.
                        L.e(TAG, e);
                    }
                }
            }

            @Override
            public void onAsyncTaskFailure(Exception e) {
                dealHDProgressDialog("正在提交反馈...", false);
                // ErrorMG carries a message meant for the user and is shown as is; any other
                // exception gets a generic retry message.
                if (e instanceof ErrorMG) {
                    ToastUtil.showToastInfo(mActivity,e.getMessage(),1,true);
                } else {
                    ToastUtil.showToastInfo(mActivity,"提交反馈出错，请稍后重试...",1,true);
                }
            }
        });
    }
}
