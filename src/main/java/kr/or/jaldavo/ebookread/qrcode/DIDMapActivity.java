/*
 * Shows a map of kiosk locations downloaded from a server as XML, together with the device's own
 * position. onCreate registers a receiver for GPS on/off broadcasts, builds the location request
 * and starts the download on a background thread, then connects the Play services client. The
 * response is read into mResult and split into DIDInfo entries in mDidInfos. mUiWorker is then
 * posted to the UI thread to add markers. If the map is not ready yet, mMarkersWaiting defers that
 * work to onMapReady. The client connection is separate: it stores the last known fix in
 * currentLocation and requests further updates.
 */
package kr.or.jaldavo.ebookread.qrcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.qrcode.domain.DIDInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;

public class DIDMapActivity extends AppCompatActivity implements OnMapReadyCallback,
		GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

	private SupportMapFragment mapFragment;
	private GoogleMap mMvMap;
	private Activity mActivity;

	private TextView mTvTitle;
	private GoogleApiClient mGoogleApiclient = null;
	private LocationRequest mLocationRequest = null;
	/**
	 * Latest fix from the fused provider; while it is still null, onMapReady skips centring the
	 * camera on the user.
	 */
	private Location currentLocation = null;

	/**
	 * Raw response text, rebuilt by mResponseHandler and then parsed by makeLibraryLocations.
	 */
	private String mResult;
	/**
	 * Filled on the download thread and read by mUiWorker only after runOnUiThread has posted it
	 * to the UI thread.
	 */
	private List<DIDInfo> mDidInfos = new ArrayList<DIDInfo>();
	private List<MarkerOptions> mOverlays = new ArrayList<MarkerOptions>();
	// Set when the kiosks arrive before onMapReady, which then adds their markers.
	private boolean mMarkersWaiting = false;

	// Tracks whether mBroadcastReceiver is currently registered
	private boolean mReceiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.didmap);

		mTvTitle = findViewById(R.id.title);
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		mActivity = this;

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("kr.or.jaldavo.ebookread.GPS_ENABLE");
		intentfilter.addAction("kr.or.jaldavo.ebookread.GPS_DISABLE");
		registerReceiver(mBroadcastReceiver, intentfilter);
		// Registration happens only here, so onStop uses this flag to avoid unregistering the same
		// receiver twice.
		mReceiverRegistered = true;

		mTvTitle.setText("스마트라이브러리 위치");

		// googleApiBuild must run before connect so mLocationRequest already exists when
		// onConnected passes it to requestLocationUpdates.
		googleApiBuild();
		mGoogleApiclient.connect();
	}

	private void googleApiBuild() {
		if (mGoogleApiclient == null) {
			mGoogleApiclient = new GoogleApiClient.Builder(this)
					.enableAutoManage(this, this).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
		requestMyLocation();
		// The download does not wait for the client connection, so the kiosk list and the device
		// location can arrive in either order.
		requestLibraryLocations();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mReceiverRegistered) {
			unregisterReceiver(mBroadcastReceiver);
			mReceiverRegistered = false;
		}
	}

	public void onBackPressed() {
		finish();
	}

	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
		public Document handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			// Reads 1024 chars at a time; substring(0, rsz) keeps only this read's chars, so a
			// 300-char read after a full one adds 300 chars, not leftovers.
			final char[] buffer = new char[1024];
			mResult = "";
			InputStreamReader in = new InputStreamReader(response.getEntity()
					.getContent());
			for (;;) {
				int rsz = in.read(buffer, 0, buffer.length);
				if (rsz < 0)
					break;
				mResult += String.valueOf(buffer).substring(0, rsz);
			}
			// Parsing runs on the download thread; returning null is enough because the results go
			// into mDidInfos, not into the return value.
			makeLibraryLocations();
			Util.dismissDialog();
			return null;
		}
	};

	public void requestLibraryLocations() {
		Util.showDialog();
		new Thread(new Runnable() {
			public void run() {
				AndroidHttpClient androidHttpClient = null;
				HttpGet httpGet = null;

				try {
					androidHttpClient = AndroidHttpClient.newInstance("incheon_did");
					httpGet = new HttpGet(Path.DID_INFO_URL);

					androidHttpClient.execute(httpGet, mResponseHandler);

				} catch (MalformedURLException e) {
				} catch(IOException e) {
					// A refused connection, a timeout or a broken reply alike.
					Log.e("IMLA", "Can't connect to server!");
					// Dialog and toast work is posted to the UI thread because this catch runs on
					// the download thread.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							Util.dismissDialog();
							Toast.makeText(mActivity, "서버와 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					try {
						if (null != androidHttpClient) {
							androidHttpClient.getConnectionManager().shutdown();
							androidHttpClient.close();
						}
					} catch (NullPointerException e) {
					}
				}
				// Posted even after a failed download; mDidInfos is then empty, so no marker is
				// added and the camera stays where it is.
				runOnUiThread(mUiWorker);
			}
		}).start();

	}

	/** 정보를 아이콘타입으로 추가 */
	Runnable mUiWorker = new Runnable() {
		@Override
		public void run() {
			// The map is not ready yet, so the flag tells onMapReady to run this again once it is.
			if (mMvMap == null) {
				mMarkersWaiting = true;
				return;
			}
			MarkerOptions markerOps = new MarkerOptions();
			for (int i = 0; i < mDidInfos.size(); i++) {
				String name = mDidInfos.get(i).getName();
				String snippet = mDidInfos.get(i).getAddress_simple();
				double longitude = mDidInfos.get(i).getLongitude();
				double latitude = mDidInfos.get(i).getLatitude();
				markerOps.snippet(snippet).title(name)
						.position(new LatLng(latitude, longitude))
						.icon(BitmapDescriptorFactory
								.fromResource(android.R.drawable.btn_star_big_on ));
				mOverlays.add(markerOps);
				mMvMap.addMarker(markerOps);
			}

			// Centres on the first kiosk at zoom 12, a wider view than the zoom 16 used for the
			// user's own position.
			if (mDidInfos.size() > 0) {
				mMvMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDidInfos.get(0).getLatitude()
						, mDidInfos.get(0).getLongitude()), 12.0F));
			}
		}
	};

	/** DID의 위치 설정 */
	private void makeLibraryLocations() {
		if (null != mResult) {
			List<String> records = new ArrayList<String>(); // XML문서를 Node별로
			// ArrayList에 add한다

			for (int i = 0; true; i++) {
				// Records are looked up as Record0, Record1 and so on, and the scan stops at the
				// first index missing either tag. With Record0 and Record1 present and Record2
				// absent, two records are read and any higher-numbered ones are ignored.
				String infoStart = "Record" + i;
				String infoEnd = "</" + "Record" + i;
				// The kept text runs from the '<' of the opening tag up to, but not including, the
				// closing tag.
				int     idxStart  = mResult.indexOf("<" + infoStart);
				int       idxEnd  = mResult.indexOf(infoEnd);
				if (idxStart != -1 && idxEnd != -1) { // 노드이름을 뒤져가며  ArrayList에
					                                                               // ADD한다
					records.add(mResult.substring(idxStart, idxEnd));
				} else {
					break;
				}
			}
			for (String row : records) {
				DIDInfo didInfo = new DIDInfo();
				try {
						// Any exception while reading a record, such as coordinates that are not
						// numbers, drops only that record, so it gets no marker.
						double longitude = Double.valueOf( Util.getValueFromXmlString(row, "경도"));
						double latitude = Double.valueOf( Util.getValueFromXmlString(row, "위도"));

						didInfo.setLongitude(longitude);
					  didInfo.setLatitude(latitude);
					  didInfo.setName   ( Util.getValueFromXmlString(row,  "DID설치명"));
					  didInfo.setZipcode ( Util.getValueFromXmlString(row, "우편번호"));
					  didInfo.setAddress_simple( Util.getValueFromXmlString(row,  "주소"));
					  didInfo.setAddress_detail( Util.getValueFromXmlString(row,  "상세주소"));
					  didInfo.setWeatherX( Util.getValueFromXmlString(row, "날씨정보X좌표"));
					  didInfo.setWeatherY( Util.getValueFromXmlString(row, "날씨정보Y좌표"));
					mDidInfos.add(didInfo);
				} catch (Exception e) {
				}
			}
		}
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions in the filter from onCreate reach here, and each one turns the
			// map's my-location layer on or off.
			if (intent.getAction().equals("kr.or.jaldavo.ebookread.GPS_ENABLE")) {
				if (mMvMap != null) {
					mMvMap.setMyLocationEnabled(true);
				}
				Log.d("IMLA", "GPS Enabled");
			} else if(intent.getAction().equals("kr.or.jaldavo.ebookread.GPS_DISABLE")) {
				if (mMvMap != null) {
					mMvMap.setMyLocationEnabled(false);
				}
				Log.d("IMLA", "GPS Disabled");
			}
		}
	};

	/**
	 * The my-location layer is on only while the activity is in the foreground; onPause turns it
	 * off again.
	 */
	@Override protected void onResume() {
		super.onResume();
		if (mMvMap != null) {
			mMvMap.setMyLocationEnabled(true);
		}
	}

	@Override protected void onPause() {
		super.onPause();
		if (mMvMap != null) {
			mMvMap.setMyLocationEnabled(false);
		}
	}

	public void onLocationChanged(Location location) {
		// Kept up to date, but onMapReady reads it only once, so later fixes do not move the
		// camera.
		currentLocation = location;
	}

	public void onConnected(Bundle bundle) {
		requestDeviceLocation();
	}

	public void onConnectionFailed(ConnectionResult result) {
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onMapReady(GoogleMap map) {
		mMvMap = map;
		UiSettings uiSetting = mMvMap.getUiSettings();
		uiSetting.setZoomControlsEnabled(true);

		updateMyLocation();

		// Needs a fix from onConnected or onLocationChanged before the map became ready; otherwise
		// the camera keeps its default position.
		if (currentLocation != null) {
			mMvMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 16.0F));
		}
		// Replays the marker step that mUiWorker skipped. Its zoom-12 move to the first kiosk is
		// requested after the zoom-16 move to the user.
		if (mMarkersWaiting) {
			mUiWorker.run();
		}
	}

	private void updateMyLocation() {
		if (null != mMvMap) {
			mMvMap.setMyLocationEnabled(true);
			mMvMap.getUiSettings().setMyLocationButtonEnabled(true);
		}
	}

	private void requestMyLocation() {
		mLocationRequest = new LocationRequest();
		// Asks for an update every 5 s, but accepts them as often as every 2.5 s.
		mLocationRequest.setInterval(5000L);
		mLocationRequest.setFastestInterval(2500L);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private void requestDeviceLocation() {
		// getLastLocation can return null when the provider has no fix yet. currentLocation then
		// stays null until onLocationChanged runs.
		currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiclient);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiclient, mLocationRequest, this);
	}
}
