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
        Database db = new Database(app());
        db.open();
        String value = db.getValue("appdata").getString(0);
        db.close();
        return ClashUtils.decrypt(value).split(ClashUtils.separator);
    }

    static void writeRecord(String email, char[] status, String installation) {
        Database db = new Database(app());
        db.open();
        db.update("appdata", ClashUtils.encrypt(String.join(ClashUtils.separator, "id", email, new String(status), installation, "x")));
        db.close();
    }

    @Test
    public void firstRunStoresRecordThenIntroAfterHandOver() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        String[] record = record();
        assertArrayEquals(new String[]{"mail", "noctive", InstallationId.getInstallationId(app())},
                new String[]{record[1], record[2], record[3]});
        assertFalse(AppState.registered);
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
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void registeredOnlyForActiveRecordWithValidEmailOfThisInstallation() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        String id = InstallationId.getInstallationId(app());
        Object[][] cases = {
                {"a@b.ir", AppState.storedStatusKey, id, true},
                {"mail", AppState.storedStatusKey, id, false},
                {"a@b.ir", AppState.storedStatusKey, "another-installation", false},
                {"a@b.ir", AppState.storedMailTag, id, false}};
        for (Object[] c : cases) {
            writeRecord((String) c[0], (char[]) c[1], (String) c[2]);
            AppState.registered = false;
            Robolectric.buildActivity(SplashScreen.class).setup();
            assertEquals(c[3], AppState.registered);
            assertEquals(c[3], ClashUtils.isActivated(app()));
        }
    }

    @Test
    public void backendChecksRunWithPermissions() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        writeRecord("a@b.ir", AppState.storedStatusKey, InstallationId.getInstallationId(app()));
        grantPermissions();
        Robolectric.buildActivity(SplashScreen.class).create();
        assertTrue(AppState.registered);
        // the licence server refuses, no active account is on this device, and the referral code is kept
        await(() -> !AppState.registered && record()[2].equals("noctive") && !ClashUtils.getRefCode(app()).isEmpty());
        assertEquals("0", ClashUtils.getRefScore(app()));
    }
}
