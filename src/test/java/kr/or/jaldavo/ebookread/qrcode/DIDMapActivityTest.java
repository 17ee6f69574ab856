/*
 * Robolectric tests of the kiosk map activity. It loads kiosk locations from the server, turns
 * each into a marker labelled with name and address, moves the camera, and follows GPS broadcasts
 * to switch the my-location layer on and off. When the connection drops, it ends loading with a
 * toast and closes the loading dialog. shownOn reads the marker labels from the map fragment's
 * view.
 */
package kr.or.jaldavo.ebookread.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.IntroActivityTest;
import kr.or.jaldavo.ebookread.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The DID kiosk map. */
@RunWith(RobolectricTestRunner.class)
public class DIDMapActivityTest {

	/** The marker labels the map shows. */
	public static List<String> shownOn(View map) {
		// Reads every child of the map view as a TextView. Any other kind of child would throw
		// ClassCastException.
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++)
			labels.add(((TextView) ((ViewGroup) map).getChildAt(i)).getText().toString());
		return labels;
	}

	@Test
	public void kiosksBecomeMarkersTheCameraGoesToTheFirstAndGpsBroadcastsToggleMyLocation() throws Exception {
		TestRig.start();
		DIDMapActivity activity = Robolectric.buildActivity(DIDMapActivity.class).setup().get();
		SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		// A one-element array lets the callback lambda store the map it is handed.
		GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(m -> map[0] = m);

		assertTrue(TestRig.idleUntil(10000, () -> shownOn(fragment.getView()).size() == 4));
		assertEquals("스마트라이브러리 위치", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		// Each label is the kiosk name, a newline, then its address. The first and fourth of the
		// four markers are checked.
		assertEquals("인천시청 스마트라이브러리\n인천광역시 남동구 정각로 29", shownOn(fragment.getView()).get(0));
		assertEquals("송도 스마트라이브러리\n인천광역시 연수구 컨벤시아대로 116", shownOn(fragment.getView()).get(3));
		// The camera must be on these coordinates at zoom 12.
		assertEquals(new LatLng(37.4563, 126.7052), map[0].getCameraPosition().target);
		assertEquals(12f, map[0].getCameraPosition().zoom, 0f);

		assertTrue(map[0].isMyLocationEnabled());
		// Each broadcast is followed by 200 of idling so the receiver runs before the layer is
		// checked.
		activity.sendBroadcast(new Intent("kr.or.jaldavo.ebookread.GPS_DISABLE"));
		TestRig.idleUntil(200, () -> false);
		assertFalse(map[0].isMyLocationEnabled());
		activity.sendBroadcast(new Intent("kr.or.jaldavo.ebookread.GPS_ENABLE"));
		TestRig.idleUntil(200, () -> false);
		assertTrue(map[0].isMyLocationEnabled());
	}

	@Test
	public void aBrokenConnectionEndsTheLoadingWithAMessage() throws Exception {
		TestRig.start();
		// Try-with-resources closes the socket after the test. While it is open, the activity's
		// request ends in the connection-failure toast.
		try (ServerSocket dropped = IntroActivityTest.dropping()) {
			TestRig.open(DIDMapActivity.class);
			assertTrue(TestRig.idleUntil(10000, () -> "서버와 연결할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast())));
			// Util's shared loading dialog must be closed after the failure.
			assertFalse(Util.getDialog().isShowing());
		}
	}
}
