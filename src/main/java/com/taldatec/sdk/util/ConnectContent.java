/*
 * Holds the request tags and endpoint URLs used by the HTTP worker thread. ConnectThread compares
 * its tag with the ACTION_ strings using equals, and the match decides how it parses the reply.
 * The URL strings append a path to ConstantStatement.getLoginUrl(). They are built once when the
 * class is initialized and again whenever init() is called. All fields are public, static and not
 * final, so any code may reassign them.
 */
package com.taldatec.sdk.util;

public class ConnectContent {

	/**
	 * Each tag must differ from the others because ConnectThread tests them in a fixed else-if
	 * order and the first equal tag wins. A tag that matches none falls to the generic branch,
	 * which treats resultCode 1 as success.
	 */
	public static String ACTION_LOGIN = "login";
	public static String ACTION_MOBILE_REGISTER = "mobileregister";
	public static String ACTION_RANDOM_REGISTER = "randomregister";
	public static String ACTION_GET_ACCOUNT = "getaccount";
	public static String ACTION_BIND_MOBILE = "bindmobile";
	public static String ACTION_FIND_PASSWORD_GET_VALICODE = "findpasswordgetvalicode";
	public static String ACTION_FIND_PASSWORD_RESET_PASSWORD = "resetpassword";
	public static String ACTION_VALI_CODE = "getValiCode";
	public static String ACTION_USER_LOGOUT = "logout";
	public static String ACTION_USER_BOUTIQUE = "getboutique";
	public static String ACTION_INIT = "init";
	public static String ACTION_BIND_MOBILE_GET_VALICODE = "bindmobilegetvalicode";
	public static String ACTION_MODIFY_PASSWORD = "modifypassword";
	public static String ACTION_GET_PASSORDD_VALICODE = "passowrdvalicode";
	public static String ACTION_GET_USER_INFOR = "getuserinfor";
	public static String ACTION_SEND_USER_INFOR = "senduserinfor";
	public static String ACTION_SUBMIT_QUESTION = "submitquestion";
	public static String ACTION_GET_QUESTION = "getquestion";
	public static String ACTION_GET_HISTORY_ACCOUNT = "gethistoryaccount";

	/**
	 * These initializers run on first use of the class and call getLoginUrl(), which queries
	 * UserInforApplication.getInstance(), so that singleton is touched as soon as any field here
	 * is read. With the shown getLoginUrl() the prefix is always HOST_URL_OFFICIAL. For example,
	 * USER_LOGIN_URL becomes that host followed by userLogin.
	 */
	public static String RANDOM_REGISTER_URL = ConstantStatement.getLoginUrl() + "userRegister";
	public static String GET_RANDOM_ACCOUNT_URL = ConstantStatement.getLoginUrl() + "randomUser";
	public static String USER_LOGIN_URL = ConstantStatement.getLoginUrl() + "userLogin";
	public static String MOBILE_REGISTER_URL = ConstantStatement.getLoginUrl() + "userRegForPhone";
	public static String BIND_MOBILE_URL = ConstantStatement.getLoginUrl() + "bindPhoneForUser";
	/**
	 * Unlike its neighbours, this URL and UER_LOGOUT_URL are fixed literals with no path appended,
	 * so they do not follow getLoginUrl().
	 */
	public static String MODIFY_PASSWORD_URL_GET_VALICODE_URL = "http://192.168.41.82/";
	public static String MODIFY_PASSWORD_RESET_PASSWORD_URL = ConstantStatement.getLoginUrl() + "phoneModifyUserPWD";
	public static String GET_MESSAGE_VALICODE_URL = ConstantStatement.getLoginUrl() + "sendMsgForUserReg";
	public static String UER_LOGOUT_URL = "http://192.168.41.82/";
	public static String BOUTIQUE_URL = ConstantStatement.getLoginUrl() + "getGameInfo";
	public static String INIT_URL = ConstantStatement.getLoginUrl() + "gameActivate";
	public static String BIND_MOBILE_GET_VALICODE = ConstantStatement.getLoginUrl() + "bindUserSendMessage";
	public static String MODIFY_PASSWORD = ConstantStatement.getLoginUrl() + "directModifyUserPWD";
	public static String GET_PASSWORD_VALICODE = ConstantStatement.getLoginUrl()  + "sendMsgForModifyUserPwd";
	public static String GET_USERINFOR_URL = ConstantStatement.getLoginUrl() + "getUserInfo";
	public static String SEND_USERINFOR_URL = ConstantStatement.getLoginUrl() + "completeUserInfo";
	public static String HAS_BIND_PHONE_URL = ConstantStatement.getLoginUrl() + "isBindPhoneNum";//是否已经绑定了手机号
	public static String ANTI_ADDICATION = ConstantStatement.getLoginUrl() + "modifyIdInfos";//防沉迷
	public static String SEND_SERVER_QUESTION_URL = ConstantStatement.getLoginUrl()+"kefu/submitQuestion";//提交问题
	public static String GET_HISTORY_ACCOUNT = ConstantStatement.getLoginUrl() + "getInfoByMac";//获取此手机登陆过的账号
	/**
	 * Recomputes every URL from the current getLoginUrl() value. Call it after whatever
	 * getLoginUrl() depends on has changed; otherwise the values computed at class initialization
	 * stay in place. The two literal URLs are reset to the same literals, and the ACTION_ tags are
	 * left as they are.
	 */
	public static void init() {
		
		RANDOM_REGISTER_URL = ConstantStatement.getLoginUrl() + "userRegister";
		GET_RANDOM_ACCOUNT_URL = ConstantStatement.getLoginUrl() + "randomUser";
		USER_LOGIN_URL = ConstantStatement.getLoginUrl() + "userLogin";
		MOBILE_REGISTER_URL = ConstantStatement.getLoginUrl() + "userRegForPhone";
		BIND_MOBILE_URL = ConstantStatement.getLoginUrl() + "bindPhoneForUser";
		MODIFY_PASSWORD_URL_GET_VALICODE_URL = "http://192.168.41.82/";
		MODIFY_PASSWORD_RESET_PASSWORD_URL = ConstantStatement.getLoginUrl() + "phoneModifyUserPWD";
		GET_MESSAGE_VALICODE_URL = ConstantStatement.getLoginUrl() + "sendMsgForUserReg";
		UER_LOGOUT_URL = "http://192.168.41.82/";
		BOUTIQUE_URL = ConstantStatement.getLoginUrl() + "getGameInfo";
		INIT_URL = ConstantStatement.getLoginUrl() + "gameActivate";
		BIND_MOBILE_GET_VALICODE = ConstantStatement.getLoginUrl() + "bindUserSendMessage";
		MODIFY_PASSWORD = ConstantStatement.getLoginUrl() + "directModifyUserPWD";
		GET_PASSWORD_VALICODE = ConstantStatement.getLoginUrl()  + "sendMsgForModifyUserPwd";
		GET_USERINFOR_URL = ConstantStatement.getLoginUrl() + "getUserInfo";
		SEND_USERINFOR_URL = ConstantStatement.getLoginUrl() + "completeUserInfo";
		SEND_SERVER_QUESTION_URL = ConstantStatement.getLoginUrl()+"kefu/submitQuestion";
		GET_HISTORY_ACCOUNT = ConstantStatement.getLoginUrl() + "getInfoByMac";
		HAS_BIND_PHONE_URL = ConstantStatement.getLoginUrl() + "isBindPhoneNum";//是否已经绑定了手机号
		ANTI_ADDICATION = ConstantStatement.getLoginUrl() + "modifyIdInfos";//防沉迷
	}

}
