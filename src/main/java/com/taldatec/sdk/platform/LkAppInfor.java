/*
 * A process-wide singleton holding SDK settings: the app id and key set by callers, the SDK
 * version, and feature switches read from a properties file. init() must run first with an
 * Activity. It records first-launch flags in the "lk_sdk_configuration" preferences. When the
 * network is up, it also stores SIM state and phone number in UserInforApplication, and then it
 * loads the properties. A debug file in the app's external files directory wins over the bundled
 * property.cfg asset only when it sets mode.debug=true. Until init() runs, the accessors return
 * the field defaults.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 应用的一些信息（全局）
 */
public class LkAppInfor {

    private static final String TAG = "lk_sdk";
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private static LkAppInfor _instance = new LkAppInfor();
    private Activity mContext;

    private String mAppId = "";
    private String mAppKey = "";
    
    //FOOTPRINT进行设备指纹后的值
    private static int DEVICE_HAD_LOGINED = 1;
    
    private SharedPreferences mSp;

    public static LkAppInfor getInstance() {
        return _instance;
    }

    public void init(Activity context) {
        mContext = context;
        mSp = mContext.getSharedPreferences("lk_sdk_configuration",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mSp.edit();
		// A missing "footprint" reads as 2. The first init on a device therefore takes the else
		// branch: it writes footprint=1, auto=1, rember=1 and isFirst=1. Every later init sees 1
		// and only rewrites isFirst=2.
		int footprint = mSp.getInt("footprint", 2);

		if (footprint == DEVICE_HAD_LOGINED)// 设备已登录过，只需读取设备信息
		{
			Log.i("lk_sdk_footprint","DEVICE_HAD_LOGINED");
			// 标记为非首次启动
			editor.putInt("isFirst", 2);
			editor.commit();
			
		} else {
			editor.putInt("auto", 1);
			editor.putInt("footprint", DEVICE_HAD_LOGINED);
			editor.putInt("rember", 1);
			editor.putInt("isFirst", 1);
			editor.commit();
		}

		// Both steps below use mContext, so the assignment at the top of init() has to come first.
		getDeviceInfor();
        initProperties(context);
    }
    
    // 属性变量定义
    private boolean mPhoneRegisterPrefer = true;
    private boolean mPhoneRegisterAutoFill = false;
    private boolean mPhoneVerifyCodeAutoFill = false;
    private boolean mFloatingBarEnable = false;
    private int mFloatingBarLocation = 0;
    private boolean mUserCenterIndexEnable = false;
    private String mUserCenterIndexUrl = "";
    private boolean mUserCenterForumEnable = true;
    private String mUserCenterForumUrl = "";
    private boolean mUserCenterGamesEnable = true;
    
    private String mMsgVerifyCodeRegExp = "\\d{6}(?=\\[示例游戏])";
    
    // 初始化相关的功能属性（用于游界面功能控制）
    private void initProperties(Context context) {
        // The bundled asset is read only when the debug file did not apply. An IOException, such
        // as a missing asset, leaves every field at its default.
        if (!debugInitProperties()) {
	        Properties properties = new Properties();
	        try {
	            InputStream inputstream = context.getAssets().open("property.cfg");
	            properties.load(inputstream);
	            inputstream.close();
	            initProperties(properties);
	        } catch (IOException exception) {
	            exception.printStackTrace();
	        }
        }
    }
    
    // 调试模式的属性加载
    private boolean debugInitProperties() {
    	// Returns true only when the file exists, loads, and sets mode.debug to true. A file with
    	// debug off, or one that fails to read, makes the caller fall back to the asset.
    	boolean result = false;
        File file = new File(mContext.getExternalFilesDir(null),
                "taldatec/.lk_sdk_properties");
        if (file.isFile()) {
            Properties properties = new Properties();
            try {
                FileInputStream fis = new FileInputStream(file);
                properties.load(fis);
                fis.close();
                if (Boolean.valueOf(properties.getProperty("mode.debug", "false"))) {
                	// 进入Debug模式，读取调试属性
                    initProperties(properties);
                    result = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    // 初始化程序属性
    private void initProperties(Properties properties) {
        if (properties != null) {
            try {
                // Each boolean key falls back to the value its field starts with, so an absent key
                // keeps the default. The two URL keys have no fallback and become null when
                // absent, replacing the empty-string default.
                mPhoneRegisterPrefer = Boolean.valueOf(properties.getProperty("phone.register.prefer", "true"));
                mPhoneRegisterAutoFill = Boolean.valueOf(properties.getProperty("phone.register.autofill", "false"));
                mPhoneVerifyCodeAutoFill = Boolean.valueOf(properties.getProperty("phone.verifycode.autofill", "false"));
                mFloatingBarEnable = Boolean.valueOf(properties.getProperty("floating.bar.enable", "false"));
                try {
                	// 当前值不对也不能影响程序的继续运行
                    mFloatingBarLocation = Integer.valueOf(properties.getProperty("floating.bar.location", "0"));
                } catch (NumberFormatException e) {
                }
                mUserCenterIndexEnable = Boolean.valueOf(properties.getProperty("center.index.enable", "false"));
                mUserCenterIndexUrl = properties.getProperty("center.index.url");
                mUserCenterForumEnable = Boolean.valueOf(properties.getProperty("center.forum.enable", "true"));
                mUserCenterForumUrl = properties.getProperty("center.forum.url");
                mUserCenterGamesEnable = Boolean.valueOf(properties.getProperty("center.games.enable", "true"));
                
    			// An empty or absent value keeps the built-in pattern: six digits followed by a
    			// bracketed tag. A present value is decoded with Base64.DEFAULT.
    			String regex = properties.getProperty("phone.verifycode.regex");
    			if (!TextUtils.isEmpty(regex)) {
                    // BASE64转换
                    mMsgVerifyCodeRegExp = new String(Base64.decode(regex, Base64.DEFAULT));
    			}
            } catch (Exception e) {
                // Failures here, such as bad Base64, are only logged, and fields assigned before
                // the failure keep their new values.
                Log.w(TAG, "读取property.properties文件错误:" + e.getMessage());
            }
        }
    }
    
    /**
     * 优先使用手机号码注册
     * @return
     */
    public boolean phoneRegisterPrefer() {
    	return mPhoneRegisterPrefer;
    }
    
    /**
     * 手机号码注册的时候使用登录名填充
     * @return
     */
    public boolean phoneRegisterAutoFill() {
    	return mPhoneRegisterAutoFill;
    }
    
    /**
     * 手机短信验证码自动填充开关
     * @return
     */
    public boolean phoneVerifyCodeAutoFill() {
    	return mPhoneVerifyCodeAutoFill;
    }
    
    /**
     * 通知栏浮游开关
     * @return
     */
    public boolean floatingBarEnable() {
    	return mFloatingBarEnable;
    }
    
    /**
     * 通知栏显示位置
     * @return
     */
    public int floatingBarLocation() {
    	return mFloatingBarLocation;
    }
    
    /**
     * 用户中心访问权限
     * @return
     */
    public boolean userCenterIndexEnable() {
    	return mUserCenterIndexEnable;
    }
    
    /**
     * 用户中心主页地址
     * @return
     */
    public String userCenterIndexUrl() {
    	return mUserCenterIndexUrl;
    }
    
    /**
     * 论坛访问开关
     * @return
     */
    public boolean userCenterForumEnable() {
    	return mUserCenterForumEnable;
    }
    
    /**
     * 论坛URL地址
     * @return
     */
    public String userCenterForumUrl() {
    	return mUserCenterForumUrl;
    }
    
    /**
     * 游戏列表访问权限
     * @return
     */
    public boolean userCenterGamesEnable() {
    	return mUserCenterGamesEnable;
    }

    /**
     * A fixed constant that no property can change.
     */
    public String getSDKVersion() {
        return SDK_VERSION;
    }
    
    public String getMsgVerifyCodeRegex() {
    	return mMsgVerifyCodeRegExp;
    }
    
	private void getDeviceInfor()
	{

		try
		{
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			// With no network only a toast is shown and the SIM check is skipped, so the SIM flag
			// and phone number in UserInforApplication stay as they were.
			if (!PublicToolUtil.isNetworkAvailable(mContext))
			{

				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								ResourceManager.lk_sdk_network_hint),
						Toast.LENGTH_SHORT).show();
			}
			else
			{

				if (tm != null)
				{
					// Any SIM state other than READY counts as no SIM. The phone number is read
					// only for a ready SIM.
					if (tm.getSimState() != TelephonyManager.SIM_STATE_READY)
					{
						UserInforApplication.getInstance().setHadSim(false);
					}
					else
					{
						UserInforApplication.getInstance().setHadSim(true);
						UserInforApplication.getInstance().setmPhoneNumber(
								PublicToolUtil.getPhoneNumber(mContext));
					}
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions are printed and swallowed, so init() still goes on to load the
			// properties.
			e.printStackTrace();
		}
	}

	/**
	 * App id and key start as empty strings and change only through these setters.
	 */
	public String getmAppId() {
		return mAppId;
	}

	public void setmAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getmAppKey() {
		return mAppKey;
	}

	public void setmAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}

	
}
