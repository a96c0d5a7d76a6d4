/*
 * Shows the terms and privacy text from its layout; the back button finishes the screen, and this
 * class does nothing else.
 */
package com.obvifen.paoxiang.ui.activitys.settings;

import android.os.Bundle;
import android.view.View;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;

/**
 * 使用条款与隐私政策（文字在布局中）
 */
public class PolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);

		findViewById(R.id.btn_policy_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
