package profile.analyze.privateaccount.inanalyze.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the generated close-friends list of the current profile in its own SharedPreferences
 * file: names, usernames and profile image resource names, each as a JSON array, same order.
 */
public class CloseFriendsDb {
    private static final String KEY_NAMES = "names";
    private static final String KEY_USERNAMES = "usernames";
    private static final String KEY_IMAGES = "profile_images";
    private final SharedPreferences preferences;

    public CloseFriendsDb(Context context) {
        preferences = context.getSharedPreferences("CloseFriendsDb", Context.MODE_PRIVATE);
    }

    public boolean hasSavedData() {
        return !getSavedNames().isEmpty();
    }

    public void saveCloseFriends(List<String> names, List<String> usernames, List<String> profileImages) {
        preferences.edit()
                .putString(KEY_NAMES, new JSONArray(names).toString())
                .putString(KEY_USERNAMES, new JSONArray(usernames).toString())
                .putString(KEY_IMAGES, new JSONArray(profileImages).toString())
                .apply();
    }

    public List<String> getSavedNames() {
        return getList(KEY_NAMES);
    }

    public List<String> getSavedUsernames() {
        return getList(KEY_USERNAMES);
    }

    public List<String> getSavedProfileImages() {
        return getList(KEY_IMAGES);
    }

    // Drops the saved list; used when the stored profile is cleared.
    public void clear() {
        preferences.edit().clear().apply();
    }

    private List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
