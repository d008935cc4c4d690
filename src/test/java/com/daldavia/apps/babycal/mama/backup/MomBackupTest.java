/*
 * Runs the mother's backup and restore against the test server. `diaryBackedUp` writes one diary
 * entry, runs a backup and returns the recovery code shown. `recover` enters the user and a code,
 * waits until the backup's time appears, then confirms the restore. Work finishes in the
 * background, so each step polls with `waitFor` for a visible result before the next tap. The
 * cases are a restore onto a wiped data folder, a wrong code, a zero-filled stored archive, and a
 * missing user file.
 */
package com.daldavia.apps.babycal.mama.backup;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.mama.MamaSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.daldavia.apps.babycal.mama.diary.DiaryMamaDao;
import com.daldavia.apps.babycal.util.BabyCalUtils;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomBackupTest {

	@Test
	public void aBackupRestoresTheMothersDiaryOnAClearedPhoneAndAWrongKeyIsRefused() throws Exception {
		Activity main = pregnant();
		String code = diaryBackedUp();
		// Exactly one backup reached the server, and the time shown equals the send date saved
		// locally.
		assertEquals(1, server().backups.size());
		assertEquals(new MomSendInfoDao(main).getSendInfoEvent().getSendInfo().getSendDate(), text(R.id.babycalBackupTimeInput));

		// Deleting the whole data folder means the diary can only come back from the backup.
		FileUtils.deleteDirectory(new File(BabyCalUtils.getBabyCalDataFolder(main)));
		tap(R.id.BackupMenu2);
		type(R.id.babycalRestoreUserNameInput, "mama0001");
		// Prefixing a digit makes the code wrong. No backup is found, and the recover button stays
		// unclickable.
		type(R.id.babycalRestoreRecoveryCodeInput, "9" + code);
		tap(R.id.babycalRestoreConfirm);
		waitFor(() -> string(R.string.babycal_restore_alertnobackupdata).equals(dialogMessage()));
		assertFalse(view(R.id.babycalRestoreRecover).isClickable());

		recover(code);
		waitFor(() -> string(R.string.babycal_restore_msg_ok).equals(dialogMessage()));
		assertEquals("Before the backup", new DiaryMamaDao(main, BabyCalUtils.getMomFolder(main)).getDiaryEvent()
				.getDiaryList().get(0).getMemo());
		assertEquals("Sora", app().getCurrentFetus().getFirstName());
	}

	@Test
	public void aDamagedBackupIsRefusedAndTheMothersDiaryIsKept() {
		Activity main = pregnant();
		String code = diaryBackedUp();
		// Filling the stored archive with zero bytes makes the restore report an error, and the
		// local diary is left untouched.
		java.util.Arrays.fill(server().backups.get(0).zip, (byte) 0);

		tap(R.id.BackupMenu2);
		recover(code);
		waitFor(() -> string(R.string.babycal_backup_alert_error_1).equals(dialogMessage()));
		assertEquals("Before the backup", new DiaryMamaDao(main, BabyCalUtils.getMomFolder(main)).getDiaryEvent()
				.getDiaryList().get(0).getMemo());
	}

	@Test
	public void withNoUserTheBackupWarnsAndClosesItsProgress() {
		Activity main = pregnant();
		tap(R.id.MamaMenu7);
		// Without the user file, the backup shows the user-id warning. The progress dialog is gone
		// or hidden, and nothing is uploaded.
		assertTrue(new File(main.getFilesDir(), "Azure/UserInfo.xml").delete());
		tap(R.id.babycalBackupRun);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> string(R.string.babycal_backup_alert_useriderror).equals(dialogMessage()));
		DialogFragment progress = (DialogFragment) screen().getFragmentManager().findFragmentByTag("SimpleProgressDialogFragment");
		assertTrue(progress == null || progress.getDialog() == null || !progress.getDialog().isShowing());
		assertTrue(server().backups.isEmpty());
	}

	/** Writes one diary entry, backs it up and returns the recovery code shown. */
	private static String diaryBackedUp() {
		tap(R.id.MamaMenu1);
		type(R.id.babycalMamaDiaryMemoInput, "Before the backup");
		tap(R.id.babycalMamaDiaryFormSubmit);
		// Closes the sharing prompt if one is open, so the next taps reach the diary screen.
		skipSharing();
		back();
		tap(R.id.MamaMenu7);
		tap(R.id.babycalBackupRun);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// The recovery code appears only when the backup has finished, so non-empty text is the
		// signal to read it.
		waitFor(() -> text(R.id.babycalBackupRecoveryCodeInput).length() > 0);
		return text(R.id.babycalBackupRecoveryCodeInput);
	}

	/** Restores the backup of mama0001 with the given recovery code. */
	private static void recover(String code) {
		type(R.id.babycalRestoreUserNameInput, "mama0001");
		type(R.id.babycalRestoreRecoveryCodeInput, code);
		tap(R.id.babycalRestoreConfirm);
		// A filled-in backup time shows the server found a backup for this user and code, and only
		// then is recover tapped.
		waitFor(() -> text(R.id.babycalRestoreTimeInput).length() > 0);
		tap(R.id.babycalRestoreRecover);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
	}
}
