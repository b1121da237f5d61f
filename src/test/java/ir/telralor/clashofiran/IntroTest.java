/*
 * Drives the intro activity under Robolectric by finding its buttons by their visible label and
 * clicking through the slides. The slide count shows whether the permission slide is present: six
 * while the storage and phone-state permissions are missing, and five once they are granted. The
 * other tests check what the done and skip buttons start, and whether the tutorial flag is kept,
 * depending on the terms checkbox and the granted permissions. Each test builds fresh activities,
 * and the inherited grantPermissions is called before building the activity that should see the
 * permissions.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest extends Harness {
    /**
     * These are the two permissions the intro is expected to request, in the order the request
     * lists them, since assertArrayEquals also compares order.
     */
    static final String[] BOTH = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Searches the view tree depth-first for the first Button whose text equals the label exactly,
     * and gives null when none matches.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                Button found = button(((ViewGroup) view).getChildAt(index), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses next until done shows; gives the number of slides. */
    static int walk(Intro intro) {
        View root = intro.getWindow().getDecorView();
        // Starts at 1 to count the slide already showing before any click, so a tutorial whose
        // done button shows at once gives 1.
        int slides = 1;
        // The done button must be in the tree even while it is hidden, because button would return
        // null and getVisibility would then throw; the loop stops on the first slide where the
        // button is visible.
        while (button(root, "پایان").getVisibility() != View.VISIBLE) {
            click(button(root, "بعدی"));
            slides++;
        }
        return slides;
    }

    @Test
    public void permissionSlideOnlyWhilePermissionsAreMissing() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // The extra slide here, compared with five below, is the permission slide; walking past it
        // is expected to have requested both permissions.
        assertEquals(6, walk(intro));
        assertArrayEquals(BOTH, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        grantPermissions();
        assertEquals(5, walk(Robolectric.buildActivity(Intro.class).setup().get()));
    }

    @Test
    public void termsCheckboxAndDoneKeepTheTutorialFlagAndOpenMain() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        walk(intro);
        click(button(intro.getWindow().getDecorView(), "پایان"));
        // Without ticking the checkbox, done still opens MainActivity, but the tutorial flag stays
        // unset.
        assertFalse(ClashUtils.isTutorialShown(app()));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        intro = Robolectric.buildActivity(Intro.class).setup().get();
        walk(intro);
        // Ticking the terms checkbox is expected to set both its checked state and
        // AppState.termsAccepted.
        click(intro.findViewById(R.id.checkBox));
        assertTrue(((CheckBox) intro.findViewById(R.id.checkBox)).isChecked() && AppState.termsAccepted);
        click(button(intro.getWindow().getDecorView(), "پایان"));
        assertTrue(ClashUtils.isTutorialShown(app()));
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Compares the whole flags value, so done is expected to set CLEAR_TOP and no other flag,
        // and the intro is then expected to finish.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipAsksForMissingPermissionsElseOpensMain() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        click(button(intro.getWindow().getDecorView(), "رد کردن"));
        // When skip is pressed with permissions missing, the only started intent expected is the
        // system permission request, and MainActivity is not opened.
        assertArrayEquals(BOTH, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        assertNull(started());
        grantPermissions();
        intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Once the permissions are granted, skip goes straight to MainActivity.
        click(button(intro.getWindow().getDecorView(), "رد کردن"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
