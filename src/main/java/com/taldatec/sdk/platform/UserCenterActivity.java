/*
 * Builds a tabbed user center screen on a TabHost whose index, forum and games tabs are added only
 * when the LkAppInfor singleton enables them, with the user center tab always added last. onCreate
 * stores screen metrics, looks up each widget by its view tag, then builds the tabs, fills the
 * account fields and attaches listeners, in that order. A single click listener routes by view
 * tag: rows open LkCenterMainActivity with a showActivity extra, back-to-game buttons finish the
 * activity, and the games list swaps places with a detail pane. The index and forum web views are
 * created the first time their tab is selected and are kept afterwards.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldatec.sdk.LKSdkPlatform;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldatec.sdk.ui.WebViewWrapper;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

/**
 * 用户中心,
 * <p/>
 * 包括基本信息，绑定手机，修改密码，充值记录，账户管理，注销账号等组件
 * <p/>
 * <p/>
 * 将tabhost加入到一个activity上面
 */


public class UserCenterActivity extends Activity implements TabHost.OnTabChangeListener {

    // android tabhost 控件
    private TabHost mTabhost;

    // 昵称
    private TextView mNickName;

    // LK账号

    private TextView mLkID;

    // 自动登录

    private CheckBox mSetauto;

    // 处理消息机制

    protected static final int GUI_STOP_NOTIFIER = 0x108;
    protected static final int GUI_UPLOAD_BOUTIQUE_SUCESS = 0x106;
    protected static final int GUI_UPLOAD_BOUTIQUE_FAIL = 0x109;

    // TAB标签

    private final String TAB_FORUM_SPEC = "forum";
    /**
     * The spec strings matter because onTabChanged compares the tab id with the literals "index",
     * "forum" and "three"; renaming a spec here without changing those literals stops that tab
     * from loading its content.
     */
    private final String TAB_GAMES_SPEC = "three";


    /**
     * Replaced in initTabHost by the intent's showActivity extra, which is null when the caller
     * sets none; the "forum".equals check accepts null.
     */
    private String showActivity = "";

    // 标签视图

    private View mForumView;


    // 标签视图

    private View mIndexView;


    // 标签布局
    private FrameLayout mFrameLayout;

    // 首界面标签布局
    private FrameLayout mIndexFrameLayout;

    /**
     * 绑定手机
     */

    private LkSDKCustomComponent mBindMobile;

    /**
     * 修改密码
     */

    private LkSDKCustomComponent mModifyPassword;

    /**
     * 充值记录
     */

    private LkSDKCustomComponent mPayRecord;

    /**
     * 账户管理
     */

    private LkSDKCustomComponent mManagerAccount;

    /**
     * 注销账号
     */

    private LkSDKCustomComponent mLogoutComponent;

    /**
     * 精品展示
     */

    private LKSDKCustomBoutique mLksdkCustomBoutique;

    private TextView mCurrentVersionTextView;

    // 返回游戏按钮

    private Button mUsercenterBackGame;
    private Button mBoutiqueBackGame;
    private Button mForumBackGame;
    private Button mIndexBackGame;

    /**
     * 论坛
     */

    private int mForumTabIndex = 0;

    /**
     * 首页TAG
     */

    private final String TAB_INDEX_SPEC = "index";

    // 游戏信息

    private ScrollView mGameDetailScrollView;

    // 游戏图片
    private ImageView mImageViewDetail;

    // 游戏下载按钮
    private TextView mGameDownloadBtn;

    // 游戏名称

    private TextView mGameNameTextView;

    // 创建公司

    private TextView mGameCompanyTextView;

    // 游戏信息

    private TextView mGameInforTextView;

    // 游戏大小

    private TextView mGameSizeDetail;

    // 发布时间

    private TextView mReleaseDate;


    /**
     * 用户信息:返回按钮、个人信息按钮
     */

    private ImageButton mBackBoutique;
    private ImageButton mUserInfor;

