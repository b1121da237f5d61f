/*
 * Produces a picture and a text dump of the first two screens rather than asserting anything.
 * launch resolves the launcher intent from the package manager, and start builds that activity by
 * its class name. The main looper is then advanced by the splash delay, so the splash's next
 * intent can be started the same way. show draws the whole decor view into an ARGB bitmap, writes
 * it as PNG under target/screens, and prints every visible, non-empty text in the view tree.
 */
package ir.telralor.clashofiran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=AppLauncher`. It starts the backend stand-in, launches
 * SplashScreen, lets its 2.5 s hand-over start the next screen, and saves a picture and prints the texts of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends Harness {

    @Test
    public void launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = start(launcher);
        show(splash, "1-" + splash.getClass().getSimpleName());
        // Advances the looper's clock by 2.5 s at once, so the splash's delayed start fires
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity next = start(shadowOf(splash).getNextStartedActivity());
        show(next, "2-" + next.getClass().getSimpleName());
    }

    /** Starts the intent's activity and gives the backend's answers a second to arrive. */
    private static Activity start(Intent intent) throws Exception {
        // The component's class name is loaded and checked to be an Activity, so any launchable
        // activity can be built this way; setup takes it to the resumed state.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle(1000);
        return activity;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; a zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The step number comes first in the name, so the files sort in launch order, for example
        // 1-SplashScreen.png.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its texts print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents print as well;
        // empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                printTexts(((ViewGroup) view).getChildAt(index));
            }
        }
    }
}
