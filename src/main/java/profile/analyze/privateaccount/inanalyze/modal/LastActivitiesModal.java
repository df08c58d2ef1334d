package profile.analyze.privateaccount.inanalyze.modal;

/**
 * Holds one activity row: a drawable resource id, two text lines and one integer value. The getter
 * for the integer is getInt1.
 */
public class LastActivitiesModal {

    private int imageResource;

    private int value1;
    private String text1;
    private String text2;

    /**
     * The argument order differs from the field order. The integer value comes last, after both
     * texts.
     */
    public LastActivitiesModal(int imageResource,  String text1, String text2, int value1){

        this.imageResource = imageResource;
        this.text1 = text1;
        this.text2 = text2;
        this.value1 = value1;

    }

    public int getImageResource() {
        return imageResource;
    }

    public int getInt1() {
        return value1;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

}