    /**
     * Order matters here: the widgets must be looked up before initTabHost and initView use them,
     * and listeners are attached last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置屏幕方向
        setRequestedOrientation(UserInforApplication.getInstance()
                .getmScreenOrientation());

        // 获取屏幕宽度高度
        DisplayMetrics dm = new DisplayMetrics();
        // The default display's pixel size is stored on the application singleton each time this
        // screen is created, replacing any values stored earlier.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
        UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);

        // Widgets are found by view tag rather than by id, so each tag string must match the
        // layout; a missing tag makes findViewWithTag return null, and the first call on that
        // field throws NullPointerException.
        View view = getLayoutInflater().inflate(
                ResourceManager.lk_sdk_usercenter_xml, null);

        setContentView(view);

        // TAB

        mTabhost = (TabHost) view.findViewWithTag("lk_sdk_tabhost");
        // setup() must run before any tab is added, because this TabHost comes from a layout and
        // not from a TabActivity.
        mTabhost.setup();
        mNickName = (TextView) view
                .findViewWithTag("lk_sdk_user_center_nick_name");
        mLkID = (TextView) view
                .findViewWithTag("lk_sdk_user_center_lkid_textview");
        mSetauto = (CheckBox) view
                .findViewWithTag("lk_sdk_user_center_auto_login");

        // Each tab has its own back-to-game button, and all of them share the one click listener
        // that closes the activity.
        mUsercenterBackGame = (Button) view
                .findViewWithTag("lk_sdk_user_center_backgame");
        mIndexBackGame = (Button) view.findViewWithTag("lk_sdk_index_backgame");
        mBoutiqueBackGame = (Button) view
                .findViewWithTag("lk_sdk_boutique_backgame");
        mForumBackGame = (Button) view.findViewWithTag("lk_sdk_forum_backgame");
        mModifyPassword = (LkSDKCustomComponent) view
                .findViewWithTag("lk_sdk_modify_password");
        mFrameLayout = (FrameLayout) view
                .findViewWithTag("lk_sdk_frame_webview");
        mIndexFrameLayout = (FrameLayout) view
                .findViewWithTag("lk_sdk_frame_index_webview");

        // 游戏信息

        mImageViewDetail = (ImageView) view
                .findViewWithTag("lk_sdk_game_logo_detail");
        mGameNameTextView = (TextView) view
                .findViewWithTag("lk_sdk_game_name_detail");
        mGameCompanyTextView = (TextView) view
                .findViewWithTag("lk_sdk_game_company_detail");
        mGameInforTextView = (TextView) view
                .findViewWithTag("lk_sdk_game_infor_detail");
        mReleaseDate = (TextView) view
                .findViewWithTag("lk_sdk_release_date_detail");
        mCurrentVersionTextView = (TextView) view
                .findViewWithTag("lk_sdk_current_convertion_detail");
        mGameSizeDetail = (TextView) view
                .findViewWithTag("lk_sdk_game_size_detail");
        mGameDownloadBtn = (Button) view
                .findViewWithTag("lk_sdk_download_game_button");

        // 修改密码

        mModifyPassword.setImageviewResource(
                ResourceManager.lk_user_center_modify_password_icon);
        // Each row component gets an icon, the shared arrow image and a label; the click handler
        // uses the row's tag, not its text, to decide what happens.
        mModifyPassword.setImageResource(ResourceManager.lk_sdk_nextlogo_png);
        mModifyPassword
                .setTextViewText(getString(ResourceManager.lk_sdk_modifypassword_string));

        // 绑定手机
        mBindMobile = (LkSDKCustomComponent) view
                .findViewWithTag("lk_sdk_bind_mobile_imagebutton");

        mBindMobile
                .setImageviewResource(ResourceManager.lk_user_center_bind_mobile_icon);
        mBindMobile.setImageResource(ResourceManager.lk_sdk_nextlogo_png);
        mBindMobile
                .setTextViewText(getString(ResourceManager.lk_sdk_bindmobile_string));


        // 充值记录
        mPayRecord = (LkSDKCustomComponent) view
                .findViewWithTag("lk_sdk_pay_record_imagebutton");
        mPayRecord.setImageviewResource(ResourceManager.lk_user_center_pay_record_icon);
        mPayRecord.setImageResource(ResourceManager.lk_sdk_nextlogo_png);
        mPayRecord
                .setTextViewText(getString(ResourceManager.lk_sdk_record_string));


        // 账户管理
        mManagerAccount = (LkSDKCustomComponent) view
                .findViewWithTag("lk_sdk_manager_account_imagebutton");
        mManagerAccount.setImageviewResource(ResourceManager.lk_sdk_user_center_account_manager_icon);
        mManagerAccount.setImageResource(ResourceManager.lk_sdk_nextlogo_png);
        mManagerAccount
                .setTextViewText(getString(ResourceManager.lk_sdk_accountmanager_string));



        // 注销账号
        mLogoutComponent = (LkSDKCustomComponent) view
                .findViewWithTag("lk_sdk_user_center_logout_button");
        mLogoutComponent
                .setTextViewText(getString(ResourceManager.lk_sdk_logout_string));
        mLogoutComponent
                .setImageviewResource(ResourceManager.lk_sdk_logout_icon);
        mLogoutComponent.setImageResource(ResourceManager.lk_sdk_nextlogo_png);



        // 个人信息按钮
        mUserInfor = (ImageButton) view
                .findViewWithTag("lk_sdk_user_infor_imagebutton");
        // 精品展示布局
        mLksdkCustomBoutique = (LKSDKCustomBoutique) view
                .findViewWithTag("lk_sdk_boutique_list");
        // 游戏信息
        mGameDetailScrollView = (ScrollView) view
                .findViewWithTag("lk_sdk_game_infor_scrollview");

        // 返回按钮

        mBackBoutique = (ImageButton) view
                .findViewWithTag("lk_back_boutique_button");


        // initView runs before the checkbox listener is attached below, so its setChecked call
        // does not fire the toggle and rewrite the stored auto-login flag.
        initTabHost();

        initView();

        mBackBoutique.setOnClickListener(listener);
        mSetauto.setOnCheckedChangeListener(onCheckedChangeListener);

        // 绑定监听事件

        mUsercenterBackGame.setOnClickListener(listener);
        mIndexBackGame.setOnClickListener(listener);
        mBoutiqueBackGame.setOnClickListener(listener);
        mForumBackGame.setOnClickListener(listener);
        mModifyPassword.setOnClickListener(listener);
        mBindMobile.setOnClickListener(listener);
        mPayRecord.setOnClickListener(listener);
        mManagerAccount.setOnClickListener(listener);
        mUserInfor.setOnClickListener(listener);

        mLogoutComponent.setOnClickListener(listener);

    }

    private void initView() {

        // When no user is logged in, nothing is filled, and the layout's default text and checkbox
        // state remain.
        if (UserInforApplication.getInstance().isLogin()) {
            mNickName.setText(UserInforApplication.getInstance()
                    .getmPassportName());
            // Both this view and the nickname view show the passport name.
            mLkID.setText(UserInforApplication.getInstance().getmPassportName());

            SharedPreferences sp = getSharedPreferences("lk_sdk_configuration",
                    Context.MODE_PRIVATE);

            // A stored 1 means on; a missing key reads as 2 and, like 0, leaves the box unchecked.
            if (sp.getInt("auto", 2) == 1) {
                mSetauto.setChecked(true);
            } else {
                mSetauto.setChecked(false);
            }
        }
    }

    private void initTabHost() {
        // tabCount counts the optional tabs added so far, so it is always the index the next tab
        // gets. The user center tab is added last without a condition, so its index ends up equal
        // to tabCount. With index off and forum and games on, forum is 0, games 1 and user center
        // 2.
        int tabCount = 0;
        ImageView indexTabIcon = new ImageView(this);
        if (LkAppInfor.getInstance().userCenterIndexEnable()) {
            indexTabIcon
                    .setImageResource(ResourceManager.lk_sdk_first_index_little_icon);
            mTabhost.addTab(mTabhost.newTabSpec(TAB_INDEX_SPEC)
                    .setIndicator(indexTabIcon)
                    .setContent(ResourceManager.lk_sdk_index_tab));
            tabCount++;
        }

        if (LkAppInfor.getInstance().userCenterForumEnable()) {
            ImageView forumTabIcon = new ImageView(this);
            forumTabIcon
                    .setImageResource(ResourceManager.lk_sdk_bbs_little_icon);
            mTabhost.addTab(mTabhost.newTabSpec(TAB_FORUM_SPEC)
                    .setIndicator(forumTabIcon)
                    .setContent(ResourceManager.lk_sdk_forum_tab));
            mForumTabIndex = tabCount;
            tabCount++;
        }

        if (LkAppInfor.getInstance().userCenterGamesEnable()) {

            // Each tab gets a new ImageView as its indicator, because one view cannot have two
            // parents.
            ImageView gamesTabIcon = new ImageView(this);
            gamesTabIcon
                    .setImageResource(ResourceManager.lk_sdk_boutique_little_icon);

            mTabhost.addTab(mTabhost.newTabSpec(TAB_GAMES_SPEC)
                    .setIndicator(gamesTabIcon)
                    .setContent(ResourceManager.lk_sdk_boutique_tab));
            tabCount++;
        }

        ImageView userCenterTabIcon = new ImageView(this);
        userCenterTabIcon.setImageResource(ResourceManager.lk_user_center_little_icon);
        mTabhost.addTab(mTabhost.newTabSpec("four")
                .setIndicator(userCenterTabIcon)
                .setContent(ResourceManager.lk_sdk_usercenter_tab));

        // The listener goes on after all tabs are added and before the selection below, so picking
        // a different tab loads its content through onTabChanged. TabHost makes the first added
        // tab current on its own and calls no listener when the same index is selected again. The
        // loop below paints the tab backgrounds for that case, and a forum tab that is first gets
        // its content below.
        mTabhost.setOnTabChangedListener(this);

        showActivity = getIntent().getStringExtra("showActivity");

        // 默认显示用户中心标签（最后一个）
        if ("forum".equals(showActivity) && LkAppInfor.getInstance().userCenterForumEnable()) {
            mTabhost.setCurrentTab(mForumTabIndex);
            if (mForumTabIndex == 0) {
                showForumTab();
            }
        } else {
            // tabCount now equals the index of the user center tab, so this picks the last tab.
            mTabhost.setCurrentTab(tabCount);
        }


        for (int i = 0; i < mTabhost.getTabWidget().getChildCount(); i++) {
            View tabView = mTabhost.getTabWidget().getChildAt(i);
            if (mTabhost.getCurrentTab() == i) {
                tabView.setBackgroundResource(ResourceManager.lk_sdk_back_button_logo);
            } else {
                tabView.setBackgroundResource(ResourceManager.lk_sdk_tab_bg_iocn);
            }
        }

        // Alpha 150 out of 255 makes the tab host background about 59 percent opaque.
        mTabhost.setBackgroundColor(Color.argb(150, 22, 70,150));

    }







    /**
     * 点击跳转到不同界面
     */

