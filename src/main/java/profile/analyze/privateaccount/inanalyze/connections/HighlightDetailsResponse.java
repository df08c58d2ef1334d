package profile.analyze.privateaccount.inanalyze.connections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The items of one highlight, as the highlight_info endpoint answers them.
 */
public class HighlightDetailsResponse {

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

        @SerializedName("is_video")
        private boolean isVideo;

        @SerializedName("thumbnail_url")
        private String thumbnailUrl;

        @SerializedName("video_url")
        private String videoUrl;

        // The same image_versions block as a story item's.
        @SerializedName("image_versions")
        private InstagramResponseStories.ImageVersions imageVersions;

        public boolean isIs_video() {
            return isVideo;
        }

        public String getThumbnail_url() {
            return thumbnailUrl;
        }

        public String getVideo_url() {
            return videoUrl;
        }

        public InstagramResponseStories.ImageVersions getImage_versions() {
            return imageVersions;
        }
    }
}
