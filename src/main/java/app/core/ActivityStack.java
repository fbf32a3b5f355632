/*
 * Keeps one process-wide list of activities so screens can be closed together or by class. Callers
 * add an activity with push and take it out with pop. finishAll finishes every entry that is not
 * already finishing and then empties the list. finishActivity finishes and removes only the first
 * entry whose component class name equals the given class name. The list has no synchronization,
 * so these calls are expected to come from one thread.
 */
package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityStack {
    private static ActivityStack instance = new ActivityStack();
    private ArrayList activities = new ArrayList();

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        this.activities.add(activity);
    }

    public void pop(Activity activity) {
        this.activities.remove(activity);
    }

    public void finishAll() {
        if (this.activities.size() > 0) {
            Iterator iterator = this.activities.iterator();
            while (iterator.hasNext()) {
                Activity activity = (Activity) iterator.next();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            this.activities.clear();
        }
    }

    public void finishActivity(Class cls) {
        if (this.activities.size() > 0) {
            Iterator iterator = this.activities.iterator();
            while (iterator.hasNext()) {
                Activity activity = (Activity) iterator.next();
                if (activity.getComponentName().getClassName().equals(cls.getName())) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    this.activities.remove(activity);
                    // Returning right after the remove means the iterator is never advanced over
                    // the changed list. It also means a second instance of the same class stays
                    // registered.
                    return;
                }
            }
        }
    }
}
