/*
 * Second step of sign-up: collects a user name and a password twice, then posts them with the
 * mobile number and code passed in by the previous step to the register endpoint through
 * HttpExecute. initViews reads the intent extras and wires the fields. onClick validates the input
 * in a fixed order before any request is built. On a success reply, the returned token is stored
 * in the local AccountDb (insert or update by user id), the user JSON is saved through
 * CommonTool.setGlobal, and the flow moves on to RegisterStep3Activity. Error replies either show
 * a toast or, for code 2009, send the user back to RegisterStep1Activity.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.db.Account;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.io.db.AccountDb;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;
import com.obvifen.paoxiang.utils.UITool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity implements View.OnClickListener {

    static final String TAG = RegisterStep2Activity.class.getName();

    /**
     * The three inputs are assigned in initViews; the clear-button listeners and the register
     * handler read them, which is only safe after initViews has run.
     */
    EditText etUserName, etUserPass, etUserPassConfirm;
    /**
     * Taken from the "mobile" extra; it is sent as "telephone" and handed back to step 1 when the
     * server replies with error 2009.
     */
    String mMobileNo = null;
    /**
     * Taken from the "code" extra and posted unchanged as the "code" parameter.
     */
    String mCode;
    /**
     * Kept so that the anonymous listeners below can pass the activity where a plain this would
     * refer to the listener itself.
     */
    Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step2);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both extras must be non-empty. If either one is null or "", a toast is shown and
        // finish() is requested.
        mMobileNo = getIntent().getStringExtra("mobile");
        mCode = getIntent().getStringExtra("code");
        if (TextUtils.isEmpty(mMobileNo) || TextUtils.isEmpty(mCode)) {
            ToastUtil.showToastInfoSingle("参数传递错误", 1, false);
            finish();
        }

        RelativeLayout rlNavBar = (RelativeLayout)findViewById(R.id.rlNavBar);
        TextView tvTitle = (TextView)rlNavBar.findViewById(R.id.tvTitle);
        tvTitle.setText("注册");

        Button btnLeft = (Button)rlNavBar.findViewById(R.id.btnNavLeft);
        btnLeft.setText("");
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);

        // Same pattern for all three fields: each clear button is hidden while its field is empty
        // and shown once it has text. Pressing it empties the field and hides the button itself.
        final ImageButton ibClearUserName = (ImageButton)findViewById(R.id.ibClearUserName);
        ibClearUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // etUserName is assigned below this listener, but it is only read on a click,
                // which happens after initViews has finished.
                etUserName.setText("");
                v.setVisibility(View.GONE);
            }
        });
        etUserName = (EditText)findViewById(R.id.etUserName);
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) ibClearUserName.setVisibility(View.GONE); else ibClearUserName.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final ImageButton ibClearUserPass = (ImageButton)findViewById(R.id.ibClearUserPass);
        ibClearUserPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUserPass.setText("");
                v.setVisibility(View.GONE);
            }
        });
        etUserPass = (EditText)findViewById(R.id.etUserPass);
        etUserPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) ibClearUserPass.setVisibility(View.GONE); else ibClearUserPass.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final ImageButton ibClearUserPassConfirm = (ImageButton)findViewById(R.id.ibClearUserPassConfirm);
        ibClearUserPassConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUserPassConfirm.setText("");
                v.setVisibility(View.GONE);
            }
        });
        etUserPassConfirm = (EditText)findViewById(R.id.etUserPassConfirm);
        etUserPassConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) ibClearUserPassConfirm.setVisibility(View.GONE); else ibClearUserPassConfirm.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The register button and the nav-bar back button share this activity's onClick, which
        // switches on the view id.
        Button btnRegister = (Button)findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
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
            case R.id.btnNavLeft:
                // The back button goes to LoginActivity rather than to step 1.
                startActivity(LoginActivity.class, true);
                break;
            case R.id.btnRegister:

                // Checks stop at the first failure, and break leaves the switch without sending
                // anything. The order is: user name empty, user name length, password empty,
                // confirm empty, spaces, mismatch.
                if (UITool.checkTextInputIsEmpty(etUserName)) {
                    ToastUtil.showToastInfo(RegisterStep2Activity.this, "用户名不能为空", 1, true);
                    break;
                }
                else if (etUserName.getText().toString().trim().length() > 16 || etUserName.getText().toString().trim().length() < 4) {
                    ToastUtil.showToastInfo(RegisterStep2Activity.this, "用户名长度为4-16位", 1, true);
                    break;
                }

                if (UITool.checkTextInputIsEmpty(etUserPass)) {
                    ToastUtil.showToastInfo(RegisterStep2Activity.this, "密码不能为空", 1, true);
                    break;
                }

                if (UITool.checkTextInputIsEmpty(etUserPassConfirm)) {
                    ToastUtil.showToastInfo(RegisterStep2Activity.this, "密码确认不能为空", 1, true);
                    break;
                }

                // Any space anywhere in either password is rejected before the two are compared.
                if (etUserPass.getText().toString().contains(" ") || etUserPassConfirm.getText().toString().contains(" ")) {
                    ToastUtil.showToastInfo(RegisterStep2Activity.this, "密码和确认密码不能包含空格", 1, true);
                    break;
                }

                // TextUtils.equals compares the two Editables by their characters, on the
                // untrimmed text.
                if (!TextUtils.equals(etUserPass.getText(), etUserPassConfirm.getText())) {
                    ToastUtil.showToastInfo(RegisterStep2Activity.this, "两次密码输入不一致", 1, true);
                    break;
                }

                // The values are captured in final locals so that setNVPParameter, which
                // HttpExecute calls later, posts exactly what was checked. Because spaces were
                // already rejected, trim on the passwords can only strip other leading or trailing
                // whitespace.
                final String imei = CommonTool.getUUID(this);
                final String username = etUserName.getText().toString().trim();
                final String password = etUserPass.getText().toString().trim();
                final String repassword = etUserPassConfirm.getText().toString().trim();
                HttpExecute httpExecute = new HttpExecute(2, "https://203.0.113.10/api/v1/user/register", null, null);
                // HttpExecute receives three callbacks: one builds the form parameters, one shows
                // or hides the progress dialog, and one receives the reply body or the exception.
                httpExecute.execute(mActivity, new HttpExecute.ExecuteListener() {
                    @Override
                    public List<NameValuePair> setNVPParameter() {
                        // Six form fields in all: device id, the two passwords, the user name, and
                        // the mobile number and code from step 1.
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        nvps.add(new BasicNameValuePair("imei", imei));
                        nvps.add(new BasicNameValuePair("username", username));
                        nvps.add(new BasicNameValuePair("password", password));
                        nvps.add(new BasicNameValuePair("repassword", repassword));
                        nvps.add(new BasicNameValuePair("telephone", mMobileNo));
                        nvps.add(new BasicNameValuePair("code", mCode));
                        return nvps;
                    }
                }, new AsyncTaskProgressListener() {
                    @Override
                    public void show() {
                        dealHDProgressDialog("正在注册,请稍候...", true);
                    }
                    @Override
                    public void dismiss() {
                        dealHDProgressDialog("正在注册,请稍候...", false);
                    }
                }, new AsyncTaskResultListener<String>() {
                    @Override
                    public void onAsyncTaskSuccess(String data) {
                        // The dialog is also dismissed here, so it closes even if the progress
                        // listener's dismiss is not called first.
                        dealHDProgressDialog("正在注册,请稍候...", false);
                        try {
                            // Only status 1 counts as success. Any other value is handled through
                            // the "error" object. A missing key or a body that is not JSON throws
                            // JSONException, which is only logged below, so the user sees no
                            // message in that case.
                            JSONObject jo = new JSONObject(data);
                            int status = jo.getInt("status");
                            if (status == 1) {
                                JSONObject joResult = jo.getJSONObject("result");
                                if (joResult != null) {
                                    JSONObject joUser = joResult.getJSONObject("user");
                                    if (joUser != null) {
                                        // The token and expiry are read from "result", next to
                                        // "user" and not inside it. The user id is taken from
                                        // "user".
                                        String token = joResult.getString("token").trim();
                                        long expired_at = joResult.getLong("expired_at");
                                        long time = System.currentTimeMillis();
                                        int user_id = joUser.getInt("id");

                                        // One local row per user id: an existing row has its name
                                        // and token fields overwritten, otherwise a new Account is
                                        // added.
                                        Account a = AccountDb.getInstance().queryByUserId(user_id);
                                        Date dateTokenAccess = new Date(time);
                                        // expired_at is treated as seconds and converted to
                                        // milliseconds in long arithmetic, so 60 becomes 60000 ms
                                        // after the epoch.
                                        Date dateTokenExpired = new Date(expired_at*1000);
                                        if (a == null) {
                                            Account newAccount = new Account();
                                            newAccount.setUser_id(user_id);
                                            newAccount.setUser_name(joUser.getString("username"));
                                            newAccount.setAccess_token(token);
                                            newAccount.setAccount_access_token_time(dateTokenAccess);
                                            newAccount.setAccount_access_token_expired_time(dateTokenExpired);
                                            AccountDb.getInstance().add(newAccount);
                                        } else {
                                            a.setUser_name(joUser.getString("username"));
                                            a.setAccess_token(token);
                                            a.setAccount_access_token_time(dateTokenAccess);
                                            a.setAccount_access_token_expired_time(dateTokenExpired);
                                            AccountDb.getInstance().update(a);
                                        }

                                        // The whole user object is stored as a JSON string
                                        // alongside the local account row.
                                        CommonTool.setGlobal("USER", "USER_INFO", joUser.toString(), RegisterStep2Activity.this);
                                        ToastUtil.showToastInfo(RegisterStep2Activity.this, "注册成功", 3, false);
                                        startActivity(RegisterStep3Activity.class, true, false);
                                    }
                                }
                            }
                            else {
                                JSONObject joError = jo.getJSONObject("error");
                                if (joError != null) {
                                    int err_code = joError.getInt("code");
                                    // For 2001 the server's "extra" text is appended to the toast
                                    // message.
                                    if (err_code == 2001) {
                                        String err_info = joError.getString("extra");
                                        ToastUtil.showToastInfo(RegisterStep2Activity.this, "注册出错：" + err_info, 1, true);
                                    }
                                    else if (err_code == 2009) {
                                        // back to step 1 with the same mobile number
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, RegisterStep1Activity.class);
                                        intent.putExtra("mobile", mMobileNo);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Other codes are looked up through
                                        // CommonTool.getErrorCode. If the lookup gives nothing, a
                                        // generic retry message is shown instead.
                                        String err_info = CommonTool.getErrorCode(RegisterStep2Activity.this, err_code);
                                        if (!TextUtils.isEmpty(err_info))
                                            ToastUtil.showToastInfo(RegisterStep2Activity.this, err_info, 1, true);
                                        else
                                            ToastUtil.showToastInfo(RegisterStep2Activity.this, "注册出错,请稍后重试", 1, true);
                                    }
                                }
                                else {
                                    ToastUtil.showToastInfo(RegisterStep2Activity.this, "注册出错,请稍后重试", 1, true);
                                }
                            }

                        } catch (JSONException e) {
                            // Parse errors are only logged. The progress dialog has already been
                            // dismissed above, so the screen stays usable.
                            L.e(RegisterStep2Activity.class.getName(), e.getMessage());
                        }
                     }
                    @Override
                    public void onAsyncTaskFailure(Exception e) {
                        dealHDProgressDialog("正在注册,请稍候...", false);
                        L.e(RegisterStep2Activity.this.getClass().getName(), e.getMessage());
                        // ErrorMG messages are shown to the user as they are; any other exception
                        // gets a generic "system busy" toast.
                        if (e instanceof ErrorMG) {
                            ToastUtil.showToastInfo(mActivity, e.getMessage(), 1, true);
                        }
                        else {
                            ToastUtil.showToastInfo(RegisterStep2Activity.this, "系统繁忙,请稍后再试", 1, true);
                        }
                    }
                });
                break;
        }

    }

}
