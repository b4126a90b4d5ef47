/*
 * Gson maps JSON keys flagInApp, paygate, urlcallback and urlpayment onto fields, while msg and
 * sku match by name.
 */
package com.project.gamesdk;

import com.google.gson.annotations.SerializedName;

public class PaymentSetting {
    public @SerializedName("flagInApp") boolean flagInApp;
    public String msg;
    public String sku;
    public @SerializedName("paygate") int payGate;
    public @SerializedName("urlcallback") String iapCallbackUrl;
    public @SerializedName("urlpayment") String webPaymentUrl;
}
