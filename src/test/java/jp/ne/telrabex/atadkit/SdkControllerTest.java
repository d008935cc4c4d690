/*
 * Tests the ad SDK's start through SdkController: init reports its start and manifest statuses to
 * a callback, and checkManifest is called by reflection while the test breaks the manifest step by
 * step. Each break is kept, so the second test's last check runs with two faults at once.
 */
package jp.ne.telrabex.atadkit;

import static com.daldavia.apps.babycal.AppTestSupport.server;
import static com.daldavia.apps.babycal.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import jp.ne.telrabex.atadkit.tool.receiver.PowerConnectedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The ad SDK's start: its manifest checks and its status with the manifest as shipped. */
@RunWith(RobolectricTestRunner.class)
public class SdkControllerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void withTheManifestAsShippedTheSdkStarts() {
		server();
		// An array, so the anonymous callback can write into it: index 0 holds the start status,
		// index 1 the manifest status.
		final int[] status = new int[2];
		SdkController.init(app, new InitSdkCallback() {
			@Override
			public void onSdkInitialized(int initStatus, int manifestStatus) {
				status[0] = initStatus;
				status[1] = manifestStatus;
			}
		});
		// Waits while the start status is still 0, the array's unset value.
		waitFor(() -> status[0] != 0);
		assertEquals(SdkController.INIT_OK, status[0]);
		assertEquals(SdkController.MANIFEST_OK, status[1]);
	}

	@Test
	public void eachMissingManifestEntryIsReported() {
		assertEquals(SdkController.MANIFEST_OK, check());

		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, PowerConnectedReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		assertEquals(SdkController.MANIFEST_POWER_ERROR, check());

		// The power receiver stays disabled here, so getting the ATAD id error shows that check is
		// reported ahead of the power one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("IS_ATAD_ID");
		assertEquals(SdkController.MANIFEST_ATAD_ID_ERROR, check());
	}

	private int check() {
		// checkManifest is called by name, with the application as its one Context argument.
		return ReflectionHelpers.callStaticMethod(SdkController.class, "checkManifest", ClassParameter.from(Context.class, app));
	}
}
