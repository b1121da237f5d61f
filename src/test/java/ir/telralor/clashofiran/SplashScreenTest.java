/*
 * Checks the splash screen. On the first run it stores a record, then after a delay hands over to
 * Intro, or to MainActivity once the tutorial has been shown. The record is one encrypted string
 * in the Database under "appdata", with fields joined by ClashUtils.separator; record and
 * writeRecord read and replace it. The last test overwrites fields 1 to 3 one at a time to check
 * that only the unchanged record of an activated device counts as registered.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.telralor.clashofiran.database.Database;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends Harness {

    static String[] record() {
        // Reads the first column of the appdata row, decrypts it and splits it back into fields,
        // which relies on decrypt undoing encrypt.
        Database db = new Database(app());
        db.open();
        String value = db.getValue("appdata").getString(0);
        db.close();
        return ClashUtils.decrypt(value).split(ClashUtils.separator);
    }

    static void writeRecord(String[] record) {
        Database db = new Database(app());
        db.open();
        db.update("appdata", ClashUtils.encrypt(String.join(ClashUtils.separator, record)));
        db.close();
    }

    @Test
    public void firstRunStoresRecordThenIntroAfterHandOver() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        String[] record = record();
        // These are fields 1 to 3 of a first-run record; field 0 is not checked.
        assertArrayEquals(new String[]{"mail", "noctive", InstallationId.getInstallationId(app())},
                new String[]{record[1], record[2], record[3]});
        assertFalse(AppState.registered);
        // The hand-over falls between 2400 and 2500 ms of looper time: nothing has started at
        // 2400, and Intro has started by 2500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Intro.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void tutorialDoneOpensMainActivity() {
        ClashUtils.setTutorialShown(app(), true);
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked here, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void onlyTheUntamperedActiveRecordRegistersAndTheLicenceServerRefuses() {
        BuyTest.activate(startMain());
        String[] active = record();
        // Each pair is a field index and the value written over that field in a copy of the active
        // record; for example, {"1","mail"} puts field 1 back to its first-run value.
        String[][] tampered = {{"1", "mail"}, {"2", "noctive"}, {"3", "another-installation"}};
        for (String[] change : tampered) {
            String[] record = active.clone();
            record[Integer.parseInt(change[0])] = change[1];
            writeRecord(record);
            // Reset before each pass, so the assertion sees only this pass's outcome.
            AppState.registered = false;
            Robolectric.buildActivity(SplashScreen.class).setup();
            assertFalse(AppState.registered || ClashUtils.isActivated(app()));
        }
        writeRecord(active);
        grantPermissions();
        // Only create() runs, and registration is asserted right after it. Later background work
        // is expected to clear AppState.registered again while the referral code and score arrive
        // and the device stays activated.
        Robolectric.buildActivity(SplashScreen.class).create();
        assertTrue(AppState.registered);
        await(() -> !AppState.registered && !ClashUtils.getRefCode(app()).isEmpty());
        assertEquals("0", ClashUtils.getRefScore(app()));
        assertTrue(ClashUtils.isActivated(app()));
    }
}
