/*
 * Builds the main screen and turns taps on its buttons into bottom dialogs that install, update or
 * launch one of two game client packages, each tied to its own host. handleInstall and handleRun
 * both begin by writing the per-server fields (packageName, apkName, serverHost, needsUpdate). The
 * dialog and network callbacks they create read those fields later, so the latest call decides
 * what a pending callback uses. Launching goes through verifyAndLaunch, which waits for a host
 * request to succeed. Unregistered users first pass a two-request trial check against a score
 * endpoint. onCreateView also queues status and version requests on the shared Volley queue and
 * may show a new-version prompt from a static flag.
 */
package ir.telralor.clashofiran.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd.CircularProgressButton;
import com.orhanobut.dialogplus.j;
import com.orhanobut.dialogplus.k;

import ir.telralor.clashofiran.AppState;
import ir.telralor.clashofiran.ClashUtils;
import ir.telralor.clashofiran.Intro;
import ir.telralor.clashofiran.MainActivity;
import ir.telralor.clashofiran.R;
import ir.telralor.clashofiran.RemoveFloatButton;
import ir.telralor.clashofiran.volley.AppController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    /**
     * The buttons found inside dialogs (install1Button, install2Button, run1Button, run2Button and
     * the two tutorial buttons) stay null until their dialog has been opened once, and each
     * opening reassigns them to the new dialog's views.
     */
    CircularProgressButton install1Button;
    CircularProgressButton install2Button;
    CircularProgressButton run1Button;
    CircularProgressButton run2Button;
    /**
     * Hidden by updateBannerLayout once the user is registered; while visible it opens the buy
     * screen.
     */
    CircularProgressButton activeButton;
    CircularProgressButton tutorialImageButton;
    CircularProgressButton tutorialVideoButton;
    CircularProgressButton runButton;
    CircularProgressButton tutorialButton;
    View rootView;
    ImageView backgroundImage;
    /**
     * Download sources for server 1 and server 2; handleInstall copies one of them into
     * selectedDownloadUrl before offering a download.
     */
    String downloadUrl1 = "https://downloads.example/dlsrv1";
    String downloadUrl2 = "https://downloads.example/dlsrv2";
    ProgressDialog progressDialog;
    /**
     * Shared by the UI thread and the animation thread started from the install dialog; it is
     * reset to 0 on each install tap and advanced in steps of 2 up to 100.
     */
    private int progress = 0;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; the animation thread uses it to reach that thread for setProgress.
     */
    private Handler handler = new Handler();
    /**
     * These four fields are overwritten by every handleInstall or handleRun call and read later by
     * dialog and network callbacks, so at callback time they hold the values from the most recent
     * call.
     */
    String packageName = "";
    String apkName = "";
    String serverHost = "";
    boolean needsUpdate = false;
    /**
     * Set only by handleInstall; handleRun leaves whatever value was there before.
     */
    String selectedDownloadUrl = "";

    /**
     * Swaps the content area for the given fragment and syncs the shared navigation state.
     * position indexes both the drawer list and MainActivity.menuTitles, so it has to be valid for
     * both; for example, 3 checks the fourth drawer entry and uses its title.
     */
    private void switchFragment(Fragment fragment, AppState.Screen screen,int position){
        // update the main content by replacing fragments
        FragmentTransaction transaction = requireFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // commit schedules the replacement rather than running it at once, so the state and title
        // updates below happen before the new fragment is attached.
        transaction.commit();

        // update selected item and title
        AppState.setCurrentScreen(screen);
        MainActivity.drawerList.setItemChecked(position, true);
        MainActivity.setTitleText(MainActivity.menuTitles[position]);
    }

    /**
     * Acts only when AppState.registered is true and otherwise changes nothing, which is why
     * onCreateView runs it again after a delay for unregistered users.
     */
    private void updateBannerLayout(){
        if (AppState.registered) {
            runButton.setTextColor(Color.parseColor("#33ff33"));
            activeButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // These margins are in pixels: 100 on the left and right and 0 at the top and bottom,
            // with the image pinned to the bottom of its parent.
            param.setMargins(100, 0, 100, 0);
            backgroundImage.setLayoutParams(param);
        }
    }


    /**
     * Shows a progress dialog, sends a GET to the selected host's handle.php, and starts the game
     * only after that request succeeds. The response body is ignored, so any successful reply
     * counts. The packageName argument serves both as the intent action and as the package half of
     * the component name.
     */
    private void verifyAndLaunch(final String packageName){
        showProgress(rootView.getContext());
        final StringRequest deRequest = new StringRequest(Request.Method.GET,
                "http://" + serverHost + "/handle.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        final Intent intent = new Intent(packageName);
                        // unflattenFromString parses "package/class", so the explicit component
                        // targets the GameApp class inside the chosen package. startActivity
                        // throws ActivityNotFoundException if that package has no such activity.
                        intent.setComponent(ComponentName.unflattenFromString(packageName+"/com.supercell.clashofclans.GameApp"));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is dismissed on both the success path and the error
                        // path; here the user also gets a short error toast.
                        hideProgress();
                        showError(rootView.getContext());
                    }
                }) {

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Each getHeaders override in this class sends this same User-agent with version
                // 20.
                headers.put("User-agent", "ClashOfIran Agent/Version/"+String.valueOf(20));
                return headers;
            }
        };
        // Caching is off, the timeout is 25000 ms, and Volley's default retry count and backoff
        // multiplier apply. Every request in this class uses the same policy.
        deRequest.setShouldCache(false);
        deRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(deRequest);
    }

    /**
     * Decides what tapping an install option does. The checks run in order. If the package is
     * installed and an update is pending, the removal screen is offered. If it is installed and
     * current, the user is told so. Otherwise a cached APK in ClashUtils.appDir is installed, or
     * the user is asked to download one. serverId 1 selects the first server and any other value
     * selects the second.
     */
    private void handleInstall(int serverId){
        //set packageName
        if(serverId == 1){
            packageName = "com.jadabt.clashnes2017";
            apkName = "ClashOfIran1.apk";
            serverHost = "server1.example";
            needsUpdate = ClashUtils.firstUpdateAvailable;
            selectedDownloadUrl = downloadUrl1;
        }else{
            packageName = "com.clashjadaye.srvten";
            apkName = "ClashOfIran2.apk";
            serverHost = "server2.example";
            needsUpdate = ClashUtils.secondUpdateAvailable;
            selectedDownloadUrl = downloadUrl2;
        }
        if(ClashUtils.isPackageInstalled(rootView.getContext(), packageName) && needsUpdate){
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(rootView.getContext());
            builder.setMessage(R.string.apk_update);
            builder.setPositiveButton(R.string.delete_server, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Jump to remove apk part
                    Intent intent = new Intent(getActivity(),RemoveFloatButton.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.khob, null);
            builder.create().show();
        }
        else if(ClashUtils.isPackageInstalled(rootView.getContext(), packageName) && !needsUpdate){
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(rootView.getContext());
            builder.setMessage(R.string.package_installed);
            builder.setPositiveButton(R.string.khob, null);
            builder.create().show();
        }
        else {
            // A cached installer is checked before any download is offered, so an APK already in
            // ClashUtils.appDir is installed without going to the network.
            File apkFile = new File(ClashUtils.appDir, apkName);
            if (apkFile.exists()) {
                ClashUtils.installApk(rootView.getContext(), apkName);
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(rootView.getContext());
                builder.setMessage(R.string.download_prompt);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener reads selectedDownloadUrl and apkName when the button is
                        // tapped, not when the dialog opened, so a handleInstall or handleRun call
                        // in between changes what is downloaded and the file name it gets.
                        String saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ClashUtils.appDirName;
                        File saveDir = new File(saveDirPath);
                        Uri downloadUri = Uri.parse(selectedDownloadUrl);
                        // The DownloadManager is kept in a static of ClashUtils rather than in a
                        // local variable.
                        ClashUtils.downloadManager = (DownloadManager) rootView.getContext().getSystemService(rootView.getContext().DOWNLOAD_SERVICE);
                        // Downloads may use Wi-Fi or mobile data. The destination is a file URI
                        // built from the external storage root plus ClashUtils.appDirName and
                        // apkName, for example ending in ClashOfIran1.apk for server 1.
                        DownloadManager.Request request = new DownloadManager.Request(downloadUri)
                                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setTitle("Magic Clash کلش جادویی")
                                .setDescription(selectedDownloadUrl)
                                .setDestinationUri(Uri.parse(saveDir.toURI() + "/" + apkName));
                        ClashUtils.downloadManager.enqueue(request);
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                builder.create().show();

            }
        }
    }

    /**
     * Decides what tapping a run option does. If the package is installed with an update pending,
     * the removal screen is offered. If it is installed and current, any cached APK is deleted and
     * the game is launched, directly for registered users and after a trial check otherwise. If it
     * is not installed, a cached APK is installed or the user is told none exists.
     */
    private void handleRun(int serverId){
        if(serverId == 1){
            packageName = "com.jadabt.clashnes2017";
            apkName = "ClashOfIran1.apk";
            serverHost = "server1.example";
            needsUpdate = ClashUtils.firstUpdateAvailable;
        }else{
            packageName = "com.clashjadaye.srvten";
            apkName = "ClashOfIran2.apk";
            serverHost = "server2.example";
            needsUpdate = ClashUtils.secondUpdateAvailable;
        }
        if(ClashUtils.isPackageInstalled(rootView.getContext(), packageName) && needsUpdate){
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(rootView.getContext());
            builder.setMessage(R.string.apk_update);
            builder.setPositiveButton(R.string.delete_server, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Jump to remove apk part
                    Intent intent = new Intent(getActivity(),RemoveFloatButton.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.khob, null);
            builder.create().show();
        }
        else if(ClashUtils.isPackageInstalled(rootView.getContext(), packageName)){
            //Delete apk file from sdcard
            try {
                // The cached APK is deleted once the installed package is found; a failed delete
                // or any exception is ignored, and the launch goes ahead.
                File apkFile = new File(ClashUtils.appDir, apkName);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
            }catch (Exception ex){
            }

            //Check if user is registered or not
            if(AppState.registered){
                //Verify sign and launch the game
                verifyAndLaunch(packageName);
            }
            else {
                //Verify user trials
                String deviceUuid = ClashUtils.getDeviceUuid(rootView.getContext());
                // The random value from 0 to 99998 goes into the r parameter, so repeated trial
                // requests carry different query strings. deviceUuid from ClashUtils is sent as
                // the code parameter.
                Random rand = new Random();
                int rndNumber = rand.nextInt(99999);
                final StringRequest deRequest = new StringRequest(Request.Method.GET,
                        "http://api.example/Clashofiranv8/trial_score.php?code=" + deviceUuid + "&r="+rndNumber,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    boolean trialMinScoreValid = false;
                                    boolean trialRunValid = false;
                                    boolean shouldAlert = false;
                                    String message = "";
                                    // The reply is split on "/": field 0 is skipped, field 1 is
                                    // read as trialScore and field 2 as reqScore. A short or
                                    // non-numeric reply throws into the catch below, which only
                                    // logs it, so the user sees nothing.
                                    String[] res = response.split("/");
                                    int trialScore = Integer.valueOf(res[1]);
                                    int reqScore = Integer.valueOf(res[2]);
                                    // Fewer than 3 counts as a free run; for example, trialScore 1
                                    // puts 3 - 1 = 2 into the message.
                                    if (trialScore < 3) {
                                        shouldAlert = true;
                                        trialRunValid = true;
                                        message = getString(R.string.trial_message, 3 - trialScore);
                                    } else {
                                        // With trialScore at 3 or more, a reqScore of at least 5
                                        // offers a score-based run. The message gets reqScore / 5
                                        // by integer division, so 12 gives 2. Below 5, the
                                        // inactive dialog is shown and no confirmation follows.
                                        if (reqScore >= 5) {
                                            shouldAlert = true;
                                            trialMinScoreValid = true;
                                            int trialScoreValid = (int) Math.floor(reqScore / 5);
                                            message = getString(R.string.trial_message, trialScoreValid);
                                        } else {
                                            showInactiveDialog(rootView.getContext());
                                        }
                                    }
                                    if (shouldAlert == true) {
                                        //Asking user for confirmation
                                        AlertDialog.Builder builder;
                                        builder = new AlertDialog.Builder(rootView.getContext());
                                        builder.setMessage(message);
                                        // Copied into effectively final locals so the click
                                        // listener can capture them. Exactly one of the two is
                                        // true whenever this dialog is shown, because each branch
                                        // that sets shouldAlert sets just one of them.
                                        boolean hasTrialMinScoreValid = trialMinScoreValid;
                                        boolean hasTrialRunValid = trialRunValid;
                                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                //User has confirmed
                                                //Request for adding trial
                                                String useTrial = "";
                                                if (hasTrialRunValid) {
                                                    useTrial = "&use=1";
                                                }
                                                if (hasTrialMinScoreValid) {
                                                    useTrial = "&use_score=1";
                                                }
                                                Random rand = new Random();
                                                int rndNumber = rand.nextInt(99999);
                                                // Second call to the same endpoint with the same
                                                // code, plus the chosen parameter and a fresh random
                                                // r.
                                                final StringRequest deRequest = new StringRequest(Request.Method.GET,
                                                        "http://api.example/Clashofiranv8/trial_score.php?code=" + deviceUuid + useTrial+"&r="+rndNumber,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                //Verify sign and launch the game
                                                                verifyAndLaunch(packageName);
                                                                if (hasTrialMinScoreValid) {
                                                                    //Send ref score to us
                                                                    ClashUtils.sendRefScore(rootView.getContext());
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                            }
                                                        }) {

                                                    /** Passing some request headers* */
                                                    @Override
                                                    public Map<String, String> getHeaders() {
                                                        HashMap<String, String> headers = new HashMap<String, String>();
                                                        headers.put("User-agent", "ClashOfIran Agent/Version/" + String.valueOf(20));
                                                        return headers;
                                                    }
                                                };
                                                deRequest.setShouldCache(false);
                                                deRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                AppController.getInstance().addToRequestQueue(deRequest);
                                            }
                                        });
                                        builder.setNegativeButton(R.string.no, null);
                                        builder.create().show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed trial lookup is handled like an insufficient score and
                                // shows the inactive dialog.
                                showInactiveDialog(rootView.getContext());
                            }
                        }
                ) {
                    /** Passing some request headers* */
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("User-agent", "ClashOfIran Agent/Version/"+String.valueOf(20));
                        return headers;
                    }
                };
                deRequest.setShouldCache(false);
                deRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(deRequest);
            }
        }
        else {
            // When the package is not installed, a cached APK is installed if present, otherwise
            // the user is told none exists; unlike handleInstall, no download is offered here.
            File apkFile = new File(ClashUtils.appDir, apkName);
            if (apkFile.exists()) {
                ClashUtils.installApk(rootView.getContext(), apkName);
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(rootView.getContext());
                builder.setMessage(R.string.package_not_exist);
                builder.setPositiveButton(R.string.khob, null);

                builder.create().show();
            }
        }
    }

    /**
     * Inflates the layout and wires the four main buttons. It then schedules the banner update,
     * queues the status and version requests, may show a new-version prompt, and finally calls
     * ClashUtils.checkAppUpdates. rootView is stored first because the handle methods and their
     * callbacks read its context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_main, container, false);
        //store rootview
        rootView = root;

        //Find clash mod install button
        final CircularProgressButton installFloatButton = (CircularProgressButton) rootView.findViewById(R.id.button_install_float);
        // Each tap builds a new bottom dialog from viewholder_install, shows it, sets this button
        // to 100, and then looks up install1Button and install2Button inside it. The click
        // callback compares the tapped view with those fields, so they are assigned after the
        // dialog is built and before the user can tap it.
        installFloatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                com.orhanobut.dialogplus.a dialog = com.orhanobut.dialogplus.a.a(root.getContext())
                        .a(new com.orhanobut.dialogplus.p(R.layout.viewholder_install))
                        .a(true)
                        .b(true)
                        .b(Gravity.BOTTOM)
                        .c(LayoutParams.WRAP_CONTENT)
                        .a(android.R.color.transparent)
                        .a(new k() {
                            public void a(com.orhanobut.dialogplus.a dialog) {
                                // Sets this button back to 0, undoing the 100 set after the dialog
                                // is shown.
                                installFloatButton.setProgress(0);
                            }
                        })
                        .a(new j() {
                            public void a(com.orhanobut.dialogplus.a dialog, View view) {
                                //Reset progress
                                progress = 0;
                                //Get type of install
                                CircularProgressButton stateButton = null;
                                // A tap on any other view in the dialog matches neither button,
                                // leaves stateButton null and starts no animation.
                                if(view.equals(install1Button)){
                                    stateButton = install1Button;
                                    handleInstall(1);
                                }else if(view.equals(install2Button)){
                                    stateButton = install2Button;
                                    handleInstall(2);
                                }
                                if(stateButton!= null) {
                                    //State button to change
                                    final CircularProgressButton finalStateButton = stateButton;
                                    // Start long running operation in a background thread
                                    new Thread(new Runnable() {
                                        public void run() {
                                            while (progress < 100) {
                                                progress += 2;
                                                // Update the progress of the button
                                                handler.post(new Runnable() {
                                                    public void run() {
                                                        finalStateButton.setProgress(progress);
                                                    }
                                                });
                                                try {
                                                    // Sleep for 20 milliseconds.
                                                    Thread.sleep(20);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            }
                        })
                        .a();
                dialog.a();
                installFloatButton.setProgress(100);
                install1Button = (CircularProgressButton)dialog.a(R.id.button_install1);
                install2Button = (CircularProgressButton)dialog.a(R.id.button_install2);
                // When ClashUtils reports a pending update for a server, that server's button gets
                // the update label and green text instead of its default label.
                if(ClashUtils.firstUpdateAvailable) {
                    install1Button.setText(R.string.update_string1);
                    install1Button.setTextColor(Color.parseColor("#33ff33"));
                }
                if(ClashUtils.secondUpdateAvailable) {
                    install2Button.setText(R.string.update_string2);
                    install2Button.setTextColor(Color.parseColor("#33ff33"));
                }
            }
        });
        installFloatButton.bringToFront();

        //Find clash of iran run button
        runButton = (CircularProgressButton) rootView.findViewById(R.id.button_run);
        // Same dialog pattern as the install button, but with viewholder_run and handleRun; no
        // progress animation runs here.
        runButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                com.orhanobut.dialogplus.a dialog = com.orhanobut.dialogplus.a.a(root.getContext())
                        .a(new com.orhanobut.dialogplus.p(R.layout.viewholder_run))
                        .a(true)
                        .b(true)
                        .b(Gravity.BOTTOM)
                        .c(LayoutParams.WRAP_CONTENT)
                        .a(android.R.color.transparent)
                        .a(new k() {
                            public void a(com.orhanobut.dialogplus.a dialog) {
                                runButton.setProgress(0);
                            }
                        })
                        .a(new j() {
                            public void a(com.orhanobut.dialogplus.a dialog, View view) {
                                //Get selected server
                                if(view.equals(run1Button)){
                                    handleRun(1);
                                }else if(view.equals(run2Button)){
                                    handleRun(2);
                                }
                            }
                        })
                        .a();
                dialog.a();
                runButton.setProgress(100);
                run1Button = (CircularProgressButton)dialog.a(R.id.button_run1);
                run2Button = (CircularProgressButton)dialog.a(R.id.button_run2);
                Resources res = getResources();
                // Without a pending update, each run button shows its server's online count,
                // formatted into run_clash_string1 or run_clash_string2.
                if(ClashUtils.firstUpdateAvailable) {
                    run1Button.setText(R.string.update_string1);
                    run1Button.setTextColor(Color.parseColor("#33ff33"));
                }
                else{
                    run1Button.setText(String.format(res.getString(R.string.run_clash_string1), ClashUtils.onlineCountServer1));
                }
                if(ClashUtils.secondUpdateAvailable) {
                    run2Button.setText(R.string.update_string2);
                    run2Button.setTextColor(Color.parseColor("#33ff33"));
                }
                else{
                    run2Button.setText(String.format(res.getString(R.string.run_clash_string2), ClashUtils.onlineCountServer2));
                }
            }
        });
        runButton.bringToFront();

        activeButton = (CircularProgressButton) rootView.findViewById(R.id.button_active);
        activeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 3 is the drawer position, so the title becomes menuTitles[3] and that drawer
                // entry is checked.
                switchFragment(new BuyFragment(), AppState.Screen.FRAGMENT_BUY,3);
            }
        });
        activeButton.bringToFront();

        tutorialButton = (CircularProgressButton) rootView.findViewById(R.id.button_tutorial);
        // In the tutorial dialog, the image option opens the Intro activity and the video option
        // opens an external page with ACTION_VIEW. After any tap in the dialog, the button is
        // reset to 0 and dialog.c() is called.
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                com.orhanobut.dialogplus.a dialog = com.orhanobut.dialogplus.a.a(root.getContext())
                        .a(new com.orhanobut.dialogplus.p(R.layout.viewholder_tutorial))
                        .a(true)
                        .b(true)
                        .b(Gravity.BOTTOM)
                        .c(LayoutParams.WRAP_CONTENT)
                        .a(android.R.color.transparent)
                        .a(new k() {
                            public void a(com.orhanobut.dialogplus.a dialog) {
                                tutorialButton.setProgress(0);
                            }
                        })
                        .a(new j() {
                            public void a(com.orhanobut.dialogplus.a dialog, View view) {
                                //Get selected tutorial
                                if(view.equals(tutorialImageButton)){
                                    Intent intent = new Intent(view.getContext(), Intro.class);
                                    startActivity(intent);
                                }else if(view.equals(tutorialVideoButton)){
                                    //Jump to aparat
                                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.aparat.com/v/XtRUf"));
                                    startActivity(intent);
                                }
                                tutorialButton.setProgress(0);
                                dialog.c();
                            }
                        })
                        .a();
                dialog.a();
                tutorialButton.setProgress(100);
                tutorialImageButton = (CircularProgressButton)dialog.a(R.id.button_tutorial_image);
                tutorialVideoButton = (CircularProgressButton)dialog.a(R.id.button_tutorial_video);
            }
        });
        tutorialButton.bringToFront();

        backgroundImage = (ImageView) rootView.findViewById(R.id.imgBack);

        // Registered users get the banner layout at once. Otherwise updateBannerLayout runs again
        // about 3000 ms later, so a registration completed in that window is still applied. The
        // runnable is posted twice, through postAtTime and postDelayed, both about 3000 ms ahead;
        // a repeat run only reapplies the same layout.
        if(AppState.registered){
            updateBannerLayout();
        }
        else{
            Handler handler = new Handler();
            // Define the code block to be executed
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    updateBannerLayout();
                }
            };

            // Start the initial runnable task by posting through the handler
            handler.postAtTime(runnableCode, SystemClock.uptimeMillis() + 3000);
            handler.postDelayed(runnableCode, 3000);
        }

        //Set relative version text
        final TextView versionInfoView = (TextView)rootView.findViewById(R.id.textVersionInfo);
        versionInfoView.bringToFront();

        //Get status data
        StringRequest deRequest = new StringRequest(Request.Method.GET,
                "https://dl.dropboxusercontent.com/s/07easc3d34i572j/data.txt",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("data") && jsonObject.getBoolean("data")) {
                                final String messageText = jsonObject.getString("text");
                                final String messageLink = jsonObject.getString("link");
                                //Show message
                                final com.orhanobut.dialogplus.a dialog = com.orhanobut.dialogplus.a.a(getContext())
                                        .a(new com.orhanobut.dialogplus.p(R.layout.message))
                                        .a(false)
                                        .c(LayoutParams.MATCH_PARENT)
                                        .a(new j() {
                                            public void a(com.orhanobut.dialogplus.a dialog, View view) {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(messageLink));
                                                startActivity(i);
                                            }
                                        })
                                        .a();
                                dialog.a();
                                TextView textView = (TextView)dialog.a(R.id.txtText);
                                textView.setText(messageText);
                            }
                        } catch (JSONException e) {
                            //Silently quit
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // quit
                    }
                });

        deRequest.setShouldCache(false);
        deRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(deRequest);

        // The flag is read here, before checkAppUpdates is called at the end of this method, so
        // the prompt reflects what ClashUtils held when the view was created.
        if(ClashUtils.newVersionAvailable) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.new_version);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Open website link
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/magic-clash/"));
                    getActivity().startActivity(i);
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.create().show();
        }


        // The description reply is split on "/", and field 1 is appended to the version label. A
        // reply without that field throws, is logged, and leaves the label unchanged; network
        // errors are ignored.
        final StringRequest deRequestVersion = new StringRequest(Request.Method.GET,
                "http://api.example/Clashofiranv8/description.php",
                new Response.Listener<String>() {
                    @Override
                        public void onResponse(String response) {
                            try {
                                String[] res = response.split("/");
                                String clashInfoString = "نسخه ی کلش اف کلنز پشتیبانی شده : "+res[1];
                                versionInfoView.setText(clashInfoString);
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-agent", "ClashOfIran Agent/Version/"+String.valueOf(20));
                return headers;
            }
        };
        deRequestVersion.setShouldCache(false);
        deRequestVersion.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(deRequestVersion);

        //Check app updates
        ClashUtils.checkAppUpdates(getActivity());

        return root;
    }
    /**
     * The null check covers a call before showProgress has ever run; after a dismiss, the field
     * still refers to the old dialog.
     */
    protected void hideProgress(){
        if(progressDialog!= null){
            progressDialog.dismiss();
        }
    }
    protected void showProgress(Context context){
        // Each call creates a new indeterminate dialog and overwrites the field, so hideProgress
        // only reaches the most recent one.
        progressDialog = ProgressDialog.show(context, "", "در حال تایید اعتبار برای ورود به سرور", true);
    }

    protected void showError(Context context){
        // Short toast with R.string.problem, shown when the verification request in
        // verifyAndLaunch fails.
        Toast.makeText(context, R.string.problem, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the trial reply offers neither a free run nor a reqScore of at least 5, and when
     * the trial lookup request fails.
     */
    void showInactiveDialog(Context context) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.not_active);
        builder.setPositiveButton(R.string.khob, null);

        builder.create().show();
    }
}
