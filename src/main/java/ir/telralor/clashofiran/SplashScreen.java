/*
 * Entry screen that runs startup work behind a spinner, then opens either Intro or MainActivity
 * after 2.5 seconds. It repeats MainActivity's registration check on the encrypted appdata record,
 * creating the record on first run, so AppState.registered is set before either screen appears.
 * License, activation and referral calls run only when the required permissions are held, while
 * online counts are always fetched. AppState.termsAccepted is loaded from the stored tutorial flag
 * and chooses the next screen.
 */
package ir.telralor.clashofiran;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.victor.loading.rotate.RotateLoading;

import ir.telralor.clashofiran.database.Database;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        RotateLoading rotateLoading = (RotateLoading)findViewById(R.id.rotateloading);
        rotateLoading.start();

        try {
            Database db = new Database(getBaseContext());
            db.open();
            Cursor registerCursor = db.getValue("appdata");
            if(registerCursor != null){
                if(registerCursor.getCount() == 0){
                    // First run: store an encrypted record bound to this installation
                    String id=  ClashUtils.generateRandomString(10);
                    // Same five-field layout that MainActivity writes, so whichever screen runs
                    // first creates the record and the other finds a non-empty table.
                    db.insert("appdata", ClashUtils.encrypt(id + ClashUtils.separator + "mail" + ClashUtils.separator + new String(AppState.storedMailTag) + ClashUtils.separator + InstallationId.getInstallationId(getBaseContext()) + ClashUtils.separator + ClashUtils.generateRandomString(10)));
                } else {
                    // Parsed exactly as in MainActivity; a failed decryption or a short record is
                    // caught below and leaves registered false.
                    String[] data = ClashUtils.decrypt(registerCursor.getString(0)).split(ClashUtils.separator);
                    String register = data[1];
                    String status = data[2];
                    String deviceId = data[3];
                    if(status.equals(new String(AppState.storedStatusKey)) && ClashUtils.isValidEmail(register) && InstallationId.getInstallationId(getBaseContext()).equals(deviceId)){
                        AppState.registered = true;
                    }
                }
            }
			db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClashUtils.initStorageDirs();
        // On a first launch without permissions these calls are skipped; Intro asks for the
        // permissions afterwards.
        if(ClashUtils.hasRequiredPermissions(this)) {
            ClashUtils.checkLicense(this);
            ClashUtils.checkActiveStatus(this);
            ClashUtils.requestRefCode(this);
            ClashUtils.sendRefScore(this);
        }
        ClashUtils.fetchOnlineCounts(this);
        // Later read by TermsFragment to preset its checkbox and written back through Intro when
        // done is pressed.
        AppState.termsAccepted = ClashUtils.isTutorialShown(this);
        // The Handler is created on the main thread, so run executes there after 2500 ms. finish()
        // only marks this activity as finishing, so starting the next activity afterwards still
        // works and the splash stays out of the back stack.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
                if (!AppState.termsAccepted) {
                    Intent i = new Intent(getBaseContext(), Intro.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getBaseContext(), MainActivity.class);
                    // If MainActivity is already in the task, the activities above it are closed.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        }, 2500);
    }
}
