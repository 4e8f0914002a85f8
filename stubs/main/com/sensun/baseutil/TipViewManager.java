package com.sensun.baseutil;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TipViewManager of the com.sensun base library, which no package registry
 * serves: banners at the head of a layout that show while Bluetooth is off, while location is off,
 * or while the location permission is missing, kept up to date as these change.
 */
public class TipViewManager {
    private final Activity activity;
    private TextView blueView;
    private TextView locationView;
    private TextView permissionView;
    private final List<TextView> banners = new ArrayList<>();

    private TipViewManager(Activity activity) {
        this.activity = activity;
    }

    public static TipViewManager newInstance(Activity activity) {
        return new TipViewManager(activity);
    }

    private TextView banner(View given, String text) {
        TextView view = given instanceof TextView ? (TextView) given : new TextView(activity);
        if (given == null) {
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFFD84315);
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
        }
        banners.add(view);
        return view;
    }

    /**
     * @param view the banner to show, or null for a plain one; when is not used
     */
    public TipViewManager addBlue(View view, Object when) {
        blueView = banner(view, "Bluetooth is off: turn it on to reach the scale");
        return this;
    }

    public TipViewManager addLocation(View view, Object when) {
        locationView = banner(view, "Location is off: turn it on to find the scale");
        return this;
    }

    public TipViewManager addPermission(View view, Object when) {
        permissionView = banner(view, "Allow location access to find the scale");
        return this;
    }

    /**
     * Puts the banners at the top of the layout with that id, once it is on screen.
     */
    public void attachToLayoutHead(final int layoutId) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                View layout = activity.findViewById(layoutId);
                if (!(layout instanceof ViewGroup)) {
                    return;
                }
                int index = 0;
                for (TextView banner : banners) {
                    if (banner.getParent() == null) {
                        ((ViewGroup) layout).addView(banner, index, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    index++;
                }
                refresh();
            }
        });
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        }, filter);
    }

    private void refresh() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        show(blueView, adapter == null || !adapter.isEnabled());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        show(locationView, lm == null || !(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
        show(permissionView, activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return the Bluetooth banner, brought up to date
     */
    public View getBlueView() {
        refresh();
        return blueView;
    }

    /**
     * @return the location banner, brought up to date
     */
    public View getLocationView() {
        refresh();
        return locationView;
    }
}
