/*
 * Checks that launch records are uploaded at the first start of a day. The first run sends a zip
 * under AppStartUp whose AppLaunchInfo.xml names the user. A same-day restart sends nothing and
 * keeps the local file. Once send_date is set back one day, a restart sends a second zip holding
 * at least two launches, deletes the file and stores today's date. unzip pulls one entry's text
 * out of an uploaded zip.
 */
package com.daldavia.apps.babycal;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch records are uploaded at the first start of a day and cleared once the server has them. */
@RunWith(RobolectricTestRunner.class)
public class UsageUploadTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The local launch record file, whose existence shows whether launches are still waiting to be
	 * sent.
	 */
	private final File launches = new File(app.getFilesDir(), "Azure/AppLaunchInfo.xml");

	@Test
	public void launchesGoUpOnceADayAndAreThenCleared() throws Exception {
		firstRun(true, "hana2026", "Hana");
		waitFor(() -> server().uploads.containsKey("AppStartUp"));
		assertTrue(unzip(server().uploads.get("AppStartUp").get(0), "AppLaunchInfo.xml").contains("hana2026"));

		// the same day: the launch is kept for later
		restart();
		// One second of idling gives the restart time to upload, had it meant to, before the count
		// is checked.
		idleFor(1000);
		assertEquals(1, server().uploads.get("AppStartUp").size());
		assertTrue(launches.exists());

		// the next day
		app.getSharedPreferences("AzureSendDate", 0).edit().putString("send_date",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000))).commit();
		restart();
		// Both conditions are awaited together, since the upload and the deletion need not finish
		// at the same moment.
		waitFor(() -> server().uploads.get("AppStartUp").size() == 2 && !launches.exists());
		List<byte[]> sent = server().uploads.get("AppStartUp");
		String second = unzip(sent.get(1), "AppLaunchInfo.xml");
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
		// "x hana2026 y hana2026" gives 3 pieces, thus 2 launches, the kept same-day one and the
		// new one.
		assertTrue(second, second.split("hana2026", -1).length - 1 >= 2);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				app.getSharedPreferences("AzureSendDate", 0).getString("send_date", ""));
	}

	static String unzip(byte[] zip, String entry) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Entries are read in order until the named one is found or the stream ends.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals(entry)) {
					// The \A delimiter makes the whole rest of the current entry one token, and
					// ZipInputStream ends the stream at the entry's end.
					return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
				}
			}
		}
		// Reached when no entry has this name, which fails the test.
		throw new AssertionError("no " + entry);
	}
}
