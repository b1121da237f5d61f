/*
 * Tests the install and run sheets for the two game packages. install puts a package with a chosen
 * version code into Robolectric's package manager, which installedVersion and isPackageInstalled
 * read. press opens a sheet from a floating button and clicks one server button in it. The tests
 * cover update notices, and installing a local apk or enqueueing a download. They also cover a
 * registered run that deletes the apk, launches and is counted, and the trial, score and refusal
 * path of an unregistered device.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallRunTest extends Harness {
    static final String GAME1 = "com.jadabt.clashnes2017";
    static final String GAME2 = "com.clashjadaye.srvten";

    static void install(String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The long version code is what checkAppUpdates compares against the server's fields.
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Opens the install (or run) sheet and presses the server's button in it. */
    static Button press(MainActivity activity, int sheetButton, int serverButton) {
        click(activity.findViewById(sheetButton));
        // The button is looked up by id in the sheet, and press returns it so its text can be
        // checked.
        Button button = (Button) sheet().a(serverButton);
        click(button);
        return button;
    }

    /**
     * GAME1 at 100 is flagged for update and GAME2 at 900 is not. The first server's install and
     * run buttons therefore show the update text and its alert, and confirming starts
     * RemoveFloatButton. The second server only reports the package as installed.
     */
    @Test
    public void updateDueLeadsToCacheScreenAndInstalledGivesItsNotice() {
        install(GAME1, 100);
        install(GAME2, 900);
        MainActivity activity = startMain();
        await(() -> ClashUtils.firstUpdateAvailable);
        assertFalse(ClashUtils.secondUpdateAvailable);
        assertEquals(text(R.string.update_string1), press(activity, R.id.button_install_float, R.id.button_install1).getText().toString());
        assertEquals(text(R.string.apk_update), alertText());
        yes();
        assertEquals(RemoveFloatButton.class.getName(), started().getComponent().getClassName());
        assertEquals(text(R.string.update_string1), press(activity, R.id.button_run, R.id.button_run1).getText().toString());
        assertEquals(text(R.string.apk_update), alertText());
        press(activity, R.id.button_install_float, R.id.button_install2);
        assertEquals(text(R.string.package_installed), alertText());
    }

    /**
     * A ClashOfIran1.apk already in appDir is handed straight to the installer. With no
     * ClashOfIran2.apk, the user is asked first and the download is enqueued with its destination
     * in appDir.
     */
    @Test
    public void apkInTheAppFolderInstallsElseTheDownloadIsEnqueued() throws Exception {
        MainActivity activity = startMain();
        assertTrue(new File(ClashUtils.appDir, "ClashOfIran1.apk").createNewFile());
        press(activity, R.id.button_install_float, R.id.button_install1);
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(ClashUtils.appDir, "ClashOfIran1.apk").getPath(), install.getData().getPath());

        press(activity, R.id.button_install_float, R.id.button_install2);
        assertEquals(text(R.string.download_prompt), alertText());
        yes();
        // Reads the enqueued download back through the same DownloadManager the app keeps in
        // ClashUtils.
        Cursor download = ClashUtils.downloadManager.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertEquals("https://downloads.example/dlsrv2", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals(new File(ClashUtils.appDir, "ClashOfIran2.apk"),
                new File(Uri.parse(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()));
    }

    /**
     * After activation, running server 2 deletes ClashOfIran2.apk from appDir and launches the
     * game's main activity. The run raises server 2's online count to 1, which the button text
     * then shows. Once the backend is closed, running again gives the problem toast.
     */
    @Test
    public void registeredRunPassesTheSignCheckThenLaunchesAndIsCountedOrGivesTheProblemToast() throws Exception {
        install(GAME2, 900);
        MainActivity activity = startMain();
        BuyTest.activate(activity);
        select(activity, 0);
        File apk = new File(ClashUtils.appDir, "ClashOfIran2.apk");
        assertTrue(apk.createNewFile());
        press(activity, R.id.button_run, R.id.button_run2);
        assertFalse(apk.exists());
        Intent[] launch = new Intent[1];
        // started() removes one intent per call, so the array keeps the first non-null one for the
        // checks below.
        await(() -> (launch[0] = started()) != null);
        assertEquals(GAME2 + "/com.supercell.clashofclans.GameApp", launch[0].getComponent().flattenToString());
        ClashUtils.fetchOnlineCounts(activity);
        await(() -> ClashUtils.onlineCountServer2 == 1);
        Button run2 = press(activity, R.id.button_run, R.id.button_run2);
        assertEquals(String.format(text(R.string.run_clash_string2), 1), run2.getText().toString());
        backend.close();
        click(run2);
        await(() -> text(R.string.problem).equals(toast()));
    }

    /**
     * GAME2 is missing, so running it alerts that the package does not exist. GAME1 gets three
     * trial runs whose alerts count 3, 2 and 1, then the not-active alert. After the backend
     * credits a score of 10 to this device's code, a run is allowed again with 2 in its alert, and
     * the stored score reads 5 afterwards.
     */
    @Test
    public void unregisteredRunsUseTrialsThenScoreThenAreRefused() {
        install(GAME1, 900);
        MainActivity activity = startMain();
        press(activity, R.id.button_run, R.id.button_run2);
        assertEquals(text(R.string.package_not_exist), alertText());
        for (int left = 3; left > 0; left--) {
            // The lambda below needs an effectively final value, so left is copied each round.
            int runsLeft = left;
            press(activity, R.id.button_run, R.id.button_run1);
            await(() -> text(R.string.trial_message, runsLeft).equals(alertText()));
            yes();
            await(() -> started() != null);
        }
        press(activity, R.id.button_run, R.id.button_run1);
        await(() -> text(R.string.not_active).equals(alertText()));
        backend.giveScore(ClashUtils.getDeviceUuid(app()), 10);
        press(activity, R.id.button_run, R.id.button_run1);
        await(() -> text(R.string.trial_message, 2).equals(alertText()));
        yes();
        await(() -> ClashUtils.getRefScore(app()).equals("5"));
    }
}
