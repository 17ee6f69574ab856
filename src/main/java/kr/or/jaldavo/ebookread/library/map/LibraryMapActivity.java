/*
 * Shows one library's location on a Google map. onCreate inflates the layout, asks the map
 * fragment for its map asynchronously and builds a Play services client for the location API. When
 * the map is ready, onMapReady reads the library code from the launching intent, looks the library
 * up, puts its name in the header, marks its coordinates and moves the camera there. The
 * connection and location callbacks have empty bodies.
 */
package kr.or.jaldavo.ebookread.library.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;

public class LibraryMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {
    private GoogleMap mMvMap;
    private SupportMapFragment mapFragment;
    private GoogleApiClient mGoogleApiclient = null;
    private TextView mTvTitle;
    private ImageButton mBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.librarymap);
        mTvTitle = findViewById(R.id.title);
        mBtnBack = findViewById(R.id.back_btn);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady runs later, after this method has returned. It uses mTvTitle, which is why
        // that view is looked up above first.
        mapFragment.getMapAsync(this);
        // The field starts null, so a client is built on every creation. enableAutoManage connects
        // and disconnects it with this activity's lifecycle and sends unresolved failures to
        // onConnectionFailed.
        if (mGoogleApiclient == null) {
            mGoogleApiclient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        Util.enableBackButtonForActivity(this, mBtnBack);
    }

    @SuppressWarnings("static-access")
    @Override
    public void onBackPressed() {
        // Back ends the whole app process instead of finishing only this activity, so no earlier
        // screen comes back.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMvMap = googleMap;
        UiSettings setting = googleMap.getUiSettings();
        setting.setZoomControlsEnabled(true);

        // The launching intent must carry extras with a "libcode" string. getExtras() returns null
        // when there are none, and that would throw here.
        Library lib= Library.getLibraryByCode(getIntent().getExtras().getString("libcode"));
        String name=lib.getName();
        double longitude=lib.getLongitude();
        double latitude=lib.getLatitude();

        mTvTitle.setText(name);
        MarkerOptions markerOptions = new MarkerOptions();
        // LatLng takes latitude first and then longitude, the reverse of the order they were read
        // above.
        markerOptions.position(new LatLng(latitude, longitude))
                .title(name)
                .snippet(name)
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.btn_star_big_on));
        mMvMap.addMarker(markerOptions);

        // Animates to the same point at zoom level 16, after the marker is added.
        mMvMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
