package profile.analyze.privateaccount.inanalyze.connections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of both the followers and the following endpoint.
 */
public class FollowersResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("items")
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }
    }

    public static class Item {

        @SerializedName("username")
        private String username;

        @SerializedName("full_name")
        private String fullName;

        @SerializedName("profile_pic_url")
        private String profilePicUrl;

        public String getUsername() {
            return username;
        }

        public String getFull_name() {
            return fullName;
        }

        public String getProfile_pic_url() {
            return profilePicUrl;
        }
    }
}
