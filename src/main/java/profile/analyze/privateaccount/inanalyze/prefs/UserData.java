/*
 * Collects the key names under which profile fields are stored; ActivityAnalyzeRew reads username
 * and profilePicUrl with Prefs.getString and the three counts with Prefs.getInt. Each value equals
 * its field name except isLogin.
 */
package profile.analyze.privateaccount.inanalyze.prefs;

public class UserData {

    /**
     * The stored key is login, not isLogin, so any code that uses the raw string must use that
     * spelling.
     */
    public static String isLogin = "login";

    public static String username = "username";

    public static String profilePicUrl = "profilePicUrl";
    public static String profilePicUrlHd = "profilePicUrlHd";
    public static String fullName = "fullName";
    public static String biography = "biography";
    public static String biographyEmail = "biographyEmail";
    public static String mediaCount = "mediaCount";
    public static String subscriberCount = "subscriberCount";
    /**
     * Read with Prefs.getInt, as are followingCount and mediaCount, so these must be stored as
     * ints; SharedPreferences throws ClassCastException when the stored type differs.
     */
    public static String followerCount = "followerCount";
    public static String followingCount = "followingCount";
    public static String threadSubtype = "threadSubtype";
    public static String isPrivate = "isPrivate";
    public static String isVerified = "isVerified";
    public static String externalUrl = "externalUrl";
    public static String country = "country";
    public static String bioLinkCounts = "bioLinkCounts";
    public static String bioLinkJson = "bioLinkJson";
    public static String pinnedChannelsCounts = "pinnedChannelsCounts";
    public static String pinnedChannelsJson = "pinnedChannelsJson";
    public static String category = "category";
    public static String dateJoined = "dateJoined";

    public static String linkedAccounts = "linkedAccounts";
    public static String isWhatsappLinked = "isWhatsappLinked";
    public static String whatsappNumber = "whatsappNumber";

    /**
     * These four share their names with the fields of PinnedChannelModal.
     */
    public static String title = "title";
    public static String subtitle = "subtitle";
    public static String numberOfMembers = "numberOfMembers";
    public static String groupImageUri = "groupImageUri";

    public static String publicEmail = "publicEmail";
    public static String accountEmail = "accountEmail";
    public static String hasPublicChannels = "hasPublicChannels";
    public static String fanClubName = "fanClubName";

}
