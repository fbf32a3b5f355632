/*
 * Lets the user pick the device's area from the current location or from a city search, then sends
 * that area to the device. Typing runs performSearch on a Timer thread one second after the last
 * edit, and the keyboard search action runs it on a new thread. performSearch blocks on
 * LocationHelper.searchCities and reports through AreaSettingsMessageHandler as message codes 1
 * (timeout), 2 (no network) and 3 (results). requestCounter, shared across these threads, lets
 * stale results be dropped. A chosen area goes through encodeArea, then back to
 * DeviceSettingsActivity or on to Main2Activity, depending on launchMode.
 */
package com.syveria.smartmirror.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.syveria.smartmirror.control.DeviceSetupController;

import app.ble.api.BleFacade;
import app.core.ActivityStack;
import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.util.ActivityUtils;
import app.util.PacketUtils;
import app.util.PermissionUtils;
import app.util.ViewUtils;
import app.util.WifiUtils;

import adapters.AreaListAdapter;

import location.LocationHelper;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地区域设置
 */

public class AreaSettingsActivity extends BaseActivity implements View.OnClickListener,ActivityCompat.OnRequestPermissionsResultCallback, AdapterView.OnItemClickListener{

    // Header
    private View headerView;

    // Search input
    private EditText searchInput;
    private ImageButton clearButton;
    /**
     * True once the input holds text; afterTextChanged compares it with the new text so the clear
     * button and search-state layout change only when the input turns empty or non-empty.
     */
    private boolean hasText = false;
    /**
     * Set by every text change and by a started search, and cleared when a result, timeout or
     * no-network failure is handled or the query is empty; while true the keyboard search action
     * does nothing.
     */
    private boolean searching = false;

    // Results
    private ListView resultsList;
    private LinearLayout emptyStateLayout;
    /**
     * Current result list; each entry is a map read by key, such as "woeid", "city", "latitude"
     * and "longitude" when an item is tapped.
     */
    private List searchResults;
    /**
     * Written on the search thread just before the result message is posted.
     */
    protected static List lastSearchResults; // results of the last search

    // Location
    private TextView statusText;
    /**
     * Read in initData from the "isWaittingSettings" extra; it stays 0 when the extra is missing.
     */
    private int launchMode = 0; // 0: back to DeviceSettingsActivity  1: on to Main2Activity
    /**
     * Holds string entries "city", "latitude" and "longitude" from the last location fix; while it
     * is null on bind, initLocationState decides the status.
     */
    private Map selectedArea = null; // selected map
    private boolean locationReady = false;   // true: the status text reacts to clicks
    private int locationState = 0; // 0: Locating  1: No location permission 2: No location service 3:with location
    private int locationRequestCode = 10; // request code for the location settings screen

    private Timer debounceTimer = null;
    private TimerTask debounceTask = null;
    /**
     * Search generation number. Each edit and each keyboard search increments it, and clearing and
     * a timeout reset it to 0. performSearch posts a result only if the value it captured before
     * searching still matches, so a result from a superseded search is dropped.
     */
    private int requestCounter;
    private Context context;
    private AreaSettingsMessageHandler handler;
    /**
     * Woeid of the tapped result. The next encodeArea appends it to the payload and resets it to
     * null, so a later location-based choice sends an empty pair of parentheses instead.
     */
    private String selectedWoeid = null;

    @Override
    int getTitleBarId() {
        return DrawableIds.l0;
    }

    @Override
    public void onProgress(int code) {}

