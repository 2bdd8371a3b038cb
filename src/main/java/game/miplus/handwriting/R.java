package game.miplus.handwriting;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int icon = 2131165427;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int dcloud_permission_read_phone_state_message = 2131624233;
        public static int dcloud_permission_write_external_storage_message = 2131624234;
        public static int dcloud_privacy_prompt_accept_button_text = 2131624252;
        public static int dcloud_privacy_prompt_message = 2131624254;
        public static int dcloud_privacy_prompt_refuse_button_text = 2131624255;
        public static int dcloud_privacy_prompt_title = 2131624256;
        public static int dcloud_second_privacy_prompt_accept_button_text = 2131624263;
        public static int dcloud_second_privacy_prompt_message = 2131624264;
        public static int dcloud_second_privacy_prompt_refuse_button_text = 2131624265;
        public static int dcloud_second_privacy_prompt_title = 2131624266;

        private string() {
        }
    }

    public static final class style {
        public static int DCloudActivityTheme = 2131689638;
        public static int DCloudTranslucentTheme = 2131689641;

        private style() {
        }
    }
}
