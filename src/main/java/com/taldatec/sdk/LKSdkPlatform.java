/*
 * Serves as the single entry point a game calls to set up the SDK and then drive its login,
 * account switching, logout, payment, forum, user-center, service and quit screens. Each of these
 * screens runs in WrapperActivity or UserCenterActivity, launched with a function code. init must
 * run first, because it stores the activity and application context that later calls read. Session
 * state lives in the UserInforApplication singleton, and account history lives in a DBManager
 * database. A remote history lookup, an SMS verification-code receiver and a floating bar are set
 * up during init and torn down by later calls such as quit and destroyFloatingBar.
 */
package com.taldatec.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBaseListener;
import com.taldatec.sdk.listener.LKFindHistoryAccountListener;
import com.taldatec.sdk.listener.LKInitListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.pay.Constants;
import com.taldatec.sdk.pay.PayView;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.platform.UserCenterActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taldatec.sdk.ui.LKFloatingBar;
import com.taldatec.sdk.ui.SplashPage;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对外的各个接口类
 * 
 */
public class LKSdkPlatform {
	
	/**
	 * The instance is created eagerly when the class loads, so the Handler field below is also
	 * built at that moment, on the loading thread.
	 */
	private static LKSdkPlatform _instance = new LKSdkPlatform();
	
	private String TAG = "lksdk";
	
	/**
	 * 横屏
	 */
	private static final int SCREEN_LANDSCAPE = 0;
	
	/**
	 * 竖屏
	 */
	private static final int SCREEN_PORTRAIT = 1;
	
	/**
	 * SDK版本
	 */
	private static final String SDK_VERSION = "0.1.2";
	/**
	 * 初始化失败
	 */
	protected static final int INIT_FAIL = -1;
	/**
	 * 初始化成功
	 */
	protected static final int INIT_SUCCESS = 1;
	/**
	 * Assigned only by init and read by the login dialogs, the SMS receiver and the history
	 * writers, so every other entry point assumes init has already run.
	 */
	private Activity mActivity;
	private Context mContext;
	/**
	 * Filled by setUserList; login and switchAccount read entry 0 of it to prefill the user name
	 * and password.
	 */
	private List<UserBean> mHistoryList;
	/**
	 * Opened by login and switchAccount before they call loginDialog, which queries it; both
	 * methods close it at their end.
	 */
	private DBManager mDbManager;	
	/**
	 * Only one listener is kept, and registerMsgListener replaces any earlier one.
	 */
	private LKMsgListener mMsgListener;
	
	private LKSdkPlatform() {}
	
	/**
	 * Receives each verification code that the SMS receiver extracts with the configured regex.
	 */
	public interface LKMsgListener {
		public void onVerifyCodeReceived(String code);
	}
	
	public static LKSdkPlatform getInstance() {
		return _instance;
	}
	
	/**
	 * 获取当前SDK版本
	 * @return 返回当前版本
	 */
	public String getVersion() {
		return SDK_VERSION;	
	}
	
