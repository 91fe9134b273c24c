package logging.util;

import android.util.Log;

/**
 * Stand-in for the logging helper the sign-up sheet imports (not a served library): warnings go
 * to Android's log.
 */
public final class Logger {

    private Logger() {
    }

    public static void w(String message) {
        Log.w("Logger", message);
    }
}
