/*
 * Exercises the user centre, MainTabActivity, opened through GameInit.openManagerView. setUp
 * resets state, logs in a fresh account and builds a host activity. open then builds the centre
 * from the intent the host started and keeps its controller, so background can pause and resume
 * the same instance. Tabs are opened by clicking a button and found by fragment tag after idling
 * the main looper, and back sends a KEYCODE_BACK up event. SdkServer supplies the data: tests top
 * up a balance, fail one path once, or hold all replies by locking its class. Reports to the game
 * land in the Recorder.
 */
package com.zentalin.sdk.view.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.SdkTestSupport.Recorder;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.login.GuestActivity;
import com.zentalin.sdk.view.login.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	/**
	 * Passed to openManagerView; an empty list means the centre reported nothing to the game.
	 */
	private final Recorder callback = new Recorder();

	private Activity game;

	private MainTabActivity centre;

	/**
	 * Kept so background and destroy act on the same centre instance that open created.
	 */
	private ActivityController<MainTabActivity> controller;

	/**
	 * The account name logIn returned: it is topped up, reused to provoke a taken name on bind,
	 * and logged into again with secret1.
	 */
	private String account;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.fresh();
		Constant.ISLS = "0";
		account = SdkTestSupport.logIn("centre");
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The game opens the centre; Android starts the activity it asks for. */
	private MainTabActivity open() {
		GameInit.getInstance().openManagerView(game, callback);
		// Consumes the recorded intent, so open can be called again later in a test and finds the
		// new one.
		Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
		// Building from the recorded intent gives the centre the extras the SDK put into it.
		controller = Robolectric.buildActivity(MainTabActivity.class, started).setup();
		centre = controller.get();
		return centre;
	}

	/** The user sends the centre to the background once its loading dialogs have closed, and comes back to it. */
	private void background() throws Exception {
		// Waiting for the loading dialog to close first keeps the lifecycle change from landing
		// while a load is still running.
		SdkTestSupport.waitFor(() -> SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg()) == null);
		controller.pause().stop().restart().resume();
	}

	/** A guest of this box, as the SDK saves it after a guest login. */
	private JSONObject guest() throws Exception {
		// getPlatformObject returns JSON with userId and loginName; the guest is saved with
		// password "null" and isGuest "true", the same values a guest login writes.
		JSONObject guest = new JSONObject(MethodManager.getInstance().getPlatformObject(RuntimeEnvironment.getApplication()));
		Constant.userId = guest.getString("userId");
		FileUtils.saveLoginInfo(guest.getString("loginName"), "null", "true", "true");
		return guest;
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T tab(int button, String tag) throws Exception {
		centre.findViewById(button).performClick();
		// The fragment is attached before its view exists, so the wait needs both the tag lookup
		// and a non-null view.
		SdkTestSupport.waitFor(() -> fragment(tag) != null && fragment(tag).getView() != null);
		return (T) fragment(tag);
	}

	/** Opens the strategy tab and, once its list has loaded, its first article. */
	private void openTheFirstArticle() throws Exception {
		FragmentStrategy strategies = tab(LSResource.getID_radio_gamestrategy(), "gamestrategy");
		// SdkServer's data for this game holds two articles; waiting for that count ensures the
		// list has loaded before the click.
		SdkTestSupport.waitFor(() -> strategies.getListAdapter() != null && strategies.getListAdapter().getCount() == 2);
		// Position 0 is the first article; the item view and id are not needed to select it.
		strategies.getListView().performItemClick(null, 0, 0);
		SdkTestSupport.waitFor(() -> fragment("strategyDetail") != null && fragment("strategyDetail").getView() != null);
	}

	/** Back returns from the article to the strategy list, and Back again closes the list. */
	private void backClosesTheArticleThenTheList() throws Exception {
		back();
		SdkTestSupport.waitFor(() -> fragment("strategyDetail") == null);
		assertTrue(fragment("gamestrategy") != null);
		back();
		SdkTestSupport.waitFor(() -> fragment("gamestrategy") == null);
	}

	private Fragment fragment(String tag) {
		// Idling first runs pending fragment transactions, so the lookup sees adds and removals
		// that have already been committed.
		shadowOf(Looper.getMainLooper()).idle();
		return centre.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private void back() {
		// Only an up event is sent, so the centre's back handling must react on key up.
		centre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether the view shows an image of the given width, as the stand-in serves them (not a placeholder). */
	static boolean shows(ImageView view, int width) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
	}

	@Test
	public void showsTheUsersNameAndAvatarAndBackClosesIt() throws Exception {
		// User info is bound before open, so the centre's first load already has the nickname to
		// show.
		MethodManager.getInstance().BINDUSER(Constant.userId, "", "", "阿明", "男", "19900101", game);
		open();
		View left = centre.findViewById(LSResource.getID_layout_bottom());
		ImageView avatar = centre.findViewById(LSResource.getID_radio_avatar());
		SdkTestSupport.waitFor(() -> "阿明".equals(text(left, LSResource.getID_radio_zhanghao())) && shows(avatar, 40));
		back();
		// Back on the centre's main view reports exactly one result, code 4, and finishes the
		// centre.
		assertEquals("[4 {\"result\":\"true\"}]", callback.results.toString());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void userInfoShowsTheDetailsAndSavesAnEditTheServerAccepts() throws Exception {
		SdkServer.topUp(account, "3.50");
		open();
		Fragment info = tab(LSResource.getID_radio_userinfo(), "userinfo");
		// The balance from topUp appears as typed, with two decimals.
		SdkTestSupport.waitFor(() -> "3.50".equals(text(info.getView(), LSResource.getID_accountcontent())));
		assertEquals("普通会员", text(info.getView(), LSResource.getID_vipcontent()));
		// Without a nickname the field shows a placeholder text.
		assertEquals("- -", text(info.getView(), LSResource.getID_nicknamecontent()));
		info.getView().findViewById(LSResource.getID_change()).performClick();
		// tab clicks the user-info button again and then waits for the edit page's tag; the change
		// click is what replaced the page.
		View edit = this.<Fragment>tab(LSResource.getID_radio_userinfo(), "userinfoedit").getView();
		((EditText) edit.findViewById(LSResource.getID_fuc_nicknamecontent())).setText("小明");
		EditText email = edit.findViewById(LSResource.getID_fuc_boundemailcontent());
		email.setText("not-an-address");
		edit.findViewById(LSResource.getID_fuc_enter()).performClick();
		// The malformed email is refused with a dialog, and the same form is then reused with a
		// valid one.
		SdkTestSupport.waitFor(() -> "信息格式错误".equals(SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg())));
		email.setText("ming@example.com");
		edit.findViewById(LSResource.getID_fuc_enter()).performClick();
		// A save the server accepts removes the edit page and reloads user info with the new
		// nickname.
		SdkTestSupport.waitFor(() -> fragment("userinfoedit") == null && fragment("userinfo") != null
				&& fragment("userinfo").getView() != null
				&& "小明".equals(text(fragment("userinfo").getView(), LSResource.getID_nicknamecontent())));
		assertEquals("ming@example.com", text(fragment("userinfo").getView(), LSResource.getID_boundemailcontent()));
	}

	@Test
	public void aGuestBindsARealAccount() throws Exception {
		JSONObject guest = guest();
		open();
		Button first = centre.findViewById(LSResource.getID_radio_userinfo());
		// For a guest the first button offers binding; after a bind it shows the personal-info
		// label instead.
		assertEquals("绑定账号", first.getText().toString());
		View form = this.<Fragment>tab(LSResource.getID_radio_userinfo(), "userinfo").getView();
		EditText name = form.findViewById(LSResource.getID_fub_accountcontent());
		name.setText(account);
		((EditText) form.findViewById(LSResource.getID_fub_pwdcontent())).setText("secret9");
		((EditText) form.findViewById(LSResource.getID_fub_nicknamecontent())).setText("阿强");
		form.findViewById(LSResource.getID_fub_enter()).performClick();
		// The logged-in account's name is already taken, so the server refuses and the form stays
		// open with an error.
		SdkTestSupport.waitFor(() -> "该账号已被注册".equals(text(form, LSResource.getID_fub_error())));
		// Deriving the name from the guest's user id makes it new for this run.
		name.setText("bound" + guest.getString("userId"));
		form.findViewById(LSResource.getID_fub_enter()).performClick();
		SdkTestSupport.waitFor(() -> fragment("userinfo") == null && "个人信息".equals(first.getText().toString()));
		assertEquals("bound" + Constant.userId, FileUtils.getSTBINFO("userAccount", Constant.SDKSTBINFOPATH));
		assertEquals("false", FileUtils.getSTBINFO("isGuest", Constant.SDKSTBINFOPATH));
		String login = MethodManager.getInstance().LOGIN("bound" + Constant.userId, Tools.getMD5("secret9"), game).getJson();
		// Logging in with the new name and password yields the guest's user id, so binding kept
		// the same user.
		assertEquals(Constant.userId, new JSONObject(login).getString("userId"));
	}

	@Test
	public void aGuestWhoSwitchesToAnAccountSeesItsInfoNextTime() throws Exception {
		// GuestActivity reports through iDispatcherCallBack, so it is pointed at the same Recorder
		// that open passes.
		GameInit.iDispatcherCallBack = callback;
		Robolectric.buildActivity(GuestActivity.class).setup();
		SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
		open();
		tab(LSResource.getID_radio_changeaccount(), "changeaccount").getView()
				.findViewById(LSResource.getID_sureeixt()).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(LSResource.getID_login_zhanghaocontent())).setText(account);
		((EditText) login.findViewById(LSResource.getID_login_mimacontent())).setText("secret1");
		login.findViewById(LSResource.getID_login_login()).performClick();
		// Three reports are expected: the guest login, the switch and the account login.
		SdkTestSupport.waitFor(() -> callback.results.size() == 3);
		open();
		assertEquals("个人信息", ((Button) centre.findViewById(LSResource.getID_radio_userinfo())).getText().toString());
		// After switching, the user-info tab loads FragmentUserNomal rather than the guest's bind
		// form.
		assertTrue(tab(LSResource.getID_radio_userinfo(), "userinfo") instanceof FragmentUserNomal);
	}

	@Test
	public void commentsArePostedAndATagIsSupportedOnce() throws Exception {
		List<Throwable> thrown = new ArrayList<Throwable>();
		// Exceptions on any thread are collected and compared at the end; the handler is cleared
		// to null before that assertion.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		open();
		View page = this.<Fragment>tab(LSResource.getID_radio_gamecomment(), "gamecomment").getView();
		ListView list = page.findViewById(LSResource.getID_fragmentcomment_list());
		SdkTestSupport.waitFor(() -> "画面好".equals(text(page, LSResource.getID_fragmentcomment_titleword()))
				&& list.getAdapter() != null);
		int before = list.getAdapter().getCount();
		EditText box = page.findViewById(LSResource.getID_fragmentcomment_comment());
		View submit = page.findViewById(LSResource.getID_fragmentcomment_submit());
		box.setText("这一句评论超过了十个字");
		submit.performClick();
		// The first post is refused with a failure dialog, and the test waits for that dialog to
		// close before posting again.
		SdkTestSupport.waitFor(() -> "发表失败".equals(SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg())));
		Dialog failed = ShadowDialog.getLatestDialog();
		SdkTestSupport.waitFor(() -> !failed.isShowing());
		box.setText("好玩");
		submit.performClick();
		// An accepted post adds exactly one row to the comment list.
		SdkTestSupport.waitFor(() -> list.getAdapter().getCount() == before + 1);
		String supporters = text(page, LSResource.getID_fragmentcomment_zhichi2());
		Button second = page.findViewById(LSResource.getID_fragmentcomment_btn2());
		second.performClick();
		SdkTestSupport.waitFor(() -> "已支持".equals(second.getText().toString()));
		// Supporting the second tag changes both its button text and its count.
		assertTrue(!supporters.equals(text(page, LSResource.getID_fragmentcomment_zhichi2())));
		String counted = text(page, LSResource.getID_fragmentcomment_zhichi2());
		Button third = page.findViewById(LSResource.getID_fragmentcomment_btn3());
		third.requestFocus();
		third.performClick();
		// A second support from the same user, on another tag, is refused with a message instead.
		SdkTestSupport.waitFor(() -> "您已经支持过。".equals(SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg())));
		// After that message, focus moves to the submit button.
		SdkTestSupport.waitFor(() -> submit.isFocused());
		assertEquals(counted, text(page, LSResource.getID_fragmentcomment_zhichi2()));
		// The refusal leaves both counts unchanged, and the third tag still shows zero supporters.
		assertEquals("共0人支持", text(page, LSResource.getID_fragmentcomment_zhichi3()));
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals("[]", thrown.toString());
	}

	@Test
	public void aStrategyOpensItsArticleAndBackReturnsToTheListThenClosesIt() throws Exception {
		open();
		openTheFirstArticle();
		SdkTestSupport.waitFor(() -> text(fragment("strategyDetail").getView(), LSResource.getID_detailed_article()).contains("先挖浅层矿石"));
		backClosesTheArticleThenTheList();
		assertTrue(callback.results.isEmpty());
	}

	@Test
	public void aGameWithoutStrategiesShowsTheEmptyViewWhoseButtonClosesTheTab() throws Exception {
		// In SdkServer's data game 1002 has no strategies, so the tab shows its empty view.
		Constant.gameId = "1002";
		open();
		View page = tab(LSResource.getID_radio_gamestrategy(), "gamestrategy").getView();
		View nothing = page.findViewById(LSResource.getID_strategynothing());
		SdkTestSupport.waitFor(() -> nothing.getVisibility() == View.VISIBLE);
		page.findViewById(LSResource.getID_nothingexit()).performClick();
		SdkTestSupport.waitFor(() -> fragment("gamestrategy") == null);
	}

	@Test
	public void recommendedGamesShowWithTheirLogos() throws Exception {
		open();
		ListView list = tab(LSResource.getID_radio_recommendgame(), "gamerecommend").getView()
				.findViewById(LSResource.getID_fragmentrecommend_list());
		SdkTestSupport.waitFor(() -> list.getChildCount() == 2
				&& shows((ImageView) list.getChildAt(1).findViewById(LSResource.getID_fragmentrecommendlist_image1()), 64));
		assertEquals("星际赛车", text(list.getChildAt(0), LSResource.getID_fragmentrecommendlist_text1()));
		assertEquals("花园消消乐", text(list.getChildAt(1), LSResource.getID_fragmentrecommendlist_text1()));
	}

	@Test
	public void recommendedGamesDuringAnOutageShowAnEmptyList() throws Exception {
		// With the recommend request failing once, the list still gets an adapter, just with zero
		// entries.
		SdkServer.failNext("/api/game/findGamesRecom.action");
		open();
		ListView list = tab(LSResource.getID_radio_recommendgame(), "gamerecommend").getView()
				.findViewById(LSResource.getID_fragmentrecommend_list());
		SdkTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void exitShowsTheLogoAndSureUploadsEachTabsStatAndExitsTheGame() throws Exception {
		open();
		int[] others = { LSResource.getID_radio_userinfo(), LSResource.getID_radio_gamecomment(),
				LSResource.getID_radio_gamestrategy(), LSResource.getID_radio_recommendgame(),
				LSResource.getID_radio_changeaccount() };
		// Visiting every other tab first makes each record its stat event; the final wait expects
		// all of them plus the exit events.
		for (int button : others) {
			centre.findViewById(button).performClick();
		}
		View page = tab(LSResource.getID_radio_exitgame(), "gameexit").getView();
		SdkTestSupport.waitFor(() -> shows((ImageView) page.findViewById(LSResource.getID_exitimage()), 64));
		// This button closes the exit page without exiting; opening it again and pressing sure
		// exits and reports code 2.
		page.findViewById(LSResource.getID_diseixt()).performClick();
		SdkTestSupport.waitFor(() -> fragment("gameexit") == null);
		tab(LSResource.getID_radio_exitgame(), "gameexit").getView().findViewById(LSResource.getID_sureeixt()).performClick();
		SdkTestSupport.waitFor(() -> callback.got("2 {\"result\":\"true\"}"));
		SdkTestSupport.waitFor(() -> Arrays.asList("MENU_OPEN", "GO_USERINFO",
				"MENU_GO_COMMENTARY", "MENU_GO_STRATEGY", "MENU_GO_RECOMMENDED", "GO_CHANGEUSER", "GO_EXIT",
				"DO_EXIT", "GAME_EXIT").stream().allMatch(SdkTestSupport::uploaded));
	}

	@Test
	public void changeAccountClosesOnBackAndSureOpensTheLogin() throws Exception {
		open();
		tab(LSResource.getID_radio_changeaccount(), "changeaccount");
		// Back closes the change-account page without reporting anything to the game.
		back();
		SdkTestSupport.waitFor(() -> fragment("changeaccount") == null);
		assertTrue(callback.results.isEmpty());
		tab(LSResource.getID_radio_changeaccount(), "changeaccount").getView()
				.findViewById(LSResource.getID_sureeixt()).performClick();
		// Sure reports code 1, opens LoginActivity and finishes the centre.
		assertEquals("[1 {\"result\":\"true\"}]", callback.results.toString());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void eachPageStillClosesOnBackAfterTheCentreWasInTheBackground() throws Exception {
		open();
		int[] buttons = { LSResource.getID_radio_userinfo(), LSResource.getID_radio_gamecomment(),
				LSResource.getID_radio_gamestrategy(), LSResource.getID_radio_recommendgame(),
				LSResource.getID_radio_exitgame(), LSResource.getID_radio_changeaccount() };
		String[] tags = { "userinfo", "gamecomment", "gamestrategy", "gamerecommend", "gameexit", "changeaccount" };
		// Each tab must still close on back after a full background round trip, so its back
		// handling survives a restart.
		for (int i = 0; i < buttons.length; i++) {
			String tag = tags[i];
			tab(buttons[i], tag);
			background();
			back();
			SdkTestSupport.waitFor(() -> fragment(tag) == null);
		}
		tab(LSResource.getID_radio_userinfo(), "userinfo").getView().findViewById(LSResource.getID_change()).performClick();
		SdkTestSupport.waitFor(() -> fragment("userinfoedit") != null && fragment("userinfoedit").getView() != null);
		background();
		back();
		// Back from the edit page returns to user info instead of closing the tab.
		SdkTestSupport.waitFor(() -> fragment("userinfoedit") == null && fragment("userinfo") != null);
		openTheFirstArticle();
		background();
		backClosesTheArticleThenTheList();
		assertTrue(callback.results.isEmpty());
	}

	@Test
	public void aGuestsFormClosesOnBackAfterTheBackgroundAndABindOutlivesTheCentre() throws Exception {
		JSONObject guest = guest();
		open();
		tab(LSResource.getID_radio_userinfo(), "userinfo");
		background();
		// A guest's bind form also closes on back after the round trip.
		back();
		SdkTestSupport.waitFor(() -> fragment("userinfo") == null);
		View form = this.<Fragment>tab(LSResource.getID_radio_userinfo(), "userinfo").getView();
		((EditText) form.findViewById(LSResource.getID_fub_accountcontent())).setText("left" + guest.getString("userId"));
		((EditText) form.findViewById(LSResource.getID_fub_pwdcontent())).setText("secret9");
		form.findViewById(LSResource.getID_fub_enter()).performClick();
		SdkTestSupport.waitFor(() -> "绑定成功".equals(SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg())));
		// The centre is destroyed while the bind is still settling; the saved login info must
		// still change to a non-guest.
		controller.pause().stop().destroy();
		SdkTestSupport.waitFor(() -> "false".equals(FileUtils.getSTBINFO("isGuest", Constant.SDKSTBINFOPATH)));
		Thread.sleep(200);
		// Reopening reads the saved state, so the first button now shows the personal-info label.
		open();
		assertEquals("个人信息", ((Button) centre.findViewById(LSResource.getID_radio_userinfo())).getText().toString());
	}

	@Test
	public void aTabShownAgainBeforeItsFirstLoadEndsLoadsAgain() throws Exception {
		open();
		FragmentRecommend recommend;
		FragmentStrategy strategies;
		synchronized (SdkServer.class) { // the stand-in answers no request until this block ends
			// While the lock is held, each tab is shown, switched away and shown again before any
			// load completes.
			recommend = tab(LSResource.getID_radio_recommendgame(), "gamerecommend");
			strategies = tab(LSResource.getID_radio_gamestrategy(), "gamestrategy");
			tab(LSResource.getID_radio_recommendgame(), "gamerecommend");
			tab(LSResource.getID_radio_gamestrategy(), "gamestrategy");
		}
		// The first fragment instances must still receive their loaded data once replies are
		// released.
		ListView list = recommend.getView().findViewById(LSResource.getID_fragmentrecommend_list());
		SdkTestSupport.waitFor(() -> list.getAdapter() != null && strategies.getListAdapter() != null
				&& strategies.getListAdapter().getCount() > 0);
	}

	@Test
	public void strategiesDuringAnOutageShowTheEmptyView() throws Exception {
		// With strategies failing once, the tab shows its empty view and the loading dialog
		// closes.
		SdkServer.failNext("/api/game/gameStrategy.action");
		open();
		View page = tab(LSResource.getID_radio_gamestrategy(), "gamestrategy").getView();
		SdkTestSupport.waitFor(() -> page.findViewById(LSResource.getID_strategynothing()).getVisibility() == View.VISIBLE
				&& SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg()) == null);
	}

	@Test
	public void aGameWithTwoTagsShowsThemAndAPostDuringAnOutageFails() throws Exception {
		// In SdkServer's data game 1004 has two tags, so the third tag button has nothing behind
		// it.
		Constant.gameId = "1004";
		open();
		View page = this.<Fragment>tab(LSResource.getID_radio_gamecomment(), "gamecomment").getView();
		ListView list = page.findViewById(LSResource.getID_fragmentcomment_list());
		SdkTestSupport.waitFor(() -> "太短了".equals(text(page, LSResource.getID_fragmentcomment_titleword2()))
				&& list.getAdapter() != null);
		page.findViewById(LSResource.getID_fragmentcomment_btn3()).performClick();
		// Clicking the third tag button opens no dialog.
		assertEquals(null, SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg()));
		// Queues a failure for the post, which must show the failure dialog.
		SdkServer.failNext("/api/game/addComment.action");
		((EditText) page.findViewById(LSResource.getID_fragmentcomment_comment())).setText("好玩");
		page.findViewById(LSResource.getID_fragmentcomment_submit()).performClick();
		SdkTestSupport.waitFor(() -> "发表失败".equals(SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg())));
	}
}
