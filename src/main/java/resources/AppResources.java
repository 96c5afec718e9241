/*
 * Gathers string resource ids into a nested group so callers read them through
 * AppResources.StringIds instead of R. Neither class can be instantiated.
 */
package resources;

/**
 * Resource ids the feedback e-mail (SupportMailHelper) reads, by group.
 */
public final class AppResources {
    private AppResources() {
    }

    /**
     * Ids for the feedback message: subject format, chooser title, a send-failure notice, four
     * fixed body lines and format strings for account, version, device, language and country.
     */
    public static final class StringIds {
        private StringIds() {
        }

        /**
         * Each field is copied from R when the class first loads; none are final, so a
         * reassignment is seen by every later reader.
         */
        public static int feedback_subject_format = R.string.feedback_subject_format;
        public static int feedback_chooser_title = R.string.feedback_chooser_title;
        public static int feedback_send_failed = R.string.feedback_send_failed;
        public static int feedback_body_line_1 = R.string.feedback_body_line_1;
        public static int feedback_body_line_2 = R.string.feedback_body_line_2;
        public static int feedback_body_line_3 = R.string.feedback_body_line_3;
        public static int feedback_body_line_4 = R.string.feedback_body_line_4;
        public static int feedback_account_format = R.string.feedback_account_format;
        public static int feedback_version_format = R.string.feedback_version_format;
        public static int feedback_device_format = R.string.feedback_device_format;
        public static int feedback_language_format = R.string.feedback_language_format;
        public static int feedback_country_format = R.string.feedback_country_format;
    }
}
