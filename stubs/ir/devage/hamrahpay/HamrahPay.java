// Plain stand-in for the HamrahPay billing service: a purchase answers unpaid through the failure callback.
// Only a test's own call to payNextPurchaseForTest makes the next purchase paid, with that payment code.
package ir.devage.hamrahpay;

import android.content.Context;

public class HamrahPay {

    /** The purchase's outcome: a(error, message) on failure, a(paymentCode) on success. */
    public interface a {
        void a(String error, String message);

        void a(String paymentCode);
    }

    private static String paymentCodeForTest;
    private a listener;

    public HamrahPay(Context context) {
    }

    public static void payNextPurchaseForTest(String paymentCode) {
        paymentCodeForTest = paymentCode;
    }

    /** The product's SKU. */
    public HamrahPay a(String productSku) {
        return this;
    }

    public HamrahPay a(a purchaseListener) {
        listener = purchaseListener;
        return this;
    }

    /** Starts the purchase. */
    public void f() {
        String paymentCode = paymentCodeForTest;
        paymentCodeForTest = null;
        if (paymentCode == null) {
            listener.a("unpaid", "پرداخت انجام نشد.");
        } else {
            listener.a(paymentCode);
        }
    }
}
