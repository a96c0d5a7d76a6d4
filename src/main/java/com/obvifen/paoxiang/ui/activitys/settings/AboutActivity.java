/*
 * Shows the app's label and the versionName from the package manager in one text view, with a back
 * button that finishes the screen.
 */
package com.obvifen.paoxiang.ui.activitys.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.btn_about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the line still shows, ending with the version label and no
			// number after it.
			version = "";
		}
		((TextView) findViewById(R.id.tv_about_text)).setText(getApplicationInfo().loadLabel(
				getPackageManager()) + "\n版本 " + version);
	}
}