    private void startLKCenter(String showActivity) {

        // Every row opens the same activity, and the showActivity extra is the only thing that
        // tells it which page to show.
        Intent intent = new Intent(UserCenterActivity.this,
                LkCenterMainActivity.class);
        intent.putExtra("showActivity", showActivity);
        startActivity(intent);

    }

    /**
     * 论坛标签页
     */

    private void showForumTab() {
        // The web view is built once per activity, and later selections reuse it, so the loaded
        // page persists while the user switches tabs.
        if (mForumView == null) {



            String forumUrl = LkAppInfor.getInstance().userCenterForumUrl();

            // URLUtil.isNetworkUrl accepts only http and https URLs; anything else, null included,
            // is replaced before the wrapper is built.
            if (!URLUtil.isNetworkUrl(forumUrl)){
                forumUrl = "";
            }

            mForumView = new WebViewWrapper(this,forumUrl);
            mFrameLayout.addView(mForumView);


        }
    }

    private void showIndexTab() {
        if (mIndexView == null) {

            String indexUrl = LkAppInfor.getInstance().userCenterIndexUrl();
            if (!URLUtil.isNetworkUrl(indexUrl)){
                // Unlike the forum tab, the index tab falls back to a fixed default address when
                // the configured one is not an http or https URL.
                indexUrl = "http://www.sdk-portal.example";
            }

            mIndexView = new WebViewWrapper(this,indexUrl);
            mIndexFrameLayout.addView(mIndexView);

        }
    }


