package com.project.gamesdk;

public interface PaymentCallback {
    /**
     * Reports a payment result as the purchase receipt plus an error message.
     */
    void onPaymentCompleted(String receipt, String errorMsg);
}
