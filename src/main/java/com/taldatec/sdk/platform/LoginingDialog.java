/*
 * Shows a progress dialog while a login request runs, then acts on its outcome. onCreate builds
 * the dialog and hides the previous LoginDialog. Two seconds later it starts a ConnectThread whose
 * callback, mListener, turns success or failure into a Message for myMessageHandler. loginState is
 * shared between the cancel paths (close button, back key) and the handler: once a cancel has set
 * it, a late failure is ignored and a late success is undone. On success the handler finishes the
 * wrapper activity, notifies the registered login listener and saves the user to the history
 * database.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

import java.util.HashMap;

/**
 * Created either directly on a WrapperActivity or from a LoginDialog. A given LoginDialog is
 * hidden while the request runs and shown again when the login fails or is cancelled; without one,
 * a fresh LoginDialog is built instead.
 */
public class LoginingDialog extends Dialog implements View.OnClickListener {
    private String TAG = "lksdk";
    private Activity mWrapperActivity;
    private ImageButton mImageButton;
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private LoginDialog mLastDialog;
    /**
     * Server failure code saved by mListener.onFailed just before it posts GUI_STOP_FAILE, so the
     * handler can pick the toast text; it stays 0 until the first failure.
     */
    private int mReturnMsg = 0;
    /**
     * 0 while the login is live and LOGIN_CANCEL after the user closes the dialog; the handler
     * resets it to 0 once it has consumed the cancelled result.
     */
    private int loginState = 0;
    /**
     * Message.what values sent from mListener to myMessageHandler: -1 for failure, 1 for success.
     */
    protected static final int GUI_STOP_FAILE = -1;
    protected static final int GUI_STOP_START_DIALOG = 1;
    protected static int SDK_NOT_INIT = 65537;
    protected static int LOGIN_CANCEL = 2;
    /**
     * Failure codes compared against mReturnMsg: the password and missing-account codes get their
     * own toast text, and any other code gets the generic login-fail text.
     */
    public static final int PASSWORD_NOT_MATCH_ACCOUNT = -1402;
    public static final int ACCOUNT_IS_NOT_LEGAL = -1202;
    public static final int ACCOUNT_NO_EXIST = -1406;

    /**
     * The activity must be a WrapperActivity or the cast throws ClassCastException; with no
     * previous dialog, cancel and failure build a new LoginDialog.
     */
    public LoginingDialog(Activity context) {
        super(context, ResourceManager.lk_sdk_dialog_style);
        this.mWrapperActivity = (WrapperActivity) context;
    }

