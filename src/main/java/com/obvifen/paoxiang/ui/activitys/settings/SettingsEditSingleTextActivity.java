/*
 * Lets the user edit one text value whose display name, key name and current value arrive as
 * Intent extras. The value is shown in an EditText with a clear button that is visible only while
 * there is text. Confirming either hands the trimmed text to
 * CommonTool.dealPostRequestForEditPersonalItem with request code 1003, or, when need_save2server
 * is false, returns name, key and value to the caller as a RESULT_OK Intent. A RESULT_OK for
 * request 1003 coming back into this activity runs the same save step again, and Cancel just
 * finishes.
 */
package com.obvifen.paoxiang.ui.activitys.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;

/**
 * 简单文字编辑类，比如修改昵称，邮箱等。
 * 需要保存到服务器时直接发起修改请求，否则将文本内容返回到调用Activity中
 */
public class SettingsEditSingleTextActivity extends BaseActivity implements OnClickListener{
	static final String TAG = SettingsEditSingleTextActivity.class.getName();
	
	/** @Fields etItem : 编辑条目的EditText控件 */
	EditText etItem = null;
	
	/** @Fields mIntent : 页面跳转的Intent对象 */
	Intent mIntent = null;
	
	/** @Fields mItemName : 此编辑页条目的名称，如邮箱、昵称等 */
	String mItemName = null;
	
	/** @Fields mItemKeyName : 此编辑页条目名称的变量名，如email、nickname等 */
	String mItemKeyName = null;
	
	final BaseActivity mActivity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings_edit_single_text);
		
		mIntent = this.getIntent();
		mItemName = mIntent.getStringExtra("item_name");
		// All setup depends on item_name. When that extra is missing or empty, nothing is wired,
		// etItem stays null and neither nav button gets a listener.
		if (!TextUtils.isEmpty(mItemName)) {
			mItemKeyName = mIntent.getStringExtra("item_key_name");
			String item_value = mIntent.getStringExtra("item_value");
			
			RelativeLayout rlNavBar = (RelativeLayout)this.findViewById(R.id.rlNavBar);
			TextView tvNavTitle = (TextView)rlNavBar.findViewById(R.id.tvNavTitle);
			tvNavTitle.setText(mItemName);
			Button btnLeft = (Button)rlNavBar.findViewById(R.id.btnNavigatationLeft);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(this);
			btnLeft.setText("取消");
			// Removing the compound drawables leaves text-only buttons, whatever icons the nav bar
			// layout gives them.
			btnLeft.setCompoundDrawables(null, null, null, null);
			Button btnRight = (Button)rlNavBar.findViewById(R.id.btnNavigatationRight);
			btnRight.setText("确定");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(this);
			btnRight.setCompoundDrawables(null, null, null, null);
			
			final ImageButton ibClearItemInput = (ImageButton)this.findViewById(R.id.ibClearItemInput);
			ibClearItemInput.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					etItem.setText("");
					v.setVisibility(View.GONE);
				}
			});
			
			etItem = (EditText)this.findViewById(R.id.etItem);
			etItem.setHint("请输入" + mItemName);
			// The clear button's starting visibility is set by hand because the watcher is added
			// only after setText, so the initial text never reaches onTextChanged.
			if (!TextUtils.isEmpty(item_value)) {
				ibClearItemInput.setVisibility(View.VISIBLE);
			}
			etItem.setText(item_value);
			etItem.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!TextUtils.isEmpty(s)) {
						ibClearItemInput.setVisibility(View.VISIBLE);
					} else {
						ibClearItemInput.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				
				@Override
				public void afterTextChanged(Editable s) { }
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 1003 is the request code that dealSaveAction passes to CommonTool. A RESULT_OK for it
		// runs dealSaveAction again with whatever text the field holds now.
		case 1003:
			if (resultCode == RESULT_OK) {
				dealSaveAction();
			}
			break;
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNavigatationLeft:
			finish();
			break;
		case R.id.btnNavigatationRight:
			dealSaveAction();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @Title: dealSaveAction
	 * @Description: 处理保存操作，需要时发起网络请求，否则返回编辑结果
	 * @return: void
	 */
	void dealSaveAction() {
		// The flag defaults to true, so a caller that leaves out need_save2server gets the server
		// path.
		boolean need_save2server = this.getIntent().getBooleanExtra("need_save2server", true);
		if (need_save2server) {
			CommonTool.dealPostRequestForEditPersonalItem(mActivity, mItemKeyName, mItemName, 
					etItem.getText().toString().trim(), 1003, null);
		} else {
			// Only the local-return path rejects an empty field. The server path passes the
			// trimmed text on without this check.
			if (TextUtils.isEmpty(etItem.getText())) {
				ToastUtil.showToastInfo(mActivity, "请填写" + mItemName, 1, true);
			} else {
				// Name and key are echoed back with the value so the caller can match the result
				// to the item it asked to edit.
				Intent i = new Intent();
				i.putExtra("item_name", mItemName);
				i.putExtra("item_key_name", mItemKeyName);
				i.putExtra("item_value", etItem.getText().toString().trim());
				this.setResult(RESULT_OK, i);
				this.finish();
			}
		}
	}
}
