/*
 * Asks the user to confirm logging out. Confirm calls LKSdkPlatform.logout. On success the dialog
 * closes, shows a toast, finishes the hosting UserCenterActivity, shows the floating bar and
 * passes "1" to any registered logout listener. On failure it shows a toast, closes and passes
 * "-1" through that listener's onSuccess. Cancel only dismisses.
 */
package com.taldatec.sdk.platform;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

/**
 * 退出确认提示框
 */
public class HintCustomDialog extends Dialog implements View.OnClickListener {
	
	private TextView mTextView;
	private Button mCancel;
	private Button mConfirm;
	private TextView mUserNameTextView;
	/**
	 * Must be a UserCenterActivity, because the logout success path casts it to finish it.
	 */
	private Context mContext;

	public HintCustomDialog(Context context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		this.mContext=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_custom_hint_dialog_xml, null);
		this.setContentView(view, new RelativeLayout.LayoutParams(
				ResourceManager.lk_sdk_hint_dialog_layout_width,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		mUserNameTextView = (TextView) view
				.findViewWithTag("lk_sdk_custom_hint_dialog_useraccount");
		mUserNameTextView.setText("您确认退出?");
		mCancel = (Button) view.findViewWithTag("lk_sdk_custom_dialog_cancel_delete");
		mConfirm = (Button) view.findViewWithTag("lk_sdk_custom_dialog_confirm_delete");
		// The delete-account label in this layout is hidden, leaving only the logout question.
		mTextView= (TextView) view.findViewWithTag("lk_sdk_delete_account_label");
		mTextView.setVisibility(View.GONE);
		mCancel.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A view without a tag would throw here, since getTag() is used without a null check.
		if(v.getTag().equals("lk_sdk_custom_dialog_confirm_delete")){
			//退出登录
			LKSdkPlatform.getInstance().logout(mContext,new LkLogoutListener() {
				
				@Override
				public void onSuccess(String msg) {
					dismiss();
					Toast.makeText(mContext, mContext.getResources().getString(ResourceManager.lk_sdk_quit_success), Toast.LENGTH_LONG).show();
					((UserCenterActivity)mContext).finish();
					LKSdkPlatform.getInstance().showFloatingBar();
					// The app-level listener is optional; when none is registered, the result is
					// only shown as a toast.
					if(UserInforApplication.getInstance().getmLogoutListener()!=null){
						UserInforApplication.getInstance().getmLogoutListener().onSuccess("1");
					}
					
				}
				
				@Override
				public void onFailed(int code) {
					Toast.makeText(mContext, mContext.getResources().getString(ResourceManager.lk_sdk_quit_fail), Toast.LENGTH_LONG).show();
					dismiss();
					if(UserInforApplication.getInstance().getmLogoutListener()!=null){
						// Failure is reported through onSuccess with "-1", so the listener tells
						// the outcomes apart by the argument: "1" for success, "-1" for failure.
						UserInforApplication.getInstance().getmLogoutListener().onSuccess("-1");
					}
				}
			});
		}else if(v.getTag().equals("lk_sdk_custom_dialog_cancel_delete")){
			// 关闭
			dismiss();
		}
	}
}
