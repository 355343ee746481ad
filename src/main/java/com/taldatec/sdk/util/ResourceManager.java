/*
 * Looks up the SDK's resources by type and name in the host application's package at run time and
 * keeps the results in public static ints that the rest of the SDK reads. init must run once with
 * a Context of that package before any field is used; until then every field is 0, which is not a
 * valid resource id. Several fields are filled from resources whose names differ from the field's
 * own name. The three width fields hold pixel sizes rather than ids. getResId and getStringValue
 * serve one-off lookups for resources that have no field.
 */
package com.taldatec.sdk.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名称查找的资源 id。SDK 以源码形式放进游戏工程，资源 id 随游戏的包而变，
 * 所以不用 R，而是在 init 时按名称从当前包里取出。
 */
public class ResourceManager {

	// 布局
	public static int lk_sdk_account_manager_xml;
	/**
	 * Layout ids filled by init. A field stays 0 when the host package has no layout of that name,
	 * because getIdentifier returns 0 for unknown names and init does not check the result.
	 */
	public static int lk_sdk_bind_mobile_dialog_xml;
	public static int lk_sdk_bind_mobile_xml;
	public static int lk_sdk_custom_hint_dialog_xml;
	public static int lk_sdk_findpassword_webview;
	public static int lk_sdk_list_manager_xml;
	/**
	 * Filled from layout lk_sdk_user_list, not from a layout named after the field.
	 */
	public static int lk_sdk_login_dialog_userlist_xml;
	public static int lk_sdk_login_dialog_xml;
	public static int lk_sdk_logining_dialog_xml;
	/**
	 * Filled from layout lk_sdk_get_message_verification; the field below is filled from
	 * lk_sdk_reset_password.
	 */
	public static int lk_sdk_modify_password_dialog1_xml;
	public static int lk_sdk_modify_password_dialog2_xml;
	public static int lk_sdk_modify_password_xml;
	public static int lk_sdk_pay_content_charge_history;
	public static int lk_sdk_pay_record_item_xml;
	public static int lk_sdk_pay_record_xml;
	/**
	 * Filled from layout lk_sdk_question_listview, whose spelling differs from the field name.
	 */
	public static int lk_sdk_questiong_list_view_xml;
	public static int lk_sdk_random_register_dialog_xml;
	public static int lk_sdk_service_center_xml;
	public static int lk_sdk_service_dialog_xml;
	public static int lk_sdk_submit_userinfor_dialog;
	public static int lk_sdk_usercenter_xml;
	/**
	 * Filled from layout lk_sdk_user_infor.
	 */
	public static int lk_sdk_userinfor_xml;

	// 字符串
	public static int lk_sdk_account_is_bind;
	/**
	 * String resource ids, not text; the text comes from Resources.getString on a context of the
	 * host package.
	 */
	public static int lk_sdk_account_is_exist;
	public static int lk_sdk_account_no_bind;
	public static int lk_sdk_account_no_exist;
	public static int lk_sdk_account_password_no_null;
	public static int lk_sdk_account_password_not_match;
	/**
	 * Filled from string lk_sdk_accountmanager, without the _string suffix.
	 */
	public static int lk_sdk_accountmanager_string;
	public static int lk_sdk_bind_hint_string;
	public static int lk_sdk_bind_mobile_over_time;
	public static int lk_sdk_bind_mobile_success_hint;
	public static int lk_sdk_bind_over_limit;
	/**
	 * Filled from string lk_sdk_bindMobile. Resource names are case-sensitive, so the capital M
	 * must match the XML; the same applies to lk_sdk_modifyPassword.
	 */
	public static int lk_sdk_bindmobile_string;
	public static int lk_sdk_cancle;
	public static int lk_sdk_game_bigin;
	public static int lk_sdk_game_down_continue;
	public static int lk_sdk_game_down_hint;
	public static int lk_sdk_game_sizes;
	public static int lk_sdk_game_versions;
	public static int lk_sdk_get_valicode_string;
	public static int lk_sdk_idcard_error;
	public static int lk_sdk_idcard_realname_no_null;
	public static int lk_sdk_input_hint_string;
	public static int lk_sdk_input_illegal;
	public static int lk_sdk_input_illegal_hint;
	public static int lk_sdk_input_limit;
	public static int lk_sdk_input_unsame;
	public static int lk_sdk_later_submit_service;
	/**
	 * Filled from string lk_sdk_taldatec_account_label.
	 */
	public static int lk_sdk_lkid_label;
	public static int lk_sdk_login_fail;
	public static int lk_sdk_logout_string;
	public static int lk_sdk_message_hint_string;
	public static int lk_sdk_message_over_limit;
	public static int lk_sdk_mobile_is_binded;
	public static int lk_sdk_mobile_is_wrong;
	public static int lk_sdk_modify_password_fail;
	public static int lk_sdk_modify_password_hint_string;
	public static int lk_sdk_modifypassword_string;
	public static int lk_sdk_network_hint;
	public static int lk_sdk_no_connect_engine;
	public static int lk_sdk_no_lk;
	public static int lk_sdk_observe_term;
	public static int lk_sdk_password_is_short;
	public static int lk_sdk_pay_charge_state_fail;
	public static int lk_sdk_pay_charge_state_success;
	public static int lk_sdk_phone_input_hint_string;
	public static int lk_sdk_prepare_download;
	public static int lk_sdk_produce_account_fail;
	public static int lk_sdk_question_content_limit;
	public static int lk_sdk_question_title_limit;
	public static int lk_sdk_quit_fail;
	public static int lk_sdk_quit_success;
	public static int lk_sdk_record_string;
	public static int lk_sdk_register_fail;
	public static int lk_sdk_send_message_fail;
	public static int lk_sdk_submit_service_success;
	public static int lk_sdk_username_illegal;
	public static int lk_sdk_username_password_no_null;
	public static int lk_sdk_verification_code_error;

