package profile.analyze.privateaccount.inanalyze.connections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstagramResponseStories {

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

        public static class Item {

            /**
             * Epoch seconds.
             */
            @SerializedName("taken_at")
            private long takenAt;

            @SerializedName("thumbnail_url")
            private String thumbnailUrl;

            @SerializedName("is_video")
            private boolean isVideo;

            @SerializedName("video_versions")
            private List<MediaVersion> videoVersions;

            @SerializedName("image_versions")
            private ImageVersions imageVersions;

            public long getTakenAt() {
                return takenAt;
            }

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public boolean isVideo() {
                return isVideo;
            }

            public List<MediaVersion> getVideoVersions() {
                return videoVersions;
            }

            public ImageVersions getImageVersions() {
                return imageVersions;
            }
        }
    }

    public static class ImageVersions {

        @SerializedName("items")
        private List<MediaVersion> items;

        public List<MediaVersion> getItems() {
            return items;
        }
    }

    public static class MediaVersion {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
