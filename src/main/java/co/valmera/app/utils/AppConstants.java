/*
 * Shared enums that mostly pair each constant with the int or string the server uses, plus static
 * logging and toast helpers. Code should send and compare the value from getValue (or getType,
 * getName, getDayString, getDayNumber), not the enum's ordinal or name, since these often differ.
 * The logging helpers take one of two routes. logEvent(Context, String) passes an "ACTION" map to
 * AnalyticsManager. logEvent(String) only writes to the debug log.
 */
package co.valmera.app.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide constants.
 */
public class AppConstants {

    /**
     * The server's 0/1 flags.
     */
    public enum YesNo {
        /**
         * INVALID lies outside 0 and 1, so it can never be mistaken for either flag.
         */
        INVALID(-1), NO(0), YES(1);

        private final int value;

        YesNo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LoginMode {
        MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1);

        private final int type;

        LoginMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The user types the server gives.
     */
    public enum UserRole {
        /**
         * The values start at 1 while ordinals start at 0 (STUDENT has ordinal 0 but value 1), so
         * look roles up by getValue.
         */
        STUDENT(1), PARENT(2), TUTOR(3), GUEST(4);

        private final int value;

        UserRole(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Org id to the org's Facebook app id, for the orgs that have one; this build knows none.
     */
    public static Map<String, String> getOrgMap() {
        // Returns a fresh empty map on every call: every lookup yields null, and a caller's
        // additions are not kept.
        return new HashMap<>();
    }

    /**
     * Why a device check gave no attestation.
     */
    public enum SafetynetErrorCode {
        PLAY_SERVICES_MISSING(1, "Google Play services are missing"),
        ERROR_CODE_7(7, "Network error"),
        OTHER_ERROR_CODES(0, "Other error");

        private final int value;
        private final String message;

        SafetynetErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    /** The weekdays' names as the timings screens show them. */
    public enum DayText {
        /**
         * Declared Sunday first, in the same order as DayNumber, so values()[n] is day n.
         * DateUtils.getDayName relies on this, so the order must not change.
         */
        SUNDAY("Sunday"), MONDAY("Monday"), TUESDAY("Tuesday"), WEDNESDAY("Wednesday"), THURSDAY("Thursday"),
        FRIDAY("Friday"), SATURDAY("Saturday");

        private final String dayString;

        DayText(String dayString) {
            this.dayString = dayString;
        }

        public String getDayString() {
            return dayString;
        }
    }

    /** The weekdays' numbers the server uses for a class (0 is Sunday). */
    public enum DayNumber {
        /**
         * Each number equals the constant's ordinal, and the matching DayText constant sits at the
         * same index.
         */
        SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6);

        private final int dayNumber;

        DayNumber(int dayNumber) {
            this.dayNumber = dayNumber;
        }

        public int getDayNumber() {
            return dayNumber;
        }
    }

    /** What a SelectActivity picks. */
    public enum ADD_OPTION_TYPE {
        Subject, Faculty
    }

    public enum IdStatus {
        /**
         * The same -1 that YesNo.INVALID uses.
         */
        INVALID(-1);

        private final int value;

        IdStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** A student's state in a batch: a member, or a join request. */
    public enum BatchType {
        CURRENT("current"), REQUESTED("requested");

        private final String value;

        BatchType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What a subscriber did with a video: watched part of it, or opened it (one view). */
    public enum ActivityType {
        VIEW("view"), COUNT("count");

        private final String value;

        ActivityType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The same as logEvent. */
    public static void trackEvent(android.content.Context context, String event) {
        // Goes through logEvent(Context, String), so the event reaches AnalyticsManager.
        logEvent(context, event);
    }

    /** An analytics event of the screen. */
    public static void logEvent(android.content.Context context, String event) {
        // One entry keyed "ACTION": logEvent(ctx, "OPEN_TEST") sends {ACTION=OPEN_TEST}.
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("ACTION", event);
        co.valmera.app.data.analytics.AnalyticsManager.trackEvent(params, context);
    }

    /** The kinds of notification a push carries (its "type"). */
    public enum NotificationType {
        /**
         * Each value equals its constant's name, so valueOf on a push's type and a getValue
         * comparison give the same match.
         */
        NEW_PUSH("NEW_PUSH"), BATCH_ANNOUNCEMENT("BATCH_ANNOUNCEMENT"), BATCH_ATTENDANCE("BATCH_ATTENDANCE"),
        BATCH_REQUEST("BATCH_REQUEST"), BATCH_TEST("BATCH_TEST"), BATCH_TIMING("BATCH_TIMING"),
        CLASS_FEEDBACK("CLASS_FEEDBACK"), FEES_PAID_ONLINE("FEES_PAID_ONLINE"), HELP_SUPPORT("HELP_SUPPORT"),
        HELP_SUPPORT_CHAT("HELP_SUPPORT_CHAT"), NEW_SIGN_UP("NEW_SIGN_UP"), OFFLINE_PAY("OFFLINE_PAY"),
        PREMIUM_EXPIRY_REMIND("PREMIUM_EXPIRY_REMIND"), RESOURCE_ADDED("RESOURCE_ADDED"),
        SMS_REMINDER("SMS_REMINDER"), TEST_MARKS("TEST_MARKS");

        private final String value;

        NotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Help-and-support events (tutor help menu, FAQ), logged as the screen's other events. */
    public static void logHelpEvent(android.content.Context context, String event) {
        // Like logFaqEvent below, this takes the AnalyticsManager route through logEvent(Context,
        // String).
        logEvent(context, event);
    }

    public static void logFaqEvent(android.content.Context context, String event) {
        logEvent(context, event);
    }

    public static void logFreshchatEvent(String event) {
        // With no context to pass, this takes the log-only logEvent(String).
        logEvent(event);
    }

    public enum TestType {
        /**
         * Numbered from 1, so the ordinal is always one less than getValue.
         */
        Offline(1), Online(2), Practice(3);

        private final int value;

        TestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The platform an online test runs on. */
    public enum OnlineTestType {
        CLP_CMS(1), PRO_PROFS(2);

        private final int value;

        OnlineTestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** How a filter's options are chosen. */
    public enum SelectionType {
        CHECK, RADIO, RANGE
    }

    /** A player's position when it has none. */
    public static final long PLAYER_POSITION_UNKNOWN = -1L;
    /** The tabs of a user's profile, by the names the server gives them. */
    public enum TabType {
        /**
         * Two server vocabularies share this enum, so one getInstance-style scan over values()
         * covers both the profile and the batch tabs.
         */
        INFO("info"), BATCHES("batches"), COURSES("courses"), PERFORMANCE("performance"), PAYMENTS("payments"),
        ASSIGNMENTS("assignments"),
        // a batch page's tabs, by the tabId the batch's tab order gives them
        ATTENDANCE("attendance"), ANNOUNCEMENTS("announcements"), STUDENTS("students"), TESTS("tests"), VIDEOS("videos"),
        STUDY_MATERIAL("study_material"), LIVE_VIDEOS("live_videos");

        private final String value;

        TabType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The kinds of a profile field, as the server names them. */
    public enum FieldType {
        TEXT("text"), EMAIL("email"), PERCENT("percent"), MOBILE("mobile"), NUMBER("number"), RADIO("radio"),
        DATE("date"), DOCUMENT_UPLOAD("document_upload"), DROP_DOWN("drop_down");

        private final String value;

        FieldType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What the content system's test page reports back. */
    public enum TestState {
        TEST_LISTING_SCREEN("TEST_LISTING_SCREEN");

        private final String value;

        TestState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** An analytics event; the app's analytics clients are stand-ins that report nothing. */
    public static void logEvent(String event) {
        // Only a Timber debug line; nothing is passed to AnalyticsManager.
        timber.log.Timber.d("event %s", event);
    }

    public static void logEventWithContext(android.content.Context context, String event) {
        // The context is ignored, so this goes to the log rather than through logEvent(Context,
        // String).
        logEvent(event);
    }

    public static void logMessage(String message) {
        timber.log.Timber.d(message);
    }

    public static void showToast(android.content.Context context, String message) {
        // A short toast built from the given context.
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * The kinds of chat conversation.
     */
    public enum ConversationType {
        GROUP(2), BROADCAST(3);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /** What a live class or a group is for: one batch, one course, or several courses. */
    public enum GroupType {
        /**
         * BATCH and COURSE carry the same numbers as EntityType's, so the raw int alone does not
         * say which enum it came from.
         */
        BATCH(1), COURSE(2), MULTIPLE_COURSE(3);

        private final int value;

        GroupType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The current tutor's part in a batch, as its page shows it. */
    public enum BatchRole {
        OWNER, FACULTY
    }

    /**
     * A home screen's bottom tabs: the screen the server names (SCREEN_HOME ...) and the id of its
     * bottom-bar item.
     */
    public enum TabScreen {
        /**
         * The names are the strings ScreenName and the server use. OTHER collects any screen or
         * item id without its own tab.
         */
        HOME("SCREEN_HOME", 1), BATCHES("SCREEN_BATCHES", 2), CHATS("SCREEN_CHATS", 3), REPORTS("SCREEN_REPORTS", 4),
        TIMETABLE("SCREEN_TIMETABLE", 5), STORE("SCREEN_STORE", 6), STORE_OLD("SCREEN_STORE_OLD", 7),
        PROFILE("SCREEN_PROFILE", 8), OTHER("", 9);

        private final String name;
        private final int value;

        TabScreen(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * This is the server's screen name, not Enum.name(): HOME.name() is "HOME", while
         * getName() is "SCREEN_HOME".
         */
        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        /** The tab of a screen name; OTHER for a screen the app has no tab for. */
        public static TabScreen getInstance(String name) {
            // A linear scan over all tabs. "SCREEN_CHATS" gives CHATS, and an unknown name or null
            // gives OTHER, because equals(null) is false.
            for (TabScreen tab : values()) if (tab.name.equals(name)) return tab;
            return OTHER;
        }

        /** The tab of a bottom-bar item id; OTHER for an unknown id. */
        public static TabScreen getInstance(int value) {
            // 5 gives TIMETABLE; 0 or 10 match no tab and give OTHER.
            for (TabScreen tab : values()) if (tab.value == value) return tab;
            return OTHER;
        }
    }

    /** The kinds of chat push. */
    public enum MessageType {
        NEW_MESSAGE("NEW_MESSAGE");

        private final String value;

        MessageType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The screens a home's tab can be asked to open by name. */
    public enum ScreenName {
        /**
         * These strings equal TabScreen's names, so getValue can be passed to
         * TabScreen.getInstance(String).
         */
        HOME("SCREEN_HOME"), BATCHES("SCREEN_BATCHES"), CHATS("SCREEN_CHATS");

        private final String value;

        ScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The screens a help video is offered on (a help video's "type"). */
    public enum HelpVideoType {
        NOTIFICATION_CENTER("NOTIFICATION_CENTER"), NOTIFICATION_BOTTOM("NOTIFICATION_BOTTOM"), ADD_BATCH_MATERIAL("ADD_BATCH_MATERIAL");

        private final String value;

        HelpVideoType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The orders a list of resources can be sorted in. */
    public enum SortType {
        CREATED_AT("createdAt"), NAME("name");

        private final String value;

        SortType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** An analytics event of the app; it goes to the log like logEvent. */
    public static void logAppEvent(android.content.Context context, String event) {
        // The context is ignored; only the log-only route is used.
        logEvent(event);
    }

    /** The tabs of a store course's page, as the server names them. */
    public enum BatchTabType {
        /**
         * "announcements" and "students" are also TabType values, so the string alone does not
         * tell which enum is meant.
         */
        CONTENT("content"), ANNOUNCEMENTS("announcements"), STUDENTS("students"), UPDATES("updates"), LIVE("live");

        private final String value;

        BatchTabType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What live classes are listed for: a batch or a course. */
    public enum EntityType {
        /**
         * The same numbers as GroupType's BATCH and COURSE.
         */
        BATCH(1), COURSE(2);

        private final int value;

        EntityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The apps a course's share links are for. */
    public enum ShareApp {
        WHATSAPP, FACEBOOK, TELEGRAM, LINKEDIN, TWITTER, MOREAPPS
    }

    /** A tutor's or a student's event (logEvent under the names the store's screens call). */
    public static void logTutorEvent(android.content.Context context, String event) {
        // This and the three helpers below all take the AnalyticsManager route through
        // logEvent(Context, String).
        logEvent(context, event);
    }

    public static void logStudentEvent(android.content.Context context, String event) {
        logEvent(context, event);
    }

    public static void trackTutorEvent(android.content.Context context, String event) {
        logEvent(context, event);
    }

    public static void trackStudentEvent(android.content.Context context, String event) {
        logEvent(context, event);
    }
}
