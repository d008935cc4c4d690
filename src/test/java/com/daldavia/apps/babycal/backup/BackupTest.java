/*
 * Drives the backup and restore screens end to end and checks both the app's own files and what
 * the test server recorded in its backups and users lists. Each test starts with
 * diaryAndBackupScreen, which saves one diary entry and leaves the backup screen open. backUp then
 * sends the data, and restoreConfirm looks a backup up by user id and recovery code. The cases are
 * a full round trip into an emptied data folder, an archive whose bytes were zeroed, a wrong code,
 * a user the server no longer knows, and a missing local user record.
 */
package com.daldavia.apps.babycal.backup;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.base.util.Utils;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/** A diary of the child, then the backup screen. */
	private static File diaryAndBackupScreen() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu4);
		type(R.id.babycalDiaryMemoInput, "Kept in the cloud");
		tap(R.id.babycalDiaryFormSubmit);
		// The file handle is built while Hana is the current child, so later steps can check the
		// same path after the data folder is deleted and restored.
		File diary = new File(childFolder(), "DiaryEvent.xml");
		home();
		tap(R.id.MainMenu15);
		return diary;
	}

	private static void backUp() {
		// ok() dismisses the dialog the run button raises; the upload finishes later, so callers
		// waitFor the recovery code or an alert before going on.
		tap(R.id.babycalBackupRun);
		ok();
	}

	private static void restoreConfirm(String userId, String key) {
		tap(R.id.BackupMenu2);
		type(R.id.babycalRestoreUserNameInput, userId);
		type(R.id.babycalRestoreRecoveryCodeInput, key);
		tap(R.id.babycalRestoreConfirm);
	}

	@Test
	public void aBackupRestoresTheRecordsIntoAClearedDataFolder() {
		File diary = diaryAndBackupScreen();
		backUp();
		// The recovery code field fills only when the backup has finished, so its text is the
		// signal to continue.
		waitFor(() -> text(R.id.babycalBackupRecoveryCodeInput).length() > 0);
		String key = text(R.id.babycalBackupRecoveryCodeInput);
		// The key is also the assertion message, so a failed match shows the actual code; it must
		// be exactly five digits.
		assertTrue(key, key.matches("\\d{5}"));
		assertEquals(string(R.string.babycal_backup_msg_ok), dialogMessage());
		ok();
		assertEquals(1, server().backups.size());
		assertEquals("hana2026", server().backups.get(0).appUserId);
		assertEquals(key, server().backups.get(0).restoreKey);
		// The backup time shown on screen must also be written locally to SendInfo.xml.
		assertTrue(read(new File(current.getFilesDir(), "Azure/SendInfo.xml")).contains(text(R.id.babycalBackupTimeInput)));

		// The folder name is taken before the delete, because the restore must make this same
		// child current again.
		String childId = childFolder().getName();
		// Removing the whole ikuji folder leaves the device with no records, so any diary found
		// afterwards can only come from the restore.
		Utils.deleteFolderWhenExist(current.getFilesDir() + "/ikuji/");
		assertFalse(diary.exists());
		restoreConfirm("hana2026", key);
		waitFor(() -> text(R.id.babycalRestoreTimeInput).length() > 0);
		// Recover becomes clickable only after the lookup has found a backup and filled its time.
		assertTrue(view(R.id.babycalRestoreRecover).isClickable());
		tap(R.id.babycalRestoreRecover);
		ok();
		waitFor(() -> string(R.string.babycal_restore_msg_ok).equals(dialogMessage()));
		assertTrue(read(diary).contains("Kept in the cloud"));
		assertEquals("Hana", new ChildrenDao(current).getChildrenProfile().getFirstChild().getFirstName());
		assertEquals(childId, ((BabyCalApplication) current.getApplication()).getCurrentChild().getBabyId());
	}

	@Test
	public void aDamagedBackupIsRefusedAndTheRecordsAreKept() {
		File diary = diaryAndBackupScreen();
		backUp();
		waitFor(() -> text(R.id.babycalBackupRecoveryCodeInput).length() > 0);
		ok();
		String key = text(R.id.babycalBackupRecoveryCodeInput);
		// Every byte of the stored archive is set to zero, which keeps its length but makes it
		// unreadable.
		java.util.Arrays.fill(server().backups.get(0).zip, (byte) 0);
		restoreConfirm("hana2026", key);
		waitFor(() -> text(R.id.babycalRestoreTimeInput).length() > 0);
		tap(R.id.babycalRestoreRecover);
		ok();
		waitFor(() -> string(R.string.babycal_backup_alert_error_1).equals(dialogMessage()));
		// The failed restore must leave the local diary as it was.
		assertTrue(read(diary).contains("Kept in the cloud"));
	}

	@Test
	public void aWrongRecoveryCodeOrAnUnknownUserIsRefused() {
		diaryAndBackupScreen();
		backUp();
		waitFor(() -> text(R.id.babycalBackupRecoveryCodeInput).length() > 0);
		ok();
		String key = text(R.id.babycalBackupRecoveryCodeInput);
		// The code is chosen to differ from the real one: 11111 if the real code is 00000,
		// otherwise 00000, so the lookup can never match.
		restoreConfirm("hana2026", key.equals("00000") ? "11111" : "00000");
		waitFor(() -> string(R.string.babycal_restore_alertnobackupdata).equals(dialogMessage()));
		ok();
		// A failed lookup keeps Recover disabled and shows no backup time.
		assertFalse(view(R.id.babycalRestoreRecover).isClickable());
		assertEquals("", text(R.id.babycalRestoreTimeInput));

		tap(R.id.BackupMenu1);
		// With the server's users cleared, the next backup is refused on the user id and nothing
		// new is stored.
		server().users.clear();
		backUp();
		waitFor(() -> string(R.string.babycal_backup_alert_useriderror).equals(dialogMessage()));
		assertEquals(1, server().backups.size());
	}

	@Test
	public void withoutARegisteredUserNothingIsSentAndTheScreenIsFreed() {
		diaryAndBackupScreen();
		// Deleting UserInfo.xml removes the local user record, so the app must refuse before
		// anything is sent.
		new File(current.getFilesDir(), "Azure/UserInfo.xml").delete();
		// The dialog count taken before the backup lets the last assertion catch any dialog that
		// is left open.
		int before = dialogsShowing();
		backUp();
		waitFor(() -> string(R.string.babycal_backup_alert_useriderror).equals(dialogMessage()));
		assertTrue(server().backups.isEmpty());
		ok();
		assertEquals("a dialog is still up", before, dialogsShowing());
	}
}
