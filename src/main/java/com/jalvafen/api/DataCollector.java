/*
 * Gathers, per session, a flat map of string values about the device: build and memory figures,
 * locale, time zone offsets, screen size, a hash of the Android ID beside the hash saved by the
 * previous run and, when enabled, the last known location with its geocoded address.
 * collectForSession checks the session and merchant IDs, then runs the static collect pipeline on
 * a new thread with the application context and the location setting taken at call time. The
 * result is posted to the main looper, stored as deviceData and only then reported through the
 * handler. The singleton's setters must run before collectForSession, since it reads merchantID,
 * context and locationCollectorConfig there. Values go in through step or fill, so a failing read
 * leaves an error code under its key instead of ending the run.
 */
package com.jalvafen.api;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Collects the device data of a session: the system part, the device fingerprint and, when
 * configured, the location. Collection runs on a background thread; the handler is called on the
 * main thread, and getDeviceData() then holds the collected values by their short keys.
 */
public class DataCollector {

    /**
     * Sent under the key sv with every collection.
     */
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Name of the private SharedPreferences file that keeps the last good device hash between
     * runs, under the key dc.
     */
    private static final String PREFERENCES = "com.jalvafen.api.DataCollector";
    /**
     * Keys that fill gives one shared error code when no location can be put; ADDRESS_KEYS below
     * does the same for the geocoded address fields.
     */
    private static final String[] LOCATION_KEYS = {"lat", "lon", "ltm"};
    private static final String[] ADDRESS_KEYS =
            {"city", "region", "country", "iso_country_code", "postal_code", "street", "org_name"};

    public enum LocationConfig { COLLECT, SKIP }

    public enum Error { INVALID_SESSION, INVALID_MERCHANT }

    public interface CompletionHandler {
        void completed(String sessionID);

        void failed(String sessionID, Error error);
    }

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static DataCollector instance;

    private Context context;
    private String merchantID;
    private int environment;
    /**
     * Defaults to SKIP, so location is read only after COLLECT is set.
     */
    private LocationConfig locationCollectorConfig = LocationConfig.SKIP;
    /**
     * Replaced as a whole on the main thread when a collection finishes; a call that fails
     * validation leaves the earlier map in place.
     */
    private HashMap<String, String> deviceData;

    private DataCollector() {
    }

    /**
     * Synchronized so that two threads making the first call still get one instance.
     */
    public static synchronized DataCollector getInstance() {
        if (instance == null) {
            instance = new DataCollector();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public LocationConfig getLocationCollectorConfig() {
        return locationCollectorConfig;
    }

    public void setLocationCollectorConfig(LocationConfig locationCollectorConfig) {
        this.locationCollectorConfig = locationCollectorConfig;
    }

    /**
     * @return the values of the last completed collection, or null before one
     */
    public HashMap<String, String> getDeviceData() {
        return deviceData;
    }

    /**
     * Collects the device data for the given session in the background and reports to the handler
     * on the main thread.
     */
    public void collectForSession(String sessionID, CompletionHandler handler) {
        // Both validation failures call the handler at once on the caller's thread, not through
        // the main looper, and start no thread.
        if (sessionID == null || sessionID.isEmpty()) {
            handler.failed(sessionID, Error.INVALID_SESSION);
            return;
        }
        if (merchantID == null || merchantID.isEmpty()) {
            handler.failed(sessionID, Error.INVALID_MERCHANT);
            return;
        }
        // The context and the location setting are read before the thread starts, so setter calls
        // made while a run is going on don't affect it.
        Context appContext = context.getApplicationContext();
        LocationConfig config = locationCollectorConfig;
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HashMap<String, String> data = collect(appContext, config);
            // deviceData is assigned before completed runs, so a handler can read getDeviceData()
            // straight away.
            mainThread.post(() -> {
                deviceData = data;
                handler.completed(sessionID);
            });
        }, "DataCollector").start();
    }

    /**
     * Runs in three timed parts, system, fingerprint and location, storing their durations in
     * milliseconds under system_et, fingerprint_et and location_et, and ends with the total time
     * under e.
     */
    private static HashMap<String, String> collect(Context context, LocationConfig config) {
        long start = System.currentTimeMillis();
        HashMap<String, String> data = new HashMap<>();

        long part = System.nanoTime();
        step(data, "mdl", () -> Build.MODEL);
        step(data, "os", () -> Build.VERSION.RELEASE);
        step(data, "dmm", () -> {
            // A missing service gives SERVICE_UNAVAILABLE rather than the UNEXPECTED code that
            // step puts for a thrown exception.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return SoftError.SERVICE_UNAVAILABLE.toString();
            }
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return String.valueOf(memoryInfo.totalMem);
        });
        step(data, "ln", () -> Locale.getDefault().toLanguageTag());
        // -1 keeps the current instant; February and August give winter and summer offsets, so in
        // Europe/Warsaw tf is 60 and ta is 120.
        step(data, "t0", () -> timeZoneOffset(-1));
        step(data, "tf", () -> timeZoneOffset(Calendar.FEBRUARY));
        step(data, "ta", () -> timeZoneOffset(Calendar.AUGUST));
        step(data, "sa", () -> {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics.widthPixels + "x" + metrics.heightPixels;
        });
        data.put("system_et", elapsed(part));

