package ir.telralor.clashofiran;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import backend.BackendStandIn;

/** Starts the backend stand-in for each test, points the app at it, and resets the app's static state. */
public abstract class Harness {
    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn();
        backend.pointJvmHere();
        AppState.registered = false;
        AppState.termsAccepted = false;
        AppState.setCurrentScreen(null);
        ClashUtils.firstUpdateAvailable = false;
        ClashUtils.secondUpdateAvailable = false;
        ClashUtils.newVersionAvailable = false;
        ClashUtils.onlineCountServer1 = 0;
        ClashUtils.onlineCountServer2 = 0;
        ClashUtils.initStorageDirs();
    }

    @After
    public void stopBackend() throws Exception {
        backend.close();
    }

    /** Runs the main looper until the condition holds: the backend's answers arrive from Volley's threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
