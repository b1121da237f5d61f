/*
 * Checks MainActivity's navigation drawer, back-button handling and tutorial sheet under
 * Robolectric. Each of the drawer's eleven rows either swaps in a screen fragment, shows a bottom
 * sheet, starts another activity or opens a link, and the tests check each outcome together with
 * the title and the checked row. The drawer opens by itself on the first start only. Back first
 * closes the drawer, then returns to the main screen, and on the main screen it shows an exit
 * toast before a later press finishes the activity.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.telralor.clashofiran.fragment.AboutFragment;
import ir.telralor.clashofiran.fragment.AccountFragment;
import ir.telralor.clashofiran.fragment.BuyFragment;
import ir.telralor.clashofiran.fragment.ContactFragment;
import ir.telralor.clashofiran.fragment.FaqFragment;
import ir.telralor.clashofiran.fragment.MainFragment;
import ir.telralor.clashofiran.fragment.ShareFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Harness {

    /**
     * The drawer counts as open when the activity's drawerLayout reports the drawer list view as
     * open.
     */
    static boolean drawerOpen(MainActivity activity) {
        return activity.drawerLayout.isDrawerOpen(activity.findViewById(R.id.listview_drawer));
    }

    @Test
    public void drawerListsElevenItemsAndEachOpensItsScreen() {
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.listview_drawer);
        assertEquals(11, list.getAdapter().getCount());
        // There is one entry per drawer row. A null marks a row that does not swap in a fragment;
        // those rows are checked after the loop: 2 is the tutorial sheet, 5 the support sheet, 6
        // RemoveFloatButton and 7 the news link.
        Class<?>[] screens = {MainFragment.class, AccountFragment.class, null, BuyFragment.class, FaqFragment.class, null,
                null, null, ContactFragment.class, AboutFragment.class, ShareFragment.class};
        for (int position = 0; position < 11; position++) {
            select(activity, position);
            // Every selection, whether or not it swaps in a fragment, is expected to close the
            // drawer.
            assertFalse(drawerOpen(activity));
            if (screens[position] != null) {
                assertEquals(screens[position], screen(activity).getClass());
                // The title must equal menuTitles at the same index, so that array has to follow
                // the drawer's row order.
                assertEquals(MainActivity.menuTitles[position], ((TextView) activity.findViewById(R.id.title)).getText().toString());
                // These checks are skipped for null rows, so those rows are not required to change
                // the checked row.
                assertEquals(position, list.getCheckedItemPosition());
            }
        }
        select(activity, 2);
        assertTrue(sheet().isShowing() && sheet().a(R.id.button_tutorial_image) != null);
        select(activity, 5);
        assertTrue(sheet().isShowing() && sheet().a(R.id.btn_copy_code) != null);
        select(activity, 6);
        assertEquals(RemoveFloatButton.class.getName(), started().getComponent().getClassName());
        select(activity, 7);
        assertEquals("https://t.me/example_news", started().getDataString());
    }

    @Test
    public void firstStartOpensTheDrawerAndTheIndicatorTogglesIt() {
        MainActivity activity = startMain();
        assertTrue(drawerOpen(activity));
        click(activity.findViewById(R.id.drawer_indicator));
        assertFalse(drawerOpen(activity));
        click(activity.findViewById(R.id.drawer_indicator));
        assertTrue(drawerOpen(activity));
        activity.finish();
        // A second MainActivity built after the first start is expected to begin with the drawer
        // closed, so the first-start check outlives the first activity.
        assertFalse(drawerOpen(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void backClosesDrawerThenReturnsToMainThenExitsOnSecondPress() {
        MainActivity activity = startMain();
        // Lets four seconds of delayed main-thread work run before the first back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // With the drawer open, the first press only closes it.
        activity.onBackPressed();
        assertFalse(drawerOpen(activity));
        select(activity, 1);
        // From another screen, back returns to MainFragment with the main-menu title instead of
        // leaving; idle lets pending main-looper work run before the screen is checked.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainFragment.class, screen(activity).getClass());
        assertEquals(text(R.string.main_menu), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.onBackPressed();
        // On the main screen, the first press shows only the exit toast, and the activity stays
        // open until the next press, made here after two seconds of looper time.
        assertEquals(text(R.string.exit_time), toast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialDialogFromDrawerAndMainScreen() {
        MainActivity activity = startMain();
        select(activity, 2);
        com.orhanobut.dialogplus.a dialog = sheet();
        // The sheet's tutorial-image button is expected to start Intro and dismiss the sheet.
        click(dialog.a(R.id.button_tutorial_image));
        assertEquals(Intro.class.getName(), started().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // The same sheet can also be reached from the main screen's tutorial button.
        click(activity.findViewById(R.id.button_tutorial));
        dialog = sheet();
        click(dialog.a(R.id.button_tutorial_video));
        Intent video = started();
        // The video button opens a web link with ACTION_VIEW and dismisses the sheet.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("http://www.aparat.com/v/"));
        assertFalse(dialog.isShowing());
        // Nothing beyond the video link is expected to have been started.
        assertNull(started());
    }
}
