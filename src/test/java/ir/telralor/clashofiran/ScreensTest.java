/*
 * Checks four screens: the FAQ web page, the support sheet, the cache screen opened directly, and
 * the share screen. Each test starts a fresh activity and checks the started intents, the toasts,
 * and any files or clipboard content left behind.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.telralor.clashofiran.fragment.FaqFragment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends Harness {

    @Test
    public void faqPageLoadsFromTheAssets() throws Exception {
        MainActivity activity = startMain();
        select(activity, 4);
        // Robolectric's shadow WebView records the loaded URL without rendering it, so the test
        // checks that URL and then separately reads the asset to confirm it holds HTML.
        assertEquals("file:///android_asset/tutorial/faq.html", shadowOf(((FaqFragment) screen(activity)).webView).getLastLoadedUrl());
        assertTrue(IOUtils.toString(app().getAssets().open("tutorial/faq.html"), "UTF-8").contains("<html"));
    }

    @Test
    public void supportDialogOpensItsLinksAndCopiesTheDeviceCode() {
        MainActivity activity = startMain();
        int[] buttons = {R.id.btn_support_telegram, R.id.btn_support_website, R.id.btn_copy_code};
        String[] links = {"http://telegram.me/example_support", "http://support.example/submitticket.php?step=2&deptid=4", null};
        for (int index = 0; index < buttons.length; index++) {
            // Row 5 is reselected on each pass, so each button is clicked on a freshly shown
            // sheet.
            select(activity, 5);
            click(sheet().a(buttons[index]));
            // Only the first two buttons open a link; for the copy button both sides are null, so
            // its effect is checked after the loop.
            assertEquals(links[index], index < 2 ? started().getDataString() : null);
        }
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button is expected to put the device UUID on the clipboard and to confirm this
        // with a toast.
        assertEquals(ClashUtils.getDeviceUuid(app()), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("کد در حافظه کپی شد.", toast());
    }

    @Test
    public void cacheScreenClearsTheAppFolderAndOpensTheGameSettings() throws Exception {
        RemoveFloatButton cache = Robolectric.buildActivity(RemoveFloatButton.class).setup().get();
        // createNewFile returns false if the file already exists, so the test needs appDir without
        // this apk at the start; the clear button is then expected to leave the folder empty.
        assertTrue(new File(ClashUtils.appDir, "ClashOfIran1.apk").createNewFile());
        click(cache.findViewById(R.id.btn_cache));
        assertEquals(0, ClashUtils.appDir.list().length);
        assertEquals("با موفقیت انجام شد", toast());
        // While the server-1 game is not installed, its button only shows a toast.
        click(cache.findViewById(R.id.btn_game_cache_server1));
        assertEquals("بازی نصب نشده است. ابتدا نسبت به نصب بازی اقدام کنید.", toast());
        InstallRunTest.install(InstallRunTest.GAME2, 900);
        // With GAME2 installed, the server-2 delete button is expected to open that package's
        // app-details settings page.
        click(cache.findViewById(R.id.btn_delete_game_cache_server2));
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + InstallRunTest.GAME2, settings.getDataString());
    }

    @Test
    public void shareScreenShowsTheKeptCodeAndScoreAndSharesTheCode() {
        MainActivity activity = startMain();
        // The referral code arrives after background work; the test waits until ClashUtils holds a
        // non-empty code and then reads it once to compare.
        await(() -> !ClashUtils.getRefCode(app()).isEmpty());
        String code = ClashUtils.getRefCode(app());
        select(activity, 10);
        View screen = screen(activity).getView();
        assertEquals(text(R.string.ref_code, code), ((TextView) screen.findViewById(R.id.txtRefCode)).getText().toString());
        // The score is formatted with "0", the score a fresh code is expected to have.
        assertEquals(text(R.string.ref_score, "0"), ((TextView) screen.findViewById(R.id.txtRefScore)).getText().toString());
        click(screen.findViewById(R.id.button_share));
        Intent chooser = started();
        // Sharing goes through a chooser, and the inner intent kept under EXTRA_INTENT carries the
        // code in its text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
