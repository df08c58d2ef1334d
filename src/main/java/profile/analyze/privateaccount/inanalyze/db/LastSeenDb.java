package profile.analyze.privateaccount.inanalyze.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the last-seen rows ("item_0", "item_1", ...), kept in its own
 * SharedPreferences file. An absent key reads as "".
 */
public class LastSeenDb {
    private final SharedPreferences preferences;

    public LastSeenDb(Context context) {
        preferences = context.getSharedPreferences("LastSeenDb", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    // Drops every row; used when the stored profile is cleared.
    public void clear() {
        preferences.edit().clear().apply();
    }
}