	// 图片
	public static int lk_sdk_back_button_logo;
	/**
	 * Drawable ids. Several come from differently named files: this one from lk_sdk_bbs_icon, the
	 * boutique icon from lk_sdk_boutique_icon, the index icon from lk_sdk_shou_ye and the next
	 * logo from lk_sdk_next_icon.
	 */
	public static int lk_sdk_bbs_little_icon;
	public static int lk_sdk_boutique_little_icon;
	public static int lk_sdk_first_index_little_icon;
	public static int lk_sdk_logout_icon;
	public static int lk_sdk_nextlogo_png;
	public static int lk_sdk_remember_account_imagebutton;
	public static int lk_sdk_tab_bg_iocn;
	public static int lk_sdk_unremember_account_imagebutton;
	public static int lk_sdk_user_center_account_manager_icon;
	/**
	 * The three lk_user_center_ fields are also filled from lk_sdk_ drawables:
	 * lk_sdk_bind_mobile_logo, lk_sdk_user_center_icon and lk_sdk_modify_password_icon.
	 */
	public static int lk_user_center_bind_mobile_icon;
	public static int lk_user_center_little_icon;
	public static int lk_user_center_modify_password_icon;
	public static int lk_user_center_pay_record_icon;

	// 样式
	public static int lk_sdk_dialog_style;

	// 控件 id
	public static int lk_sdk_boutique_listview_xml;
	/**
	 * View ids. The four tab fields come from tabFirst, tabSecond, tabThird and tabFourth rather
	 * than from lk_sdk_ names.
	 */
	public static int lk_sdk_boutique_tab;
	public static int lk_sdk_bug_question;
	public static int lk_sdk_check_question;
	/**
	 * The gender fields come from the ids lk_female and lk_male.
	 */
	public static int lk_sdk_female;
	public static int lk_sdk_forum_tab;
	public static int lk_sdk_index_tab;
	public static int lk_sdk_male;
	public static int lk_sdk_question_complaint;
	public static int lk_sdk_question_name;
	public static int lk_sdk_question_recharge;
	public static int lk_sdk_set_update;
	public static int lk_sdk_usercenter_tab;

	// 对话框宽度（像素）
	public static int lk_sdk_dialog_layout_width;
	/**
	 * These three hold pixel sizes, not resource ids. init converts the dimen resources with
	 * getDimensionPixelSize, so 300dp on a density-2.0 screen is stored as 600.
	 */
	public static int lk_sdk_hint_dialog_layout_width;
	public static int lk_sdk_hint_dialog_layout_width_orientation;

