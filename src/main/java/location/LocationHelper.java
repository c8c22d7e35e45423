package location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Last known position for the KYC page of mainVerifikasiKTP. The network provider is asked first
 * and GPS only when the network gave nothing, as serviceUpdateLoaksi does. Coordinates stay 0.0
 * when no provider is on, the permission is missing or no position is known yet.
 */
public class LocationHelper {

    private final Context context;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public LocationHelper(Context context) {
        this.context = context;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            canGetLocation = gpsEnabled || networkEnabled;
            Location location = null;
            if (networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location == null && gpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
        }
    }

    /** True when the GPS or the network location provider is switched on. */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Opens the system location settings so the user can switch location on. */
    public void requestEnableGps() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
