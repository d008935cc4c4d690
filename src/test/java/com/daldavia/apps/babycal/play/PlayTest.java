/*
 * Tests the outing screen: the place comes from the device's GPS fix or from a geocoder lookup by
 * name. The map is a WebView page, and once it has loaded it is centred with a javascript URL.
 * Saving writes the outing and its location to two XML files in the child's folder. The first test
 * also adds a camera photo and lists, edits and deletes the outing, and the second test uses a
 * shadow geocoder that knows a single place name.
 */
package com.daldavia.apps.babycal.play;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * This is the asset page the map WebView must load before it can take the centring call.
	 */
	private static final String MAP = "file:///android_asset/www/simple-android-map.html";

	/** The map page has loaded: what PlayEdit then asks of it. */
	private static String mapLoaded() {
		// Checks that the map page was requested, fires onPageFinished as the page load would, and
		// returns the URL loaded next, which is the centring call the screen makes.
		WebView map = view(R.id.babycalPlayMapShow);
		ShadowWebView web = shadowOf(map);
		assertEquals(MAP, web.getLastLoadedUrl());
		web.getWebViewClient().onPageFinished(map, MAP);
		return web.getLastLoadedUrl();
	}

	@Test
	public void anOutingAtItsGpsPlaceIsKeptWithItsPhotoListedEditedAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		// Permission, an enabled GPS provider and a last known fix together let the screen read
		// the device position.
		shadowOf(current.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) current.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.7148);
		here.setLongitude(139.7734);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		tap(R.id.MainMenu9);
		type(R.id.babycalPlayAddressInput, "Ueno Park");
		tap(R.id.PlayMenu4);
		assertEquals(View.VISIBLE, view(R.id.babycalPlayMapShow).getVisibility());
		// The coordinates are formatted with six decimals, so 35.7148 becomes 35.714800 and
		// 139.7734 becomes 139.773400.
		assertEquals("javascript:centerAt(35.714800,139.773400)", mapLoaded());
		type(R.id.babycalPlayMemoInput, "Saw the pandas");

		tap(R.id.babycalPlayPhotoInput);
		// The photo button opens a chooser dialog, and this taps its take-photo option.
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.babycalBabyTakePhotos));
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The camera result returns the bitmap in the "data" extra, as a capture intent without an
		// output file does.
		answerOutsideApp(Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The address and memo typed before the camera opened must still be there after its result
		// comes back.
		assertEquals("Ueno Park", text(R.id.babycalPlayAddressInput));
		assertEquals("Saw the pandas", text(R.id.babycalPlayMemoInput));

		tap(R.id.babycalPalyFormSubmit);
		File outings = new File(childFolder(), "OutDoorEvent.xml");
		File places = new File(childFolder(), "OutDoorLocationEvent.xml");
		String xml = read(outings);
		assertTrue(xml, xml.contains("<PlaceName>Ueno Park</PlaceName>") && xml.contains("<Memo>Saw the pandas</Memo>")
				&& xml.matches("(?s).*<ImageName>[^<]+</ImageName>.*"));
		String where = read(places);
		// The GPS flag is "1" and the position is stored in the same six-decimal form as in the
		// centring call.
		assertTrue(where, where.contains("<GPSFlag>1</GPSFlag>") && where.contains("<Latitude>35.714800</Latitude>")
				&& where.contains("<Longitude>139.773400</Longitude>"));

		tapRight();
		assertEquals(1, rows());
		tapRow(0);
		assertEquals("Ueno Park", text(R.id.babycalPlayAddressInput));
		// Reopening the outing selects the fourth place button again, the one used to take the GPS
		// position.
		assertTrue(view(R.id.PlayMenu4).isSelected());
		type(R.id.babycalPlayMemoInput, "Saw the pandas and the zoo");
		tap(R.id.babycalPalyFormSubmit);
		assertTrue(read(outings).contains("and the zoo"));
		// Going left and then right again rebuilds the list, so the delete works on fresh rows.
		tapLeft();
		tapRight();
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		assertEquals(0, rows());
		assertFalse(read(outings).contains("Ueno"));
		// Deleting the outing also removes its entry from the location file.
		assertFalse(read(places).contains("35.714800"));
	}

	/** The device's geocoder, knowing one place. */
	@Implements(Geocoder.class)
	public static class OnePlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if ("Kamakura Beach".equals(name)) {
				Address beach = new Address(Locale.JAPAN);
				beach.setLatitude(35.3094);
				beach.setLongitude(139.5447);
				found.add(beach);
			}
			return found;
		}
	}

	@Test
	@Config(shadows = OnePlaceGeocoder.class)
	public void aPlaceIsLookedUpByItsName() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu9);
		tap(R.id.babycalPlayAddressSearch);
		// An empty address field shows its own alert and does not start a lookup.
		assertEquals(string(R.string.babycal_play_alertNoAddress), dialogMessage());
		ok();
		type(R.id.babycalPlayAddressInput, "Nowhere Town");
		tap(R.id.babycalPlayAddressSearch);
		assertEquals(string(R.string.babycal_focus_alertResult), dialogMessage());
		ok();
		// The map stays hidden when a name finds no place.
		assertEquals(View.INVISIBLE, view(R.id.babycalPlayMapShow).getVisibility());

		type(R.id.babycalPlayAddressInput, "Kamakura Beach");
		tap(R.id.babycalPlayAddressSearch);
		assertEquals(View.VISIBLE, view(R.id.babycalPlayMapShow).getVisibility());
		assertEquals("javascript:centerAt(35.309400,139.544700)", mapLoaded());
		tap(R.id.babycalPalyFormSubmit);
		String where = read(new File(childFolder(), "OutDoorLocationEvent.xml"));
		// A place found by name is also stored with GPS flag "1", along with its looked-up
		// latitude.
		assertTrue(where, where.contains("<GPSFlag>1</GPSFlag>") && where.contains("<Latitude>35.309400</Latitude>"));
	}
}