	/**
	 * Resolves all fields in one pass. It uses only the context's package name and resources, so
	 * the application context is enough, and a second call simply rereads the same values. A
	 * missing layout, string, drawable, style or id leaves its field at 0 without error. A missing
	 * dimen, however, makes getDimensionPixelSize throw Resources.NotFoundException at the very
	 * end, after every other field has been set.
	 */
	public static void init(Context context) {
		lk_sdk_account_manager_xml = getResId(context, "layout", "lk_sdk_account_manager");
		lk_sdk_bind_mobile_dialog_xml = getResId(context, "layout", "lk_sdk_bind_mobile_dialog");
		lk_sdk_bind_mobile_xml = getResId(context, "layout", "lk_sdk_bind_mobile");
		// This field is declared among the view ids, but it is filled with the id of layout
		// lk_sdk_boutique, so it is a layout id for inflating.
		lk_sdk_boutique_listview_xml = getResId(context, "layout", "lk_sdk_boutique");
		lk_sdk_custom_hint_dialog_xml = getResId(context, "layout", "lk_sdk_custom_hint_dialog");
		lk_sdk_findpassword_webview = getResId(context, "layout", "lk_sdk_findpassword_webview");
		lk_sdk_list_manager_xml = getResId(context, "layout", "lk_sdk_list_manager");
		lk_sdk_login_dialog_userlist_xml = getResId(context, "layout", "lk_sdk_user_list");
		lk_sdk_login_dialog_xml = getResId(context, "layout", "lk_sdk_login_dialog");
		lk_sdk_logining_dialog_xml = getResId(context, "layout", "lk_sdk_logining_dialog");
		lk_sdk_modify_password_dialog1_xml = getResId(context, "layout", "lk_sdk_get_message_verification");
		lk_sdk_modify_password_dialog2_xml = getResId(context, "layout", "lk_sdk_reset_password");
		lk_sdk_modify_password_xml = getResId(context, "layout", "lk_sdk_modify_password");
		lk_sdk_pay_content_charge_history = getResId(context, "layout", "lk_sdk_pay_content_charge_history");
		lk_sdk_pay_record_item_xml = getResId(context, "layout", "lk_sdk_pay_record_item");
		lk_sdk_pay_record_xml = getResId(context, "layout", "lk_sdk_pay_record");
		lk_sdk_questiong_list_view_xml = getResId(context, "layout", "lk_sdk_question_listview");
		lk_sdk_random_register_dialog_xml = getResId(context, "layout", "lk_sdk_random_register");
		lk_sdk_service_center_xml = getResId(context, "layout", "lk_sdk_service_center");
		lk_sdk_service_dialog_xml = getResId(context, "layout", "lk_sdk_service_dialog");
		lk_sdk_submit_userinfor_dialog = getResId(context, "layout", "lk_sdk_submit_userinfor_dialog");
		lk_sdk_usercenter_xml = getResId(context, "layout", "lk_sdk_usercenter");
		lk_sdk_userinfor_xml = getResId(context, "layout", "lk_sdk_user_infor");

		// String ids; a missing name leaves its field at 0, and using that 0 later with getString
		// throws.
		lk_sdk_account_is_bind = getResId(context, "string", "lk_sdk_account_is_bind");
		lk_sdk_account_is_exist = getResId(context, "string", "lk_sdk_account_is_exist");
		lk_sdk_account_no_bind = getResId(context, "string", "lk_sdk_account_no_bind");
		lk_sdk_account_no_exist = getResId(context, "string", "lk_sdk_account_no_exist");
		lk_sdk_account_password_no_null = getResId(context, "string", "lk_sdk_account_password_no_null");
		lk_sdk_account_password_not_match = getResId(context, "string", "lk_sdk_account_password_not_match");
		lk_sdk_accountmanager_string = getResId(context, "string", "lk_sdk_accountmanager");
		lk_sdk_bind_hint_string = getResId(context, "string", "lk_sdk_bind_hint_string");
		lk_sdk_bind_mobile_over_time = getResId(context, "string", "lk_sdk_bind_mobile_over_time");
		lk_sdk_bind_mobile_success_hint = getResId(context, "string", "lk_sdk_bind_mobile_success_hint");
		lk_sdk_bind_over_limit = getResId(context, "string", "lk_sdk_bind_over_limit");
		lk_sdk_bindmobile_string = getResId(context, "string", "lk_sdk_bindMobile");
		lk_sdk_cancle = getResId(context, "string", "lk_sdk_cancle");
		lk_sdk_game_bigin = getResId(context, "string", "lk_sdk_game_bigin");
		lk_sdk_game_down_continue = getResId(context, "string", "lk_sdk_game_down_continue");
		lk_sdk_game_down_hint = getResId(context, "string", "lk_sdk_game_down_hint");
		lk_sdk_game_sizes = getResId(context, "string", "lk_sdk_game_sizes");
		lk_sdk_game_versions = getResId(context, "string", "lk_sdk_game_versions");
		lk_sdk_get_valicode_string = getResId(context, "string", "lk_sdk_get_valicode_string");
		lk_sdk_idcard_error = getResId(context, "string", "lk_sdk_idcard_error");
		lk_sdk_idcard_realname_no_null = getResId(context, "string", "lk_sdk_idcard_realname_no_null");
		lk_sdk_input_hint_string = getResId(context, "string", "lk_sdk_input_hint_string");
		lk_sdk_input_illegal = getResId(context, "string", "lk_sdk_input_illegal");
		lk_sdk_input_illegal_hint = getResId(context, "string", "lk_sdk_input_illegal_hint");
		lk_sdk_input_limit = getResId(context, "string", "lk_sdk_input_limit");
		lk_sdk_input_unsame = getResId(context, "string", "lk_sdk_input_unsame");
		lk_sdk_later_submit_service = getResId(context, "string", "lk_sdk_later_submit_service");
		lk_sdk_lkid_label = getResId(context, "string", "lk_sdk_taldatec_account_label");
		lk_sdk_login_fail = getResId(context, "string", "lk_sdk_login_fail");
		lk_sdk_logout_string = getResId(context, "string", "lk_sdk_logout");
		lk_sdk_message_hint_string = getResId(context, "string", "lk_sdk_message_hint_string");
		lk_sdk_message_over_limit = getResId(context, "string", "lk_sdk_message_over_limit");
		lk_sdk_mobile_is_binded = getResId(context, "string", "lk_sdk_mobile_is_binded");
		lk_sdk_mobile_is_wrong = getResId(context, "string", "lk_sdk_mobile_is_wrong");
		lk_sdk_modify_password_fail = getResId(context, "string", "lk_sdk_modify_password_fail");
		lk_sdk_modify_password_hint_string = getResId(context, "string", "lk_sdk_modify_password_hint_string");
		lk_sdk_modifypassword_string = getResId(context, "string", "lk_sdk_modifyPassword");
		lk_sdk_network_hint = getResId(context, "string", "lk_sdk_network_hint");
		lk_sdk_no_connect_engine = getResId(context, "string", "lk_sdk_no_connect_engine");
		lk_sdk_no_lk = getResId(context, "string", "lk_sdk_no_lk");
		lk_sdk_observe_term = getResId(context, "string", "lk_sdk_observe_term");
		lk_sdk_password_is_short = getResId(context, "string", "lk_sdk_password_is_short");
		lk_sdk_pay_charge_state_fail = getResId(context, "string", "lk_sdk_pay_charge_state_fail");
		lk_sdk_pay_charge_state_success = getResId(context, "string", "lk_sdk_pay_charge_state_success");
		lk_sdk_phone_input_hint_string = getResId(context, "string", "lk_sdk_phone_input_hint_string");
		lk_sdk_prepare_download = getResId(context, "string", "lk_sdk_prepare_download");
		lk_sdk_produce_account_fail = getResId(context, "string", "lk_sdk_produce_account_fail");
		lk_sdk_question_content_limit = getResId(context, "string", "lk_sdk_question_content_limit");
		lk_sdk_question_title_limit = getResId(context, "string", "lk_sdk_question_title_limit");
		lk_sdk_quit_fail = getResId(context, "string", "lk_sdk_quit_fail");
		lk_sdk_quit_success = getResId(context, "string", "lk_sdk_quit_success");
		lk_sdk_record_string = getResId(context, "string", "lk_sdk_record");
		lk_sdk_register_fail = getResId(context, "string", "lk_sdk_register_fail");
		lk_sdk_send_message_fail = getResId(context, "string", "lk_sdk_send_message_fail");
		lk_sdk_submit_service_success = getResId(context, "string", "lk_sdk_submit_service_success");
		lk_sdk_username_illegal = getResId(context, "string", "lk_sdk_username_illegal");
		lk_sdk_username_password_no_null = getResId(context, "string", "lk_sdk_username_password_no_null");
		lk_sdk_verification_code_error = getResId(context, "string", "lk_sdk_verification_code_error");

		// Drawable ids, looked up by file name without an extension.
		lk_sdk_back_button_logo = getResId(context, "drawable", "lk_sdk_back_button_logo");
		lk_sdk_bbs_little_icon = getResId(context, "drawable", "lk_sdk_bbs_icon");
		lk_sdk_boutique_little_icon = getResId(context, "drawable", "lk_sdk_boutique_icon");
		lk_sdk_first_index_little_icon = getResId(context, "drawable", "lk_sdk_shou_ye");
		lk_sdk_logout_icon = getResId(context, "drawable", "lk_sdk_logout_icon");
		lk_sdk_nextlogo_png = getResId(context, "drawable", "lk_sdk_next_icon");
		lk_sdk_remember_account_imagebutton = getResId(context, "drawable", "lk_sdk_remember_account");
		lk_sdk_tab_bg_iocn = getResId(context, "drawable", "lk_sdk_tab_bg_iocn");
		lk_sdk_unremember_account_imagebutton = getResId(context, "drawable", "lk_sdk_unremember_account");
		lk_sdk_user_center_account_manager_icon = getResId(context, "drawable", "lk_sdk_account_manager_icon");
		lk_user_center_bind_mobile_icon = getResId(context, "drawable", "lk_sdk_bind_mobile_logo");
		lk_user_center_little_icon = getResId(context, "drawable", "lk_sdk_user_center_icon");
		lk_user_center_modify_password_icon = getResId(context, "drawable", "lk_sdk_modify_password_icon");
		lk_user_center_pay_record_icon = getResId(context, "drawable", "lk_sdk_pay_record_logo");

		// The style id is used as the theme of the SDK dialogs; when it is 0, Dialog falls back to
		// the default dialog theme.
		lk_sdk_dialog_style = getResId(context, "style", "lk_sdk_dialog_style");

		// Mapping: tabThird goes to the boutique field, tabSecond to forum, tabFirst to index and
		// tabFourth to the user center.
		lk_sdk_boutique_tab = getResId(context, "id", "tabThird");
		lk_sdk_bug_question = getResId(context, "id", "lk_sdk_bug_question");
		lk_sdk_check_question = getResId(context, "id", "lk_sdk_check_question");
		lk_sdk_female = getResId(context, "id", "lk_female");
		lk_sdk_forum_tab = getResId(context, "id", "tabSecond");
		lk_sdk_index_tab = getResId(context, "id", "tabFirst");
		lk_sdk_male = getResId(context, "id", "lk_male");
		lk_sdk_question_complaint = getResId(context, "id", "lk_sdk_question_complaint");
		lk_sdk_question_name = getResId(context, "id", "lk_sdk_question_name");
		lk_sdk_question_recharge = getResId(context, "id", "lk_sdk_question_recharge");
		lk_sdk_set_update = getResId(context, "id", "lk_sdk_set_update");
		lk_sdk_usercenter_tab = getResId(context, "id", "tabFourth");

		// Dimensions are converted once, here. If a dimen has orientation-specific values, the
		// pixel size for the orientation current at init is kept; later rotations do not update
		// it.
		Resources res = context.getResources();
		// getDimensionPixelSize rounds to whole pixels, for example 300dp at density 1.5 becomes
		// 450. It throws if the name resolved to 0.
		lk_sdk_dialog_layout_width = res.getDimensionPixelSize(
				getResId(context, "dimen", "lk_sdk_dialog_layout_width"));
		lk_sdk_hint_dialog_layout_width = res.getDimensionPixelSize(
				getResId(context, "dimen", "lk_sdk_hint_dialog_layout_width"));
		lk_sdk_hint_dialog_layout_width_orientation = res.getDimensionPixelSize(
				getResId(context, "dimen", "lk_sdk_hint_dialog_layout_width_orientation"));
	}

	/**
	 * getIdentifier is a name-based lookup and costs more than a compiled id, which is why init
	 * caches the results. It returns 0 when no resource of that type and name exists in the
	 * context's package, and this method passes the 0 through.
	 */
	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getStringValue(Context context, String name) {
		// Resolves the id again on every call; an unknown name gives id 0, and getString then
		// throws Resources.NotFoundException.
		return context.getResources().getString(getResId(context, "string", name));
	}
}
