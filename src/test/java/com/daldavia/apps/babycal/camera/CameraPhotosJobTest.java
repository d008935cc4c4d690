/*
 * Writes photo files and their thumbnails into the folders PhotoReader names under external
 * storage, as if the camera had taken them. It then checks that the photo screen groups them into
 * rows by day, newest day first, and opens one of them. Deleting that photo must remove both of
 * its files.
 */
package com.daldavia.apps.babycal.camera;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraPhotosJobTest {

	private static File photo(String name) {
		return new File(Environment.getExternalStorageDirectory(), PhotoReader.PHOTO_FOLDER + name);
	}

	private static File thumbnail(String name) {
		return new File(Environment.getExternalStorageDirectory(), PhotoReader.PHOTO_FOLDER_SMALL + name);
	}

	private static void png(File file) throws IOException {
		// Parent folders are created first, because FileOutputStream does not create them.
		file.getParentFile().mkdirs();
		// A real 40×30 PNG is written so the screen has an image it can decode.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Photos the camera took earlier, each with its thumbnail. */
	private static void taken(String... names) throws IOException {
		for (String name : names) {
			png(photo(name));
			png(thumbnail(name));
		}
	}

	@Test
	public void photosAreShownByDayNewestFirstAndOneIsViewedAndDeleted() throws IOException {
		firstRun(true, "hana2026", "Hana");
		// Two photos are from May 1 and one from May 3, so the screen shows two day rows.
		taken("20240501093000123.png", "20240501180000456.png", "20240503120000789.png");
		tap(visible(R.id.actionBarRightButtonImage));
		assertEquals(2, rows());
		// 2024-05-03 was a Friday
		assertEquals("2024-05-03 " + current.getResources().getStringArray(R.array.babycal_camera_week)[5],
				rowText(0, R.id.babycalCameraTime));
		GridView day = (GridView) row(1).findViewById(R.id.babycalCameraPhotos);
		assertEquals(2, day.getAdapter().getCount());

		// the earlier photo of May 1st, third of all photos
		day.performItemClick(day.getAdapter().getView(1, null, day), 1, 1);
		idle();
		assertEquals("3/3", text(R.id.photosNumber));
		tapRight();
		// tapRight starts the delete and ok confirms it.
		ok();
		assertFalse(thumbnail("20240501093000123.png").exists());
		assertFalse(photo("20240501093000123.png").exists());
		// Only the chosen photo's two files are removed; the other May 1 photo keeps its
		// thumbnail.
		assertTrue(thumbnail("20240501180000456.png").exists());
	}
}
