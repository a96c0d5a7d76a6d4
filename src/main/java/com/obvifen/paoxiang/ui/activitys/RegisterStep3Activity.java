/*
 * Collects optional profile fields after registration and posts them to the server in one request.
 * Name and school are edited in separate activities started for a result and come back through
 * onActivityResult, while gender, weight and height are picked on one shared wheel overlay. The
 * click that opens the wheel sets mItemKeyName, and the OK handler uses it to decide which field
 * to fill. Chosen values wait in the m-fields as strings until submit, which sends the non-empty
 * ones with the user's token. On success the cached user JSON is patched with the same values and
 * the page moves on; skip moves on without posting.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.models.models.UserInfo;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.activitys.settings.SettingsEditSingleTextActivity;
import com.obvifen.paoxiang.ui.activitys.settings.SettingsEditSingleTextAutocompleteActivity;
import com.obvifen.paoxiang.ui.views.wheel.WheelVerticalView;
import com.obvifen.paoxiang.ui.views.wheel.adapters.ArrayWheelAdapter;
import com.obvifen.paoxiang.ui.views.wheel.adapters.NumericWheelAdapter;
import com.obvifen.paoxiang.ui.views.wheel.adapters.WheelViewAdapter;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第三步完善
 */
public class RegisterStep3Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * Tag for logging JSON errors raised in the submit callback.
	 */
	static final String TAG = RegisterStep3Activity.class.getSimpleName();
	
	/**姓名**/
	TextView mTextViewName = null;
	/**性别**/
	TextView mTextViewGendder = null;
	/**学校**/
	TextView mTextViewSchool = null;
	/**体重**/
	TextView mTextViewWeight = null;
	/**身高**/
	TextView mTextViewHeight = null;

	/**
	 * Chosen values, all null until the user picks something. Submit needs at least one of the
	 * first five to be non-null, and sends only the non-empty ones.
	 */
	String mName = null;
	String mGender = null;
	String mSchool = null;
	/**
	 * School id returned by the school editor; the request sends this id, while mSchool is only
	 * displayed and written to the cache.
	 */
	String mSchoolId = null;
	String mWeight = null;
	String mHeight = null;

	/**
	 * One wheel and overlay serve gender, weight and height. Each opening click swaps in its own
	 * adapter, item count and cyclic setting.
	 */
	WheelVerticalView mWheelVerticalView = null;
	FrameLayout mFrameLayoutWheelView = null;
	Button mWheelViewOk = null;
	Button mWheelViewCancel = null;
	String mItemName = null;
	/**
	 * Set to "gender", "weight" or "height" by the click that opens the wheel, and read by OK to
	 * choose which field to store.
	 */
	String mItemKeyName = null;
	String mItemValue = null;
	
	/**
	 * Context for the anonymous listeners below, where `this` would refer to the listener instead.
	 */
	final BaseActivity mActivity = this;

	/**
	 * Logged-in user. Its token is sent with the submit, and its gender, weight and height
	 * preselect the wheel.
	 */
	UserInfo mCurUserInfo = null;
	
	TextView tvWeelViewTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_regist_step3);

		RelativeLayout rlNavBar = (RelativeLayout) findViewById(R.id.rl_navbar);
		TextView tvTitleName = (TextView) rlNavBar.findViewById(R.id.tv_title_name);
		tvTitleName.setText("完善基本资料");
		// The back arrow is hidden; the right button becomes a skip button handled in onClick.
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		Button btnRight = (Button) rlNavBar.findViewById(R.id.btn_right);
		btnRight.setText("跳过");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		findViewById(R.id.btn_suibian).setOnClickListener(this);
		findViewById(R.id.rl_name).setOnClickListener(this);
		findViewById(R.id.rl_gendder).setOnClickListener(this);
		findViewById(R.id.rl_school).setOnClickListener(this);
		findViewById(R.id.rl_weight).setOnClickListener(this);
		findViewById(R.id.rl_height).setOnClickListener(this);
		
		// The wheel's OK and cancel buttons are dispatched through the same onClick switch as the
		// form rows.
		findViewById(R.id.btn_wheelview_ok).setOnClickListener(this);
		findViewById(R.id.btn_wheelview_cancel).setOnClickListener(this);
		
		mTextViewName = (TextView) findViewById(R.id.tv_name);
		mTextViewGendder = (TextView) findViewById(R.id.tv_gender);
		mTextViewSchool = (TextView) findViewById(R.id.tv_school);
		mTextViewWeight = (TextView) findViewById(R.id.tv_weight);
		mTextViewHeight = (TextView) findViewById(R.id.tv_height);
		mWheelVerticalView = (WheelVerticalView) findViewById(R.id.wheel_view_wv);
		mFrameLayoutWheelView = (FrameLayout) findViewById(R.id.fl_wheel_view);
		mWheelViewOk = (Button) findViewById(R.id.btn_wheelview_ok);
		mWheelViewCancel = (Button) findViewById(R.id.btn_wheelview_cancel);
		tvWeelViewTitle = (TextView) findViewById(R.id.tv_wheel_view_title);
		
		// Loads the user, or starts login if none is stored.
		displayUserInfoUI();
	}
	
	/**
	 * Reads the current user into mCurUserInfo. When none is stored, it starts LoginActivity with
	 * request code 1011. That result comes back to onActivityResult, which calls this method again
	 * to reload the user.
	 */
	void displayUserInfoUI(){
		mCurUserInfo = CommonTool.getCurUserInfo(mActivity);
		if (mCurUserInfo == null) {
			Intent iLogin = new Intent();
			iLogin.putExtra("request_code", 1011);
			iLogin.setClass(mActivity, LoginActivity.class);
			startActivityForResult(iLogin, 1011);
		}
	}

	/**
	 * Only RESULT_OK results are applied. A failed or cancelled login while there is still no user
	 * closes the page, so the form is never left without a token. Each editor reply is accepted
	 * only when its item_key_name matches the key that was sent, so a mismatched reply changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK){
			if(requestCode == 1011 && mCurUserInfo == null){
				finish(); //没有用户又未登录,关闭本页
			}
			return; //结果不对,直接返回
		}
		switch (requestCode) {
			case 1003:{
				if(data != null){
					String item_key_name = data.getStringExtra("item_key_name");
					String item_value = data.getStringExtra("item_value");
					if(TextUtils.equals(item_key_name, "truename")){
						mTextViewName.setText(item_value);
						mName = item_value;
					}
				}
				break;
			}
			case 1004:{
				if(data != null){
					String item_key_name = data.getStringExtra("item_key_name");
					String item_value = data.getStringExtra("item_value");
					// The autocomplete editor returns the school id alongside the display name;
					// both are kept, because submit sends the id.
					String school_id = data.getStringExtra("school_id");
					if(TextUtils.equals(item_key_name, "schoolname")){
						mTextViewSchool.setText(item_value);
						mSchool = item_value;
						mSchoolId = school_id;
					}
				}
				break;
			}
			case 1011:{
				//刷新UI,用户信息
				displayUserInfoUI();
				break;
			}
			default:{
				
				break;
			}
		}
	}

	/**
	 * Back dismisses an open wheel overlay without storing its selection, like cancel does.
	 */
	@Override
	public void onBackPressed() {
		if(mFrameLayoutWheelView != null && mFrameLayoutWheelView.getVisibility() == View.VISIBLE){
			 mFrameLayoutWheelView.setVisibility(View.GONE);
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

	/**
	 * Both a successful submit and the skip button leave the page through this one call.
	 */
	void goToMain(){
	//进入第一个界面
		CommonTool.pageLoginedJump(mActivity);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_name:{
				// The current label text is passed as the starting value and need_save2server is
				// false. The edited value returns under request code 1003 and is posted later with
				// the other fields.
				Intent iModifyName = new Intent();
				iModifyName.putExtra("item_key_name", "truename");
				iModifyName.putExtra("item_name", "姓名");
				iModifyName.putExtra("item_value", mTextViewName.getText().toString().trim());
				iModifyName.putExtra("need_save2server", false);
				iModifyName.putExtra("request_code", 1003);
				iModifyName.setClass(mActivity, SettingsEditSingleTextActivity.class);
				startActivityForResult(iModifyName, 1003);
				break;
			}
			case R.id.rl_gendder:{
				mWheelVerticalView.setVisibleItems(2);
				mWheelVerticalView.setCyclic(false);
				// Entries are 男 then 女, so index 0 maps to gender code 1 and index 1 to code 2; OK
				// stores index + 1.
				mWheelVerticalView.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, new String[] {"男", "女"}));
				if(mFrameLayoutWheelView.getVisibility() == View.GONE){
					mFrameLayoutWheelView.setVisibility(View.VISIBLE);
				}
				mItemKeyName = "gender";
				mItemName = "性别";
				// A stored gender of 1 or 2 preselects index 0 or 1; any value of 0 or less starts
				// on the first entry.
				if(mCurUserInfo.gender > 0){
					mWheelVerticalView.setCurrentItem(mCurUserInfo.gender-1);
				}else{
					mWheelVerticalView.setCurrentItem(0);
				}
				// The left nav button is made unclickable while the wheel is open, and cancel
				// makes it clickable again.
				findViewById(R.id.btn_left).setClickable(false);
				tvWeelViewTitle.setText("选择性别");
				break;
			}
			case R.id.rl_school:{
				Intent iModifySchool = new Intent();
				iModifySchool.putExtra("item_key_name", "schoolname");
				iModifySchool.putExtra("item_name", "所在学校");
				iModifySchool.putExtra("item_value", mTextViewSchool.getText().toString().trim());
				iModifySchool.putExtra("need_save2server", false);
				iModifySchool.putExtra("request_code", 1004);
				iModifySchool.setClass(mActivity, SettingsEditSingleTextAutocompleteActivity.class);
				startActivityForResult(iModifySchool, 1004);
				break;
			}
			case R.id.rl_weight:{
				// Indexes count from the minimum of 30, so a stored weight of 65 preselects index
				// 35. A weight under 30 leaves the current item untouched.
				mWheelVerticalView.setViewAdapter(new NumericWheelAdapter(mActivity, 30, 200));
				mWheelVerticalView.setVisibleItems(5);
				mWheelVerticalView.setCyclic(true);
				if(mFrameLayoutWheelView.getVisibility() == View.GONE){
					mFrameLayoutWheelView.setVisibility(View.VISIBLE);
				}
				mItemKeyName = "weight";
				mItemName = "体重";
				if(mCurUserInfo.weight >= 30){
					mWheelVerticalView.setCurrentItem(mCurUserInfo.weight-30);
				}
				findViewById(R.id.btn_left).setClickable(false);
				tvWeelViewTitle.setText("选择体重");
				break;
			}
			case R.id.rl_height:{
				// Indexes count from 100, so a stored height of 175 preselects index 75.
				mWheelVerticalView.setViewAdapter(new NumericWheelAdapter(mActivity, 100, 300));
				mWheelVerticalView.setVisibleItems(5);
				mWheelVerticalView.setCyclic(true);
				if(mFrameLayoutWheelView.getVisibility() == View.GONE){
					mFrameLayoutWheelView.setVisibility(View.VISIBLE);
				}
				mItemKeyName = "height";
				mItemName = "身高";
				if(mCurUserInfo.height >= 100){
					mWheelVerticalView.setCurrentItem(mCurUserInfo.height-100);
				}
				findViewById(R.id.btn_left).setClickable(false);
				tvWeelViewTitle.setText("选择身高");
				break;
			}
			case R.id.btn_suibian:{
				// With nothing picked, a toast asks for at least one field and no request is made.
				if(mName == null && mGender == null && mSchool == null && mWeight == null && mHeight == null){
					ToastUtil.showToastInfo(mActivity, "请至少填写姓名 性别 学校 身高 体重其中的一项", 2, false);
				}else{
					HttpExecute httpExecute = new HttpExecute(2, "https://203.0.113.1/api/v1/user/profile", null, null);
					httpExecute.execute(mActivity, new HttpExecute.ExecuteListener(){
						@Override
						public List<NameValuePair> setNVPParameter() {
							// The token is always sent. Each optional field is added only when
							// non-empty, and school is sent as its id rather than its name.
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("token",  mCurUserInfo.token));
							if(!TextUtils.isEmpty(mName)){
								nvps.add(new BasicNameValuePair("truename", mName));
							}
							if(!TextUtils.isEmpty(mGender)){
								nvps.add(new BasicNameValuePair("gender", mGender));
							}
							if(!TextUtils.isEmpty(mSchoolId)){
								nvps.add(new BasicNameValuePair("school", mSchoolId));
							}
							if(!TextUtils.isEmpty(mWeight)){
								nvps.add(new BasicNameValuePair("weight", mWeight));
							}
							if(!TextUtils.isEmpty(mHeight)){
								nvps.add(new BasicNameValuePair("height", mHeight));
							}
							return nvps;
						}
					}, new AsyncTaskProgressListener(){
						@Override
						public void show() {
							// The same message is used to show and dismiss the progress dialog.
							dealHDProgressDialog("正在提交修改...", true);
						}
						@Override
						public void dismiss() {
							dealHDProgressDialog("正在提交修改...", false);
						}
					}, new AsyncTaskResultListener<String>() {
						@Override
						public void onAsyncTaskSuccess(String result) {
							// The dialog is dismissed here too, so it closes even if the progress
							// listener's dismiss is not reached first.
							dealHDProgressDialog("正在提交修改...", false);
							try {
								// An empty result does nothing. JSON parse errors are only logged,
								// and the page stays open.
								if (!TextUtils.isEmpty(result)) {
									JSONObject jo = new JSONObject(result);
									if (jo.getInt("status") == 1) {
										//保存全局信息
										String user_info_string = CommonTool.getGlobal("USER", "USER_INFO", mActivity);
										if(!TextUtils.isEmpty(user_info_string)){
											JSONObject joUser;
											try {
												joUser = new JSONObject(user_info_string);
												if(joUser.getLong("id") > 0){
													if(!TextUtils.isEmpty(mName)){
														joUser.put("truename", mName);
													}
													if(mGender != null){
														// Gender, weight and height were sent as strings but
														// are cached as ints; for example, "2" is stored as
														// 2.
														joUser.put("gender", Integer.parseInt(mGender));
													}
													if(!TextUtils.isEmpty(mSchool)){
														joUser.put("school_id", mSchoolId);
														joUser.put("schoolname", mSchool);
													}
													if(!TextUtils.isEmpty(mWeight)){
														joUser.put("weight", Integer.parseInt(mWeight));
													}
													if(!TextUtils.isEmpty(mHeight)){
														joUser.put("height", Integer.parseInt(mHeight));
													}
													CommonTool.setGlobal("USER", "USER_INFO", joUser.toString(), mActivity);
												}
											} catch (JSONException e) {
												L.e(TAG, e);
											}
										}
										// The page moves on even when the cache patch was skipped
										// or threw.
										goToMain();
										ToastUtil.showToastInfoSingle("完善注册资料成功", 3, false);
									}else{
										// For codes of 2101 and above, the login reply returns as
										// request 1011 and only reloads mCurUserInfo. The form is
										// not resubmitted automatically.
										int error_id = jo.getJSONObject("error").getInt("code");
										if(error_id >= 2101){
											//登录过期,重新登录
											ToastUtil.showToastInfo(mActivity, "登录过期，请重新登录", 1, true);
											Intent i = new Intent();
											i.putExtra("request_code", 1011);
											i.setClass(mActivity, LoginActivity.class);
											startActivityForResult(i, 1011);
										}else{
											ToastUtil.showToastInfo(mActivity, "完善注册资料出错", 1, true);
										}
									}
								}
							} catch (JSONException e) {
								L.e(TAG, e);
							}
						}
						@Override
						public void onAsyncTaskFailure(Exception e) {
							dealHDProgressDialog("正在提交修改...", false);
							// ErrorMG messages are shown to the user as is; any other exception
							// gets a generic retry message.
							if(e instanceof ErrorMG){
								ToastUtil.showToastInfo(mActivity, e.getMessage(), 1, true);
							}else{
								ToastUtil.showToastInfo(mActivity, "完善注册资料出错，请稍后重试", 1, true);
							}
						}
					});
				}
				break;
			}
			case R.id.btn_wheelview_cancel:{
				if(mFrameLayoutWheelView.getVisibility() == View.VISIBLE){
					mFrameLayoutWheelView.setVisibility(View.GONE);
				}
				findViewById(R.id.btn_left).setClickable(true);
				break;
			}
			case R.id.btn_wheelview_ok:{
				// OK reads the wheel's current index according to mItemKeyName. The adapter type
				// checks ensure only a wheel built for that kind of field is read.
				WheelViewAdapter adapter = mWheelVerticalView.getViewAdapter();
				if(TextUtils.equals(mItemKeyName, "gender")){
					if(adapter instanceof ArrayWheelAdapter<?>){
						// Index 1 (女) is stored as "2".
						mGender = String.valueOf(mWheelVerticalView.getCurrentItem() + 1);
					}
				}else if(TextUtils.equals(mItemKeyName, "weight")){
					if(adapter instanceof NumericWheelAdapter){
						NumericWheelAdapter nwaWeight = (NumericWheelAdapter) adapter;
						// Weight and height store the adapter's displayed text, such as "65", not
						// the index.
						mWeight = nwaWeight.getItemText(mWheelVerticalView.getCurrentItem()).toString();
					}
				}else if(TextUtils.equals(mItemKeyName, "height")){
					if(adapter instanceof NumericWheelAdapter){
						NumericWheelAdapter nwaHeight = (NumericWheelAdapter) adapter;
						mHeight = nwaHeight.getItemText(mWheelVerticalView.getCurrentItem()).toString();
					}
				}
				
				//直接更新
				if(TextUtils.equals(mItemKeyName, "gender")){
					if(adapter instanceof ArrayWheelAdapter<?>){
						ArrayWheelAdapter<String> awaGender = (ArrayWheelAdapter<String>) adapter;
						String str_gender = awaGender.getItemText(mWheelVerticalView.getCurrentItem()).toString();
						mTextViewGendder.setText(str_gender);
					}
				}else if(TextUtils.equals(mItemKeyName, "weight")){ 
					// Units are added only to the labels; mWeight and mHeight stay plain numbers
					// for the request and the int parse.
					mTextViewWeight.setText(mWeight+"Kg");
				}else if(TextUtils.equals(mItemKeyName, "height")){
					mTextViewHeight.setText(mHeight+"cm");
				}
				
				
				if(mFrameLayoutWheelView.getVisibility() == View.VISIBLE){
					mFrameLayoutWheelView.setVisibility(View.GONE);
				}
				break;
			}
			// Skip leaves without posting anything or touching the cached user.
			case R.id.btn_right:{
				//跳过
				goToMain();
				break;
			}
			default:
				break;
		}
	}
}
