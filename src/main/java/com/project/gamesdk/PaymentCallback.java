package com.project.gamesdk;

public interface PaymentCallback {
    /**
     * Reports a payment result as a payment id plus an error message.
     */
    void onPaymentCompleted(String paymentId, String errorMsg);
}
