/*
 * Tests the buy screen, drawer position 3, and the path from purchase to activation, and lends its
 * helpers to other tests. buy makes one unpaid attempt, then tells the payment library to pay the
 * next purchase and tries again. restartActivated then starts SplashScreen twice, so the device
 * reads as activated and registered. Other tests call activate to reach a registered device in one
 * step.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.devage.hamrahpay.HamrahPay;

@RunWith(RobolectricTestRunner.class)
public class BuyTest extends Harness {

    static View buyScreen(MainActivity activity) {
        select(activity, 3);
        return screen(activity).getView();
    }

    /** Buys for the email: unpaid first (the purchase is noted), then paid by the test's own call. */
    static void buy(MainActivity activity, String email) {
        View screen = buyScreen(activity);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        click(screen.findViewById(R.id.button_buy));
        // The first attempt must fail, because the library pays only after the test's hook is
        // called.
        assertEquals("پرداخت انجام نشد.", toast());
        // Lets the unpaid attempt's backend call finish before the paid one begins.
        settle(500);
        HamrahPay.payNextPurchaseForTest("PAY-1");
        click(screen.findViewById(R.id.button_buy));
        await(() -> toast().startsWith("خرید شما با موفقیت انجام شد."));
    }

    /** The next starts after a paid purchase: one hears the backend's answer, the next reads the record (registered). */
    static void restartActivated() {
        grantPermissions();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Waiting on isActivated shows the encrypted record now carries the status key, a valid
        // email and this install's id.
        await(() -> ClashUtils.isActivated(app()));
        settle(300);
        // The second start runs without READ_PHONE_STATE, and registered must still be true after
        // it.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(AppState.registered);
    }

    static void activate(MainActivity activity) {
        buy(activity, "buyer@mail.ir");
        restartActivated();
    }

    @Test
    public void statusShownAndBadEmailsRefused() {
        View screen = buyScreen(startMain());
        assertEquals(text(R.string.not_activated), ((TextView) screen.findViewById(R.id.txtActivePremium)).getText().toString());
        // An empty email and a@b, whose domain has no dot, each give their own alert instead of a
        // purchase.
        String[][] cases = {{"", "ایمیل خود را وارد کنید"}, {"a@b", "ایمیل وارد شده صحیح نمی باشد"}};
        for (String[] c : cases) {
            ((EditText) screen.findViewById(R.id.email)).setText(c[0]);
            click(screen.findViewById(R.id.button_buy));
            assertEquals(c[1], alertText());
        }
    }

    @Test
    public void paidPurchaseActivatesTheDeviceForTheNextStarts() {
        MainActivity activity = startMain();
        buy(activity, "buyer@mail.ir");
        // The record's email field is already written by the paid purchase, before any restart.
        assertEquals("buyer@mail.ir", SplashScreenTest.record()[1]);
        restartActivated();
        View screen = buyScreen(activity);
        assertEquals(text(R.string.activated), ((TextView) screen.findViewById(R.id.txtActivePremium)).getText().toString());
        // Once the device is activated, the buy button shows the activated message instead of
        // starting a purchase.
        click(screen.findViewById(R.id.button_buy));
        assertEquals(text(R.string.activated), alertText());
    }
}
