package com.syveria.smartmirror;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syveria.smartmirror.customview.RoundProgressBar;
import com.syveria.smartmirror.customview.SlipSwitch;
import com.syveria.smartmirror.customview.wheelview.WheelView;
import com.syveria.smartmirror.entity.Entity;
import com.syveria.smartmirror.view.Main2Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.wheel.WheelAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as its host runs it, under Robolectric: the Application from the manifest, then the
 * launcher activity. Prints what each screen shows (visible texts, clickable views, switches, wheels and
 * progress rings, with their ids). -Dtap=step,step,... walks on in order: "id" taps a view, "id=text" types into it,
 * "id:on" / "id:off" slides a switch, "id:+N" / "id:-N" taps a wheel's row N below / above its centre,
 * "back" presses the back key, "+N" waits N seconds, "wifi:SSID" moves the phone to that Wi-Fi and
 * "gps:on|off" / "bluetooth:on|off" switch those as the system's settings would ("a/b" names view b inside
 * view a). Screens stack as Android stacks them: a started activity becomes the screen, and when a screen
 * finishes, the one beneath it receives its result. A screen of the system's that the app opens (an intent
 * with no component of the app's) covers it until "back"; a permission request shows the system's dialog
 * until "allow" or "deny" (or "back", a denial). The host's part is HostApp: the phone's Wi-Fi, GPS,
 * location, Bluetooth range, permissions and storage (-Ddata=DIR, kept when the walk ends).
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtap=... (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = HostApp.Places.class)
public class AppStart {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The screens started for a result, with the request code their starter waits for. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** The system's screen or permission dialog over the app, or null while the app shows. */
    private IntentForResult system;

    @Test
    public void run() throws Exception {
        try {
            walk();
        } finally {
            ((HostApp) RuntimeEnvironment.getApplication()).keepData();
        }
    }