    @Override
    public void onError(int code) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Returning from the location-settings screen restarts
        // locating only if location is now enabled; otherwise the earlier state and text remain.
        if (requestCode == locationRequestCode) {
            if (LocationHelper.getInstance().isLocationEnabled(this)) {
                locationState = 0;
                statusText.setText(context.getResources().getString(StringIds.D));
                LocationHelper.getInstance().startLocating(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // With launchMode 0 this returns to DeviceSettingsActivity with a null area under "area"
        // and code 5001, the same as the back key.
        if(viewId == DrawableIds.j){
            if (launchMode == 0) {
                ActivityUtils.setResultWithStringExtra(context, DeviceSettingsActivity.class, AttrIds.f, AttrIds.i, null, "area", 5001, true);
            } else {
                closeScreen();
            }

        } else if (viewId == DrawableIds.c0){
            //clear search input
            requestCounter = 0;
            // Clearing the text also fires afterTextChanged, which posts an empty result and
            // schedules a search. Since the query is then empty, that search posts null results
            // too.
            removePendingMessages(true, true, true);
            searchInput.setText("");

        } else if (viewId == DrawableIds.F && locationReady){
            // status text
            if (locationState == 1){
                // no location permission
                PermissionUtils.showLocationDialog(this);
            } else if (locationState == 2){
                // Location services are off, so the system settings open; onActivityResult
                // restarts locating if the user comes back with location enabled.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), locationRequestCode);
            } else if (locationState == 3){
                // A tap reaches this state only when locationReady is set, which for state 3
                // happens only in onLocation, so selectedArea is present. encodeArea returns null
                // when the device cannot be reached, and then nothing is stored or returned.
                String area = encodeArea(selectedArea);
                if (!TextUtils.isEmpty(area)) {
                    // The area string is stored on the current device record as well as returned
                    // to the caller.
                    DeviceSetupController.getInstance().getCurrentDevice().setArea(area);
                    ActivityUtils.setResultWithStringExtra(context, DeviceSettingsActivity.class, AttrIds.f, AttrIds.i, area,"area", 5001, true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the shared location helper so a late fix cannot touch this destroyed screen's
        // views, and drops a pending search and its queued messages; the pop pairs with the push
        // in initData.
        LocationHelper.getInstance().clearCallback();
        cancelDebounce();
        removePendingMessages(true, true, true);
        ActivityStack.getInstance().pop(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // The woeid must be read before encodeArea runs, because encodeArea appends it to the
        // payload and then clears it.
        selectedWoeid = (String) ((HashMap)searchResults.get(pos)).get("woeid");
        String area = encodeArea((Map) searchResults.get(pos));
        if (!TextUtils.isEmpty(area)) {
            if (launchMode == 0){
                ActivityUtils.setResultWithStringExtra(context, DeviceSettingsActivity.class, AttrIds.f, AttrIds.i, area,"area", 5001, true);
            } else {
                // In launchMode 1 the area has already been sent by encodeArea, so Main2Activity
                // is opened without it.
                ActivityUtils.startActivityWithIntExtra(context, Main2Activity.class, AttrIds.f, AttrIds.i, 0, null, true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the title-bar back control and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (launchMode == 0){
                ActivityUtils.setResultWithStringExtra(context, DeviceSettingsActivity.class, AttrIds.f, AttrIds.i, null,"area", 5001, true);
            } else {
                closeScreen();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.c;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        // The activity itself serves as the context for strings, toasts and navigation; it is
        // pushed on the shared ActivityStack here and popped again in onDestroy.
        context = this;
        ActivityStack.getInstance().push(this);
        // The handler is built here, before any search can start, because the text watcher and
        // performSearch post to it without a null check.
        handler = new AreaSettingsMessageHandler(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            launchMode = bundle.getInt("isWaittingSettings", 0);
        }
    }

    @Override
    void bindListeners() {
        headerView.findViewById(DrawableIds.j).setOnClickListener(this);
        statusText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        resultsList.setOnItemClickListener(this);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        // The callback is registered before initLocationState starts locating, so the first fix or
        // failure reaches this screen.
        LocationHelper.getInstance().setCallback(locationCallback);

        // On a fresh bind there is no fix yet, so permission and location service decide the
        // state. With an existing area, the stored city is shown, or the fallback text when the
        // city is empty, and taps stay disabled.
        if (selectedArea == null) {
            locationReady = false;
            initLocationState();
        } else {
            locationState = 3;
            locationReady = false;
            String selectedCity = (String) selectedArea.get("city");
            if (TextUtils.isEmpty(selectedCity)) {
                statusText.setText(context.getResources().getString(StringIds.R0));
            } else {
                statusText.setText(selectedCity);
            }
        }
    }

    @Override
    void initViews() {
        // bindListeners dereferences the views found here, so it depends on this method having run
        // first.
        headerView = findViewById(DrawableIds.y1);
        TextView title = headerView.findViewById(DrawableIds.h2);
        title.setText(getResources().getString(StringIds.p0));

        searchInput = findViewById(DrawableIds.Y);
        clearButton = findViewById(DrawableIds.c0);
        statusText = findViewById(DrawableIds.F);
        emptyStateLayout = findViewById(DrawableIds.k1);
        emptyStateLayout.setVisibility(View.GONE);
        // hasText is false at start, so the clear button begins hidden.
        setClearButtonShown(hasText);
        resultsList = findViewById(DrawableIds.J0);
    }

    // Text input Listener
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Marks a search as pending as soon as text changes, so the keyboard search action
            // cannot start a second one alongside the debounced search.
            searching = true;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        // Typing "a" into an empty box shows the clear button and the search-state layout.
        // Deleting back to empty hides both, and further edits that still leave text keep the
        // layout shown.
        public void afterTextChanged(Editable editable) {
            // update clear button visibility
            if (!hasText && !TextUtils.isEmpty(editable)) {
                hasText = true;
                setClearButtonShown(hasText);
                setEmptyStateShown(true);
            } else if (TextUtils.isEmpty(editable)) {
                hasText = false;
                setClearButtonShown(hasText);
                setEmptyStateShown(false);
            } else if (hasText) {
                setEmptyStateShown(true);
            }
            // An empty result message reaches the adapter right away, then a new debounced search
            // replaces any pending one.
            Message msg = handler.obtainMessage();
            msg.obj = null;
            msg.what = 3;
            handler.sendMessage(msg);
            scheduleDebouncedSearch();
        }
    };

    // Search function
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // IME_NULL covers the Enter key on hardware keyboards; returning false leaves the
            // event unconsumed.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) && !searching) {
                // Incrementing makes the result of a running debounced search stale. The search
                // itself runs on a new thread because performSearch blocks.
                requestCounter++;
                new Thread() {
                    @Override
                    public void run() {
                        performSearch();
                        super.run();
                    }
                }.start();
            }
            return false;
        }
    };

    // location callbacks
    private LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {
        @Override
        public void onLocation(final String city, double latitude, double longitude) {
            // The map is filled on the callback's thread, while state and text change on the UI
            // thread. After that, tapping the status text sends this location.
            if (selectedArea == null){
                selectedArea = new HashMap();
            }
            selectedArea.put("city", city);
            selectedArea.put("latitude", String.valueOf(latitude));
            selectedArea.put("longitude", String.valueOf(longitude));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationState = 3;
                    locationReady = true;
                    statusText.setText(city);
                }
            });
        }

        @Override
        public void onFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationState = 3;
                    locationReady = false;
                    statusText.setText(context.getResources().getString(StringIds.R0));
                }
            });

        }
    };

