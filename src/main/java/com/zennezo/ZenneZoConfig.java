package com.zennezo;

/**
 * App-wide constants: intent extras, and the client ids and API keys that identify the app to
 * its services.
 */
public final class ZenneZoConfig {

    private ZenneZoConfig() {
    }

    public static final class Intent {
        public static final String EXTRA_ACCOUNT = "com.zennezo.intent.extra.ACCOUNT";
        public static final String EXTRA_USER_CHANGE_STATUS = "com.zennezo.intent.extra.USER_CHANGE_STATUS";

        private Intent() {
        }
    }

    /**
     * The app's identity towards its services: the sign-in client id, the secure token client's id
     * and secret, and the API key of each service.
     */
    public static final class Keys {

        private Keys() {
        }

        public static String getWteAuthClientId() {
            return "zennezo-android";
        }

        public static String getJwt2Cid() {
            return "zennezo-android";
        }

        public static String getJwt2Cs() {
            return "zennezo-android-secret";
        }

        public static String getXApiKey() {
            return "zennezo-android-user";
        }

        public static String getXApiKeyEmailTip() {
            return "zennezo-android-emailtip";
        }

        public static String getXApiKeyImageUpload() {
            return "zennezo-android-images";
        }

        public static String getXApiKeySurvey() {
            return "zennezo-android-surveys";
        }

        public static String getXApiKeyFeeding() {
            return "zennezo-android-tracker";
        }

        public static String getXApiKeyEscalatePost() {
            return "zennezo-android-moderation";
        }

        public static String getXApiKeyLinkPreview() {
            return "zennezo-android-linkpreview";
        }
    }
}
