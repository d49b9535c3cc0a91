package miderel.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the lock state of each known package (1 locked, 0 unlocked) in its own preferences
 * file. The list screen, the settings screen and the lock services use it from several threads.
 */
public class AppLockManager {

    private static final String PREFS_NAME = "locked_apps";
    /**
     * One lock is shared by every instance because each caller builds its own manager. A
     * per-instance lock would not keep the check and write in addPackage together.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    public AppLockManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records the package with the given state, unless it is already known.
     */
    public void addPackage(String packageName, int state) {
        synchronized (LOCK) {
            // The check and the put run under LOCK, so two callers cannot both see the package as
            // new and both write it.
            if (!prefs.contains(packageName))
                prefs.edit().putInt(packageName, state).commit();
        }
    }

    public void insertPackage(String packageName, int state) {
        addPackage(packageName, state);
    }

    public void updateLockState(String packageName, int state) {
        synchronized (LOCK) {
            // commit() returns only after the write, so the new state is stored before the caller
            // goes on.
            prefs.edit().putInt(packageName, state).commit();
        }
    }

    public void setPackageLockState(String packageName, int state) {
        updateLockState(packageName, state);
    }

    /**
     * Package names whose state is locked.
     */
    public ArrayList<String> getLockedPackages() {
        ArrayList<String> locked = new ArrayList<>();
        synchronized (LOCK) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Only an Integer 1 counts as locked. Any other stored value or type reads as
                // unlocked.
                if (Integer.valueOf(1).equals(entry.getValue()))
                    locked.add(entry.getKey());
            }
        }
        return locked;
    }

    public ArrayList<String> getLockedApps() {
        return getLockedPackages();
    }
}
