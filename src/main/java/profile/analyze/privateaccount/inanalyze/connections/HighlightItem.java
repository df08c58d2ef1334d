/*
 * Immutable holder for one highlight media entry, pairing a preview image URL with its source URL
 * and a flag that says whether that source is a video.
 */
package profile.analyze.privateaccount.inanalyze.connections;

public class HighlightItem {
    private String imageUrl;
    private String sourceUrl;
    private boolean isVideo;

    public HighlightItem(boolean isVideo, String imageUrl, String sourceUrl) {
        this.isVideo = isVideo;
        this.imageUrl = imageUrl;
        this.sourceUrl = sourceUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSourceUrl(){
        return sourceUrl;
    }

    public boolean isVideo(){return isVideo;}

}
