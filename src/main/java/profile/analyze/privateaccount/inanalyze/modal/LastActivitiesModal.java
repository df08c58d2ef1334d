package profile.analyze.privateaccount.inanalyze.modal;

/**
 * Holds one activity row: a drawable resource id, two text lines and one integer value. The integer
 * is the count of leading rows marked new.
 */
public class LastActivitiesModal {

    private int imageResource;

    private int newCount;
    private String title;
    private String description;

    /**
     * The argument order differs from the field order. The integer value comes last, after both
     * texts.
     */
    public LastActivitiesModal(int imageResource,  String title, String description, int newCount){

        this.imageResource = imageResource;
        this.title = title;
        this.description = description;
        this.newCount = newCount;

    }

    public int getImageResource() {
        return imageResource;
    }

    public int getNewCount() {
        return newCount;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

}