    private void walk() throws Exception {
        screens.add(Robolectric.buildActivity(Main2Activity.class).setup());
        show();
        for (String step : System.getProperty("tap", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (step.startsWith("+")) {
                pass(Long.parseLong(step.substring(1)) * 1000);
            } else if (step.startsWith("wifi:")) {
                ((HostApp) screen().getApplication()).setWifi(step.substring(5));
                System.out.println("> " + step);
            } else if (step.startsWith("gps:") || step.startsWith("bluetooth:")) {
                HostApp phone = (HostApp) RuntimeEnvironment.getApplication();
                if (step.startsWith("gps:")) phone.setGps(step.endsWith(":on"));
                else phone.setBluetooth(step.endsWith(":on"));
                System.out.println("> " + step);
                pass(500);
            } else if (step.equals("allow") || step.equals("deny")) {
                System.out.println("> " + step + (asking() ? "" : ": no permission request shown"));
                if (asking()) answer(step.equals("allow"));
                pass(500);
            } else if (step.equals("back")) {
                System.out.println("> back");
                if (asking()) {
                    answer(false);
                } else if (system != null) {
                    leaveSystem();
                } else {
                    screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                pass(500);
            } else {
                String[] idText = step.split("=", 2);
                String[] idMove = idText[0].split(":", 2);
                View view = system != null ? null : find(screen(), idMove[0]);
                System.out.println("> " + step + (view == null ? ": no such view shown" : ""));
                if (view == null) continue;
                if (idText.length > 1) ((TextView) view).setText(idText[1]);
                else if (idMove.length > 1) touch(view, idMove[1]);
                else if (view.getParent() instanceof AdapterView) tapRow((AdapterView<?>) view.getParent(), view);
                else view.performClick();
                pass(500);
            }
            show();
        }
    }

    /** Prints the system's dialog or screen over the app, or else the app's screen. */
    private void show() {
        if (asking()) {
            System.out.println("=== system asks (" + system.requestCode + ") for "
                    + String.join(", ", system.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            System.out.println("  allow / deny");
        } else if (system != null) {
            System.out.println("=== system screen " + system.intent.getAction()
                    + (system.intent.getData() == null ? "" : " " + system.intent.getData()));
        } else {
            show(screen());
        }
    }

    private boolean asking() {
        return system != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(system.intent.getAction());
    }

    /** The system's dialog answers the permission request as the user chose; the app's screen resumes. */
    private void answer(boolean allow) {
        IntentForResult request = system;
        system = null;
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        System.out.println("< system answers " + request.requestCode + ": " + (allow ? "allowed" : "denied"));
        shadowOf(screen()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        screens.get(screens.size() - 1).resume();
    }

    /** Leaves the system's screen: the app's screen gets the result Android gives for it, then shows again. */
    private void leaveSystem() {
        IntentForResult left = system;
        system = null;
        if (left.requestCode >= 0) {
            System.out.println("< " + left.intent.getAction() + " hands back " + left.requestCode + ": " + Activity.RESULT_CANCELED);
            shadowOf(screen()).receiveResult(left.intent, Activity.RESULT_CANCELED, null);
        }
        screens.get(screens.size() - 1).restart().resume();
    }

    private Activity screen() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * A finger on a switch slides it to "on" or "off"; on a wheel it taps the row "+N" below or "-N"
     * above the centre.
     */
    private static void touch(View view, String move) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, endX = x;
        if (view instanceof WheelView) {
            y += Integer.parseInt(move.replace("+", "")) * (int) ReflectionHelpers.getField(view, "itemHeight");
        } else {
            x = 1;
            endX = move.equals("on") ? view.getWidth() - 1 : 0;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, endX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, endX, y, 0));
    }

    /** A finger's tap on a list's row: the list's item click. */
    private static void tapRow(AdapterView<?> list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Follows the screens as Android does until they settle: a started activity goes on top (with
     * FLAG_ACTIVITY_CLEAR_TOP, in place of the same screen and all above it), the screen beneath pauses;
     * a finished screen goes, and the one beneath it receives its result if it asked for one, then
     * resumes. A started intent with no component is a screen of the system's over the app's, which
     * pauses and stops (only pauses under a permission request's dialog).
     */
    private void follow() throws Exception {
        for (boolean moved = true; moved; ) {
            moved = false;
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult next; (next = shadowOf(screen()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            for (IntentForResult next : started) {
                if (next.intent.getComponent() == null) {
                    system = next;
                    screens.get(screens.size() - 1).pause();
                    if (!asking()) screens.get(screens.size() - 1).stop();
                    continue;
                }
                Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (int i = screens.size() - 1; i >= 0 && cleared.isEmpty(); i--) {
                        if (screens.get(i).get().getClass() == type) cleared.addAll(screens.subList(i, screens.size()));
                    }
                }
                ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
                below.pause();
                ActivityController<? extends Activity> shown = Robolectric.buildActivity(type, next.intent).setup();
                below.stop();
                screens.removeAll(cleared);
                for (ActivityController<? extends Activity> gone : cleared) gone.destroy();
                screens.add(shown);
                if (next.requestCode >= 0) requestCodes.put(shown.get(), next.requestCode);
                moved = true;
            }
            for (int i = screens.size() - 1; i >= 0 && screens.size() > 1; i--) {
                Activity done = screens.get(i).get();
                if (!done.isFinishing()) continue;
                boolean top = i == screens.size() - 1;
                ActivityController<? extends Activity> gone = screens.remove(i);
                Integer requestCode = requestCodes.remove(done);
                if (top) {
                    gone.pause();
                    if (requestCode != null) {
                        Intent data = shadowOf(done).getResultIntent();
                        System.out.println("< " + done.getClass().getSimpleName() + " hands back " + requestCode + ": "
                                + shadowOf(done).getResultCode() + (data == null ? "" : " " + extras(data.getExtras())));
                        shadowOf(screen()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), data);
                    }
                    screens.get(screens.size() - 1).restart().resume();
                    gone.stop();
                }
                gone.destroy();
                moved = true;
            }
        }
    }

    private static String extras(Bundle extras) throws IllegalAccessException {
        StringBuilder text = new StringBuilder();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(value instanceof Entity
                    ? fields(((Entity<?>) value).getVar()) : value);
        }
        return "{" + text + "}";
    }

    /** An entity's fields, as name=value. */
    private static String fields(Object entity) throws IllegalAccessException {
        StringBuilder text = new StringBuilder();
        for (Field field : entity == null ? new Field[0] : entity.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            text.append(text.length() == 0 ? "" : " ").append(field.getName()).append('=').append(field.get(entity));
        }
        return "(" + text + ")";
    }

    /**
     * Lets the given time pass on the main looper while the app's own threads run in real time; the
     * screens and the phone's Bluetooth follow each tick.
     */
    private void pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            ((HostApp) RuntimeEnvironment.getApplication()).bluetooth();
            follow();
        }
    }

    /** The shown view with this id name, or with the last name inside the views named before it ("a/b"). */
    private static View find(Activity screen, String path) {
        for (View root : roots(screen)) {
            View view = root;
            for (String idName : path.split("/")) {
                int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
                view = id == 0 || view == null ? null : view.findViewById(id);
            }
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    /** The screen's windows, its dialogs' first, then its own. */
    private static List<View> roots(Activity screen) {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = global.getRootView(names[i]);
            Context context = root.getContext();
            while (context instanceof ContextWrapper && context != screen) context = ((ContextWrapper) context).getBaseContext();
            if (context == screen && root != screen.getWindow().getDecorView()) roots.add(root);
        }
        roots.add(screen.getWindow().getDecorView());
        return roots;
    }

    private static void show(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName());
        List<View> roots = roots(screen);
        for (int i = roots.size() - 1; i >= 0; i--) print(roots.get(i));
    }

    private static void print(View root) {
        Map<Integer, Integer> ids = new HashMap<>();
        count(root, ids);
        print(root, "", ids);
    }

    private static void count(View view, Map<Integer, Integer> ids) {
        ids.merge(view.getId(), 1, Integer::sum);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count(((ViewGroup) view).getChildAt(i), ids);
        }
    }

    /** Prints the view's text, switch state or wheel item; an id the screen holds twice is named "a/id". */
    private static void print(View view, String outer, Map<Integer, Integer> ids) {
        if (!view.isShown()) return;
        String id = view.getId() == View.NO_ID || view.getId() == 0 ? "" : name(view);
        if (!id.isEmpty() && ids.get(view.getId()) > 1 && !outer.isEmpty()) id = outer + "/" + id;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (id.isEmpty() ? "-" : id) + ": " + ((TextView) view).getText());
        } else if (view instanceof SlipSwitch) {
            System.out.println("  " + id + ": [" + ((boolean) ReflectionHelpers.getField(view, "checked") ? "on" : "off") + "]");
        } else if (view instanceof WheelView) {
            WheelAdapter items = ReflectionHelpers.getField(view, "adapter");
            System.out.println("  " + id + ": [" + items.getItem(((WheelView) view).getCurrentItem()) + "]");
        } else if (view instanceof RoundProgressBar) {
            System.out.println("  " + id + ": [" + ReflectionHelpers.getField(view, "progress") + "%]");
        } else if (view.isClickable() && !id.isEmpty()) {
            System.out.println("  " + id + ": [" + view.getClass().getSimpleName() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = id.isEmpty() ? outer : name(view);
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), inner, ids);
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
