package mellevex.jsputil;

/**
 * Report helpers of the pages.
 */
public class ReportToolbox {
    /**
     * The text telling how long a lock is held, from its age in seconds: "&lt;BR&gt;for 5 minutes",
     * on a line of its own; "" without an age.
     */
    public static String getLockAgeMessage(String ageValue) {
        long age;
        try {
            age = Long.parseLong(ageValue);
        } catch (NumberFormatException e) {
            return "";
        }
        if (age < 60)
            return "<BR>for " + age + " seconds";
        if (age < 3600)
            return "<BR>for " + age / 60 + " minutes";
        return "<BR>for " + age / 3600 + " hours " + age % 3600 / 60 + " minutes";
    }
}
