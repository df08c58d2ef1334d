/*
 * Holds one pinned-channel row: a title, a subtitle, an integer member count and an image URI kept
 * as a plain string, all set once by the constructor.
 */
package profile.analyze.privateaccount.inanalyze.modal;

public class PinnedChannelModal {
    private String title;
    private String subtitle;
    private int numberOfMembers;
    private String groupImageUri;

    /**
     * The field names match the UserData keys title, subtitle, numberOfMembers and groupImageUri.
     */
    public PinnedChannelModal(String title, String subtitle, int numberOfMembers, String groupImageUri) {
        this.title = title;
        this.subtitle = subtitle;
        this.numberOfMembers = numberOfMembers;
        this.groupImageUri = groupImageUri;
    }

    public String getGroupImageUri() {
        return groupImageUri;
    }

    public int getNumberOfMembers() {
        return numberOfMembers;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
