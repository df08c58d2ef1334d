/*
 * Models the profile info reply that Gson fills from JSON, with each field bound to its key by
 * @SerializedName. The top level holds a Data object, and Data nests bio links, the About block,
 * pinned channel info and fan club info, each read through plain getters. Keys missing from the
 * JSON leave fields at their Java defaults, so object and boxed fields come back null while int
 * and boolean fields come back 0 or false.
 */
package profile.analyze.privateaccount.inanalyze.connections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstagramResponse {
    @SerializedName("detail")
    private String detail;

    /**
     * Null when the reply has no data key, so callers must check getData before reading profile
     * fields.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("username")
        private String username;

        @SerializedName("full_name")
        private String fullName;

        /**
         * A primitive int: a reply without follower_count reads as 0, which cannot be told apart
         * from a real zero, whereas the boxed mediaCount below stays null when absent.
         */
        @SerializedName("follower_count")
        private int followerCount;

        @SerializedName("following_count")
        private int followingCount;

        /**
         * Boxed, so an absent media_count stays null; unboxing it into an int without a check
         * throws NullPointerException.
         */
        @SerializedName("media_count")
        private Integer mediaCount;

        @SerializedName("biography")
        private String biography;

        @SerializedName("profile_pic_url")
        private String profilePicUrl;

        @SerializedName("profile_pic_url_hd")
        private String profilePicUrlHd;

        @SerializedName("category")
        private String category;

        /**
         * These boxed Booleans are null when their key is missing, and unboxing a missing value in
         * a condition throws NullPointerException.
         */
        @SerializedName("is_private")
        private Boolean isPrivate;

        @SerializedName("is_verified")
        private Boolean isVerified;

        @SerializedName("is_whatsapp_linked")
        private Boolean isWhatsappLinked;

        @SerializedName("biography_email")
        private String biographyEmail;

        @SerializedName("public_phone_number")
        private String publicPhoneNumber;

        @SerializedName("public_email")
        private String publicEmail;

        @SerializedName("whatsapp_number")
        private String whatsappNumber;

        @SerializedName("external_url")
        private String externalUrl;

        /**
         * Null, not an empty list, when bio_links is absent; an empty JSON array gives an empty
         * list.
         */
        @SerializedName("bio_links")
        private List<BioLinks> bioLinks;

        /**
         * Filled only if the reply carries an about object; fetchUserInfo requests it through
         * include_about.
         */
        @SerializedName("about")
        private About about;

        @SerializedName("pinned_channels_info")
        private PinnedChannelsInfo pinnedChannelsInfo;

        @SerializedName("fan_club_info")
        private FanClupInfo fanClupInfo;


        /**
         * getIsPrivate and getPrivate both read isPrivate, just as getIsVerified and getVerified
         * both read isVerified, so either name gives the same value.
         */
        public Boolean getIsPrivate() {
            return isPrivate;
        }

        public Boolean getIsVerified() {
            return isVerified;
        }

        public String getUsername() {
            return username;
        }

        public String getFullName() {
            return fullName;
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public int getFollowingCount() {
            return followingCount;
        }

        public Integer getMediaCount() {
            return mediaCount;
        }

        public String getBiography() {
            return biography;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }

        public String getProfilePicUrlHd() {
            return profilePicUrlHd;
        }

        public String getCategory() {
            return category;
        }

        public Boolean getPrivate() {
            return isPrivate;
        }

        public Boolean getWhatsappLinked() {
            return isWhatsappLinked;
        }

        public String getBiographyEmail() {
            return biographyEmail;
        }

        public String getPublicPhoneNumber() {
            return publicPhoneNumber;
        }

        public String getPublicEmail() {
            return publicEmail;
        }

        public String getWhatsappNumber() {
            return whatsappNumber;
        }

        public String getExternalUrl() {
            return externalUrl;
        }

        public List<BioLinks> getBioLinks() {
            return bioLinks;
        }

        public About getAbout() {
            return about;
        }

        public PinnedChannelsInfo getPinnedChannelsInfo() {
            return pinnedChannelsInfo;
        }

        public FanClupInfo getFanClupInfo() {
            return fanClupInfo;
        }

        public Boolean getVerified() {
            return isVerified;
        }
    }

    /**
     * One entry of bio_links, holding the link target and its display title.
     */
    public static class BioLinks {

        @SerializedName("url")
        private String url;

        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    // About kısmı
    public static class About {

        @SerializedName("country")
        private String country;

        /**
         * Kept as the raw JSON string; no date parsing happens here.
         */
        @SerializedName("date_joined")
        private String dateJoined;

        public String getCountry() {
            return country;
        }

        public String getDateJoined() {
            return dateJoined;
        }
    }

    public static class PinnedChannelsInfo {

        /**
         * Primitive, so a missing has_public_channels reads as false.
         */
        @SerializedName("has_public_channels")
        private boolean hasPublicChannels;

        /**
         * Null when pinned_channels_list is absent; each entry previews one pinned channel.
         */
        @SerializedName("pinned_channels_list")
        private List<CreatorBroadcastChatThreadPreviewResponse> pinnedChannelsList;

        public List<CreatorBroadcastChatThreadPreviewResponse> getPinnedChannelsList() {
            return pinnedChannelsList;
        }

        public boolean hasPublicChannels() {
            return hasPublicChannels;
        }
    }

    public static class FanClupInfo {

        @SerializedName("fan_club_name")
        private String fanClubName;

        /**
         * Boxed, so null means the count was not in the reply, as distinct from zero.
         */
        @SerializedName("subscriber_count")
        private Integer subscriberCount;

        public String getFanClubName() {
            return fanClubName;
        }

        public Integer getSubscriberCount() {
            return subscriberCount;
        }
    }

    /**
     * One pinned channel preview; its int and boolean fields default to 0 and false when keys are
     * missing, while its strings default to null.
     */
    public static class CreatorBroadcastChatThreadPreviewResponse {
        @SerializedName("is_creator_verified")
        private boolean isCreatorVerified;
        @SerializedName("number_of_members")
        private int numberOfMembers;
        @SerializedName("invite_link")
        private String inviteLink;
        /**
         * Kept as the raw number from the reply; nothing here maps it to named kinds.
         */
        @SerializedName("thread_subtype")
        private int threadSubtype;
        @SerializedName("group_image_uri")
        private String groupImageUri;
        @SerializedName("title")
        private String title;
        @SerializedName("subtitle")
        private String subtitle;
        @SerializedName("is_member")
        private boolean isMember;

        public String getGroupImageUri() {
            return groupImageUri;
        }

        public String getInviteLink() {
            return inviteLink;
        }

        public int getNumberOfMembers() {
            return numberOfMembers;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getThreadSubtype() {
            return threadSubtype;
        }

        public String getTitle() {
            return title;
        }

        public boolean isCreatorVerified() {
            return isCreatorVerified;
        }

        public boolean isMember() {
            return isMember;
        }
    }
}
