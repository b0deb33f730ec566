package callara.client.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities: BaseActivity adds itself when created and removes itself when it
 * finishes. Index 0 is the bottom, the last entry the top.
 */
public class ActivitiesHelper {

    private static final ActivitiesHelper sInstance = new ActivitiesHelper();

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivitiesHelper getInstance() {
        return sInstance;
    }

    private ActivitiesHelper() {
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(mActivities);
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The activity on top of the stack, or null.
     */
    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * The activity right below the top one, or null.
     */
    public synchronized Activity getSecondActivity() {
        return mActivities.size() < 2 ? null : mActivities.get(mActivities.size() - 2);
    }

    public synchronized boolean hasActivity(Class<? extends Activity> clazz) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    /**
     * The open activities of the class, bottom first; empty when there are none.
     */
    public synchronized List<Activity> getTargetActivity(Class<? extends Activity> clazz) {
        List<Activity> result = new ArrayList<>();
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz) {
                result.add(activity);
            }
        }
        return result;
    }

    /**
     * The topmost open activity of the class, or null.
     */
    public Activity getTopTargetActivity(Class<? extends Activity> clazz) {
        return clazz == null ? null : getTopTargetActivity(clazz.getName());
    }

    /**
     * The topmost open activity whose class has this name, or null.
     */
    public synchronized Activity getTopTargetActivity(String className) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity above target, so target comes to the top. Nothing happens when
     * target is null or not open.
     */
    public void closeToTarget(Activity target) {
        List<Activity> activities = snapshot();
        int index = activities.indexOf(target);
        if (target == null || index < 0) {
            return;
        }
        for (int i = activities.size() - 1; i > index; i--) {
            finish(activities.get(i));
        }
    }

    /**
     * Finishes every open activity of the class.
     */
    public void closeTarget(Class<? extends Activity> clazz) {
        for (Activity activity : snapshot()) {
            if (activity.getClass() == clazz) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every open activity that is not of the class.
     */
    public void closeExcept(Class<? extends Activity> clazz) {
        for (Activity activity : snapshot()) {
            if (activity.getClass() != clazz) {
                finish(activity);
            }
        }
    }

    public void closeAll() {
        for (Activity activity : snapshot()) {
            finish(activity);
        }
    }

    private void finish(Activity activity) {
        removeActivity(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
