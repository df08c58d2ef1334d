/*
 * Holds one last-seen row as a date-time string and four text parts, each set only by the
 * constructor and read back through its own getter; no setter is shown.
 */
package profile.analyze.privateaccount.inanalyze.modal;

public class LastSeenModal {

    private String dateTime;
    private String firstPart;
    private String secondPart;
    private String thirdPart;
    private String fourthPart;

    /**
     * Stores every argument as given, with no null or format check.
     */
    public LastSeenModal(String dateTime, String firstPart, String secondPart, String thirdPart, String fourthPart){

        this.dateTime = dateTime;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.thirdPart = thirdPart;
        this.fourthPart = fourthPart;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getFirstPart() {
        return firstPart;
    }

    public String getFourthPart() {
        return fourthPart;
    }

    public String getSecondPart() {
        return secondPart;
    }

    public String getThirdPart() {
        return thirdPart;
    }

}
