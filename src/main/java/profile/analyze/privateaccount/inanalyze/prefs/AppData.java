/*
 * Collects key names as public static strings; each value equals its field name except inReview
 * and isBuyer, which use snake case.
 */
package profile.analyze.privateaccount.inanalyze.prefs;

public class AppData {

    /**
     * Here and at isBuyer the stored key is in snake case, not the field name, so any code that
     * uses the raw string must spell it that way.
     */
    public static String inReview = "in_review";
    public static String isFirstNotification = "isFirstNotification";
    public static String rateFirstTime = "rateFirstTime";
    public static String newProfile = "newProfile";
    public static String isRateLastSeen = "isRateLastSeen";
    public static String lastSeenFirstOpen = "lastSeenFirstOpen";
    public static String lastSeenFirstOpenTime = "lastSeenFirstOpenTime";

    public static String lastResetTime = "lastResetTime";
    public static String isBuyer = "is_buyer";
    public static String searchRights = "searchRights";
    public static String isPremium = "isPremium";
    public static String appOpenTimeForActivities = "appOpenTimeForActivities";
    public static String appLastOpenTimeForActivities = "appLastOpenTimeForActivities";
    public static String onlineTimeForActivities = "onlineTimeForActivities";
}
