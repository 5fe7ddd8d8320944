/*
 * Wraps Android logcat with per-category switches: logGeneric, logCommand and logOutput each pass
 * a fixed bit mask and tag to log(), which emits only when enabled is true and every bit of that
 * mask is set in logMask. Output goes to an external LogHandler when one is set, otherwise to
 * Log.d.
 */
package shell;

import android.os.Looper;
import android.util.Log;

/**
 * Internal logging facility
 */
public class ShellLog {
    private static boolean defaultEnabled = true;
    private static boolean enabled = false;
    private static int logMask = 0xffff;
    private static LogHandler logger = null;

    public interface LogHandler {
        void onLog(int mask, String tag, String message);
    }

    private static void log(int mask, String tag, String message) {
        // log messages if enabled (and the mask is matched)
        if (enabled && (logMask & mask) == mask) {
            // Read once into a local so the null check and the call use the same handler.
            LogHandler handler = logger;
            if (handler != null) {
                // use external logger
                handler.onLog(mask, tag, message);
            } else {
                // use internal logger (LOGCAT)
                Log.d("libsuperuser", "[libsuperuser][" + tag + "]" +
                        (!message.startsWith("[") && !message.startsWith(" ") ? " " : "") + message);
            }
        }
    }

    public static void logGeneric(String generic) {
        log(1, "G", generic);
    }

    public static void logCommand(String command) {
        log(2, "C", command);
    }

    public static void logOutput(String output) {
        log(4, "O", output);
    }

    // getters

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    public static boolean isFullyEnabled() {
        return isEnabled() && isDefaultEnabled();
    }

    public static boolean isMainThread() {
        // Threads without a Looper return null from myLooper, so they count as background threads.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

}
