package com.daldavia.apps.babycal.mama;

import static com.daldavia.apps.babycal.AppTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseModuleFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.daldavia.fw.R;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the mama mode tests: the user's moves that the screens of this area share. */
public final class MamaSteps {

	private MamaSteps() {
	}

	/** First run on the "pregnant" branch: the fetus Sora, the placeholder child, the mama menu. */
	public static Activity pregnant() {
		return firstRun(false, "mama0001", "Sora");
	}

	/** The screen shown in the BabyCal tab. */
	public static Fragment screen() {
		return shown(R.id.babycal_content_fragment);
	}

	private static ActionBarFragment actionBar() {
		return ((BaseModuleFragment) screen().getParentFragment()).getActionBarFragment();
	}

	/** Taps the text button on the right of the action bar ("List", "Edit"). */
	public static void tapListButton() {
		tap(actionBar().getRightButtonText());
	}

	public static String title() {
		return actionBar().getTitle().getText().toString();
	}

	public static void back() {
		current.onBackPressed();
		idle();
	}

	/** Closes the sharing dialog that a diary save opens while Facebook sharing is on. */
	public static void skipSharing() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			answerDialog(DialogInterface.BUTTON_NEGATIVE);
		}
	}

	/** "yyyy-MM-dd" of today plus the days given. */
	public static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
