/*
 * Tracks the app's activities through Android lifecycle callbacks that are registered when init
 * runs. Each created activity is pushed onto a stack and added to a weak-reference list, and it is
 * taken off both when it is destroyed. Start and stop events keep a count of started activities
 * and remember the last one started. Callers then ask for the top, current or latest activity, or
 * finish activities by class, all at once, or all but one. The stack and the list are static and
 * the counter is kept in the singleton. The stack is created on the first push, so most stack
 * methods must not be called before any activity has been created.
 */
package com.belrivex.dorvolio.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 跟踪当前显示的activity的过程.
 */

public class AppActivityManager {

    /**
     * Kept in creation order, so the last element is the newest live activity; it stays null until
     * pushActivity first runs.
     */
    private static Stack<Activity> activityStack;
    private static AppActivityManager instance;
    /**
     * Weak references keep this list from holding activities in memory; entries are added on
     * create and removed on destroy.
     */
    public static List<WeakReference<Activity>> activityRefs = new ArrayList<>();

    private AppActivityManager() {

    }

    /**
     * Incremented on every onActivityStarted and decremented on every onActivityStopped, so zero
     * means no activity is currently started.
     */
    private int startedCount = 0;

    public int getStartedCount() {
        return startedCount;
    }

    /**
     * Creates the single instance on its first call; later calls return that same object.
     */
    public static AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    /**
     * Calling this more than once registers another set of callbacks, so each activity would then
     * be pushed and counted once for each registration.
     */
    public void init(Application context) {
        registerLifecycleCallbacks(context);
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    public Activity getTopActivity() {
        // Stack.lastElement throws NoSuchElementException when the stack is empty, so callers
        // should check isStackEmpty first.
        return activityStack.lastElement();
    }

    /**
     * This only drops the top entry from the stack; it does not call finish() on that activity.
     */
    public void finishTopActivity() {
        Activity activity = activityStack.lastElement();
        removeActivity(activity);
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            // Stack.remove removes the first matching entry; an activity that is not in the stack
            // leaves the stack unchanged.
            activityStack.remove(activity);
        }
    }

    /**
     * Matches the exact class only, so subclasses are skipped. finish() does not touch the stack;
     * an entry leaves it later, in onActivityDestroyed.
     */
    public void finishActivitiesOf(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivities() {
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        // The stack is cleared at once, before any destroy callbacks arrive, so the later
        // removeActivity calls find nothing to remove.
        activityStack.clear();
    }

    public boolean isStackEmpty() {
        return activityStack == null || activityStack.isEmpty();
    }

    public boolean hasActivityOf(Class cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回当前视图的顶级活动的信息。
     *
     * @param context 应用程序上下文
     * @return 当前视图的顶级活动信息，如果它没有，则为null。
     */
    @RequiresApi(api = 29)
    public static String getTopActivityInfo(Context context) {
        // "activity" is the value of Context.ACTIVITY_SERVICE. getRunningTasks(1) asks for at most
        // one task, the most recent, and its topActivity is the returned component.
        ActivityManager am = (ActivityManager) context.getSystemService("activity");

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            return runningTaskInfos.get(0).topActivity.toString();
        }

        return null;
    }


    public void registerLifecycleCallbacks(Application context) {
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                pushActivity(activity);
                activityRefs.add(new WeakReference(activity));
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Each start overwrites this field, so it always points to the most recently
                // started activity.
                lastStartedRef = new WeakReference<>(activity);
                startedCount++;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

                // Uses the same class lock as getCurrentActivity and getLatestCreatedActivity, so
                // those readers never see the list while an entry is being removed.
                synchronized (AppActivityManager.class) {
                    removeActivity(activity);

                    // Stops right after the removal; carrying on through the ArrayList after
                    // remove would throw ConcurrentModificationException. References that were
                    // already cleared are skipped and stay in the list.
                    for (WeakReference<Activity> ref : activityRefs) {
                        if (ref.get() != null && activity == ref.get()) {
                            activityRefs.remove(ref);
                            break;
                        }
                    }
                }
            }
        });
    }

    WeakReference<Activity> lastStartedRef;

    /**
     * Returns null if no activity has been started yet. If the last started activity has been
     * collected, the newest created one is returned instead, and that can also be null.
     */
    public Activity getCurrentActivity() {
        Activity result = null;

        synchronized (AppActivityManager.class) {
            if (lastStartedRef != null) {
                result = lastStartedRef.get();

                if (result == null) {
                    // Fall back to the most recently created activity
                    result = getLatestCreatedActivity();
                }
            }
        }

        return result;
    }

    public Activity getLatestCreatedActivity() {

        synchronized (AppActivityManager.class) {
            Activity result = null;

            if (activityRefs.size() >= 1) {
                // For example, with size 3 the position is 2, which is always less than size, so
                // the newest entry is read. Its referent may already be null.
                int position = activityRefs.size() - 1;

                if (activityRefs.size() > position) {
                    result = activityRefs.get(position).get();
                }
            }
            return result;
        }
    }

    /**
     * Requires at least one onActivityStarted to have run, because lastStartedRef starts out null.
     */
    public Activity getLastStartedActivity() {
        return lastStartedRef.get();
    }

    //清除其他 Activity
    public void finishOtherActivities(Activity thisActivity) {
        // Walks the stack from top to bottom and finishes every activity except thisActivity,
        // comparing by identity. The stack itself is not changed here; entries leave it as their
        // destroy callbacks run.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i) != null && thisActivity != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
    }
}
