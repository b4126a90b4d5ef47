/*
 * Plain holder of eight endpoint URL strings, one for each account, login, forgot-password and
 * payment operation. It can be filled field by field after the empty constructor or all at once
 * through the full one.
 */
package com.project.gamesdk;

public class SDKApiConfigs {
    public String registerApiUrl;
    public String socialRegisterApiUrl;
    public String loginApiUrl;
    public String loginTokenApiUrl;
    public String guestLoginApiUrl;
    public String updateUserApiUrl;
    public String forgotPasswordApiUrl;
    public String paymentApiUrl;

    public SDKApiConfigs() {
    }

    /**
     * All eight parameters are Strings, so arguments passed in the wrong order still compile. Pass
     * them in the declared field order.
     */
    public SDKApiConfigs(String registerApiUrl, String socialRegisterApiUrl, String loginApiUrl, String loginTokenApiUrl, String guestLoginApiUrl, String updateUserApiUrl, String forgotPasswordApiUrl, String paymentApiUrl) {
        this.registerApiUrl = registerApiUrl;
        this.socialRegisterApiUrl = socialRegisterApiUrl;
        this.loginApiUrl = loginApiUrl;
        this.loginTokenApiUrl = loginTokenApiUrl;
        this.guestLoginApiUrl = guestLoginApiUrl;
        this.updateUserApiUrl = updateUserApiUrl;
        this.forgotPasswordApiUrl = forgotPasswordApiUrl;
        this.paymentApiUrl = paymentApiUrl;
    }
}
