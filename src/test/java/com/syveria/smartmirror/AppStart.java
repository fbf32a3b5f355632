package com.syveria.smartmirror;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.syveria.smartmirror.view.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as its host runs it, under Robolectric: the Application from the manifest, then the
 * launcher activity. Prints what each screen shows (visible texts and clickable views, with their ids).
 * -Dtap=id,id,... taps views by id in order ("id=text" types into it, "+N" waits N seconds, "wifi:SSID"
 * moves the phone to that Wi-Fi as the system's settings would); a started activity becomes the screen.
 * The host's part is HostApp: the phone's Wi-Fi, GPS, Bluetooth and, with -Dgrant=true, permissions.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtap=... (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(Main2Activity.class).setup().get();
        show(screen);
        for (String step : System.getProperty("tap", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (step.startsWith("+")) {
                pass(Long.parseLong(step.substring(1)) * 1000);
            } else if (step.startsWith("wifi:")) {
                ((HostApp) screen.getApplication()).setWifi(step.substring(5));
                System.out.println("> " + step);
            } else {
                String[] idText = step.split("=", 2);
                View view = find(idText[0]);
                System.out.println("> " + step + (view == null ? ": no such view shown" : ""));
                if (view == null) continue;
                if (idText.length > 1) ((TextView) view).setText(idText[1]);
                else view.performClick();
                pass(500);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity started = Robolectric.buildActivity(type, next).setup().get();
                next = shadowOf(started).getNextStartedActivity();
                screen = started;
            }
            show(screen);
        }
    }

    /** Lets the given time pass on the main looper while the app's own threads run in real time. */
    private static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private static View find(String idName) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    private static java.util.List<View> roots() {
        java.util.List<View> roots = new java.util.ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) roots.add(global.getRootView(names[i]));
        return roots;
    }

    private static void show(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        for (View root : roots()) {
            Context context = root.getContext();
            while (context instanceof ContextWrapper && context != screen) context = ((ContextWrapper) context).getBaseContext();
            if (context == screen && root != screen.getWindow().getDecorView()) print(root);
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        String id = view.getId() == View.NO_ID || view.getId() == 0 ? "" : name(view);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (id.isEmpty() ? "-" : id) + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && !id.isEmpty()) {
            System.out.println("  " + id + ": [" + view.getClass().getSimpleName() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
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
