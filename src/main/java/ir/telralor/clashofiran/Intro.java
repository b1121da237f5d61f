/*
 * Onboarding slideshow, started by SplashScreen when the terms are not recorded as accepted and by
 * the tutorial dialog in MainActivity. It builds the slide fragments and asks for phone-state and
 * storage permissions on the sixth slide change, or when skip is pressed while they are missing.
 * When done is pressed, it stores AppState.termsAccepted through ClashUtils and opens
 * MainActivity.
 */
package ir.telralor.clashofiran;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro;

import java.util.ArrayList;
import java.util.List;

public class Intro extends AppIntro {
    /**
     * Counts onSlideChanged calls and is never reset, so the automatic permission request fires
     * only on the sixth change of this activity instance.
     */
    int slideCount = 0;
    private void launchMainActivity() {
        Intent i = new Intent(this,MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed. finish()
        // removes the slideshow so that back does not return to it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    /**
     * Requests only the permissions that are not yet granted, with request code 10. Returns true
     * when nothing was missing and false when a request was launched, because the user's answer
     * arrives later in a callback.
     */
    private boolean requestPermissions() {
        boolean result = false;
        int phone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (phone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded
                    .toArray(new String[listPermissionsNeeded.size()]), 10);
        } else {
            result = true;
        }
        return result;
    }


    @Override
    public void init(Bundle savedInstanceState) {
        c(IntroLayoutFragment.newInstance(R.layout.intro1));
        c(IntroLayoutFragment.newInstance(R.layout.intro2));
        c(IntroLayoutFragment.newInstance(R.layout.intro3));
        // The permission slide is created only while required permissions are missing, so the
        // slideshow has five or six slides.
        if (!ClashUtils.hasRequiredPermissions(this))
            c(IntroLayoutFragment.newInstance(R.layout.intro5));
        c(IntroLayoutFragment.newInstance(R.layout.intro6));
        c(new TermsFragment());
        a(getResources().getColor(R.color.active_color), getResources().getColor(R.color.dark_gray));
        b("پایان");
        a("رد کردن");
        e(Color.parseColor("#009688"));
        c(Color.parseColor("#009688"));
        d(Color.parseColor("#009688"));
    }

    @Override
    public void onNextPressed() {

    }

    @Override
    public void onDonePressed() {

        // Stores the flag as the terms checkbox last left it, which is false if the box was never
        // ticked.
        ClashUtils.setTutorialShown(this, AppState.termsAccepted);
        launchMainActivity();
    }

    @Override
    public void onSkipPressed() {
        // While permissions are missing, skip only starts the request and does not leave. A second
        // press after granting is needed to reach MainActivity.
        if (!ClashUtils.hasRequiredPermissions(this))
            requestPermissions();
        else
            launchMainActivity();
    }

    @Override
    public void onSlideChanged() {
        slideCount++;
        if (slideCount == 6) {
            requestPermissions();
        }
    }
}
