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
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.daldavia.fw.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
			server.adRequests.clear();
			server.adTrackings.clear();
		}
		System.setProperty("babycal.server", server.url());
		return server;
	}

	/** Starts the launcher activity and follows what it starts. */
	public static Activity launch() {
		server();
		callers.clear();
		calls.clear();
		if (controller != null && controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
			// an earlier test's activity: left as that test left it
			controller = null;
		}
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

	/** The system re-creates the shown activity from its saved state, as on a rotation. */
	public static Activity recreate() {
		controller.recreate();
		current = controller.get();
		idle();
		return current;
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

	/**
	 * An outside app (camera, gallery) that the shown activity started for a result answers it:
	 * the activity stops while that app runs, gets the result, and comes back.
	 */
	public static void answerOutsideApp(int resultCode, Intent data) {
		ShadowActivity.IntentForResult asked = shadowOf(current).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", asked);
		controller.pause().stop();
		controller.restart();
		shadowOf(current).receiveResult(asked.intent, resultCode, data);
		controller.resume();
		idle();
	}

	/** The user switches to another app and back: the shown activity stops, then comes back. */
	public static void background() {
		controller.pause().stop();
		controller.restart().resume();
		idle();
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

	/** Idles the main looper for this long of real time: for an answer that must not come. */
	public static void idleFor(long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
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
		ListView list = visible(android.R.id.list);
		list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The shown view with this id: the tabs keep their own action bars, so hidden copies are skipped. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T visible(int id) {
		View v = find(current.getWindow().getDecorView(), id);
		assertNotNull("no shown view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v);
		return (T) v;
	}

	private static View find(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String shownText(int id) {
		return ((TextView) visible(id)).getText().toString();
	}

	public static void tapShown(int id) {
		tap(visible(id));
	}

	/** Lays the screen out as a 480x800 display would, as it is before a user taps. */
	public static void layout() {
		View root = current.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		idle();
	}

	/** Scrolls the shown list so that the row at this position is the first one shown. */
	public static void scrollListTo(int position) {
		layout();
		((ListView) visible(android.R.id.list)).setSelection(position);
		layout();
	}

	/** The shown list's row at this position, as its adapter binds it. */
	public static View row(int position) {
		ListView list = visible(android.R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	/** Rows of the shown list, without its footers. */
	public static int rows() {
		ListView list = visible(android.R.id.list);
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Through the calendar tab to the list of the day of this date ("yyyy-MM-dd ..."). */
	public static void openDayInCalendar(String date) {
		tap(R.id.calendar_tab_button);
		layout();
		String key = date.substring(0, 10).replace("-", "");
		GridView grid = visible(R.id.calendarGrid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (key.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no day " + key + " in the calendar");
	}

	/** In the list's edit mode: taps the delete button of the row and confirms. */
	public static void deleteRow(int position, int deleteButtonId) {
		tap(row(position).findViewById(deleteButtonId));
		ok();
	}

	/** Taps the action bar's right text button (List, Edit, Done, Delete). */
	public static void tapRight() {
		tap(visible(R.id.actionBarRightButtonText));
	}

	/** Taps the action bar's left text button (Back). */
	public static void tapLeft() {
		tap(visible(R.id.actionBarLeftButtonText));
	}

	/** Back to the baby tab's home menu (a reselected tab shows its root). */
	public static void home() {
		tap(R.id.babycal_tab);
	}

	/** Answers the newest dialog, a confirm or a message, with its positive button. */
	public static void ok() {
		answerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** The message of the newest dialog, if it is showing. */
	public static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		TextView message = d.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** The text of the newest toast (the app's toasts carry their text in a custom view). */
	public static String toast() {
		assertNotNull("no toast", ShadowToast.getLatestToast());
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	public static BabyCalApplication app() {
		return (BabyCalApplication) current.getApplication();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The current child's data folder, files/ikuji/<babyId>/. */
	public static File childFolder() {
		return new File(current.getFilesDir(), "ikuji/"
				+ app().getCurrentChild().getBabyId());
	}

	public static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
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
	 * From the launcher through "baby born" or "pregnant" to the user form, once its help popup
	 * shows (the form shows it half a second later, from a timer of its own).
	 */
	public static void userForm(boolean baby) {
		launch();
		tap(baby ? R.id.guidewit_baby_judge_btn_first : R.id.guidewit_baby_judge_btn_second);
		tap(baby ? R.id.guidewit_baby_judge_yes_btn : R.id.guidewit_baby_judge_no_btn);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
	}

	/**
	 * A new user's first run, as the launcher leads it: "baby born" or "pregnant", registration
	 * with the user id, then the first child or fetus; ends on MainActivity.
	 */
	public static Activity firstRun(boolean baby, String userId, String name) {
		userForm(baby);
		type(R.id.guidewitUserIdInput, userId);
		tap(R.id.guidewitUserEditFormSubmit);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		follow();
		if (baby) {
			saveChildForm(name, 2026, 6, 1);
		} else {
			type(R.id.babycalFetusSecondNameInput, name);
			tap(R.id.babycalFetusBirthdayInput);
			pickDate(2027, 3, 1);
			tap(R.id.babycalFetusFormSubmit);
		}
		return follow();
	}

	/** Fills the child form (BabyEdit) with a name, a birthday and birth measures, and saves it. */
	public static void saveChildForm(String name, int year, int month, int day) {
		type(R.id.babycalBabyFirstNameInput, name);
		tap(R.id.babycalBabyBirthdayInput);
		pickDate(year, month, day);
		type(R.id.babycalBabyHeightInput, "49.5");
		type(R.id.babycalBabyWeightInput, "3100");
		tap(R.id.babycalBabyFormSubmit);
	}
}
