/*
 * Plain value object for one bio link: the title and url are set once in the constructor and read
 * through the two getters.
 */
package profile.analyze.privateaccount.inanalyze.modal;

/**
 * Holds one bio link. The list is stored in Prefs as a Gson JSON array, so the field names
 * "title" and "url" are the stored keys.
 */
public class BioLinkModal {
    private String title;
    private String url;

    public BioLinkModal(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
