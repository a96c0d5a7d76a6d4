/*
 * Shows a message passed in the "info_tip" extra under a navbar titled with the app name. The
 * navbar's left button and the back key both go through dealBackActivity. When the launch intent's
 * "back_to" extra is "scan_activity", it sets a RESULT_OK result carrying "can_decode" = true,
 * then finishes the activity.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.commonlib.R;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;

@SuppressLint({"SdCardPath", "InflateParams"})
public class InfotipActivity extends BaseActivity {
    // The launch intent is kept so dealBackActivity can still read "back_to" when the user leaves,
    // long after onCreate.
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_infotip);

        RelativeLayout rl_navbar = (RelativeLayout) findViewById(R.id.rl_navbar);
        TextView tv_title = (TextView) rl_navbar.findViewById(R.id.tv_title);
        tv_title.setText(R.string.app_name);
        Button btn_left = (Button) rl_navbar.findViewById(R.id.btn_left);
        btn_left.setText("");
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealBackActivity();
            }
        });
        intent = this.getIntent();
        if (intent != null) {
            String infotip = intent.getStringExtra("info_tip");
            // A missing or empty extra leaves tv_infotip with whatever text the layout gives it.
            if (!TextUtils.isEmpty(infotip)) {
                TextView tv_infotip = (TextView) this.findViewById(R.id.tv_infotip);
                tv_infotip.setText(infotip);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Runs before the superclass call so the result is already set when the activity closes.
        dealBackActivity();
        super.onBackPressed();
    }

    private void dealBackActivity() {
        if (intent != null) {
            String back_to = intent.getStringExtra("back_to");
            if (!TextUtils.isEmpty(back_to)) {
                // Any other non-empty back_to value sets no result, so the caller receives the
                // default RESULT_CANCELED with no data.
                if (TextUtils.equals("scan_activity", back_to)) {
                    Intent i = new Intent();
                    i.putExtra("can_decode", true);
                    setResult(RESULT_OK, i);
                }
            }
        }
        finish();
    }
}