    /**
     * 点击事件
     */

    View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {
            // Dispatch goes by the clicked view's tag, so the tags set in the layout are the link
            // between the layout and this handler; a view without a tag does nothing.
            Object tag = v.getTag();
            if (tag != null) {
                if (tag.equals("lk_sdk_user_center_logout_button")) {
                    // 显示注销提示对话框
                    HintCustomDialog hintCustomDialog = new HintCustomDialog(UserCenterActivity.this);
                    hintCustomDialog.show();


                } else if (tag.equals("lk_sdk_modify_password")) {
                    startLKCenter("modifyPassword");
                } else if (tag.equals("lk_sdk_bind_mobile_imagebutton")) {
                    startLKCenter("bindMobile");
                } else if (tag.equals("lk_sdk_pay_record_imagebutton")) {
                    startLKCenter("payRecord");
                } else if (tag.equals("lk_back_boutique_button")) {
                    // Reverses showBoutiqueDetailView: the list comes back, and the back arrow and
                    // detail scroll view are hidden.
                    mBackBoutique.setVisibility(View.GONE);
                    mLksdkCustomBoutique.setVisibility(View.VISIBLE);

                    mGameDetailScrollView.setVisibility(View.GONE);
                } else if (tag.equals("lk_sdk_manager_account_imagebutton")) {
                    startLKCenter("accountManager");
                } else if (tag.equals("lk_sdk_user_infor_imagebutton")) {
                    startLKCenter("userInfor");
                } else if (tag.equals("lk_sdk_index_backgame")
                        || tag.equals("lk_sdk_friend_backgame")
                        || tag.equals("lk_sdk_boutique_backgame")
                        || tag.equals("lk_sdk_forum_backgame")
                        || tag.equals("lk_sdk_user_center_backgame")) {
                    // finish() only schedules the close, so showFloatingBar runs straight after
                    // it; onDestroy shows the bar again when the activity is destroyed.
                    finish();
                    /**
                     * 显示回浮标
                     */
                    LKSdkPlatform.getInstance().showFloatingBar();

                }
            }

        }
    };







    /**
     * 显示精品游戏详情: the games tab's item click and BoutiqueAdapter's item click both land here.
     */
    public void showBoutiqueDetailView(final BotiqueInforBean bean) {
        // A null bean skips filling the fields but still switches to the detail pane, which then
        // shows the values of the game shown last.
        if (bean != null) {

            mGameNameTextView.setText(bean.getGameName());

            mGameCompanyTextView
                    .setText(bean.getGameCompany());

            mGameInforTextView.setText(bean.getGameDesc());

            mReleaseDate.setText(bean.getReleaseDate());

            mCurrentVersionTextView
                    .setText(bean.getGameVersion());
            mGameSizeDetail.setText(bean.getGameSize());

            String iconUrl = bean.getGamePic();
            // An icon URL that fails isValidUrl loads nothing, so the image from the previous game
            // stays in place.
            if (URLUtil.isValidUrl(iconUrl)){
                ImageLoader
                        .getInstance()
                        .displayImage(
                                iconUrl,
                                mImageViewDetail,
                                mLksdkCustomBoutique
                                        .getDisplayImageOptions());

            }

            // The download button is rebound on every item click, so it
            // always acts on the game last shown.
            mGameDownloadBtn
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A new BoutiqueHolder is built only to carry the bean, because
                            // showDownloadDialog takes a holder rather than the bean itself.
                            LKSDKCustomBoutique.BoutiqueHolder holder = mLksdkCustomBoutique.new BoutiqueHolder();
                            holder.mBoutiqueInforBean = bean;
                            mLksdkCustomBoutique
                                    .showDownloadDialog(holder);
                        }
                    });



        }
        // These three visibility changes make the detail pane and back arrow take the list's
        // place; the back arrow's click handler undoes them.
        mBackBoutique.setVisibility(View.VISIBLE);

        mLksdkCustomBoutique
                .setVisibility(View.GONE);
        mGameDetailScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The floating bar is shown whenever the activity is destroyed, so the system back key
        // restores it as well as the back-to-game buttons.
        LKSdkPlatform.getInstance().showFloatingBar();
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The new value is derived from the stored flag, not from isChecked: a stored 1
            // becomes 0, and a 0 or a missing key (read as 2) becomes 1.
            SharedPreferences sp = getSharedPreferences("lk_sdk_configuration",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (sp.getInt("auto", 2) == 1) {

                editor.putInt("auto", 0);
                // commit() writes synchronously, so the new flag is stored before the handler
                // returns.
                editor.commit();
            } else {
                editor.putInt("auto", 1);
                editor.commit();
            }
        }
    };

    // TabHost 选中状态

    @Override
    public void onTabChanged(String tabId) {
        TabWidget tabWidget = mTabhost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View tabView = tabWidget.getChildAt(i);
            // The current tab gets the highlight background and every other tab gets the plain
            // one; this runs on each change, so only one tab is highlighted at a time.
            if (mTabhost.getCurrentTab() == i) {
                tabView.setBackgroundResource(ResourceManager.lk_sdk_back_button_logo);
            } else {
                tabView.setBackgroundResource(ResourceManager.lk_sdk_tab_bg_iocn);
            }
        }

        // The user center tab's id "four" matches no branch, because its content is the static
        // layout and needs no loading.
        if (tabId.equals("index")) {
            showIndexTab();
        } else if (tabId.equals("forum")) {
            showForumTab();
        } else if (tabId.equals("three")) {

            // The item listener is installed each time the games tab is selected, replacing the
            // previous one; the games tab is never the tab chosen during setup, so it is only
            // bound here.
            mLksdkCustomBoutique
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            Log.d("icon", "" + view.getTag().getClass());

                            // Each row's tag is cast to a BoutiqueHolder, and its bean fills the
                            // detail pane.
                            final LKSDKCustomBoutique.BoutiqueHolder viewHolder = (LKSDKCustomBoutique.BoutiqueHolder) view
                                    .getTag();
                            if (viewHolder != null) {
                                showBoutiqueDetailView(viewHolder.mBoutiqueInforBean);
                            }
                        }
                    });
        }
    }
}
