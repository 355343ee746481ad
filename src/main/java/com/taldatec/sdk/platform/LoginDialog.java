/*
 * Shows a login form that pre-fills the most recent saved account, lets the user choose another
 * saved account from a drop-down list, and keeps a "remember" flag in shared preferences. The
 * constructor loads the account history from DBManager. onCreate binds the views by tag and routes
 * their clicks to onClick, which dispatches on the tag string. On login the typed name and
 * password go into the UserInforApplication singleton, and LoginingDialog takes over. The
 * drop-down rows take their height from the username container's first layout, through the shared
 * mHeight field that MyAdapter reads. Closing reshows mLastDialog when one was given and otherwise
 * opens QuickLoginDialog.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks through onClick. The remember toggle uses the separate
 * mToggleRemberPassword listener instead.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    private Activity mWrapperActivity;
    private Button mRegisterButton;
    private Button mLoginButton;
    private EditText mUserid;
    private EditText mPassword;
    private TextView mRetrievePassword;
    private View mUsernameContainer;
    private ListView mListView;
    /**
     * Height in pixels of the username container. It stays 0 until the first global layout, and
     * MyAdapter only applies it to rows when it is above 0.
     */
    private int mHeight = 0;
    private String TAG = "lksdk";
    /**
     * Saved accounts in the order DBManager.queryUserBean returns them. Index 0 pre-fills the
     * form, and adapter positions index straight into this list.
     */
    private List<UserBean> mHistoryList;
    private ImageButton mRemberSet;
    private View mRemberSetLabel;
    private ImageButton mclose;
    private ImageButton mUseridList;
    private ImageButton mDeleteText;

    /**
     * Dialog to return to on close. When it is null, close opens QuickLoginDialog instead.
     */
    private Dialog mLastDialog = null;

    public LoginDialog(Activity wrapperActivity) {
        super(wrapperActivity,
                ResourceManager.lk_sdk_dialog_style);
        mWrapperActivity = wrapperActivity;
        // The history is loaded during construction, before onCreate runs, so onCreate can already
        // read mHistoryList.
        setUserList();

    }

    public LoginDialog(Activity wrapperActivity, Dialog pLastDialog) {
        super(wrapperActivity,
                ResourceManager.lk_sdk_dialog_style);

        mWrapperActivity = wrapperActivity;
        setUserList();

        // Storing the previous dialog is the only difference from the one-argument constructor.
        mLastDialog = pLastDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(ResourceManager.lk_sdk_login_dialog_xml, null);

        // The width depends on the orientation stored in UserInforApplication. Portrait uses the
        // login dialog width; any other value uses the landscape width constant of the hint
        // dialog.
        if (UserInforApplication.getInstance().getmScreenOrientation() ==
                Configuration.ORIENTATION_PORTRAIT) {
            setContentView(
                    dialogView,
                    new LayoutParams(
                            ResourceManager.lk_sdk_dialog_layout_width,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(
                    dialogView,
                    new LayoutParams(
                            ResourceManager.lk_sdk_hint_dialog_layout_width_orientation,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Every view is found by its tag, and onClick compares against the same tag strings.
        // Renaming a tag in the layout means changing both places.
        mRegisterButton = (Button) dialogView
                .findViewWithTag("lk_sdk_login_dialog_register_button");
        mLoginButton = (Button) dialogView
                .findViewWithTag("lk_sdk_login_dialog_login_button");
        mUserid = (EditText) dialogView
                .findViewWithTag("lk_sdk_login_dialog_userid_edittext");
        mUserid.addTextChangedListener(new CharsWatcher(mUserid));

        mPassword = (EditText) dialogView
                .findViewWithTag("lk_sdk_login_dialog_password_edittext");
        mRetrievePassword = (TextView) dialogView
                .findViewWithTag("lk_sdk_login_dialog_retrievepassword_textview");
        mUseridList = (ImageButton) dialogView
                .findViewWithTag("lk_sdk_login_dialog_userlist_imagebutton");
        mListView = (ListView) dialogView
                .findViewWithTag("lk_sdk_login_dialog_userlist_listview");
        mUsernameContainer = dialogView
                .findViewWithTag("lk_sdk_login_username_container");

        // Size the history list to the username field once it has been laid out
        mUsernameContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                    // The container's size is only valid after layout, which is why this runs
                    // inside a global layout callback and not directly in onCreate.
                    int width = mUsernameContainer.getWidth();
                    int height = mUsernameContainer.getHeight();
                    mHeight = height;
                    RelativeLayout.LayoutParams layoutParams =
                            (android.widget.RelativeLayout.LayoutParams) mListView.getLayoutParams();
                    layoutParams.width = width;
                    // The list spans two rows of the username height plus 3 pixels. For example, a
                    // 600 by 80 container gives a list 600 wide and 163 high.
                    layoutParams.height = height * 2 + 3;
                    mListView.setLayoutParams(layoutParams);
                    // The listener removes itself after the first pass, so mHeight and the list
                    // size stay fixed to the first layout.
                    mUsernameContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        mRemberSet = (ImageButton)
                dialogView.findViewWithTag("lk_sdk_remeber_password_set");
        mRemberSetLabel = dialogView.findViewWithTag("lk_sdk_remeber_password_label");
        mRemberSet.setOnClickListener(mToggleRemberPassword);
        mRemberSetLabel.setOnClickListener(mToggleRemberPassword);

        mclose = (ImageButton) dialogView
                .findViewWithTag("lk_sdk_modify_login_close");
        SharedPreferences preferences = mWrapperActivity
                .getSharedPreferences(
                        "lk_sdk_configuration",
                        Activity.MODE_PRIVATE);
        // The default of 2 applies when the key has never been written. Only a value of 1 shows
        // the "remember" icon, so 0 and 2 both show "not remembered".
        int remember = preferences.getInt("rember", 2);
        if (remember == 1) {
            mRemberSet.setBackgroundResource(ResourceManager.lk_sdk_remember_account_imagebutton);
        } else {
            mRemberSet.setBackgroundResource(ResourceManager.lk_sdk_unremember_account_imagebutton);
        }

        mDeleteText = (ImageButton) dialogView
                .findViewWithTag("lk_sdk_delete_content_text");

        mRegisterButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mRetrievePassword.setOnClickListener(this);
        mUseridList.setOnClickListener(this);
        mDeleteText.setOnClickListener(this);
        mclose.setOnClickListener(this);

        // With an empty history the fields are left blank.
        if (mHistoryList.size() > 0) {
            Log.i(TAG, "lk_sdk_login_oncreate"
                    + mHistoryList.get(0).getUsername());

            mUserid.setText(mHistoryList.get(0).getUsername());
            // Puts the caret after the pre-filled name. Any exception thrown here is swallowed, so
            // the form still shows.
            try {
                mUserid.setSelection(mHistoryList.get(0).getUsername().length());
            } catch (Exception e) {

            }

            // An empty stored password means none was saved. Otherwise the stored value goes
            // through Base64.decodeToObject and its toString is shown.
            if (!mHistoryList.get(0).getPassword().equals("")) {
                mPassword.setText(Base64.decodeToObject(mHistoryList.get(0).getPassword()).toString());
            } else {
                mPassword.setText("");
            }
        }

        // Records a statistic event with a fixed code and an empty detail string.
        PublicToolUtil.actionStatistic(getOwnerActivity(), -1174274048, "");

    }

    /**
     * Copies both fields into the UserInforApplication singleton. The login branch calls this
     * before it checks for empty input, so empty values are stored too.
     */
    private void saveTypedCredentials() {
        String username = mUserid.getText().toString();
        String password = mPassword.getText().toString();
        UserInforApplication.getInstance().setmPassportName(username);
        UserInforApplication.getInstance().setPassword(password);
    }

    /**
     * Flips the persisted flag: 1 becomes 0, and any other value, including the unset default 2,
     * becomes 1. The icon is updated to match, and commit writes the change synchronously.
     */
    private void toggleRemberPassword() {
        SharedPreferences preferences = mWrapperActivity.
                getSharedPreferences("lk_sdk_configuration",
                        Activity.MODE_PRIVATE);
        Editor editor = preferences.edit();
        int remember = preferences.getInt("rember", 2);
        if (remember == 1) {
            editor.putInt("rember", 0);
            mRemberSet.setBackgroundResource(ResourceManager.lk_sdk_unremember_account_imagebutton);
        } else {
            editor.putInt("rember", 1);
            mRemberSet.setBackgroundResource(ResourceManager.lk_sdk_remember_account_imagebutton);
        }
        editor.commit();
    }

    /**
     * One listener shared by the icon and its label, so tapping either one toggles the flag.
     */
    private View.OnClickListener mToggleRemberPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleRemberPassword();
        }

    };

    @Override
    public void onClick(View view) {

        // Tags identify which view was clicked. A tag that matches none of the branches does
        // nothing.
        if (view.getTag().equals("lk_sdk_login_dialog_register_button")) {
            //网络不可用
            if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_network_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Runs only after the network check has passed. This dialog stays open underneath, and
            // RandomRegister receives a reference to it.
            LkAppInfor.getInstance().phoneRegisterPrefer();
            Dialog mRegisterDialog = new RandomRegister(mWrapperActivity, this);
            mRegisterDialog.show();

        } else if (view.getTag().equals("lk_sdk_login_dialog_login_button")) {
            saveTypedCredentials();
            String userName = mUserid.getText().toString();
            String password = mPassword.getText().toString();

            // The statistic is recorded with the typed user name even when validation then fails.
            PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273792, userName);
            // Blank input only shows a toast and leaves the dialog open. Network loss returns
            // early in the same way.
            if (userName.equals("") || password.equals("")) {
                // 账户密码不能为空
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_account_password_no_null),
                        Toast.LENGTH_SHORT).show();
            } else {
                // 网络不可用
                if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
                    Toast.makeText(
                            mWrapperActivity,
                            mWrapperActivity.getResources().getString(
                                    ResourceManager.lk_sdk_network_hint),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                /**
                 * 登录中界面
                 */
                this.dismiss();
                // This dialog is dismissed before the logging-in dialog appears. LoginingDialog
                // gets this instance, so it can come back to it.
                Dialog loginingDialog = new LoginingDialog(mWrapperActivity, this);
                loginingDialog.show();
            }
        } else if (view.getTag().equals(
                "lk_sdk_login_dialog_retrievepassword_textview")) {
            // The typed name is stored in the singleton before the verification-code dialog opens,
            // so that dialog opens with the name already stored.
            UserInforApplication.getInstance().setmPassportName(mUserid.getText().toString());
            Dialog retrievePasswordDialog = new GetMessageVerificationCode(
                    mWrapperActivity, this);
            retrievePasswordDialog.show();
        } else if (view.getTag().equals("lk_sdk_modify_login_close")) {
            this.dismiss();
            // With no previous dialog, close falls back to QuickLoginDialog.
            if (mLastDialog == null) {
                Dialog quickLoginDialog = new QuickLoginDialog(mWrapperActivity);
                quickLoginDialog.show();
            } else {
                // If the previous dialog can no longer be shown, the code leaves the flow the same
                // way as the back key: it finishes the activity and shows the floating bar.
                try {
                    mLastDialog.show();
                } catch (Exception e) {
                    mWrapperActivity.finish();
                    LKSdkPlatform.getInstance().showFloatingBar();
                }
            }
        } else if (view.getTag().equals("lk_sdk_delete_content_text")) {
            // Clears both fields but leaves the saved history untouched.
            mUserid.setText("");
            mPassword.setText("");
        } else if (view.getTag().equals("lk_sdk_login_dialog_userlist_imagebutton")) {
            // Works as a show/hide toggle. Each time the list opens, the adapter is rebuilt, so
            // the row markers match the current username text.
            if (mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                setListView();
            }
        }

    }

    private void setUserList() {
        // This empty list is replaced at once by the query result.
        mHistoryList = new ArrayList<UserBean>();
        DBManager dbManager = new DBManager(mWrapperActivity);
        mHistoryList = dbManager.queryUserBean();
        // The same list object is also shared with the UserInforApplication singleton. The
        // database is closed right after the query.
        UserInforApplication.getInstance().setUserList(mHistoryList);
        dbManager.closeDB();
    }

    /**
     * Attaches a fresh adapter and the item click handler. It is called every time the drop-down
     * opens.
     */
    private void setListView() {
        MyAdapter mAdapter = new MyAdapter(mWrapperActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Filling the fields here follows the same rule as the pre-fill in onCreate: the
                // name with the caret at its end, and the password decoded only when it is not
                // empty.
                mUserid.setText(mHistoryList.get(position).getUsername());
                mUserid.setSelection(mHistoryList.get(position).getUsername().length());

                if (!mHistoryList.get(position).getPassword().equals("")) {
                    mPassword.setText(Base64.decodeToObject(
                            mHistoryList.get(position).getPassword())
                            .toString());
                } else {
                    mPassword.setText("");
                }
                // Choosing an account also closes the drop-down.
                mListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads mHistoryList of the outer dialog directly. getItem returns null, so row data must come
     * from mHistoryList by position.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 创建一个View，简单表示list中的一条条目
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view. Recycled rows reuse the
            // ViewHolder kept in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        ResourceManager.lk_sdk_login_dialog_userlist_xml, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView
                        .findViewWithTag("lk_sdk_history_logo_imageview");
                holder.userName = (TextView) convertView
                        .findViewWithTag("lk_sdk_login_dialog_user_account");
                holder.button = (ImageButton) convertView
                        .findViewWithTag("lk_sdk_username_del_button");
                convertView.setTag(holder);
                // Rows built before the first layout, while mHeight is still 0, keep the height
                // set by the row layout.
                if (mHeight > 0) {
                    convertView.setLayoutParams(
                            new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.userName.setText(mHistoryList.get(position).getUsername());
            // The marker image shows only on rows whose name exactly equals the current username
            // text. Other rows stay INVISIBLE, so the row layout keeps its space.
            if (holder.userName.getText().toString().equals(mUserid.getText().toString())) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Caches the three row views so that recycled rows skip the tag lookups.
     */
    public final class ViewHolder {
        public ImageView imageView;
        public TextView userName;
        public ImageButton button;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog, finishes the wrapper activity and shows the floating bar. The
        // event is still passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            mWrapperActivity.finish();
            LKSdkPlatform.getInstance().showFloatingBar();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mListView is null until onCreate binds it. After that, a touch that reaches the dialog's
        // own touch handler hides the drop-down.
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }


        return super.onTouchEvent(event);
    }

}
