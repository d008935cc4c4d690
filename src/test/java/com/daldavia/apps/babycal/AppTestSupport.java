package com.daldavia.apps.babycal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.daldavia.fw.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/**
 * Runs the app as its host does: from the launcher, following the activities it starts, with the
 * replacement server on loopback and the babycal.server setting pointing at it.
 */
public final class AppTestSupport {

	private static ReplacementServer server;
	private static Object serverApp;

	/** The activity that the app shows now. */
	public static Activity current;

	private static ActivityController<? extends Activity> controller;

	/** The activities that started others, and the intents they started them with. */
	private static final Deque<ActivityController<? extends Activity>> callers = new ArrayDeque<ActivityController<? extends Activity>>();
	private static final Deque<Intent> calls = new ArrayDeque<Intent>();

	private AppTestSupport() {
	}

	public static synchronized ReplacementServer server() {
		if (server == null) {
			try {
				server = new ReplacementServer(0, "1.0");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		if (serverApp != RuntimeEnvironment.getApplication()) {
			// a new test: the server forgets what the last one sent
			serverApp = RuntimeEnvironment.getApplication();
			server.users.clear();
			server.backups.clear();
			server.uploads.clear();
			server.weiboPosts.clear();
		}
		System.setProperty("babycal.server", server.url());
		return server;
	}

	/** Starts the launcher activity and follows what it starts. */
	public static Activity launch() {
		server();
		callers.clear();
		calls.clear();
		show(Robolectric.buildActivity(LoginActivity.class));
		return follow();
	}

	/** Starts each activity the app asked for, until it asks for none; returns the last one. */
	public static Activity follow() {
		idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				continue;
			}
			callers.push(controller);
			calls.push(next);
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				show(Robolectric.buildActivity(type, next));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
		return current;
	}

	private static void show(ActivityController<? extends Activity> c) {
		if (controller != null && !controller.get().isFinishing()) {
			controller.pause().stop();
		}
		controller = c;
		current = c.setup().get();
	}

	/** The user leaves the app: the shown activity stops and goes; then the launcher starts it again. */
	public static Activity restart() {
		controller.pause().stop().destroy();
		controller = null;
		return launch();
	}

	/** Hands the result of the current, finished activity back to the one that started it. */
	public static Activity returnResult() {
		Activity done = current;
		controller.pause().stop().destroy();
		controller = callers.pop();
		current = controller.get();
		controller.restart();
		shadowOf(current).receiveResult(calls.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		controller.resume();
		idle();
		return current;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for the app's network and background work. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting");
	}

	public static <T extends View> T view(int id) {
		T v = current.findViewById(id);
		assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v);
		return v;
	}

	public static void tap(int id) {
		tap(view(id));
	}

	public static void tap(View v) {
		v.performClick();
		idle();
	}

	public static void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** Taps the row at this position of the shown list (android.R.id.list). */
	public static void tapRow(int position) {
		ListView list = view(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	public static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Answers the newest dialog with its button (DialogInterface.BUTTON_POSITIVE, ...). */
	public static void answerDialog(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		if (d instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) d).getButton(which).performClick();
		} else {
			fail("not an alert dialog: " + d);
		}
		idle();
	}

	/** Sets the newest date picker dialog to the date (month 1 to 12) and accepts it. */
	public static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The visible fragment whose view sits in the container with this id, searched in every manager. */
	public static Fragment shown(int containerId) {
		return shown(((FragmentActivity) current).getSupportFragmentManager(), containerId);
	}

	private static Fragment shown(FragmentManager fm, int containerId) {
		List<Fragment> all = fm.getFragments();
		if (all == null) {
			return null;
		}
		for (int i = all.size() - 1; i >= 0; i--) {
			Fragment f = all.get(i);
			if (f == null || !f.isAdded() || f.isHidden()) {
				continue;
			}
			if (f.getId() == containerId && f.getView() != null) {
				return f;
			}
			Fragment inner = shown(f.getChildFragmentManager(), containerId);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/**
	 * A new user's first run, as the launcher leads it: "baby born" or "pregnant", registration
	 * with the user id, then the first child or fetus; ends on MainActivity.
	 */
	public static Activity firstRun(boolean baby, String userId, String name) {
		launch();
		tap(baby ? R.id.guidewit_baby_judge_btn_first : R.id.guidewit_baby_judge_btn_second);
		tap(baby ? R.id.guidewit_baby_judge_yes_btn : R.id.guidewit_baby_judge_no_btn);
		type(R.id.guidewitUserIdInput, userId);
		tap(R.id.guidewitUserEditFormSubmit);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		follow();
		if (baby) {
			type(R.id.babycalBabyFirstNameInput, name);
			tap(R.id.babycalBabyBirthdayInput);
			pickDate(2026, 6, 1);
			type(R.id.babycalBabyHeightInput, "49.5");
			type(R.id.babycalBabyWeightInput, "3100");
			tap(R.id.babycalBabyFormSubmit);
		} else {
			type(R.id.babycalFetusSecondNameInput, name);
			tap(R.id.babycalFetusBirthdayInput);
			pickDate(2027, 3, 1);
			tap(R.id.babycalFetusFormSubmit);
		}
		return follow();
	}
}
