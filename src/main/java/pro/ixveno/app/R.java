package pro.ixveno.app;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int conversationIdEdit = 2131230851;
        public static int conversationsOutput = 2131230852;
        public static int dateEdit = 2131230862;
        public static int googleSignInButton = 2131230929;
        public static int loadConversationsButton = 2131230970;
        public static int loadMessagesButton = 2131230971;
        public static int loadScheduleButton = 2131230972;
        public static int logoutButton = 2131230973;
        public static int messageTextEdit = 2131231001;
        public static int messagesButton = 2131231002;
        public static int messagesOutput = 2131231003;
        public static int orgCodeEdit = 2131231072;
        public static int orgCodeLayout = 2131231073;
        public static int orgIdEdit = 2131231074;
        public static int profileButton = 2131231093;
        public static int profileOutput = 2131231094;
        public static int recipientUsernameEdit = 2131231099;
        public static int refreshProfileButton = 2131231101;
        public static int scheduleButton = 2131231114;
        public static int scheduleOutput = 2131231115;
        public static int scopeKeyEdit = 2131231116;
        public static int scopeTypeEdit = 2131231117;
        public static int sendMessageButton = 2131231137;
        public static int statusText = 2131231171;
        public static int titleText = 2131231210;
        public static int tokenStateText = 2131231213;
        public static int welcomeText = 2131231242;
        public static int widgetScheduleText = 2131231243;
        public static int widgetStepsText = 2131231244;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_messages = 2131427358;
        public static int activity_profile = 2131427359;
        public static int activity_schedule = 2131427360;
        public static int widget_schedule = 2131427361;
        public static int widget_steps = 2131427362;
    }

    public static final class string {
        private string() {
        }

        public static int api_base_url = 2131689500;
        public static int app_name = 2131689501;
        public static int default_web_client_id = 2131689538;
        public static int gcm_defaultSenderId = 2131689545;
        public static int google_api_key = 2131689546;
        public static int google_app_id = 2131689547;
        public static int google_crash_reporting_api_key = 2131689548;
        public static int google_storage_bucket = 2131689549;
        public static int google_web_client_id = 2131689550;
        public static int project_id = 2131689659;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_IxveNo = 2131755636;
    }
}
