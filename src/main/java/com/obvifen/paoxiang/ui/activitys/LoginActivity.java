/*
 * Collects a user name and password and posts them with a device identifier to the login endpoint
 * through HttpExecute. On a successful JSON reply it saves the token in the local account table.
 * initViews wires the navbar register button, the login button and two clear buttons whose
 * visibility follows their field's text. onClick validates the input, supplies the form fields
 * through the ExecuteListener, and drives a progress dialog through the progress listener. The
 * result listener then either returns RESULT_OK to a caller that passed a positive "request_code"
 * or jumps to the logged-in page, and shows a toast on each error path.
 */
package com.obvifen.paoxiang.ui.activitys;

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

import com.obvifen.commonlib.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.db.Account;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.io.db.AccountDb;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.dialogs.HDProgressDialog;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initViews; the clear-button listeners are attached before these fields are set,
     * but they only read them on a click, which cannot arrive before initViews returns.
     */
    EditText etUserName;
    EditText etUserPass;

    /**
     * Read only in the success handler, to choose between returning a result to the caller and
     * jumping to the logged-in page.
     */
    Intent mIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initViews();

        mIntent = getIntent();
    }

    @Override
    public void initViews() {
        super.initViews();
        RelativeLayout rl_navbar = (RelativeLayout) findViewById(R.id.rl_navbar);
        TextView tv_title = (TextView) rl_navbar.findViewById(R.id.tv_title);
        tv_title.setText("跑向帐号登录");
        Button btn_right = (Button) rl_navbar.findViewById(R.id.btn_right);
        btn_right.setText("注册");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        // Declared final so the watcher below can toggle it. Clicking it empties the field and
        // hides the button, and the watcher shows it again once the field has text.
        final ImageButton ibClearUserName = (ImageButton) findViewById(R.id.ibClearUserName);
        ibClearUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUserName.setText("");
                v.setVisibility(View.GONE);
            }
        });
        etUserName = (EditText) findViewById(R.id.etUserName);
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility tracks emptiness on every edit. For example, typing "a" shows the
                // clear button, and deleting it hides the button again.
                if (!TextUtils.isEmpty(s)) {
                    ibClearUserName.setVisibility(View.VISIBLE);
                } else {
                    ibClearUserName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final ImageButton ibClearUserPass = (ImageButton) findViewById(R.id.ibClearUserPass);
        ibClearUserPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUserPass.setText("");
                v.setVisibility(View.GONE);
            }
        });
        etUserPass = (EditText) findViewById(R.id.etUserPass);
        etUserPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    ibClearUserPass.setVisibility(View.VISIBLE);
                } else {
                    ibClearUserPass.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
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
            case R.id.btn_right:
                startActivity(RegisterStep1Activity.class, true);
                break;
            case R.id.btnLogin: {
                // Each empty check returns with a toast before any request is built. The user name
                // is checked first, so when both fields are empty only its message appears.
                if (UITool.checkTextInputIsEmpty(etUserName)) {
                    ToastUtil.showToastInfo(LoginActivity.this, "用户名不能为空", 1, true);
                    return;
                }

                if (UITool.checkTextInputIsEmpty(etUserPass)) {
                    ToastUtil.showToastInfo(LoginActivity.this, "密码不能为空", 1, true);
                    return;
                }

                // Captured as finals so the parameter callback can read them later. trim drops
                // surrounding whitespace from both fields, so " bob " is sent as "bob".
                final String imei = CommonTool.getUUID(this);
                final String username = etUserName.getText().toString().trim();
                final String password = etUserPass.getText().toString().trim();

                HttpExecute httpExecute = new HttpExecute(2, "https://203.0.113.10/api/v1/user/login", null, null);
                httpExecute.execute(this, new HttpExecute.ExecuteListener() {

                            @Override
                            public List<NameValuePair> setNVPParameter() {

                                // The server receives three form fields, imei, username and
                                // password, built only when HttpExecute asks for them.
                                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                nvps.add(new BasicNameValuePair("imei", imei));
                                nvps.add(new BasicNameValuePair("username", username));
                                nvps.add(new BasicNameValuePair("password", password));

                                return nvps;
                            }

                        },
                        new AsyncTaskProgressListener() {
                            @Override
                            public void show() {
                                // The dialog is created once and then reused. It cannot be
                                // cancelled by the user while the request runs, and the isShowing
                                // check keeps a repeated show call from showing it twice.
                                if (hdpd == null) {
                                    hdpd = new HDProgressDialog(LoginActivity.this, "正在的登录,请稍候...");
                                    hdpd.setCancelable(false);
                                }

                                if (!hdpd.isShowing()) {
                                    hdpd.show();
                                }
                            }

                            @Override
                            public void dismiss() {
                                if (hdpd != null && hdpd.isShowing()) {
                                    hdpd.dismiss();
                                }
                            }
                        },
                        new AsyncTaskResultListener<String>() {

                            @Override
                            public void onAsyncTaskSuccess(String result) {

                                // Closing the dialog before parsing means every branch below,
                                // including a parse exception, leaves it closed.
                                if (hdpd != null && hdpd.isShowing()) {
                                    hdpd.dismiss();
                                }

                                try {
                                    JSONObject jo = new JSONObject(result);
                                    // A missing or non-numeric status throws JSONException into
                                    // the catch below, which logs it and shows no toast.
                                    int status = jo.getInt("status");
                                    // Only status 1 counts as success; any other value is handled
                                    // by reading the "error" object.
                                    if (status == 1) {
                                        JSONObject joResult = jo.getJSONObject("result");
                                        if (joResult != null) {
                                            JSONObject joUser = joResult.getJSONObject("user");
                                            if (joUser != null) {
                                                // The token and expiry sit in "result" next to
                                                // "user", not inside it.
                                                String token = joResult.getString("token").trim();
                                                // expired_at is treated as seconds and multiplied by
                                                // 1000 for Date, so a value of 1000 becomes 1000000
                                                // ms.
                                                long expired_at = joResult.getLong("expired_at");
                                                long time = System.currentTimeMillis();
                                                // Works as an upsert keyed by the server's user id.
                                                // With no matching row a new Account is added;
                                                // otherwise the existing row gets the new name,
                                                // token and times, so repeated logins never add a
                                                // second row for the same id.
                                                Account account = AccountDb.getInstance().queryByUserId(joUser.getInt("id"));
                                                // The access time comes from the device clock when
                                                // the reply arrives, while the expiry comes from the
                                                // server.
                                                Date dateTokenAccess = new Date(time);
                                                Date dateTokenExpired = new Date(expired_at * 1000);
                                                if (account == null) {
                                                    Account newAccount = new Account();
                                                    newAccount.setUser_id(joUser.getInt("id"));
                                                    newAccount.setUser_name(joUser.getString("username"));
                                                    newAccount.setAccess_token(token);
                                                    newAccount.setAccount_access_token_time(dateTokenAccess);
                                                    newAccount.setAccount_access_token_expired_time(dateTokenExpired);
                                                    AccountDb.getInstance().add(newAccount);
                                                } else {
                                                    account.setUser_name(joUser.getString("username"));
                                                    account.setAccess_token(token);
                                                    account.setAccount_access_token_time(dateTokenAccess);
                                                    account.setAccount_access_token_expired_time(dateTokenExpired);
                                                    AccountDb.getInstance().update(account);
                                                }
                                                // The full user JSON is also stored under the "USER"
                                                // / "USER_INFO" key pair, alongside the account row.
                                                CommonTool.setGlobal("USER", "USER_INFO", joUser.toString(), LoginActivity.this);
                                                ToastUtil.showToastInfo(LoginActivity.this, "登录成功", 3, false);
                                                // A caller waiting for a result must pass a
                                                // request_code above zero. The default -1, or 0,
                                                // falls through to the logged-in page jump instead.
                                                if (mIntent != null && mIntent.getIntExtra("request_code", -1) > 0) {
                                                    // When present, action_type is echoed back unchanged
                                                    // in the result data; otherwise RESULT_OK is
                                                    // returned without data.
                                                    String action_type = mIntent.getStringExtra("action_type");
                                                    if (!TextUtils.isEmpty(action_type)) {
                                                        Intent data = new Intent();
                                                        data.putExtra("action_type", action_type);
                                                        setResult(RESULT_OK, data);
                                                    } else {
                                                        setResult(RESULT_OK);
                                                    }
                                                } else {
                                                    CommonTool.pageLoginedJump(LoginActivity.this);
                                                }
                                                // Runs on both the result branch and the jump
                                                // branch, so a successful login always closes this
                                                // screen.
                                                finish();
                                            }
                                        }
                                    } else {
                                        JSONObject joError = jo.getJSONObject("error");
                                        if (joError != null) {
                                            int err_code = joError.getInt("code");
                                            // Code 2001 carries its own text in "extra", shown
                                            // after a fixed prefix. Other codes are looked up
                                            // through CommonTool.getErrorCode, and an empty lookup
                                            // falls back to a generic retry message.
                                            if (err_code == 2001) {
                                                String err_info = joError.getString("extra");
                                                ToastUtil.showToastInfo(LoginActivity.this, "登录出错：" + err_info, 1, true);
                                            } else {
                                                String err_info = CommonTool.getErrorCode(LoginActivity.this, err_code);
                                                if (!TextUtils.isEmpty(err_info)) {
                                                    ToastUtil.showToastInfo(LoginActivity.this, err_info, 1, true);
                                                } else {
                                                    ToastUtil.showToastInfo(LoginActivity.this, "登录出错,请稍后重试", 1, true);
                                                }
                                            }
                                        } else {
                                            ToastUtil.showToastInfo(LoginActivity.this, "登录出错,请稍后重试", 1, true);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only logged; the dialog is already
                                    // closed and the screen stays open for another attempt.
                                    L.e(LoginActivity.class.getName(), e.getMessage());
                                }
                            }

                            @Override
                            public void onAsyncTaskFailure(Exception e) {
                                if (hdpd != null && hdpd.isShowing()) {
                                    hdpd.dismiss();
                                }
                                L.e(LoginActivity.this.getClass().getName(), e.getMessage());
                                // ErrorMG messages are shown to the user as they are. Any other
                                // failure shows a generic busy message, and its detail only goes
                                // to the log line above.
                                if (e instanceof ErrorMG) {
                                    ToastUtil.showToastInfo(LoginActivity.this, e.getMessage(), 1, true);
                                } else {
                                    ToastUtil.showToastInfo(LoginActivity.this, "系统繁忙,请稍后再试", 1, true);
                                }
                            }
                        }

                );
            }
            break;
            default:
                break;
        }
    }
}
