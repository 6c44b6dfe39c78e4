/*
 * Calls the static entry points that Lua reaches on Fishrescue, then reads the answers back from
 * the Cocos2dxLuaJavaBridge log tag. Each call to Lua is logged there as "id value", and each
 * release as "id released". Toasts, dialogs and started activities are read from Robolectric's
 * shadows. Each test starts from a fresh launch.
 */
package com.galmeria.games.fishrescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 4, 7 to 11 and 13: what the game's Lua scripts reach through Fishrescue. */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {

	/**
	 * Lua function id passed to buyCoins; every expected reply to a purchase begins with it.
	 */
	private static final int CALLBACK = 9;

	private Fishrescue game;

	@Before
	public void launch() throws Exception {
		game = Start.launch().get();
	}

	/** What Lua got through the bridge, in order. */
	private static List<String> lua() {
		return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().map(log -> log.msg)
				.collect(Collectors.toList());
	}

	/**
	 * Sets the operator the game will read and then clears the log, so lua() holds only the
	 * replies to this purchase.
	 */
	private void buyWithSim(String simOperator, int type) {
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
		ShadowLog.clear();
		Fishrescue.buyCoins(type, CALLBACK);
	}

	private static AlertDialog clickOnLatestDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work posted by the click, such as dismissing the dialog
		// or showing a toast, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void addJichuCallBackAnswersTheMusicFlag() {
		Fishrescue.addJichuCallBack(7, 600);
		// GameInterface.isMusicEnabled answers true, so function 7 receives "1".
		assertEquals(List.of("7 1"), lua());
	}

	@Test
	public void theBackKeyIsConsumedAndSendsExitToTheRecordedFunction() {
		Fishrescue.addJichuCallBack(7, 600);
		// onKeyUp must return true to consume the key, and the exit message goes to the id
		// recorded by addJichuCallBack.
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(List.of("7 1", "7 exit"), lua());
	}

	@Test
	public void onlyAChinaMobileSimReachesBilling() {
		// An empty operator and 46011 get one toast, and 46001 and 46003 get another. Only 46000,
		// 46002 and 46007 reach billing, where GameInterface.doBilling answers code 2 and so the
		// failure toast for code 001. In every case Lua gets 0 and the function is released.
		String[][] simToasts = {
				{ "", "请先插入有效的SIM卡" }, { "46011", "请先插入有效的SIM卡" },
				{ "46001", "仅限移动用户使用" }, { "46003", "仅限移动用户使用" },
				{ "46000", "购买：[001] 失败！" }, { "46002", "购买：[001] 失败！" }, { "46007", "购买：[001] 失败！" } };
		for (String[] simToast : simToasts) {
			buyWithSim(simToast[0], 1);
			assertEquals(simToast[1], ShadowToast.getTextOfLatestToast());
			assertEquals(List.of(CALLBACK + " 0", CALLBACK + " released"), lua());
		}
	}

	@Test
	public void eachTypeBillsItsCodeAndATypeWithNoCaseStartsNothing() {
		// Indexed by type, so index 0 is never used. Types 8 and 18 map to null, meaning no toast
		// and no Lua call. Types 14 and 16 share 007, and types 12 and 17 share 006.
		String[] codes = { null, "001", "002", "003", "008", "010", "009", "012", null, "013", "014",
				"005", "006", "004", "007", "011", "007", "006", null };
		for (int type = 1; type < codes.length; type++) {
			// Resetting the toasts lets a type with no case be recognised by a toast count of
			// zero.
			ShadowToast.reset();
			buyWithSim("46000", type);
			if (codes[type] == null) {
				assertEquals(0, ShadowToast.shownToastCount());
				assertEquals(List.of(), lua());
			} else {
				assertEquals("购买：[" + codes[type] + "] 失败！", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void onlyResultCodeOneIsAPurchase() {
		buyWithSim("46000", 1);
		String[][] results = { { "1", "成功", "1" }, { "2", "失败", "0" }, { "3", "取消", "0" } };
		for (String[] result : results) {
			ShadowLog.clear();
			// The callback is called directly with each result code. Only code 1 should send 1 to
			// Lua, and every code still releases the function.
			game.payCallback.onResult(Integer.parseInt(result[0]), "001", null);
			assertEquals("购买：[001] " + result[1] + "！", ShadowToast.getTextOfLatestToast());
			assertEquals(List.of(CALLBACK + " " + result[2], CALLBACK + " released"), lua());
		}
	}

	@Test
	public void shareGameOffersTheLevelAndTheShareOfPlayersBeaten() {
		// Level and expected percent beaten, fixing the figure at these points, including its fall
		// from 100 at level 80 to 99 at level 81.
		int[][] levelBeaten = { { 3, 10 }, { 12, 20 }, { 79, 99 }, { 80, 100 }, { 81, 99 } };
		for (int[] step : levelBeaten) {
			Fishrescue.shareGame(step[0]);
			Intent chooser = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The SEND intent travels as EXTRA_INTENT inside the chooser, so it is unwrapped
			// before its type and text are checked.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
					.contains("我闯过了" + step[0] + "关，击败了全国" + step[1] + "%的对手"));
		}
	}

	@Test
	public void theReviewPromptOpensTheMarketOnlyWhenAccepted() {
		Fishrescue.reviewUs();
		// Declining starts no activity; the title and the button text are read from the prompt
		// that was clicked.
		assertEquals("休息一下", shadowOf(clickOnLatestDialog(DialogInterface.BUTTON_NEGATIVE)).getTitle());
		assertNull(shadowOf(game).getNextStartedActivity());

		Fishrescue.reviewUs();
		assertEquals("值得鼓励", clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE)
				.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.galmeria.fishrescue", market.getDataString());
	}

	@Test
	public void theExitConfirmationOffersQuitAndCancelCloses() {
		// Type 1 is the exit confirmation, and its cancel button must dismiss it.
		game.dialogWithType(1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("取消", clickOnLatestDialog(DialogInterface.BUTTON_NEGATIVE)
				.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancellingTheBillingExitDialogShowsAToast() {
		// GameInterface.exit shows the dialog, and its negative button calls onCancelExit, which
		// should show the toast and leave the activity running.
		Fishrescue.exitGame_ok();
		clickOnLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());
	}

	@Test
	public void getShareWebGivesTheShareLink() {
		// The share link is a fixed string.
		assertEquals("https://play.google.com/store/apps/details?id=com.emoji.ikeyboard", Constants.GetShareWeb());
	}
}
