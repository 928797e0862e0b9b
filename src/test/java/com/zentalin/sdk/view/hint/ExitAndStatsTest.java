/*
 * Covers the exit dialog and the stats log. ExitDialogActivity is built directly, with
 * GameInit.iDispatcherCallBack set to a Recorder so its reports can be read. Enter reports the
 * exit result, finishes the dialog, and leads to an upload of GAME_EXIT and removal of the log
 * file; cancel goes back to LoginBase. StatRunData.countInfo counts events, addData writes them to
 * the log, and GameInit.exitMethod uploads the log and then deletes it.
 */
package com.zentalin.sdk.view.hint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.SdkTestSupport.Recorder;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.controller.StatRunData;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.view.login.LoginBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitAndStatsTest {

	private final Recorder callback = new Recorder();

	/**
	 * The log the stats code writes under BASESTBINFOPATH; the tests wait for it to disappear as
	 * the sign that the upload has finished.
	 */
	private final File log = new File(Constant.BASESTBINFOPATH, "AC4AFE39F9DE_0_2014-01-20.log");

	@Before
	public void setUp() {
		SdkTestSupport.fresh();
		GameInit.iDispatcherCallBack = callback;
		// A fixed user id, so the stats written in these tests all belong to one user.
		Constant.userId = "777";
	}

	@Test
	public void enterUploadsTheStatsAndExitsTheGame() throws Exception {
		ExitDialogActivity exit = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
		exit.findViewById(LSResource.getID_exit_enter()).performClick();
		// The result is delivered during the click itself, before the upload that the last line
		// waits for.
		assertEquals("[2 {\"result\":\"true\"}]", callback.results.toString());
		assertTrue(exit.isFinishing());
		SdkTestSupport.waitFor(() -> SdkTestSupport.uploaded("GAME_EXIT") && !log.exists());
	}

	@Test
	public void cancelReturnsToTheLoginChoice() {
		ExitDialogActivity exit = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
		exit.findViewById(LSResource.getID_exit_cancel()).performClick();
		assertEquals(LoginBase.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(exit.isFinishing());
		assertTrue(callback.results.isEmpty());
	}

	@Test
	public void theLogIsWrittenEncryptedAndUploadedWhenTheGameCloses() throws Exception {
		StatRunData.countInfo("MENU_OPEN");
		StatRunData.addData();
		String written = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// Each saved record ends with CRLF.
		assertTrue(written.endsWith("\r\n"));
		// Neither the event name nor the game id nor the key name appears in the file, so the
		// content is written encoded and not as plain JSON.
		assertFalse(written.contains("MENU_OPEN") || written.contains("1001") || written.contains("gameId"));
		StatRunData.countInfo("PAY_START");
		// PAY_START was counted after the save, so this first exit can upload only the saved
		// MENU_OPEN record.
		GameInit.exitMethod(Robolectric.buildActivity(LoginBase.class).get());
		SdkTestSupport.waitFor(() -> SdkTestSupport.uploaded("MENU_OPEN") && !log.exists());
		// the event counted after the save is kept for the next save and upload
		StatRunData.addData();
		GameInit.exitMethod(Robolectric.buildActivity(LoginBase.class).get());
		SdkTestSupport.waitFor(() -> SdkTestSupport.uploaded("PAY_START") && !log.exists());
	}
}
