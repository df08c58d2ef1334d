package profile.analyze.privateaccount.inanalyze.connections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HighlightListResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("count")
        private int count;

        @SerializedName("items")
        private List<Item> items;

        public int getCount() {
            return count;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    public static class Item {

        /**
         * The highlight id that the highlight_info endpoint takes.
         */
        @SerializedName("id")
        private String id;

        @SerializedName("title")
        private String title;

        @SerializedName("media_count")
        private int mediaCount;

        /**
         * "DEFAULT" for an ordinary highlight; other types take their cover from the teaser
         * background URL.
         */
        @SerializedName("highlight_reel_type")
        private String highlightReelType;

        @SerializedName("cover_media")
        private CoverMedia coverMedia;

        @SerializedName("fan_club_stories_teaser_background_url")
        private String fanClupStoriesTeaserBackgroundUrl;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getMediaCount() {
            return mediaCount;
        }

        public String getHighlightReelType() {
            return highlightReelType;
        }

        public CoverMedia getCoverMedia() {
            return coverMedia;
        }

        public String getFanClupStoriesTeaserBackgroundUrl() {
            return fanClupStoriesTeaserBackgroundUrl;
        }
    }

    public static class CoverMedia {

        @SerializedName("cropped_image_version")
        private CroppedImageVersion croppedImageVersion;

        public CroppedImageVersion getCroppedImageVersion() {
            return croppedImageVersion;
        }
    }

    public static class CroppedImageVersion {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
