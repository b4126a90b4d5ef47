/*
 * Shared SDK constants: a user agent, social auth type names, payment gateway modes, the key used
 * in request signing, and main tab titles.
 */
package com.project.gamesdk;

class Constants {

    static final String USER_AGENT = "Mozilla (Windows NT 10.0; Win64; x64) AppleWebKit (KHTML, like Gecko) Chrome Safari ### GameSDK-Android";

    static final String AUTH_TYPE_FACEBOOK = "FACEBOOK";
    static final String AUTH_TYPE_GOOGLE = "GOOGLE";

    static final int PAYGATE_OFF = 0;
    static final int PAYGATE_IAP = 1;
    static final int PAYGATE_WEB = 2;

    /**
     * Appended last to every ApiService sign string before hashing.
     */
    static final String VTP_KEY = "YOUR_VTP_KEY";

    enum MainTabs {

        LOGIN(R.string.sdk_login),
        REGISTER(R.string.sdk_register);

        private int titleResId;

        MainTabs(int titleResId) {
            this.titleResId = titleResId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }
}
