package push.huawei.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that have been added and finishes the older ones when a new one is added.
 */
class ActivityStack {
    static final ActivityStack INSTANCE = new ActivityStack();

    List<Activity> activities = new ArrayList<>(1);

    void addActivity(Activity activity) {
        // Null entries, the activity being added and activities already finishing are skipped.
        for (Activity a : activities) {
            if (a == null) {
                continue;
            }
            if (a == activity) {
                continue;
            }
            // Close all the other activities appearing in the activity list.
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        // Finished activities stay listed until removeActivity; adding the same activity twice
        // stores it twice, and remove drops one occurrence.
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