    /**
     * lastdialog must be a LoginDialog or null, since it is cast on assignment.
     */
    public LoginingDialog(Activity context, Dialog lastdialog) {
        super(context, ResourceManager.lk_sdk_dialog_style);
        this.mWrapperActivity = context;
        this.mLastDialog = (LoginDialog) lastdialog;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(
                ResourceManager.lk_sdk_logining_dialog_xml, null);
        // Portrait uses the normal dialog width and any other orientation uses the landscape hint
        // width; the height wraps in both cases.
        if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setContentView(
                    view,
                    new RelativeLayout.LayoutParams(
                            ResourceManager.lk_sdk_dialog_layout_width,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(
                    view,
                    new RelativeLayout.LayoutParams(
                            ResourceManager.lk_sdk_hint_dialog_layout_width_orientation,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        // Views are looked up by tag, not id, so the layout must carry exactly these tags; onClick
        // matches the same close-button tag.
        this.mImageButton = ((ImageButton) view.findViewWithTag("lk_sdk_loginging_close_button"));
        this.mTextView = ((TextView) view.findViewWithTag("lk_sdk_logining_userid"));
        this.mProgressBar = ((ProgressBar) view.findViewWithTag("lk_sdk_logining_progressbar"));
        this.mImageButton.setOnClickListener(this);
        this.mTextView.setText(UserInforApplication.getInstance()
                .getmPassportName());
        this.mProgressBar.setIndeterminate(false);
        this.mProgressBar.setVisibility(View.VISIBLE);
        // The previous login form is only hidden, not discarded, so it can be shown again if the
        // login fails or is cancelled.
        if (this.mLastDialog != null) {
            this.mLastDialog.dismiss();
        }

        // Start the login request after a short delay
        Handler handler = new Handler();
        // The request starts 2000 ms after onCreate, and the posted Runnable is never removed, so
        // it still runs after an early cancel; loginState is what keeps that result from
        // completing the login.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hm = new HashMap<String, String>();
                // The passport name is lower-cased for the request, while mTextView shows the
                // stored name in its original case.
                hm.put(
                        "passportName",
                        UserInforApplication.getInstance().getmPassportName()
                                .toLowerCase());
                hm.put("password", UserInforApplication.getInstance()
                        .getPassword());
                hm.put("userMAC", Utils.id(mWrapperActivity));
                String url = PublicToolUtil.getUrl(
                        ConnectContent.USER_LOGIN_URL, hm).toString();
                // mListener only records the result and posts a Message, so the UI work it
                // triggers runs in myMessageHandler, whichever thread delivers the callback.
                ConnectThread cThread = new ConnectThread(
                        ConnectContent.ACTION_LOGIN, url, mListener);
                cThread.start();
            }
        }, 2000);

    }

    /**
     * The close button cancels: the dialog goes away at once, and loginState tells the handler to
     * ignore or undo the result still in flight. The user goes back to the previous LoginDialog,
     * or a new one, with the login flag cleared.
     */
    public void onClick(View v) {
        if (v.getTag().equals("lk_sdk_loginging_close_button")) {
            dismiss();
            this.loginState = LOGIN_CANCEL;
            Log.i(TAG, "loginstatecancel:" + this.loginState);
            Log.i(TAG, "loginstatecancel:" + LOGIN_CANCEL);
            if (this.mLastDialog != null) {
                UserInforApplication.getInstance().setLogin(false);
                this.mLastDialog.show();
            } else if (this.mLastDialog == null) {
                UserInforApplication.getInstance().setLogin(false);
                Dialog loginDialog = new LoginDialog(this.mWrapperActivity);
                loginDialog.show();
            }
        }
    }

    /**
     * Created in a field initializer with the no-argument Handler constructor, so it is bound to
     * the Looper of the thread that constructs the dialog.
     */
    Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LoginingDialog.GUI_STOP_FAILE:
                LoginingDialog.this.mProgressBar.setVisibility(View.GONE);
                Log.i(TAG, "loginstate:" + loginState);
                Log.i(TAG, "loginstate:" + LOGIN_CANCEL);

                // A failure after a cancel only needs the flag reset, since the cancel path
                // already showed a login form.
                if (loginState == LOGIN_CANCEL) {
                    loginState = 0;
                } else {
                    String faileString = "";
                    // Example: a code of -1402 reopens the login form and toasts the
                    // password-mismatch text; -1406 does the same with the missing-account text.
                    if (mReturnMsg == PASSWORD_NOT_MATCH_ACCOUNT) {
                        if (LoginingDialog.this.mLastDialog != null) {
                            LoginingDialog.this.mLastDialog.show();
                        } else {
                            Dialog loginDialog = new LoginDialog(
                                    LoginingDialog.this.mWrapperActivity);
                            loginDialog.show();
                        }
                        faileString = LoginingDialog.this.mWrapperActivity
                                .getResources()
                                .getString(
                                        ResourceManager.lk_sdk_account_password_not_match);

                    } else if (mReturnMsg == ACCOUNT_NO_EXIST) {
                        if (LoginingDialog.this.mLastDialog != null) {
                            LoginingDialog.this.mLastDialog.show();
                        } else {
                            Dialog loginDialog = new LoginDialog(
                                    LoginingDialog.this.mWrapperActivity);
                            loginDialog.show();
                        }
                        faileString = LoginingDialog.this.mWrapperActivity
                                .getResources().getString(
                                        ResourceManager.lk_sdk_account_no_exist);

                    } else {
                        if (LoginingDialog.this.mLastDialog != null) {
                            LoginingDialog.this.mLastDialog.show();
                        } else {
                            Dialog loginDialog = new LoginDialog(
                                    LoginingDialog.this.mWrapperActivity);
                            loginDialog.show();
                        }
                        faileString = LoginingDialog.this.mWrapperActivity
                                .getResources().getString(
                                        ResourceManager.lk_sdk_login_fail);
                    }
                    Toast.makeText(LoginingDialog.this.mWrapperActivity,
                            faileString, Toast.LENGTH_SHORT).show();

                    // After the toast, the platform logout runs with a null callback, and
                    // actionStatistic is called with this branch's numeric code.
                    dismiss();
                    LKSdkPlatform.getInstance().logout(
                            LoginingDialog.this.mWrapperActivity, null);

                    PublicToolUtil.actionStatistic(getOwnerActivity(),
                            -1174273790, "");
                }
                break;

            case LoginingDialog.GUI_STOP_START_DIALOG:
                Log.i(TAG, "loginstatesuccess:" + loginState);
                Log.i(TAG, "loginstatesuccess:" + LOGIN_CANCEL);
                LoginingDialog.this.mProgressBar.setVisibility(View.INVISIBLE);
                // A success that arrives after a cancel is undone: the login flag goes false and
                // the stored name and password are emptied, so the cancelled credentials are not
                // kept.
                if (loginState == LOGIN_CANCEL) {
                    UserInforApplication.getInstance().setLogin(false);
                    UserInforApplication.getInstance().setmPassportName("");
                    UserInforApplication.getInstance().setPassword("");
                    loginState = 0;
                    dismiss();
                } else {
                    UserInforApplication.getInstance().setLogin(true);
                    PublicToolUtil.actionStatistic(getOwnerActivity(),
                            -1174273791, "");
                    // The wrapper activity is finished before the listener is told. Both listener
                    // branches pass the token that mListener.onSuccess stored.
                    dismiss();
                    LoginingDialog.this.mWrapperActivity.finish();

                    if (LoginingDialog.this.mLastDialog != null) {
                        if (UserInforApplication.getInstance()
                                .getmLoginListener() != null) {
                            UserInforApplication.getInstance()
                                    .getmLoginListener()
                                    .onSuccess(
                                            UserInforApplication.getInstance()
                                                    .getmToken());
                        }

                        // The earlier login form was only hidden, so it is dismissed here.
                        LoginingDialog.this.mLastDialog.dismiss();
                    } else if (UserInforApplication.getInstance()
                            .getmLoginListener() != null) {
                        UserInforApplication
                                .getInstance()
                                .getmLoginListener()
                                .onSuccess(
                                        UserInforApplication.getInstance()
                                                .getmToken());
                    }

                    SharedPreferences shared = LoginingDialog.this.mWrapperActivity
                            .getSharedPreferences(
                                    "lk_sdk_configuration",
                                    Context.MODE_PRIVATE);
                    DBManager dbManager = new DBManager(
                            LoginingDialog.this.mWrapperActivity);

                    UserHistory userHistory = new UserHistory();
                    userHistory.setUsername(UserInforApplication.getInstance()
                            .getmPassportName());
                    userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
                    userHistory.setStatus(1);
                    // The password is saved, Base64-encoded, only when the "rember" preference is
                    // 1; if the key is missing, the default of 2 means an empty password is saved.
                    if (shared.getInt("rember", 2) == 1) {
                        userHistory.setPassword(Base64
                                .encodeObject(UserInforApplication.getInstance()
                                        .getPassword()));
                    } else {
                        userHistory.setPassword("");
                    }

                    // An existing history entry is updated, otherwise a new one is added; the
                    // database is closed on either branch.
                    if (dbManager.isExist(userHistory)) {
                        Log.i(TAG, "保存密码成功");
                        dbManager.updateUserHistory(userHistory);
                        dbManager.closeDB();
                    } else {
                        Log.i(TAG, "保存密码成功");
                        dbManager.add(userHistory);
                        dbManager.closeDB();
                    }

                    // The floating bar is shown only after a login that completed without a
                    // cancel.
                    LKSdkPlatform.getInstance().showFloatingBar();

                }
                break;
            }
        }
    };

    LKLoginListener mListener = new LKLoginListener() {
        @Override
        public void onSuccess(String token) {
            // The token is stored before the message is posted, so the handler's success branch
            // can pass it to the app's listener.
            UserInforApplication.getInstance().setmToken(token);
            Message message = new Message();
            message.what = LoginingDialog.GUI_STOP_START_DIALOG;
            myMessageHandler.sendMessage(message);
        }

        @Override
        public void onFailed(int msgCode) {
            // mReturnMsg must be set before sending, because the handler reads it when it
            // processes GUI_STOP_FAILE.
            mReturnMsg = msgCode;
            Message message = new Message();
            message.what = LoginingDialog.GUI_STOP_FAILE;
            myMessageHandler.sendMessage(message);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down of a press acts, so holding back does not reopen login forms
            // over and over; like the close button, it marks the login cancelled.
            if (event.getRepeatCount() == 0) {
                dismiss();
                loginState = LOGIN_CANCEL;
                if (mLastDialog != null) {
                    UserInforApplication.getInstance().setLogin(false);
                    mLastDialog.show();
                } else if (mLastDialog == null) {
                    Dialog dialog = new LoginDialog(mWrapperActivity);
                    dialog.show();
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
