/*
 * Builds the files of an older installation, with a user record, the child profile under its old
 * file name, a photo in the internal data folder and picture folders on external storage, and then
 * launches the app. After the start it checks that the profile was renamed and can be read, that a
 * calendar app was registered for the child, and that the pictures were moved into the new folder
 * layout and the old locations removed. A restart then checks that a second pass keeps both the
 * child and the moved photo.
 */
package com.daldavia.apps.babycal.migration;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.base.calendar.data.App;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.cloud.data.UserInfo;
import com.daldavia.base.cloud.data.UserInfoDao;
import com.daldavia.base.cloud.data.UserInfoEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An installation of an older version, moved to the present layout when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

	/**
	 * Runs before any activity starts, so the fixture files can be written with the application
	 * context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void oldFilesAndPictureFoldersAreMovedAtStart() throws Exception {
		UserInfoEvent users = new UserInfoEvent();
		// A stored user is part of the old installation, together with the profile below.
		users.addUser(new UserInfo("aoimama1", "terminal-1", "0", "1", "JP", "13", "13101", "", ""));
		new UserInfoDao(app).saveUserInfoEvent(users);
		File data = new File(app.getFilesDir(), "ikuji");
		// The profile is written under the old, misspelled file name, and the app is expected to
		// rename it to ChildrenProfile.xml at start.
		write(new File(data, "ChildernProfile.xml"), "<ChildernProfile><ChildArray><Child>"
				+ "<Birthday>2013-05-01 00:00</Birthday><BirthHeight>50</BirthHeight><Gender>girl</Gender>"
				+ "<BirthWeight>3000</BirthWeight><ID>kid1</ID><FirstName>Aoi</FirstName><Content></Content>"
				+ "<LastName>Sato</LastName></Child></ChildArray></ChildernProfile>");
		// This photo sits in the child's internal folder and should be moved to the external
		// pictures folder under kid1.
		write(new File(data, "kid1/201306011200.jpg"), "photo");
		File guideWit = new File(Environment.getExternalStorageDirectory(), "GuideWit");
		// The avatar file under the old pictures folder is expected to be gone after the start.
		write(new File(guideWit, "babycal/pictures/avatar.png"), "old avatar");
		// The thumbnails and small-image folders are expected to be renamed to dot-prefixed ones,
		// with their files moved along.
		write(new File(guideWit, "babycal/thumbnails/201306011200.jpg"), "thumbnail");
		write(new File(guideWit, "images/small/ikuji/201306011200.png"), "small photo");

		launch();
		assertTrue(current instanceof MainActivity);
		assertTrue(text(R.id.babycalActionBarName).contains("Aoi"));
		assertTrue(new File(data, "ChildrenProfile.xml").exists());
		assertEquals("Sato", new ChildrenDao(app).getChildrenProfile().getChildById("kid1").getLastName());
		boolean calendarApp = false;
		for (App a : new AppsDao(app).getApps().getApps()) {
			// The child's calendar app is registered under the id "Ikuji_@_kid1", built from the
			// child id kid1.
			calendarApp |= "Ikuji_@_kid1".equals(a.getId());
		}
		assertTrue(calendarApp);

		assertEquals("photo", read(new File(guideWit, "babycal/pictures/kid1/201306011200.jpg")));
		assertFalse(new File(data, "kid1/201306011200.jpg").exists());
		assertFalse(new File(guideWit, "babycal/pictures/avatar.png").exists());
		assertEquals("thumbnail", read(new File(guideWit, "babycal/.thumbnails/201306011200.jpg")));
		assertEquals("small photo", read(new File(guideWit, "images/.small/ikuji/201306011200.png")));
		// The whole old small folder must be gone, not only emptied.
		assertFalse(new File(guideWit, "images/small").exists());

		// a second start finds nothing left to move and keeps the child
		restart();
		assertTrue(text(R.id.babycalActionBarName).contains("Aoi"));
		assertEquals("photo", read(new File(guideWit, "babycal/pictures/kid1/201306011200.jpg")));
	}

	private static void write(File f, String text) throws Exception {
		// Nested fixture paths need their parent folders created before Files.write can create the
		// file.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
