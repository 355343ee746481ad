/*
 * Holds the SDK's session state in one process-wide object. The state covers the login flag,
 * account, plaintext password and token, the list of saved accounts, the game's login, logout and
 * quit listeners, screen and SIM facts, and the user-profile and game-role fields. Other SDK
 * classes read and write it through getInstance and plain getters and setters. Nothing here
 * validates or synchronizes, so every caller shares whatever value the last setter stored. String
 * fields start as "", but a setter can still store null.
 */
package com.taldatec.sdk.util;

import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.platform.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前会话的状态（全局单例）：登录状态、账号、监听、屏幕信息、用户资料、游戏角色信息等
 */
public class UserInforApplication {

	/**
	 * Created when the class loads, so getInstance needs no locking and never returns null; the
	 * state lasts until the process ends.
	 */
	private static UserInforApplication _instance = new UserInforApplication();

	/**
	 * 登录状态
	 */
	private boolean login;
	/**
	 * 当前通行证账号
	 */
	private String mPassportName = "";
	/**
	 * 当前密码（明文）
	 */
	private String password = "";
	/**
	 * 登录成功后服务器返回的token
	 */
	private String mToken = "";
	/**
	 * 本机登录过的账号，最近登录的在前
	 */
	private List<UserBean> userList = new ArrayList<UserBean>();
	/**
	 * 登录监听
	 */
	private LKLoginListener mLoginListener;
	/**
	 * 注销监听
	 */
	private LkLogoutListener mLogoutListener;
	/**
	 * 退出监听
	 */
	private LKQuitListener mQuitListener;
	/**
	 * 屏幕方向：0横屏，1竖屏
	 */
	private int mScreenOrientation;
	/**
	 * 屏幕宽度（像素）
	 */
	private int mScreenWidth;
	/**
	 * 屏幕高度（像素）
	 */
	private int mScreenHeight;
	/**
	 * 是否插有可用的SIM卡
	 */
	private boolean hadSim;
	/**
	 * 本机号码
	 */
	private String mPhoneNumber = "";
	/**
	 * 是否测试环境
	 */
	private boolean devepoment;
	/**
	 * 找回密码时输入的短信验证码
	 */
	private String mMessage = "";
	/**
	 * 游戏角色
	 */
	private String mGameRole = "";
	/**
	 * 游戏服务器
	 */
	private String mGameServer = "";
	/**
	 * 玩家ID
	 */
	private String mPlayerId = "";
	/**
	 * 真实姓名
	 */
	private String realname = "";
	/**
	 * 身份证号
	 */
	private String IDCard = "";
	/**
	 * 性别
	 */
	private String sex = "";
	/**
	 * 生日
	 */
	private String birthday = "";
	/**
	 * 国家
	 */
	private String country = "";
	/**
	 * 省份
	 */
	private String provience = "";
	/**
	 * 邮编
	 */
	private String postcode = "";
	/**
	 * 联系地址
	 */
	private String contectAddress = "";
	/**
	 * QQ
	 */
	private String qq = "";
	/**
	 * MSN
	 */
	private String msn = "";

	/**
	 * Private so that _instance stays the only object.
	 */
	private UserInforApplication() {}

	public static UserInforApplication getInstance() {
		return _instance;
	}

	public boolean isLogin() {
		return login;
	}

	/**
	 * Only stores the flag; the account, password, token and listeners keep their values unless
	 * their own setters are called.
	 */
	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getmPassportName() {
		return mPassportName;
	}

	public void setmPassportName(String mPassportName) {
		this.mPassportName = mPassportName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show up here as well;
	 * null is accepted. This class has no getter for the list.
	 */
	public void setUserList(List<UserBean> userList) {
		this.userList = userList;
	}

	public LKLoginListener getmLoginListener() {
		return mLoginListener;
	}

	/**
	 * A null argument clears the listener, and each reader has to check for null before calling
	 * it.
	 */
	public void setmLoginListener(LKLoginListener mLoginListener) {
		this.mLoginListener = mLoginListener;
	}

	public LkLogoutListener getmLogoutListener() {
		return mLogoutListener;
	}

	public void setmLogoutListener(LkLogoutListener mLogoutListener) {
		this.mLogoutListener = mLogoutListener;
	}

	public LKQuitListener getmQuitListener() {
		return mQuitListener;
	}

	/**
	 * QuitDialog reads this listener on confirm and skips the callback when it is null.
	 */
	public void setmQuitListener(LKQuitListener mQuitListener) {
		this.mQuitListener = mQuitListener;
	}

	public int getmScreenOrientation() {
		return mScreenOrientation;
	}

	/**
	 * QuitDialog treats a value equal to Configuration.ORIENTATION_PORTRAIT as portrait and every
	 * other value as landscape when it picks its width.
	 */
	public void setmScreenOrientation(int mScreenOrientation) {
		this.mScreenOrientation = mScreenOrientation;
	}

	/**
	 * Written, together with the height, by PublicToolUtil.getDeviceScreen; this class has no
	 * getters for width or height.
	 */
	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}

	public boolean isHadSim() {
		return hadSim;
	}

	/**
	 * Stored independently of mPhoneNumber, so a SIM can be marked present while the number stays
	 * "".
	 */
	public void setHadSim(boolean hadSim) {
		this.hadSim = hadSim;
	}

	public String getmPhoneNumber() {
		return mPhoneNumber;
	}

	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public boolean isDevepoment() {
		return devepoment;
	}

	/**
	 * Only stored here; nothing in this class changes behaviour based on it.
	 */
	public void setDevepoment(boolean devepoment) {
		this.devepoment = devepoment;
	}

	public String getmMessage() {
		return mMessage;
	}

	/**
	 * Kept in the singleton so the code can pass between the screens of the password flow.
	 */
	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public String getmGameRole() {
		return mGameRole;
	}

	public void setmGameRole(String mGameRole) {
		this.mGameRole = mGameRole;
	}

	public String getmGameServer() {
		return mGameServer;
	}

	public void setmGameServer(String mGameServer) {
		this.mGameServer = mGameServer;
	}

	public String getmPlayerId() {
		return mPlayerId;
	}

	public void setmPlayerId(String mPlayerId) {
		this.mPlayerId = mPlayerId;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvience() {
		return provience;
	}

	public void setProvience(String provience) {
		this.provience = provience;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getContectAddress() {
		return contectAddress;
	}

	public void setContectAddress(String contectAddress) {
		this.contectAddress = contectAddress;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}
}