	/**
	 * 初始化Sdk<br>
	 * 此方法接收游戏传入的参数初始化sdk
	 * @param activity 上下文对象
	 * @param appKey 游戏唯一标识
	 * @param appId 游戏分配标识
	 * @param listener 回调监听
	 */
	public void init(final Activity activity, String appId, String appKey, String ext, LKInitListener listener) {
	    Log.i(TAG, "init begin");
	    // This runs before mActivity is reassigned, because an earlier receiver was registered on
	    // the previous activity; a repeated init therefore never leaves two receivers registered.
	    deinitMsgReceiver();
	    mActivity = activity;
	    // The application context is kept for toasts and network checks that may outlive this
	    // activity.
	    mContext = mActivity.getApplicationContext();
	    
	    ResourceManager.init(activity);
	    
	    LkAppInfor.getInstance().setmAppKey(appKey);
	    LkAppInfor.getInstance().setmAppId(appId);
	    LkAppInfor.getInstance().init(activity);
	    // Boolean.valueOf yields true only for the text "true" in any case; a missing key comes
	    // back as "" and yields false.
	    if (Boolean.valueOf(getMeteDataByKey(mActivity, "DEVELOPMENT"))) {
            UserInforApplication.getInstance().setDevepoment(true);
        }else {
            UserInforApplication.getInstance().setDevepoment(false);
         }
	    
	    Log.i(TAG, "测试环境：" + UserInforApplication.getInstance().isDevepoment());
	    // isDelete returns true only on the first init after the configuration preferences are
	    // empty, so stored account history is wiped once.
	    if (isDelete(mActivity)) {
			Log.i(TAG, "执行删除操作");
			DBManager dbManager = new DBManager(mActivity);
			dbManager.deleteAll();
			dbManager.closeDB();
			Log.i(TAG, "删除完成");
		}
	    // An account passed in ext is saved before findHistoryAccount runs, so a non-empty user
	    // name here fills the database and skips the remote lookup.
	    if (ext != null && !ext.equals("") && !ext.equals("{}")) {
	        Log.i(TAG, "sdk begin init");
            writeUserAccount(ext);
        }
	    
	    try {
	        Log.i(TAG, PublicToolUtil.getPropertiesURL(activity, "splash"));
	        // Any exception, including a missing "splash" property, lands in the catch block and
	        // no splash is shown.
	        if (PublicToolUtil.getPropertiesURL(activity, "splash").equals("true")) {
	            activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        final SplashPage splashPage = new SplashPage(activity);
                        splashPage.show();
                        // This Handler is created inside the UI-thread runnable, so the dismiss
                        // runs on the main looper 2000 ms after show.
                        new Handler().postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                splashPage.dismiss();
                            }
                        }, 2000);
                    }
                });
            }
        } catch (Exception e) {
            Log.i("lk_sdk", "no splash");
        }
	    
	    if (listener != null) {
	        // The listener hears back before the history lookup and the floating bar are set up;
	        // success here only means both ids are non-empty, and it passes INIT_SUCCESS as the
	        // string "1".
	        if (appId.equals("") || appKey.equals("")) {
	            listener.onFailed(INIT_FAIL);
            }else {
                listener.onSuccess(INIT_SUCCESS + "");
            }
	    }
	    findHistoryAccount(mActivity);
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
        .threadPriority(3)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
	    ImageLoader.getInstance().init(config);
	    if (LkAppInfor.getInstance().floatingBarEnable()) {
	        // The modulo keeps normal values in 0..3. For example, 6 % 4 = 2 gives RIGHT_TOP,
	        // while -1 % 4 = -1 falls to the default case and keeps LEFT_BOTTOM.
	        createFloatingBar(activity, LkAppInfor.getInstance().floatingBarLocation() % 4);
	    } else {
	        destroyFloatingBar();
	    }
	    
	    // The receiver is registered last, after mActivity is set, because initMsgReceiver
	    // registers on that activity.
	    initMsgReceiver();

	    PublicToolUtil.getDeviceScreen(mActivity);
	}
	
	public void registerMsgListener(LKMsgListener listener) {
		mMsgListener = listener;
	}
	
	private void deinitMsgReceiver() {
		if (mActivity != null && mMsgReceiver != null) {
			try {
				mActivity.unregisterReceiver(mMsgReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMsgReceiver = null;
		}
	}
	/** 
	 * 作用：获取短信验证码
	 */
	private BroadcastReceiver mMsgReceiver = null;
	private void initMsgReceiver() {
	    // When auto-fill is disabled, mMsgReceiver stays null, and deinitMsgReceiver then has
	    // nothing to unregister.
	    if (LkAppInfor.getInstance().phoneVerifyCodeAutoFill()) {
	        mMsgReceiver = new BroadcastReceiver() {

	            @Override
	            public void onReceive(Context context, Intent intent) {
	                try {
	                    if (intent != null) {
	                        Bundle bundle = intent.getExtras();
	                        if (bundle != null) {
	                            /**
	                             * pdus为byte类型的数组,里面的信息是短信内容,因为短信内容过长,可能会分成多条短信,所以用的是数组
	                             */
	                            Object[] pdus = (Object[]) bundle.get("pdus");
	                            // If the intent has no "pdus" extra, this line throws, and the
	                            // catch at the end swallows the error, so the broadcast is
	                            // ignored.
	                            SmsMessage[] messages = new SmsMessage[pdus.length];
	                            /**
	                             * 获取短信信息
	                             */
	                            for (int i = 0; i < pdus.length; i++) {
	                                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
	                            }
	                            /**
	                             * 循环获取各个短信内容
	                             */
	                            for (int i = 0; i < messages.length; i++) {
	                                SmsMessage curMsg = messages[i];// 获取当前短信
	                                String content = curMsg.getDisplayMessageBody();// 获取短信内容
	                                // 验证码的提取标准
	                                Pattern pattern = Pattern.compile(LkAppInfor.getInstance().getMsgVerifyCodeRegex());
	                                Matcher matcher = pattern.matcher(content);
	                                if (matcher.find()) {
	                                    // 有验证码

	                                    final String verifyCode = matcher.group(0);
	                                    // Every part that matches fires the callback, so a
	                                    // multi-part SMS can report more than one code.
	                                    if (mMsgListener != null) mMsgListener.onVerifyCodeReceived(verifyCode);
	                                }
	                            }
	                        }
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }

	        };
	        mActivity.registerReceiver(mMsgReceiver, new IntentFilter(
	                "android.provider.Telephony.SMS_RECEIVED"));
	    }
	}
	
	
	private LKFloatingBar mFloatingBar = null;
	public void createFloatingBar(Context context, int position) {
		/**
		 * 负责创建浮标，我们规定，初始化时创建浮标，登录之后消失，切换角色从新出现<br>
		 */
		LKFloatingBar.POSITION fPosition = LKFloatingBar.POSITION.LEFT_BOTTOM;
		// Position 1 and any value outside 0..3 keep the LEFT_BOTTOM default.
		switch (position) {
		case 0:
			fPosition = LKFloatingBar.POSITION.LEFT_TOP;
			break;
		case 1:
			break;
		case 2:
			fPosition = LKFloatingBar.POSITION.RIGHT_TOP;
			break;
		case 3:
			fPosition = LKFloatingBar.POSITION.RIGHT_BOTTOM;
			break;
			
		default:
			break;
		}
		// A null context leaves the current bar untouched; otherwise the old bar is hidden before
		// it is replaced, so at most one bar is shown from here.
		if (context != null) {
			if (mFloatingBar != null) mFloatingBar.hide();
			mFloatingBar = LKFloatingBar.create(context, fPosition);
		}
	}
	
	public boolean floatingBarIsShowing() {
		boolean isShowing =  false;
		// With no bar created, this reports false.
		if (mFloatingBar != null) {
			isShowing = mFloatingBar.isShowing();
		}
		return isShowing;
	}
	
	public void showFloatingBar() {
		if (mFloatingBar != null) mFloatingBar.show();
	}

	public void hideFloatingBar() {
		if (mFloatingBar != null) mFloatingBar.hide();
	}
	
	public void destroyFloatingBar() {
		if (mFloatingBar != null) mFloatingBar.hide();
		// After nulling, showFloatingBar and hideFloatingBar do nothing until createFloatingBar
		// runs again.
		mFloatingBar = null;
	}
	/**
	 * 打开登录界面的方法.<br>
	 * @param context 上下文
	 * @param loginListener 登陆监听
	 */
	public void login(final Context context, final LKLoginListener loginListener) {
	    // The bar is hidden before any login screen opens.
	    getInstance().hideFloatingBar();
		getInstance().setLoginListener(loginListener);
		// The history list is reloaded so that entry 0 reflects the database before it is read
		// below.
		setUserList();
		Log.i(TAG, "login begin");
		mDbManager = new DBManager(context);
		// With no stored account, the plain login dialog opens directly.
		if (mDbManager.queryAll().size() > 0) {
			/**
			 * 注册过用户，根据当前登录状态打开对应的登录界面
			 */
			String username = mHistoryList.get(0).getUsername();
			String password = "";
			// Stored passwords are Base64-encoded by writeUserAccount; an empty stored password
			// stays "".
			if (!mHistoryList.get(0).getPassword().equals("")) {
				password = Base64.decodeToObject(mHistoryList.get(0)
						.getPassword()).toString();
			}
			if (!UserInforApplication.getInstance().isLogin()) {
				if (PublicToolUtil.isNetworkAvailable(mContext)) {
					// 当前登录状态:未登录
					UserInforApplication.getInstance().setmPassportName(username);
					UserInforApplication.getInstance().setPassword(password);
					// Only the text "true" in the logout preference counts as an earlier logout,
					// and it forces the manual login screen even when credentials are stored.
					boolean hasLogoutBefore = Boolean
							.valueOf(BaseHelper.getPreference(mActivity,
									"com.taldatec.logout"));
					// Stored credentials with no prior logout open the auto-login screen; a
					// missing name or password opens the manual one.
					if (UserInforApplication.getInstance()
							.getmPassportName().equals("")
							|| UserInforApplication.getInstance()
									.getPassword().equals("")
							|| hasLogoutBefore) {
						loginDialog(context);
					} else {
						loginingDialog(context);
						/**
						 * 登录状态统计:正在登录
						 */
						PublicToolUtil
								.actionStatistic(
										mActivity,
										-1174208512,
										username);
					}
				} else {
					// When the user is logged out and offline, a toast is shown and the stored
					// login listener receives onFailed(-1).
					Toast.makeText(
							mContext,
							ResourceManager.getStringValue(context,
									"lk_sdk_network_hint"),
							Toast.LENGTH_SHORT).show();
					UserInforApplication.getInstance()
							.getmLoginListener().onFailed(-1);
				}
			} else {
				// When already logged in, the same choice is made without the logout check;
				// offline only shows a toast and calls no listener.
				if (UserInforApplication.getInstance().isLogin()) {
					if (PublicToolUtil.isNetworkAvailable(mContext)) {
						// 当前登录状态:已登录
						UserInforApplication.getInstance().setmPassportName(username);
						UserInforApplication.getInstance().setPassword(password);
						if (UserInforApplication.getInstance().getmPassportName().equals("")
								|| UserInforApplication.getInstance().getPassword().equals("")) {
							loginDialog(context);
						} else {
							loginingDialog(context);
						}
					} else {
						Toast.makeText(
								mContext,
								ResourceManager.getStringValue(context,
										"lk_sdk_network_hint"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			loginDialog(context);
		}
		
		// This closes the DBManager opened above, after loginDialog has finished querying it.
		mDbManager.closeDB();
	}

	/**
	 * 论坛功能
	 * @param context 上下文
	 */
	public void forum(Context context) {
		Log.i(TAG, "forum begin");
		// The forum opens only for a logged-in session; otherwise a centered "please login" toast
		// appears.
		if (UserInforApplication.getInstance().isLogin()) {
		    getInstance().hideFloatingBar();
		    Intent intent = new Intent(context, UserCenterActivity.class);
			intent.putExtra("showActivity", "forum");
			context.startActivity(intent);
		}else {
			PublicToolUtil.showToast("center", ResourceManager.getStringValue(context, "lk_sdk_please_login"), context);
		}
	}

	/**
	 * 用户中心方法.<br>
	 * @param ctx 上下文
	 */
	public void userCenter(Context ctx) {
		Log.i(TAG, "usercenter begin");
        if (UserInforApplication.getInstance().isLogin()) {
            getInstance().hideFloatingBar();
            Intent intent = new Intent(ctx, UserCenterActivity.class);
            intent.putExtra("showActivity", "usercenter");
            ctx.startActivity(intent);
        }else {
            PublicToolUtil.showToast("center", ResourceManager.getStringValue(ctx, "lk_sdk_please_login"), ctx);
        }
		
	}
	
	public void pay(Context context, int payAmount, String productName,String customInfo, String productDesc,String productId, LKPayListener listener) {
		Log.i(TAG, "pay begin");
		// customInfo is read as colon-separated parts; for example, "g1:x:acc" sets GETWAY_ID to
		// "g1" and account to "acc". It needs at least three parts, and this first split sits
		// outside the try block.
		Constants.GETWAY_ID = customInfo.split(":")[0];
		try {
		    getInstance().hideFloatingBar();
		    Intent intent = new Intent(context, WrapperActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("function_code", WrapperActivity.FUNCTION_PAY);
            bundle.putInt("mount",payAmount);
            bundle.putString("product", productName);
            bundle.putString("account", customInfo.split(":")[2]);
            bundle.putString("productdesc", productDesc);
            bundle.putString("productId", productId);
            intent.putExtras(bundle);
            // The pay listener is stored statically before the activity starts, so the pay screen
            // can report back to it.
            PayView.setPayListener(listener);
            context.startActivity(intent);
        } catch (Exception e) {
            // If building or starting the intent fails, the bar is shown again and the caller gets
            // onFailed(-1).
            e.printStackTrace();
            getInstance().showFloatingBar();
            listener.onFailed(-1);
        }
	}

	/**
	 * 客服方法.<br>
	 * @param context 上下文
	 */
	public void service(Context context) {
		Log.i(TAG, "service begin");
		// The service screen, like the forum, requires a logged-in session.
		if (UserInforApplication.getInstance().isLogin()) {
		    getInstance().hideFloatingBar();
			Intent intent = new Intent(context, WrapperActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("function_code", WrapperActivity.FUNCTION_SERVICE);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}else{
			PublicToolUtil.showToast("center", ResourceManager.getStringValue(context, "lk_sdk_please_login"), context);
		}
	}

	
	/**
	 * @Description isAutoLogin 是否自动登录
	 * @param
	 * @return boolean 返回类型true:自动登录false不自动登录
	 */
	private boolean isAutoLogin(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences(
				"lk_sdk_configuration", Context.MODE_PRIVATE);
		// The default of 2 makes a missing setting count as no auto-login; only 1 enables it.
		int auto = sharedPre.getInt("auto", 2);
		if (auto == 1) {
			// 按钮状态是选中状态
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * @Description 读取历史用户列表并保存
	 * @return void
	 */
	private void setUserList() {
		// The empty list is replaced at once by the query result.
		mHistoryList = new ArrayList<UserBean>();
		DBManager dbManager = new DBManager(mActivity);
		mHistoryList = dbManager.queryUserBean();
		dbManager.closeDB();
		// The same list is shared with UserInforApplication for the login screens.
		UserInforApplication.getInstance().setUserList(mHistoryList);
	}
	
	/**
	 * Logout SDK
	 * 
	 * @param listener
	 *            返回注销状态
	 */
	public void logout(Context ctx, LkLogoutListener listener) {
	    // Only the in-memory session is cleared; database history and preferences stay as they
	    // are, and the listener always gets "1".
	    UserInforApplication.getInstance().setLogin(false);
	    UserInforApplication.getInstance().setmPassportName("");
	    UserInforApplication.getInstance().setPassword("");
	    UserInforApplication.getInstance().setRealname("");
	    UserInforApplication.getInstance().setBirthday("");
	    UserInforApplication.getInstance().setCountry("");
	    UserInforApplication.getInstance().setContectAddress("");
	    UserInforApplication.getInstance().setIDCard("");
	    UserInforApplication.getInstance().setSex("");
	    UserInforApplication.getInstance().setProvience("");
	    UserInforApplication.getInstance().setPostcode("");
	    UserInforApplication.getInstance().setQq("");
	    UserInforApplication.getInstance().setMsn("");
		if (listener != null) {
			listener.onSuccess("1");
		}
	}
	
	/**
	 * 显示切换账号界面
	 * 
	 * @param context
	 *            当前上下文
	 */
	public void switchAccount(Activity context, LKLoginListener listener) {
		// The same session reset as logout, applied before the login screen opens again.
		UserInforApplication.getInstance().setLogin(false);
		UserInforApplication.getInstance().setmPassportName("");
        UserInforApplication.getInstance().setPassword("");
        UserInforApplication.getInstance().setRealname("");
        UserInforApplication.getInstance().setBirthday("");
        UserInforApplication.getInstance().setCountry("");
        UserInforApplication.getInstance().setContectAddress("");
        UserInforApplication.getInstance().setIDCard("");
        UserInforApplication.getInstance().setSex("");
        UserInforApplication.getInstance().setProvience("");
        UserInforApplication.getInstance().setPostcode("");
        UserInforApplication.getInstance().setQq("");
        UserInforApplication.getInstance().setMsn("");
		// mDbManager must be assigned before loginDialog, which queries it.
		mDbManager = new DBManager(context);
		Log.i(TAG, "lk_switchaccount");
		setUserList();
		/**
		 再次调用登录	            
		 * 
		 */
		getInstance().setLoginListener(listener);
		// Every path ends in loginDialog except auto-login with stored history while offline,
		// which only shows a toast and calls no listener.
		if (isAutoLogin(context)) {
			if (mDbManager.queryAll().size() > 0) {
				String username = mHistoryList.get(0).getUsername();
				String password = "";
				if (!mHistoryList.get(0).getPassword().equals("")) {
					password = Base64.decodeToObject(mHistoryList.get(0)
							.getPassword()).toString();
				}
				if (PublicToolUtil.isNetworkAvailable(mActivity)) {
					// The most recent stored account is copied into the session so the login
					// dialog can prefill it.
					UserInforApplication.getInstance().setmPassportName(username);
					UserInforApplication.getInstance().setPassword(password);
					loginDialog(context);
				} else {
					Toast.makeText(
							mActivity,
							ResourceManager.getStringValue(context,
									"lk_sdk_network_hint"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				loginDialog(context);
			}
		} else {
			loginDialog(context);
		}
		mDbManager.closeDB();
	}

	/**
	 * Quit SDK
	 * 
	 * @param activity
	 *            当前的Activity
	 * @param listener
	 *            返回退出登录状态
	 */
	public void quit(final Activity activity, final LKQuitListener listener) {
	    getInstance().hideFloatingBar();
	    
		// The wrapper unregisters the SMS receiver only after a successful quit; a failure just
		// forwards the code.
		LKQuitListener interQuitListener = new LKQuitListener() {
			
			@Override
			public void onSuccess(String msg) {
				if (listener != null) listener.onSuccess(msg);
				deinitMsgReceiver();
			}
			
			@Override
			public void onFailed(int code) {
				if (listener != null) listener.onFailed(code);
			}
		};
		
		// The wrapped listener is stored before the dialog is shown, so the dialog can report back
		// through it.
		UserInforApplication.getInstance().setmQuitListener(interQuitListener);
		WrapperActivity.QuitDialog dialog = new WrapperActivity.QuitDialog(activity);
		dialog.show();
	}
	
	
	/**
	 * Set Screen Orientation
	 * 
	 * @param orientation
	 *            横竖屏方向
	 */
	public void setScreenOrientation(int orientation) {
		// Values other than 0 and 1 are ignored, and the orientation stays unchanged.
		if (orientation == SCREEN_LANDSCAPE) {
			UserInforApplication.getInstance().setmScreenOrientation(SCREEN_LANDSCAPE);
			PublicToolUtil.getDeviceScreen(mActivity);
		}else if (orientation == SCREEN_PORTRAIT) {
			UserInforApplication.getInstance().setmScreenOrientation(SCREEN_PORTRAIT);
			PublicToolUtil.getDeviceScreen(mActivity);
		}
	}
	/**
	 * 未登录情况下，打开对话框
	 */
	private void loginDialog(Context ctx) {
		Intent intent = new Intent(ctx, WrapperActivity.class);
		Bundle bundle = new Bundle();
		List<UserBean> list = mDbManager.queryUserBean();
		int userNum = list.size();
		boolean isFirst = false;

		// 从SharePreferences读取是否首次登录的标记
		SharedPreferences sharedPre = mActivity.getSharedPreferences(
				"lk_sdk_configuration", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPre.edit();
		
		// A missing flag reads as 2. Only the value 1 selects quick login, and it is reset to 2 at
		// once, so quick login is shown a single time each time the flag is set to 1.
		int first = sharedPre.getInt("isFirst", 2);
		if (first == 1) {
			isFirst = true;
			//第一次登陆成功之后，设置信息
		    editor.putInt("isFirst", 2);
		    editor.commit();	         		
		    
		    Log.i(TAG, "footprint had login");
		}
		    
		if (isFirst) {
		    Log.i(TAG, "footprint first login");
		    bundle.putInt("function_code", WrapperActivity.FUNCTION_QUICK_LOGIN);
		} else {
		    bundle.putInt("function_code", WrapperActivity.FUNCTION_LOGIN);
		}
		intent.putExtras(bundle);
		
		ctx.startActivity(intent);
	}

	/**
	 * 登陆情况下，打开对话框
	 */
	private void loginingDialog(Context ctx) {
		// The "logining" mode that login opens when stored credentials can be tried without user
		// input.
		Intent intent = new Intent(ctx, WrapperActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", WrapperActivity.FUNCTION_LOGINING);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	public void setLoginListener(LKLoginListener loginListener) {
		// Stored on UserInforApplication so that the screens started in other activities can call
		// the listener.
		UserInforApplication.getInstance().setmLoginListener(loginListener);
	}

	public void setLogoutListener(LkLogoutListener logoutListener) {
		UserInforApplication.getInstance().setmLogoutListener(logoutListener);
	}

	public void initService(String gameRole, String gameServer, String playerId) {
	    // Role, server and player id are only stored here, for later use by other SDK code.
	    UserInforApplication.getInstance().setmGameRole(gameRole);
	    UserInforApplication.getInstance().setmGameServer(gameServer);
	    UserInforApplication.getInstance().setmPlayerId(playerId);
	}
	
	/**
	 * This callback runs from the ConnectThread; it hands the result to the handler so database
	 * writes happen on the handler's looper, and failures are dropped.
	 */
	private LKFindHistoryAccountListener mHistoryAccountListener = new LKFindHistoryAccountListener() {
		
		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = GET_ACCOUNT_SUCCESS;
			message.obj = msg;
			handler.sendMessage(message);
		}
		
		@Override
		public void onFailed(int code) {
		}
	};
	
	private static final int GET_ACCOUNT_SUCCESS = 1;
	/**
	 * The default constructor binds the handler to the looper of the thread that created the
	 * singleton.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String users = "";
			int accountNum = 0;
			switch (msg.what) {
			case GET_ACCOUNT_SUCCESS:
				users = (String) msg.obj;
				// The server returns comma-separated names. For example, "alice,bob, carol" has
				// two commas, so the loop stores "alice" and "bob" (trimmed, empty password);
				// accountNum is then 2 and the code after the loop stores "carol". Each name is
				// updated if it already exists and added otherwise.
				if (!users.equals("")) {
					DBManager dbManager = new DBManager(mActivity);
					for (int i = 0; i <= users.length()-1; i++) {
						if (users.substring(i, i+1).equals(",")) {
							UserHistory user = new UserHistory();
							user.setUsername(users.split(",")[accountNum].trim());
							user.setPassword("");
							user.setLastLoginTime(PublicToolUtil.getNowTime());
							if (dbManager.isExist(user)) {
								dbManager.updateUserHistory(user);
							}else {
								dbManager.add(user);
							}
							accountNum += 1;
						}
					}
					// The last name has no trailing comma, so it is handled here, and its password
					// is left unset.
					UserHistory user = new UserHistory();
					user.setUsername(users.split(",")[accountNum].trim());
					user.setLastLoginTime(PublicToolUtil.getNowTime());
					if(dbManager.isExist(user)){
						dbManager.updateUserHistory(user);
					}else{
						dbManager.add(user);
					}
					dbManager.closeDB();
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void findHistoryAccount(Activity activity) {
		DBManager dbManager = new DBManager(activity);
		// The server is queried only when no account history is stored locally.
		int accountNum = dbManager.queryUserBean().size();
		if (accountNum <= 0) {
			dbManager.closeDB();
			Log.i(TAG, "开始查找历史账号" + Utils.id(mActivity));
			HashMap<String, String> parameter = new HashMap<String, String>();
			// The device id from Utils.id is sent as the "mac" parameter.
			parameter.put("mac", Utils.id(mActivity));
			StringBuilder url = PublicToolUtil.getUrl(ConnectContent.GET_HISTORY_ACCOUNT, parameter);
			ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_GET_HISTORY_ACCOUNT, url.toString(), mHistoryAccountListener);
			cThread.start();
		}
		dbManager.closeDB();	
	}
	
	private boolean isDelete(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String deleteFlag = sp.getString("deleteDB", "default");
		boolean isDelete = false;
		// The first call writes "true" and returns true; every later call returns false until the
		// preferences are cleared.
		if (!deleteFlag.equals("true")) {
			editor.putString("deleteDB", "true");
			editor.commit();
			isDelete = true;
			return isDelete;
		}
		return isDelete;
	}
	private void writeUserAccount(String ext) {
		try {
		    // ext is expected to be JSON with "userName" and "password"; optString returns "" for
		    // a missing key, and malformed JSON is only printed.
		    JSONObject jsonObject = new JSONObject(ext);
			String username = jsonObject.optString("userName");
		    String password = jsonObject.optString("password");
			DBManager dbManager = new DBManager(mActivity);
			UserHistory user = new UserHistory();
			user.setUsername(username);
			// With an empty user name, nothing is stored.
			if (TextUtils.isEmpty(username)) {
			    dbManager.closeDB();
            }else {
                if (password != null && password.length() > 0) {
                    // The password is encoded so that login can reverse it with
                    // Base64.decodeToObject; an empty password is stored as "".
                    user.setPassword(Base64.encodeObject(password));
                }else {
                    user.setPassword(password);
                }
                user.setLastLoginTime(PublicToolUtil.getNowTime());
                if (dbManager.isExist(user)) {
                    dbManager.updateUserHistory(user);
                    dbManager.closeDB();
                }else {
                    dbManager.add(user);
                    dbManager.closeDB();
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取xml文件中的指定的key（name）值
	 * 
	 * @param context
	 *            上下文对象
	 * @param name
	 *            key的名称
	 * @return 返回key值
	 */
	private String getMeteDataByKey(Context context, String name) {
		// The result is "" when there is no metadata, when the key is missing, or when the package
		// lookup fails; otherwise it is the value's toString.
		Object value = null;

		try {
			ApplicationInfo appInfo = context.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo.metaData != null) {
				value = appInfo.metaData.get(name);
				if (value == null) {
					return "";
				}
				return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * 是否绑定手机
	 * @param listener
	 */
	public void hasBindPhone(final BindPhoneStateListener listener) {
		// With a null listener, no request is sent.
		if (listener != null) {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("passportName", UserInforApplication.getInstance().getmPassportName());
			StringBuilder url = PublicToolUtil.getUrl(ConnectContent.HAS_BIND_PHONE_URL, parameter);
			ConnectThread cThread = new ConnectThread("", url.toString(), new LKBaseListener() {
				
				// The success callback does nothing, so the answer arrives only through onFailed.
				@Override
				public void onSuccess(String msg) {
				}
				
				@Override
				public void onFailed(int code) {
					// Only the code -1304 reports true; any other failure code reports false.
					if(code  == -1304){
						
						listener.onState(true);
					}
					
					else{
					
						listener.onState(false);
					}
				}
			});
			cThread.start();
		}
	}
	
	/**
	 * Receives the phone-binding state worked out from hasBindPhone's failure code.
	 */
	public interface BindPhoneStateListener {
		public void onState(boolean isBinded);
	}
		
	public Context getContext() {
		// This is null until init has run.
		return mContext;
	}
}
