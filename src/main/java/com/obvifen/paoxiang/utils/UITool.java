package com.obvifen.paoxiang.utils;

import android.text.TextUtils;
import android.widget.TextView;

public class UITool {
	
	/*** 
	 *验证输入框是否为空 
	 *@return true 为空 ,false 不为空
	 **/
	public static boolean checkTextInputIsEmpty(TextView tv) {
		// An empty or whitespace-only field takes focus and returns true. Otherwise the text is
		// trimmed in place and false is returned.
		if (TextUtils.isEmpty(tv.getText().toString().trim())) {
			tv.requestFocus();
			return true;
		} else {
			String text = tv.getText().toString();
			tv.setText(text.trim());
			return false;
		}
	}
}