        part = System.nanoTime();
        step(data, "dc", () -> {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String hash = HashUtils.convertToSha256Hash(androidId);
            // A null hash is recorded as the UNEXPECTED code instead of being stored as null.
            return hash != null ? hash : SoftError.UNEXPECTED.toString();
        });
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Read before the new hash is written below, so odc holds the hash saved by the previous
        // run, or null on the first run.
        step(data, "odc", () -> preferences.getString("dc", null));
        // An UNEXPECTED result is not saved, so the last good hash stays for the next run; apply
        // updates the preferences in memory at once and writes to disk in the background.
        if (!SoftError.UNEXPECTED.toString().equals(data.get("dc"))) {
            preferences.edit().putString("dc", data.get("dc")).apply();
        }
        data.put("fingerprint_et", elapsed(part));

        part = System.nanoTime();
        // An exception out of collectLocation, such as a geocoder failure, turns each location and
        // address key that is still empty into UNEXPECTED; values already put stay, and
        // geocoding_et is then absent.
        try {
            collectLocation(context, config, data);
        } catch (Exception e) {
            fill(data, LOCATION_KEYS, SoftError.UNEXPECTED);
            fill(data, ADDRESS_KEYS, SoftError.UNEXPECTED);
        }
        data.put("location_et", elapsed(part));

        data.put("st", "android");
        data.put("sv", SDK_VERSION);
        step(data, "fst", () -> String.valueOf(context.getPackageManager().isInstantApp()));
        // Whole milliseconds since the start of collect, unlike the fractional _et values.
        data.put("e", String.valueOf(System.currentTimeMillis() - start));
        return data;
    }

    /**
     * The checks run in order: setting, then permission (fine or coarse suffices), then service,
     * then providers; the first that fails names the error code for every location and address
     * key.
     */
    private static void collectLocation(Context context, LocationConfig config, HashMap<String, String> data)
            throws Exception {
        SoftError unavailable = null;
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (config != LocationConfig.COLLECT) {
            unavailable = SoftError.SKIPPED;
        } else if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            unavailable = SoftError.PERMISSION_DENIED;
        } else if (locationManager == null) {
            unavailable = SoftError.SERVICE_UNAVAILABLE;
        } else {
            // Only enabled providers are asked, and of their last known fixes the one with the
            // greatest time wins, e.g. a fix at time 1000 beats one at 900.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (location == null || known.getTime() > location.getTime())) {
                    location = known;
                }
            }
            // No enabled provider means location services are off; enabled providers with no
            // stored fix give LOCATION_COLLECTOR_UNAVAILABLE instead.
            if (providers.isEmpty()) {
                unavailable = SoftError.LOCATION_SERVICES_DISABLED;
            } else if (location == null) {
                unavailable = SoftError.LOCATION_COLLECTOR_UNAVAILABLE;
            }
        }
        if (unavailable != null) {
            fill(data, LOCATION_KEYS, unavailable);
            fill(data, ADDRESS_KEYS, unavailable);
            return;
        }
        data.put("lat", String.valueOf(location.getLatitude()));
        data.put("lon", String.valueOf(location.getLongitude()));
        data.put("ltm", String.valueOf(location.getTime()));

        long geocoding = System.nanoTime();
        // At most one address is requested; without a geocoder the list stays null and every
        // address key ends as ADDRESS_FIELD_UNAVAILABLE.
        List<Address> addresses = Geocoder.isPresent()
                ? new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1)
                : null;
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            data.put("city", address.getLocality());
            data.put("region", address.getAdminArea());
            data.put("country", address.getCountryName());
            data.put("iso_country_code", address.getCountryCode());
            data.put("postal_code", address.getPostalCode());
            data.put("street", address.getThoroughfare());
            data.put("org_name", address.getFeatureName());
        }
        // Address getters can return null and fill replaces exactly those nulls, so an address
        // with only a locality gives city Warsaw and region ADDRESS_FIELD_UNAVAILABLE.
        fill(data, ADDRESS_KEYS, SoftError.ADDRESS_FIELD_UNAVAILABLE);
        data.put("geocoding_et", elapsed(geocoding));
    }

    /**
     * Puts the value of one step and, under key_et, the time it took; a step that throws gives
     * UNEXPECTED.
     */
    private static void step(HashMap<String, String> data, String key, Callable<String> value) {
        long start = System.nanoTime();
        try {
            // A Callable that returns null stores null under the key, which a later fill treats as
            // empty.
            data.put(key, value.call());
        } catch (Exception e) {
            data.put(key, SoftError.UNEXPECTED.toString());
        }
        // The duration is recorded even when the step threw.
        data.put(key + "_et", elapsed(start));
    }

    /**
     * Puts the error code under each of the keys that holds no value yet.
     */
    private static void fill(HashMap<String, String> data, String[] keys, SoftError error) {
        for (String key : keys) {
            // get gives null both for an absent key and for a stored null, so both are
            // overwritten.
            if (data.get(key) == null) {
                data.put(key, error.toString());
            }
        }
    }

    private static String elapsed(long startNanos) {
        // Nanoseconds become fractional milliseconds, e.g. 1,500,000 ns gives 1.5.
        return String.valueOf((System.nanoTime() - startNanos) / 1_000_000.0);
    }

    /**
     * The default time zone's offset from UTC in minutes, now or on the first of the given month of
     * this year.
     */
    private static String timeZoneOffset(int month) {
        Calendar calendar = Calendar.getInstance();
        if (month >= 0) {
            // Noon on the first of the month in the current year, so the offset includes daylight
            // saving if it is in force on that date.
            calendar.set(calendar.get(Calendar.YEAR), month, 1, 12, 0, 0);
        }
        // getOffset returns milliseconds; dividing by 60000 gives minutes, e.g. 3,600,000 becomes
        // 60.
        return String.valueOf(TimeZone.getDefault().getOffset(calendar.getTimeInMillis()) / 60000);
    }
}
