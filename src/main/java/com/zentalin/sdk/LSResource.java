/*
 * Resolves resource ids by type and name at run time in the host application's package, so the
 * SDK's screens can use layouts, views, drawables, styles, colors, dimensions and strings that the
 * host ships. init stores a context once, and every getter then passes a fixed type and name to
 * get, which asks that context's Resources for the identifier. Nothing is cached, so each call
 * repeats the lookup. A name the host lacks answers 0 rather than failing here, and init must run
 * before any getter.
 */
package com.zentalin.sdk;

import android.content.Context;

/**
 * The SDK's resources, looked up by name in the host application at run time: each getter
 * get&lt;Type&gt;_&lt;name&gt; answers the id of &lt;type&gt;/&lt;name&gt; (0 when the application has none).
 */
public final class LSResource {

	/**
	 * Shared by all getters and null until init runs; a getter called before init throws a
	 * NullPointerException in get.
	 */
	private static Context context;

	/**
	 * No instances: the class is used only through its static methods.
	 */
	private LSResource() {
	}

	/** Stores the application context that the getters resolve names in. */
	public static void init(Context ctx) {
		// Prefers the application context so the static field does not keep the passed-in Activity
		// or service alive, and falls back to ctx when it has no application context; a later init
		// replaces the stored context.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/**
	 * The shared lookup: type is the resource type name as R uses it (layout, id, drawable, style,
	 * color, dimen, string) and name is the entry's exact name, both case-sensitive.
	 */
	private static int get(String type, String name) {
		// getIdentifier searches the package of the stored context and answers 0 when no such
		// resource exists; a 0 passed on to inflate a layout raises Resources.NotFoundException
		// there.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Layout getters: each answers the id to inflate, for example with LayoutInflater or
	 * setContentView, and 0 means the host has no layout of that name.
	 */
	public static int getLayout_ls_accountlogin() {
		return get("layout", "ls_accountlogin");
	}

	/**
	 * The 720 suffix is part of the resource name itself; the getter asks for exactly
	 * ls_assault_detailed720 and makes no choice by screen size.
	 */
	public static int getLayout_ls_assault_detailed720() {
		return get("layout", "ls_assault_detailed720");
	}

	public static int getLayout_ls_bound() {
		return get("layout", "ls_bound");
	}

	public static int getLayout_ls_commentfail() {
		return get("layout", "ls_commentfail");
	}

	public static int getLayout_ls_commentsuccess() {
		return get("layout", "ls_commentsuccess");
	}

	public static int getLayout_ls_customdialog() {
		return get("layout", "ls_customdialog");
	}

	public static int getLayout_ls_customprogressdialog() {
		return get("layout", "ls_customprogressdialog");
	}

	/**
	 * A separate layout from ls_customprogressdialog; the trailing 2 is part of the name, so the
	 * host needs both files for both getters to answer non-zero.
	 */
	public static int getLayout_ls_customprogressdialog2() {
		return get("layout", "ls_customprogressdialog2");
	}

	public static int getLayout_ls_exitdialog720() {
		return get("layout", "ls_exitdialog720");
	}

	public static int getLayout_ls_fragmentcomment720() {
		return get("layout", "ls_fragmentcomment720");
	}

	public static int getLayout_ls_fragmentrecommend720() {
		return get("layout", "ls_fragmentrecommend720");
	}

	public static int getLayout_ls_fragmentrecommend_detail720() {
		return get("layout", "ls_fragmentrecommend_detail720");
	}

	public static int getLayout_ls_fragmentrecommend_list720() {
		return get("layout", "ls_fragmentrecommend_list720");
	}

	public static int getLayout_ls_fragmentuser_bound720() {
		return get("layout", "ls_fragmentuser_bound720");
	}

	public static int getLayout_ls_fragmentuser_bound_detail720() {
		return get("layout", "ls_fragmentuser_bound_detail720");
	}

	public static int getLayout_ls_fragmentuser_change720() {
		return get("layout", "ls_fragmentuser_change720");
	}

	public static int getLayout_ls_fragmentuser_nomal720() {
		return get("layout", "ls_fragmentuser_nomal720");
	}

	public static int getLayout_ls_loginbase720() {
		return get("layout", "ls_loginbase720");
	}

	public static int getLayout_ls_logining() {
		return get("layout", "ls_logining");
	}

	public static int getLayout_ls_loginview720() {
		return get("layout", "ls_loginview720");
	}

	public static int getLayout_ls_maintabs720() {
		return get("layout", "ls_maintabs720");
	}

	public static int getLayout_ls_managerfarment_changeuser720() {
		return get("layout", "ls_managerfarment_changeuser720");
	}

	public static int getLayout_ls_managerframent_exit720() {
		return get("layout", "ls_managerframent_exit720");
	}

	/**
	 * This getter and the next name two distinct layouts that differ only by the 720 suffix;
	 * neither falls back to the other when one is missing.
	 */
	public static int getLayout_ls_managerframent_strategy_listcontent() {
		return get("layout", "ls_managerframent_strategy_listcontent");
	}

	public static int getLayout_ls_managerframent_strategy_listcontent720() {
		return get("layout", "ls_managerframent_strategy_listcontent720");
	}

	public static int getLayout_ls_managerfranment_strategy720() {
		return get("layout", "ls_managerfranment_strategy720");
	}

	public static int getLayout_ls_payview() {
		return get("layout", "ls_payview");
	}

	public static int getLayout_ls_readview720() {
		return get("layout", "ls_readview720");
	}

	public static int getLayout_ls_registerview720() {
		return get("layout", "ls_registerview720");
	}

	/**
	 * View id getters: each answers the id that findViewById expects, resolved under the id type.
	 * Id names are app-wide, so any view in the host declared with this name, in any layout,
	 * shares the id.
	 */
	public static int getID_Strategylistcontent_date() {
		return get("id", "Strategylistcontent_date");
	}

	public static int getID_Strategylistcontent_title() {
		return get("id", "Strategylistcontent_title");
	}

	public static int getID_accountcontent() {
		return get("id", "accountcontent");
	}

	public static int getID_amount() {
		return get("id", "amount");
	}

	/**
	 * Names are matched exactly as written, spelling included; any other spelling of this name in
	 * the host answers 0.
	 */
	public static int getID_banlance() {
		return get("id", "banlance");
	}

	public static int getID_banlance_check() {
		return get("id", "banlance_check");
	}

	public static int getID_bind_container() {
		return get("id", "bind_container");
	}

	public static int getID_birthdaycontent() {
		return get("id", "birthdaycontent");
	}

	public static int getID_boundemailcontent() {
		return get("id", "boundemailcontent");
	}

	public static int getID_boundphonecontent() {
		return get("id", "boundphonecontent");
	}

	public static int getID_change() {
		return get("id", "change");
	}

	/**
	 * Short generic names such as content, date and title resolve to whatever id of that name the
	 * host declares, which the host's own layouts may use too; findViewById on the inflated SDK
	 * layout keeps them apart.
	 */
	public static int getID_content() {
		return get("id", "content");
	}

	public static int getID_date() {
		return get("id", "date");
	}

	public static int getID_detailed_article() {
		return get("id", "detailed_article");
	}

	public static int getID_diseixt() {
		return get("id", "diseixt");
	}

	public static int getID_exit_cancel() {
		return get("id", "exit_cancel");
	}

	public static int getID_exit_enter() {
		return get("id", "exit_enter");
	}

	public static int getID_exitimage() {
		return get("id", "exitimage");
	}

	/**
	 * The numbered variants (btn, btn2, btn3, and likewise titleword and zhichi below) are
	 * separate ids, each looked up on its own.
	 */
	public static int getID_fragmentcomment_btn() {
		return get("id", "fragmentcomment_btn");
	}

	public static int getID_fragmentcomment_btn2() {
		return get("id", "fragmentcomment_btn2");
	}

	public static int getID_fragmentcomment_btn3() {
		return get("id", "fragmentcomment_btn3");
	}

	public static int getID_fragmentcomment_comment() {
		return get("id", "fragmentcomment_comment");
	}

	public static int getID_fragmentcomment_list() {
		return get("id", "fragmentcomment_list");
	}

	public static int getID_fragmentcomment_submit() {
		return get("id", "fragmentcomment_submit");
	}

	public static int getID_fragmentcomment_titleword() {
		return get("id", "fragmentcomment_titleword");
	}

	public static int getID_fragmentcomment_titleword2() {
		return get("id", "fragmentcomment_titleword2");
	}

	public static int getID_fragmentcomment_titleword3() {
		return get("id", "fragmentcomment_titleword3");
	}

	public static int getID_fragmentcomment_zhichi() {
		return get("id", "fragmentcomment_zhichi");
	}

	public static int getID_fragmentcomment_zhichi2() {
		return get("id", "fragmentcomment_zhichi2");
	}

	public static int getID_fragmentcomment_zhichi3() {
		return get("id", "fragmentcomment_zhichi3");
	}

	public static int getID_fragmentrecommend_list() {
		return get("id", "fragmentrecommend_list");
	}

	public static int getID_fragmentrecommendlist_image1() {
		return get("id", "fragmentrecommendlist_image1");
	}

	public static int getID_fragmentrecommendlist_text1() {
		return get("id", "fragmentrecommendlist_text1");
	}

	public static int getID_fub_accountcontent() {
		return get("id", "fub_accountcontent");
	}

	public static int getID_fub_boundemailcontent() {
		return get("id", "fub_boundemailcontent");
	}

	public static int getID_fub_cancle() {
		return get("id", "fub_cancle");
	}

	public static int getID_fub_enter() {
		return get("id", "fub_enter");
	}

	public static int getID_fub_error() {
		return get("id", "fub_error");
	}

	public static int getID_fub_man() {
		return get("id", "fub_man");
	}

	public static int getID_fub_nicknamecontent() {
		return get("id", "fub_nicknamecontent");
	}

	public static int getID_fub_pwdcontent() {
		return get("id", "fub_pwdcontent");
	}

	public static int getID_fub_spday() {
		return get("id", "fub_spday");
	}

	public static int getID_fub_spmonth() {
		return get("id", "fub_spmonth");
	}

	public static int getID_fub_spyear() {
		return get("id", "fub_spyear");
	}

	public static int getID_fub_woman() {
		return get("id", "fub_woman");
	}

	public static int getID_fubd_enter() {
		return get("id", "fubd_enter");
	}

	public static int getID_fuc_accountcontent() {
		return get("id", "fuc_accountcontent");
	}

	public static int getID_fuc_boundemailcontent() {
		return get("id", "fuc_boundemailcontent");
	}

	public static int getID_fuc_boundphonebtn() {
		return get("id", "fuc_boundphonebtn");
	}

	public static int getID_fuc_cancle() {
		return get("id", "fuc_cancle");
	}

	public static int getID_fuc_enter() {
		return get("id", "fuc_enter");
	}

	public static int getID_fuc_man() {
		return get("id", "fuc_man");
	}

	public static int getID_fuc_nicknamecontent() {
		return get("id", "fuc_nicknamecontent");
	}

	public static int getID_fuc_spday() {
		return get("id", "fuc_spday");
	}

	public static int getID_fuc_spmonth() {
		return get("id", "fuc_spmonth");
	}

	public static int getID_fuc_spyear() {
		return get("id", "fuc_spyear");
	}

	public static int getID_fuc_vipcontent() {
		return get("id", "fuc_vipcontent");
	}

	public static int getID_fuc_woman() {
		return get("id", "fuc_woman");
	}

	/**
	 * The name passed is id_tv_loadingmsg, so the host must declare an id whose own name starts
	 * with id_; the getter adds no prefix.
	 */
	public static int getID_id_tv_loadingmsg() {
		return get("id", "id_tv_loadingmsg");
	}

	public static int getID_image() {
		return get("id", "image");
	}

	public static int getID_layout_bottom() {
		return get("id", "layout_bottom");
	}

	public static int getID_login() {
		return get("id", "login");
	}

	public static int getID_login_back() {
		return get("id", "login_back");
	}

	public static int getID_login_error() {
		return get("id", "login_error");
	}

	public static int getID_login_login() {
		return get("id", "login_login");
	}

	public static int getID_login_mimacontent() {
		return get("id", "login_mimacontent");
	}

	public static int getID_login_zhanghaocontent() {
		return get("id", "login_zhanghaocontent");
	}

	public static int getID_loginbase_account() {
		return get("id", "loginbase_account");
	}

	public static int getID_loginbase_exit() {
		return get("id", "loginbase_exit");
	}

	public static int getID_loginbase_laibin() {
		return get("id", "loginbase_laibin");
	}

	public static int getID_loginbase_register() {
		return get("id", "loginbase_register");
	}

	public static int getID_mainLoginView() {
		return get("id", "mainLoginView");
	}

	public static int getID_mainReadView() {
		return get("id", "mainReadView");
	}

	public static int getID_mainRegView() {
		return get("id", "mainRegView");
	}

	public static int getID_main_container() {
		return get("id", "main_container");
	}

	public static int getID_message() {
		return get("id", "message");
	}

	public static int getID_negativeButton() {
		return get("id", "negativeButton");
	}

	public static int getID_nicknamecontent() {
		return get("id", "nicknamecontent");
	}

	public static int getID_nothingexit() {
		return get("id", "nothingexit");
	}

	public static int getID_pay_ali() {
		return get("id", "pay_ali");
	}

	public static int getID_pay_zhijie() {
		return get("id", "pay_zhijie");
	}

	public static int getID_payview() {
		return get("id", "payview");
	}

	public static int getID_positiveButton() {
		return get("id", "positiveButton");
	}

	public static int getID_prop() {
		return get("id", "prop");
	}

	public static int getID_quitgame() {
		return get("id", "quitgame");
	}

	/**
	 * Each radio_ id is looked up on its own, and every call runs a fresh getIdentifier search.
	 */
	public static int getID_radio_avatar() {
		return get("id", "radio_avatar");
	}

	public static int getID_radio_changeaccount() {
		return get("id", "radio_changeaccount");
	}

	public static int getID_radio_exitgame() {
		return get("id", "radio_exitgame");
	}

	public static int getID_radio_gamecomment() {
		return get("id", "radio_gamecomment");
	}

	public static int getID_radio_gamestrategy() {
		return get("id", "radio_gamestrategy");
	}

	public static int getID_radio_line6() {
		return get("id", "radio_line6");
	}

	public static int getID_radio_recommendgame() {
		return get("id", "radio_recommendgame");
	}

	public static int getID_radio_userinfo() {
		return get("id", "radio_userinfo");
	}

	public static int getID_radio_zhanghao() {
		return get("id", "radio_zhanghao");
	}

	public static int getID_read_back() {
		return get("id", "read_back");
	}

	public static int getID_read_content() {
		return get("id", "read_content");
	}

	public static int getID_register_back() {
		return get("id", "register_back");
	}

	public static int getID_register_create() {
		return get("id", "register_create");
	}

	public static int getID_register_error() {
		return get("id", "register_error");
	}

	public static int getID_register_mimacontent() {
		return get("id", "register_mimacontent");
	}

	public static int getID_register_read() {
		return get("id", "register_read");
	}

	public static int getID_register_readcontent() {
		return get("id", "register_readcontent");
	}

	public static int getID_register_zhanghaocontent() {
		return get("id", "register_zhanghaocontent");
	}

	public static int getID_right() {
		return get("id", "right");
	}

	public static int getID_sexcontent() {
		return get("id", "sexcontent");
	}

	public static int getID_shijizhifu() {
		return get("id", "shijizhifu");
	}

	public static int getID_strategy_container() {
		return get("id", "strategy_container");
	}

	public static int getID_strategynothing() {
		return get("id", "strategynothing");
	}

	public static int getID_sureeixt() {
		return get("id", "sureeixt");
	}

	public static int getID_title() {
		return get("id", "title");
	}

	public static int getID_user() {
		return get("id", "user");
	}

	public static int getID_vipcontent() {
		return get("id", "vipcontent");
	}

	/**
	 * Drawable getters answer a resource id, not a Drawable; the caller loads it, for example
	 * through setBackgroundResource or Resources.getDrawable.
	 */
	public static int getDrawable_ls_base_input_selector() {
		return get("drawable", "ls_base_input_selector");
	}

	public static int getDrawable_ls_btn_bg() {
		return get("drawable", "ls_btn_bg");
	}

	public static int getDrawable_ls_checkbox_selector() {
		return get("drawable", "ls_checkbox_selector");
	}

	public static int getDrawable_ls_ic_empty() {
		return get("drawable", "ls_ic_empty");
	}

	public static int getDrawable_ls_ic_error() {
		return get("drawable", "ls_ic_error");
	}

	public static int getDrawable_ls_ic_stub() {
		return get("drawable", "ls_ic_stub");
	}

	public static int getDrawable_ls_managerbtn_bg() {
		return get("drawable", "ls_managerbtn_bg");
	}

	public static int getDrawable_ls_quitgame() {
		return get("drawable", "ls_quitgame");
	}

	public static int getDrawable_ls_sex_btn_select() {
		return get("drawable", "ls_sex_btn_select");
	}

	/**
	 * Style ids are passed as a theme, for example to a Dialog constructor; the name keeps its
	 * capital letters, and the lookup is case-sensitive.
	 */
	public static int getStyle_ls_CustomProgressDialog() {
		return get("style", "ls_CustomProgressDialog");
	}

	public static int getStyle_ls_Dialog() {
		return get("style", "ls_Dialog");
	}

	/**
	 * Color getters answer the color resource's id, not an ARGB value; Resources.getColor turns it
	 * into the value.
	 */
	public static int getColor_ls_black() {
		return get("color", "ls_black");
	}

	public static int getColor_ls_white() {
		return get("color", "ls_white");
	}

	/**
	 * The getter is named Dimens, but the type string is dimen, the type name R uses; the answer
	 * is an id to resolve with Resources.getDimension or getDimensionPixelSize.
	 */
	public static int getDimens_ls_managericonleft720() {
		return get("dimen", "ls_managericonleft720");
	}

	/**
	 * String getters answer a string resource id, to pass to getString or setText(int) for the
	 * host's text in the current locale.
	 */
	public static int getString_ls_input_account_not_null() {
		return get("string", "ls_input_account_not_null");
	}

	public static int getString_ls_input_password_not_null() {
		return get("string", "ls_input_password_not_null");
	}

	public static int getString_ls_passworderror() {
		return get("string", "ls_passworderror");
	}

	public static int getString_ls_registeragree() {
		return get("string", "ls_registeragree");
	}

	public static int getString_ls_userRege() {
		return get("string", "ls_userRege");
	}

	/**
	 * A new resource needs one more getter of this shape: the R type name and the exact resource
	 * name, both string literals that are checked only at run time.
	 */
	public static int getString_ls_userinfo() {
		return get("string", "ls_userinfo");
	}

}
