package com.taldatec.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.util.ResourceManager;

/**
 * 充值界面：WrapperActivity 以 function_code 65540 显示，extras 为 LKSdkPlatform.pay 传入的
 * mount、product、account、productdesc、productId。
 * <p/>
 * 界面承载按 SIM 卡运营商选定的短信充值通道 {@link PaySms}（玩家账号、面额、商品信息由它显示），
 * 通道通过 {@link #setPayStatus} 报告结果；界面关闭时把结果报给 {@link #setPayListener} 设置的监听。
 */
public class PayView extends FrameLayout {

	private static final String TAG = "lksdk/pay";

	/**
	 * 支付状态
	 */
	public enum PAY_STATUS {
		/** 尚未支付 */
		NOT_START,
		/** 支付成功 */
		SUCCESS,
		/** 支付失败或用户取消 */
		CANCEL
	}

	/**
	 * The listener of the next pay view; each view takes it over when it is built.
	 */
	private static LKPayListener sPayListener = null;

	/**
	 * 设置支付结果监听
	 * @param listener 支付结果监听
	 */
	public static void setPayListener(LKPayListener listener) {
		sPayListener = listener;
	}

	private Activity mActivity;

	/**
	 * This view's listener. It is cleared once the result is reported, so a payment reports
	 * exactly once however the view is left.
	 */
	private LKPayListener mPayListener;

	private PAY_STATUS mPayStatus = PAY_STATUS.NOT_START;

	private String mPayMessage = "";

	public PayView(Activity activity, Bundle extras) {
		super(activity);
		mActivity = activity;
		mPayListener = sPayListener;

		int amount = extras.getInt("mount");
		String product = extras.getString("product");
		String account = extras.getString("account");
		Log.i(TAG, "pay view: amount " + amount + ", product " + product + ", account " + account
				+ ", desc " + extras.getString("productdesc") + ", product id "
				+ extras.getString("productId"));

		View view = inflate(activity,
				ResourceManager.getResId(activity, "layout", "lk_sdk_pay_main"), null);
		addView(view);

		view.findViewWithTag("lk_sdk_pay_title_back_btn").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closePay();
					}
				});

		// The channel reads the SIM's carrier itself and inflates its content only for a carrier
		// it knows; without one it stays empty and the pay button stays off.
		PaySms paySms = new PaySms(activity, this);
		ViewGroup content = (ViewGroup) view.findViewWithTag("lk_sdk_pay_content");
		content.addView(paySms);
		if (paySms.getChildCount() > 0) {
			paySms.setAccount(account);
			paySms.setProduct(product);
			paySms.setAmount(amount);
			paySms.mountPayButton();
		} else {
			view.findViewWithTag("lk_sdk_pay_channel_hint").setVisibility(View.VISIBLE);
			view.findViewWithTag("lk_sdk_pay_btn_confirm").setEnabled(false);
		}
	}

	/**
	 * 设置支付状态（由支付通道调用）
	 * @param status 支付状态
	 * @param msg 提示信息，为空时不提示
	 * @param finish true: 支付已结束，关闭充值界面并报告结果
	 */
	public void setPayStatus(PAY_STATUS status, String msg, boolean finish) {
		mPayStatus = status;
		mPayMessage = msg;
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
		if (finish) {
			closePay();
		}
	}

	/**
	 * Reports the result and closes the activity that hosts this view.
	 */
	private void closePay() {
		reportResult();
		mActivity.finish();
	}

	/**
	 * Reports the current status to the listener, success or else cancel, once, and brings the
	 * floating bar back.
	 */
	private void reportResult() {
		LKPayListener listener = mPayListener;
		if (listener == null) {
			return;
		}
		mPayListener = null;
		if (sPayListener == listener) {
			sPayListener = null;
		}
		if (mPayStatus == PAY_STATUS.SUCCESS) {
			listener.onSuccess(mPayMessage);
		} else {
			listener.onCancel(mPayMessage);
		}
		LKSdkPlatform.getInstance().showFloatingBar();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving by the back key, which finishes the activity without closePay, still reports:
		// a cancel unless the channel reported success. A view detached while its activity is
		// only being re-created reports nothing; the new view reports instead.
		if (mActivity.isFinishing()) {
			reportResult();
		}
	}
}
