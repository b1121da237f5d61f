/*
 * Drives the account screen, drawer position 1 of MainActivity, through its register, login,
 * logout and switch-account flows against the test backend. Each test fills the email, mobile and
 * password fields, clicks register or switch, runs the main looper, and checks the latest toast
 * and which of the login and register areas is visible. Answers arrive from Volley threads, so
 * checks that follow a server reply wait for a toast prefix instead of reading it at once.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Harness {
    View screen;

    /**
     * The click idles the main looper once, so refusals made on the device show their toast at
     * once, while server replies still need awaitToast.
     */
    void register(String email, String mobile, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        click(screen.findViewById(R.id.register));
    }

    /**
     * Matching on a prefix lets replies with trailing text still count; the null check keeps
     * startsWith from failing before any toast has appeared.
     */
    void awaitToast(String start) {
        await(() -> toast() != null && toast().startsWith(start));
    }

    int loginArea() {
        return screen.findViewById(R.id.login_area).getVisibility();
    }

    /**
     * Keeps the account fragment's view in screen for the helpers above. It must be read again
     * after the screen is replaced, as the switch test does.
     */
    MainActivity openAccount() {
        MainActivity activity = startMain();
        select(activity, 1);
        screen = screen(activity).getView();
        return activity;
    }

    /**
     * The three empty-field cases are refused without a server reply, so their toasts are read
     * right away. The first full registration then creates the account and shows its email and
     * mobile. After logout a wrong password is refused and the right one logs back in.
     */
    @Test
    public void registerRefusesEmptyFieldsThenNewKnownAndWrongAccountsAndLogsOut() {
        openAccount();
        register("", "0912", "pw");
        assertEquals("ایمیل خود را وارد کنید", toast());
        register("a@b.ir", "", "pw");
        assertEquals("شماره موبایل خود را وارد کنید", toast());
        register("a@b.ir", "0912", "");
        assertEquals("پسورد خود را وارد کنید", toast());
        register("a@b.ir", "0912", "pw");
        awaitToast("اطلاعات شما با موفقیت ثبت شد.");
        assertEquals(View.VISIBLE, loginArea());
        assertEquals("Email: a@b.ir", ((TextView) screen.findViewById(R.id.email_login)).getText().toString());
        assertEquals("Mobile: 0912", ((TextView) screen.findViewById(R.id.mobile_login)).getText().toString());
        click(screen.findViewById(R.id.logout));
        assertEquals(View.GONE, loginArea());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.register_area).getVisibility());
        register("a@b.ir", "0912", "other");
        awaitToast("اطلاعات وارد شده صحیح نمی باشد.");
        assertEquals(View.GONE, loginArea());
        register("a@b.ir", "0912", "pw");
        awaitToast("با موفقیت وارد شدید.");
        assertEquals(View.VISIBLE, loginArea());
    }

    /**
     * Walks the four expected replies in order, changing state before each click. The first comes
     * with no active account, the second after a purchase for the email plus a wrong stored
     * password, the third with the password restored to pw, and the fourth after the restart that
     * activates the device.
     */
    @Test
    public void switchAccountAnswersByTheActiveAccount() {
        MainActivity activity = openAccount();
        register("s@b.ir", "0912", "pw");
        awaitToast("اطلاعات شما");
        String[] replies = {"اکانت فعالی با مشخصات شما یافت نشد.", "اطلاعات وارد شده صحیح نمی باشد.", "اکانت شما با موفقیت جابجا شد.",
                "اکانت فعلی شما فعال است."};
        for (int reply = 0; reply < replies.length; reply++) {
            if (reply == 1) {
                BuyTest.buy(activity, "s@b.ir");
                // The purchase left the buy screen showing, so the account screen is selected
                // again and its view re-read.
                select(activity, 1);
                screen = screen(activity).getView();
                // A wrong password in the "user" preferences brings the second reply; the next
                // round puts pw back for the third.
                app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
            } else if (reply == 2) {
                app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("password", "pw").commit();
            } else if (reply == 3) {
                BuyTest.restartActivated();
            }
            click(screen.findViewById(R.id.switch_account));
            yes();
            awaitToast(replies[reply]);
        }
    }

    /**
     * With maintenance on, the backend's error page gives the problem toast. The second
     * registration's answer is then left pending while the screen is swapped for drawer item 9,
     * and its success toast must still appear.
     */
    @Test
    public void registerRepliesToAnErrorPageOrAfterTheScreenIsLeftWithAToast() throws Exception {
        MainActivity activity = openAccount();
        backend.setData("maintenance", "true");
        register("m@b.ir", "0912", "pw");
        awaitToast(text(R.string.problem));
        backend.setData("maintenance", "false");
        register("m@b.ir", "0912", "pw");
        long end = System.currentTimeMillis() + 15000;
        // Waits without running the looper until the reply has been posted to it, so the answer is
        // queued but not yet handled when the screen changes.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ListView drawer = activity.findViewById(R.id.listview_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(9, null, drawer), 9, 9);
        // Runs the fragment swap at once, before awaitToast lets the queued answer through.
        activity.getFragmentManager().executePendingTransactions();
        awaitToast("اطلاعات شما با موفقیت ثبت شد.");
    }
}
