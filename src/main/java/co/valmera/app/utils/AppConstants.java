package co.valmera.app.utils;

/**
 * App-wide constants.
 */
public class AppConstants {

    /**
     * The server's 0/1 flags.
     */
    public enum YesNo {
        INVALID(-1), NO(0), YES(1);

        private final int value;

        YesNo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
