package profile.analyze.privateaccount.inanalyze.connections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of posts. The pagination token sits beside the data block and is absent on the last
 * page.
 */
public class FeedResponse {

    @SerializedName("data")
    private Data data;

    @SerializedName("pagination_token")
    private String paginationToken;

    public Data getData() {
        return data;
    }

    public String getPagination_token() {
        return paginationToken;
    }

    public static class Data {

        @SerializedName("items")
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }
    }

    /**
     * Also built and stored by ActivityPrivateFeed, hence the setters.
     */
    public static class Item {

        /**
         * "post", "album" or "reel" from the API; "private" for the generated placeholder posts.
         */
        @SerializedName("media_name")
        private String mediaName;

        @SerializedName("thumbnail_url")
        private String thumbnailUrl;

        @SerializedName("video_url")
        private String videoUrl;

        @SerializedName("is_pinned")
        private boolean isPinned;

        @SerializedName("like_count")
        private int likeCount;

        @SerializedName("comment_count")
        private int commentCount;

        @SerializedName("play_count")
        private int playCount;

        @SerializedName("share_count")
        private int shareCount;

        @SerializedName("caption")
        private Caption caption;

        @SerializedName("carousel_media")
        private List<CarouselMedia> carouselMedia;

        public String getMedia_name() {
            return mediaName;
        }

        public void setMedia_name(String mediaName) {
            this.mediaName = mediaName;
        }

        public String getThumbnail_url() {
            return thumbnailUrl;
        }

        public void setThumbnail_url(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getVideo_url() {
            return videoUrl;
        }

        public boolean isIs_pinned() {
            return isPinned;
        }

        public int getLike_count() {
            return likeCount;
        }

        public void setLike_count(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getComment_count() {
            return commentCount;
        }

        public void setComment_count(int commentCount) {
            this.commentCount = commentCount;
        }

        public int getPlay_count() {
            return playCount;
        }

        public int getShare_count() {
            return shareCount;
        }

        public Caption getCaption() {
            return caption;
        }

        public List<CarouselMedia> getCarousel_media() {
            return carouselMedia;
        }
    }

    public static class Caption {

        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }

    public static class CarouselMedia {

        @SerializedName("is_video")
        private boolean isVideo;

        @SerializedName("thumbnail_url")
        private String thumbnailUrl;

        @SerializedName("video_url")
        private String videoUrl;

        public boolean isIs_video() {
            return isVideo;
        }

        public String getThumbnail_url() {
            return thumbnailUrl;
        }

        public String getVideo_url() {
            return videoUrl;
        }
    }
}
