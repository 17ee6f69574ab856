/*
 * Checks that CommonUtil.getLocation returns no location on API 23 while fine location permission
 * is denied, and returns one once the permission is granted.
 */
package eco.app.com.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	/** Android 6 asks for the location at run time: until the user allows it, no location is read. */
	@Test
	public void locationOnAndroid6WaitsForTheUsersGrant() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Every provider is enabled and has a last known location, so a null result can come only
		// from the permission.
		for (String provider : manager.getAllProviders()) {
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).setLastKnownLocation(provider, new Location(provider));
		}
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// SDK_INT is a static final field. ReflectionHelpers overwrites it so the code takes its
		// Android 6 runtime-permission path.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		assertNull(CommonUtil.getLocation(activity));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertNotNull(CommonUtil.getLocation(activity));
	}
}
