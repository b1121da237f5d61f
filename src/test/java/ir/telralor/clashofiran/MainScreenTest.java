/*
 * Checks the main screen's content under Robolectric: the version line, the announcement sheet and
 * its link, the new-version prompt, the active button, and the banner layout, which depends on
 * activation. Some results appear only after background work, so those tests use await for the
 * visible result before asserting. One test first changes the backend's data with backend.setData.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.telralor.clashofiran.fragment.BuyFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Harness {

    @Test
    public void versionTextAndTheAnnouncementWithItsLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.textVersionInfo);
        // Waits until both the version text ends with the expected version and a dialog exists,
        // because both appear only after background work.
        await(() -> version.getText().toString().endsWith(": 9.256.4") && ShadowDialog.getLatestDialog() != null);
        TextView message = (TextView) sheet().a(R.id.txtText);
        assertEquals("سرور ۲ به نسخه جدید به‌روز شد.", message.getText().toString());
        // Clicking the announcement text is expected to open the announcement link.
        click(message);
        assertEquals("https://t.me/example_news", started().getDataString());
    }

    @Test
    public void newVersionPromptOpensTheSite() {
        // The app version reported here is expected to be treated as newer than the app's own,
        // which sets ClashUtils.newVersionAvailable.
        backend.setData("app_version", "21");
        MainActivity activity = startMain();
        await(() -> ClashUtils.newVersionAvailable);
        // The prompt is checked after reselecting row 0, so it is expected when the main screen
        // opens after the flag is set; yes() then opens the site.
        select(activity, 0);
        assertEquals(text(R.string.new_version), alertText());
        yes();
        assertEquals("http://site.example/magic-clash/", started().getDataString());
    }

    @Test
    public void activeButtonOpensTheBuyScreenAtItsDrawerPosition() {
        MainActivity activity = startMain();
        // The active button is expected to open BuyFragment with the active-now title and to check
        // row 3, the same row the drawer uses for BuyFragment.
        click(activity.findViewById(R.id.button_active));
        assertEquals(BuyFragment.class, screen(activity).getClass());
        assertEquals(text(R.string.active_now), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(3, ((android.widget.ListView) activity.findViewById(R.id.listview_drawer)).getCheckedItemPosition());
    }

    @Test
    public void bannerMovesDownAndActiveButtonHidesOnlyWhenRegistered() {
        MainActivity activity = startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View banner = activity.findViewById(R.id.imgBack);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_active).getVisibility());
        // getRule gives 0 for a rule that is not set, so before activation the banner is not
        // aligned to the parent's bottom.
        assertEquals(0, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        BuyTest.activate(activity);
        // After activation, reselecting row 0 rebuilds the main screen, so the banner is looked up
        // again. The new screen hides the active button and aligns the banner to the bottom.
        select(activity, 0);
        banner = activity.findViewById(R.id.imgBack);
        assertEquals(View.GONE, activity.findViewById(R.id.button_active).getVisibility());
        assertTrue(((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
    }
}