    /**
     * Handles search outcomes on the looper of the thread that built it in initData. Code 1 is the
     * 20-second timeout and 2 a search with no network. Code 3 carries a result list: an empty
     * list shows a no-results toast, and null is handed to the adapter as is.
     */
    class AreaSettingsMessageHandler extends Handler {
        /**
         * Created on the first result message and then reused through updateData.
         */
        private AreaListAdapter adapter;
        WeakReference<Activity> activityRef;

        AreaSettingsMessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // After the reset to 0, the running search's captured value no longer matches,
                    // because an edit or keyboard action made it at least 1, so its late result is
                    // not posted.
                    requestCounter = 0;
                    searching = false;
                    removePendingMessages(true, true, true);
                    setEmptyStateShown(false);
                    ViewUtils.showToast(activityRef.get(), getResources().getString(StringIds.Z));
                    break;
                case 2:
                    searching = false;
                    // clear messages
                    removePendingMessages(true, true, true);
                    // show failed
                    setEmptyStateShown(false);
                    ViewUtils.showToast(activityRef.get(), getResources().getString(StringIds.J));
                    break;
                case 3:
                    // Keeps the list in searchResults so onItemClick reads the same entries the
                    // adapter shows.
                    searchResults = (List) msg.obj;
                    if (searchResults != null) {
                        searching = false;
                        setEmptyStateShown(false);
                        if (searchResults.size() == 0) {
                            ViewUtils.showToast(activityRef.get(), getResources().getString(StringIds.I));
                        } else {
                            if (adapter == null) {
                                adapter = new AreaListAdapter(activityRef.get(), searchResults);
                                ((ListView) activityRef.get().findViewById(DrawableIds.J0)).setAdapter(adapter);
                            } else {
                                adapter.updateData(searchResults);
                            }
                        }
                    } else {
                        if (adapter == null) {
                            adapter = new AreaListAdapter(activityRef.get(), searchResults);
                            ((ListView) activityRef.get().findViewById(DrawableIds.J0)).setAdapter(adapter);
                        } else {
                            adapter.updateData(null);
                        }
                    }
                    break;
			}
            super.handleMessage(msg);
        }
    }

    private void initLocationState() {
        // Permission is checked before the location service. A missing permission gives state 1
        // and a disabled service gives state 2; both accept taps and show the same text. With both
        // available, locating starts in state 0 with taps off.
        if (!PermissionUtils.needsLocationPermission(this)) {
            if (LocationHelper.getInstance().isLocationEnabled(this)) {
                locationState = 0; // Locating
                locationReady = false;
                statusText.setText(context.getResources().getString(StringIds.D));
                LocationHelper.getInstance().startLocating(this);
            } else {
                locationState = 2; // No location service
                locationReady = true;
                statusText.setText(context.getResources().getString(StringIds.H));
            }
        } else {
            locationState = 1; // No location permission
            locationReady = true;
            statusText.setText(context.getResources().getString(StringIds.H));
        }
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Only request code 0 is handled. If it is granted while location is off, the settings
            // screen opens directly. If it is denied, state 1 and locationReady remain, so the
            // next tap shows the permission dialog again.
            case 0: // location permission request
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (LocationHelper.getInstance().isLocationEnabled(this)) {
                        locationState = 0;
                        statusText.setText(context.getResources().getString(StringIds.D));
                        LocationHelper.getInstance().startLocating(this);
                    } else {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), locationRequestCode);
                    }
                } else {
                    statusText.setText(context.getResources().getString(StringIds.H));
                }
                break;
        }
    }

    private void performSearch() {
        // Runs on a Timer thread or a spawned thread; changes to the list, toasts and search-state
        // layout go through handler messages.
        String query = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(query)) {
            // Captured for the no-network path so a failure from a superseded search is not
            // reported.
            int request = requestCounter;
            if (WifiUtils.isNetworkAvailable(this)) {
                searching = true;
                int timedRequest = requestCounter;
                // The 20-second timeout is armed before the blocking lookup and removed right
                // after it returns, so it only fires when searchCities takes longer.
                startSearchTimeout(timedRequest);
                if (!TextUtils.isEmpty(query)) {
                    String lang = ActivityUtils.getLanguageCode(context);
                    lastSearchResults = LocationHelper.getInstance().searchCities(query, lang, 0);
                    removePendingMessages(true, true, true);
                    // Posts the result only if no newer edit, keyboard search, clear or timeout
                    // changed the counter during the lookup.
                    if (timedRequest == requestCounter) {
                        Message msg = handler.obtainMessage();
                        msg.obj = lastSearchResults;
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                } else {
                    removePendingMessages(true, true, true);
                }
            } else {
                searching = false;
                // Only the timeout is removed here; queued result or failure messages are kept.
                removePendingMessages(true, false, false);
                if (request == requestCounter) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        } else {
            // An empty or all-space query ends the search state and posts null results to the
            // adapter.
            searching = false;
            removePendingMessages(true, true, true);
            Message msg = handler.obtainMessage();
            msg.obj = null;
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    // remove pending timeout, result and failure messages
    private void removePendingMessages(boolean clearTimeout, boolean clearResult, boolean clearFailed) {
        if (handler != null) {
            if (handler.hasMessages(1) && clearTimeout) {
                handler.removeMessages(1);
            }
            if (handler.hasMessages(3) && clearResult) {
                handler.removeMessages(3);
            }
            if (handler.hasMessages(2) && clearFailed) {
                handler.removeMessages(2);
            }
        }
    }

    // debounce search.
    // The search starts one second after the last input; newer input cancels the pending one.
    private void scheduleDebouncedSearch() {
        cancelDebounce();
        // Incrementing here makes the result of any search still running stale once it finishes.
        requestCounter++;
        // A new Timer is created each time because a cancelled Timer cannot schedule further
        // tasks.
        debounceTimer = new Timer();
        debounceTask = new TimerTask() {
            public void run() {
                performSearch();
            }
        };
        if (debounceTimer != null) {
            debounceTimer.schedule(debounceTask, 1000);
        }
    }

    // set message to cancel the search request when it takes over 20 seconds.
    private void startSearchTimeout(int counter) {
        // Drops a still-pending debounced search so it does not start while this one runs.
        cancelDebounce();
        if (handler.hasMessages(3))
            handler.removeMessages(3);
        if (handler.hasMessages(1))
            handler.removeMessages(1);
        // Arms the timeout only for the current search generation.
        if (counter == requestCounter) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 20 * 1000);
        }
    }

    private void cancelDebounce() {
        if (debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer = null;
        }
        if (debounceTask != null) {
            debounceTask.cancel();
            debounceTask = null;
        }
    }

    // Send the chosen area to the device; returns the city name, or null when the device is unreachable
    private String encodeArea(Map area) {
        String city = (String) area.get("city");
        // With a comma-separated name the first non-empty piece is kept: "Paris,France" gives
        // "Paris" and ",Berlin" gives "Berlin".
        if (!TextUtils.isEmpty(city) && city.contains(",")) {
            String[] citys = city.split(",");
            for (int i = 0; i < citys.length; i ++) {
                if (!TextUtils.isEmpty(citys[i])) {
                    city = citys[i];
                    break;
                }
            }
        }
        String latitude = (String) area.get("latitude");
        String longitude = (String) area.get("longitude");
        try {
            String encodedCity = URLEncoder.encode(city, "UTF-8");
            StringBuilder stringBuilder = new StringBuilder();
            // The payload is the encoded city, then "(latitude,longitude)", then "(woeid)" or
            // "()". For "New York" at 40.7, -74.0 with no woeid it is "New+York(40.7,-74.0)()".
            stringBuilder.append(encodedCity).append("(").append(latitude).append(",").append(longitude).append(")");
            if (!TextUtils.isEmpty(selectedWoeid)) {
                stringBuilder.append("(").append(selectedWoeid).append(")");
            } else {
                stringBuilder.append("()");
            }
            // The woeid is consumed whether or not the device can be reached.
            selectedWoeid = null;
            byte[] data = PacketUtils.addLengthPrefix(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
            // The device counts as reachable when its Wi-Fi status is above 0 or a BLE connection
            // is up. updateArea gets the plain, unencoded city, while command 31 carries the
            // length-prefixed payload.
            if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0 || BleFacade.getInstance().isConnected()) {
                DeviceSetupController.getInstance().updateArea(DeviceSetupController.getInstance().getCurrentDevice().getmBSSID(), city);
                DeviceSetupController.getInstance().sendCommandToCurrent(31, data, true);
            } else {
                // Null tells callers not to store the area or navigate; the toast reports the
                // device's status instead.
                city = null;
                ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        } catch (Exception e) {
            // On an exception the trace is printed and the city picked so far is returned.
            e.printStackTrace();
        }
        return city;
    }

    private void setClearButtonShown(boolean shown) {
        if (shown) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    // Display or hide the search state layout.
    private void setEmptyStateShown(boolean shown) {
        // isShown also requires every ancestor to be visible, so these checks test on-screen state
        // rather than the view's own visibility flag.
        if (!shown) {
            if (emptyStateLayout.isShown()) {
                emptyStateLayout.setVisibility(View.GONE);
            }
        } else {
            if (!emptyStateLayout.isShown()) {
                emptyStateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void closeScreen() {
        finish();
        overridePendingTransition(AttrIds.f, AttrIds.i);
    }

    /**
     * The static helpers from here to the end give same-package code direct access to this
     * activity's private state and methods, with no extra checks, so the threading rules of the
     * wrapped members still hold.
     */
    static Map getSelectedArea(AreaSettingsActivity activity) {
        return activity.selectedArea;
    }

    static TextView getStatusText(AreaSettingsActivity activity) {
        return activity.statusText;
    }

    static void setSearchResults(AreaSettingsActivity activity, List searchResults) {
        activity.searchResults = searchResults;
    }

    static List getSearchResults(AreaSettingsActivity activity) {
        return activity.searchResults;
    }

    static void setRequestCounter(AreaSettingsActivity activity, int requestCounter) {
        activity.requestCounter = requestCounter;
    }

    static int getRequestCounter(AreaSettingsActivity activity) {
        return activity.requestCounter;
    }

    static boolean isSearching(AreaSettingsActivity activity) {
        return activity.searching;
    }

    static void setSearching(AreaSettingsActivity activity, boolean searching) {
        activity.searching = searching;
    }

    static void setHasText(AreaSettingsActivity activity, boolean hasText) {
        activity.hasText = hasText;
    }

    static boolean hasText(AreaSettingsActivity activity) {
        return activity.hasText;
    }

    static Context getContext(AreaSettingsActivity activity) {
        return activity.context;
    }

    static AreaSettingsMessageHandler getHandler(AreaSettingsActivity activity) {
        return activity.handler;
    }

    static void setSelectedArea(AreaSettingsActivity activity, Map selectedArea) {
        activity.selectedArea = selectedArea;
    }

    static void setLocationReady(AreaSettingsActivity activity, boolean locationReady) {
        activity.locationReady = locationReady;
    }

    static void setLocationState(AreaSettingsActivity activity, int locationState) {
        activity.locationState = locationState;
    }

    static void triggerSearch(AreaSettingsActivity activity) {
        // performSearch waits for searchCities to return, so calling this on the UI thread blocks
        // it.
        activity.performSearch();
    }

    static void clearPendingMessages(AreaSettingsActivity activity, boolean clearTimeout, boolean clearResult, boolean clearFailed) {
        activity.removePendingMessages(clearTimeout, clearResult, clearFailed);
    }

    /**
     * Restarts the one-second debounce and increments requestCounter, making any running search
     * stale.
     */
    static void scheduleSearch(AreaSettingsActivity activity) {
        activity.scheduleDebouncedSearch();
    }

    static void applyClearButtonShown(AreaSettingsActivity activity, boolean shown) {
        activity.setClearButtonShown(shown);
    }

    static void applyEmptyStateShown(AreaSettingsActivity activity, boolean shown) {
        activity.setEmptyStateShown(shown);
    }
}
