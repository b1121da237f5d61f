/*
 * Hosts the navigation drawer and swaps content fragments into content_frame. A drawer position
 * selects a fragment, a bottom dialog, another activity or an external link. showFragment records
 * the shown screen in AppState, checks the list row and sets the title from menuTitles, so drawer
 * positions must follow the menuTitles order. onCreate also reads or creates the encrypted
 * registration record, which sets AppState.registered, and starts push and referral setup. Back
 * closes the drawer, returns to the home fragment, or, on the home screen, exits on a second press
 * within exitDelay.
 */
package ir.telralor.clashofiran;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.ronash.pushe.Pushe;

import com.dd.CircularProgressButton;
import com.orhanobut.dialogplus.j;
import com.orhanobut.dialogplus.p;

import ir.telralor.clashofiran.customView.CustomDrawerLayout;
import ir.telralor.clashofiran.database.Database;
import ir.telralor.clashofiran.fragment.AboutFragment;
import ir.telralor.clashofiran.fragment.AccountFragment;
import ir.telralor.clashofiran.fragment.BuyFragment;
import ir.telralor.clashofiran.fragment.ContactFragment;
import ir.telralor.clashofiran.fragment.FaqFragment;
import ir.telralor.clashofiran.fragment.MainFragment;
import ir.telralor.clashofiran.fragment.ShareFragment;
import ir.telralor.clashofiran.ui.DrawerAdapter;
import ir.telralor.clashofiran.ui.LinkDrawable;

public class MainActivity extends FragmentActivity {

    /**
     * Static so that setTitleText works without an instance; it holds the title view found by the
     * most recent onCreate.
     */
    static TextView titleView;
    /**
     * Window in milliseconds for the second back press that exits from the main screen.
     */
    static long exitDelay = 3000L;
    public static ListView drawerList;
    public static String[] menuTitles;
    /**
     * Shown when back is pressed on a non-main screen. It is created once in onCreate and reused,
     * and it is a different instance from the one selectDrawerItem(0) shows at startup.
     */
    public static Fragment homeFragment;
    CustomDrawerLayout drawerLayout;
    DrawerAdapter drawerAdapter;
    LinkDrawable drawerToggle;
    /**
     * Latest drawer slide offset, from 0 when closed to 1 when fully open; it drives the
     * indicator's progress.
     */
    float drawerOffset;
    int[] menuIcons;
    /**
     * Static and starts at 0, so the first back press on the main screen only shows the toast.
     */
    private static long lastBackPressTime;

    /**
     * commit() applies the replacement asynchronously, but AppState, the checked row and the title
     * are updated at once. index must be a valid position in menuTitles and drawerList; for
     * example, ContactFragment uses 8.
     */
    private void showFragment(Fragment fragment, AppState.Screen
            currentScreen, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
        AppState.setCurrentScreen(currentScreen);
        drawerList.setItemChecked(index, true);
        setTitleText(menuTitles[index]);
    }
    public static void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Positions 0, 1, 3, 4, 8, 9 and 10 show fragments, 2 and 5 open bottom dialogs, 6 starts
     * RemoveFloatButton and 7 opens a link. Any other value only closes the drawer. An exception
     * is printed and swallowed, and if it happens before closeDrawer the drawer stays open.
     */
    private void selectDrawerItem(int pos) {
        try {
            switch (pos) {
                case 1:
                    showFragment(new AccountFragment(), AppState.Screen.FRAGMENT_ACCOUNT, 1);
                    break;
                case 0:
                    showFragment(new MainFragment(), AppState.Screen.FRAGMENT_MAIN, 0);
                    break;
                case 2:
                    com.orhanobut.dialogplus.a.a(this)
                            .a(new p(R.layout.viewholder_tutorial))
                            .a(true)
                            .b(true)
                            .b(Gravity.BOTTOM)
                            .c(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .a(android.R.color.transparent)
                            .a(new j() {
                                @Override
                                public void a(com.orhanobut.dialogplus.a dialog, View view) {
                                    CircularProgressButton imageButton = (CircularProgressButton) dialog.a(R.id.button_tutorial_image);
                                    CircularProgressButton videoButton = (CircularProgressButton) dialog.a(R.id.button_tutorial_video);

                                    // The image button starts the Intro slideshow again on top of
                                    // this activity. The video button passes a web address to
                                    // whatever app handles ACTION_VIEW. Any other view starts
                                    // nothing.
                                    if (view.equals(imageButton)) {
                                        Intent i = new Intent(getBaseContext(), Intro.class);
                                        startActivity(i);
                                    } else if (view.equals(videoButton)) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.aparat.com/v/example"));
                                        startActivity(i);
                                    }
                                    dialog.c();
                                }
                            })
                            .a()
                            .a();
                    break;
                case 3:
                    showFragment(new BuyFragment(), AppState.Screen.FRAGMENT_BUY, 3);
                    break;
                case 4:
                    showFragment(new FaqFragment(), AppState.Screen.FRAGMENT_FAQ, 4);
                    break;
                case 5:
                    com.orhanobut.dialogplus.a.a(this)
                            .a(new p(R.layout.viewholder_support))
                            .a(true)
                            .b(true)
                            .b(Gravity.BOTTOM)
                            .c(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .a(android.R.color.transparent)
                            .a(new j() {
                                @Override
                                public void a(com.orhanobut.dialogplus.a dialog, View view) {
                                    CircularProgressButton telegramButton = (CircularProgressButton) dialog.a(R.id.btn_support_telegram);
                                    CircularProgressButton websiteButton = (CircularProgressButton) dialog.a(R.id.btn_support_website);
                                    CircularProgressButton copyCodeButton = (CircularProgressButton) dialog.a(R.id.btn_copy_code);
                                    // The first two buttons hand web addresses to ACTION_VIEW. The
                                    // copy button puts this device's code on the clipboard and
                                    // confirms with a toast.
                                    if (view.equals(telegramButton)) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/example_support"));
                                        startActivity(i);
                                    } else if (view.equals(websiteButton)) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/submitticket.php?step=2&deptid=4"));
                                        startActivity(i);
                                    } else if(view.equals(copyCodeButton)){
                                        String deviceCode = ClashUtils.getDeviceUuid(view.getContext());
                                        int sdk = Build.VERSION.SDK_INT;
                                        // Below API 11 only the text-based ClipboardManager
                                        // exists; newer versions use a ClipData with "label" as
                                        // its description.
                                        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setText(deviceCode);
                                        } else {
                                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            android.content.ClipData clip = android.content.ClipData.newPlainText("label", deviceCode);
                                            clipboard.setPrimaryClip(clip);
                                        }

                                        Toast.makeText(
                                                view.getContext(),
                                                "کد در حافظه کپی شد.",
                                                Toast.LENGTH_LONG).show();
                                    }

                                    dialog.c();
                                }
                            })
                            .a()
                            .a();
                    break;
                case 6:
                    // Runs as a separate activity, so the AppState screen, the checked row and the
                    // title stay unchanged.
                    startActivity(new Intent(this, RemoveFloatButton.class));
                    break;
                case 7:
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_news"));
                    startActivity(i);
                    break;
                case 8:
                    showFragment(new ContactFragment(), AppState.Screen.FRAGMENT_CONTACT, 8);
                    break;
                case 9:
                    showFragment(new AboutFragment(), AppState.Screen.FRAGMENT_ABOUT, 9);
                    break;
                case 10:
                    showFragment(new ShareFragment(), AppState.Screen.FRAGMENT_SHARE, 10);
                    break;
                default:
                    break;
            }
            // Reached after every case, including the dialogs and external intents.
            drawerLayout.closeDrawer(drawerList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Order matters: an open drawer takes the press first, then the main screen's exit check,
        // and only otherwise does back return to home.
        if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
            this.drawerLayout.closeDrawer(this.drawerList);
        } else if (AppState.getCurrentScreen() == AppState.Screen.FRAGMENT_MAIN) {

            // Example: a press at 10000 ms that follows one at 8000 ms exits, since 8000 + 3000 >
            // 10000. The time is recorded after every press on the main screen, so each press
            // starts a new window.
            if (lastBackPressTime + exitDelay > System.currentTimeMillis()) {
                finish();
            } else {
                Toast.makeText(getBaseContext(), R.string.exit_time, Toast.LENGTH_SHORT).show();
            }

            lastBackPressTime = System.currentTimeMillis();

        } else
            showFragment(homeFragment, AppState.Screen.FRAGMENT_MAIN, 0);
    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the soft keyboard hidden when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
        titleView = (TextView) findViewById(R.id.title);
        drawerList = (ListView) findViewById(R.id.listview_drawer);
        drawerLayout.setDrawerShadow(R.mipmap.drawer_shadow, Gravity.START);
        // This order defines the drawer positions that selectDrawerItem switches on. menuIcons
        // must have the same length and order, because DrawerAdapter receives both arrays.
        menuTitles = new String[]{
                getResources().getString(R.string.main_menu),
                getResources().getString(R.string.account_area),
                getResources().getString(R.string.tutorial),
                getResources().getString(R.string.active_now),
                getResources().getString(R.string.faq),
                getResources().getString(R.string.support_text),
                getResources().getString(R.string.cache),
                getResources().getString(R.string.game_news),
                getResources().getString(R.string.contact_admin),
                getResources().getString(R.string.about_us),
                getResources().getString(R.string.share_app)};
        menuIcons = new int[]{
                R.mipmap.home,
                R.mipmap.account,
                R.mipmap.tutorial,
                R.mipmap.shopping,
                R.mipmap.faq,
                R.mipmap.telegram,
                R.mipmap.cache,
                R.mipmap.news,
                R.mipmap.contact,
                R.mipmap.about,
                R.mipmap.share};
        drawerAdapter = new DrawerAdapter(this,
                menuTitles,
                menuIcons);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new MainActivity.DrawerItemClickListener());
        // Home is shown only on a fresh start. After re-creation the fragment manager restores the
        // previous content, and the AppState screen is not reset here.
        if (null == savedInstanceState)
            selectDrawerItem(0);
        ImageView indicator = (ImageView) findViewById(R.id.drawer_indicator);
        Resources resources = getResources();
        drawerToggle = new LinkDrawable(resources);
        drawerToggle.setColor(resources.getColor(R.color.white));
        indicator.setImageDrawable(drawerToggle);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerOffset = slideOffset;
                // Flips the indicator only near the ends (at or above 0.995 open, at or below
                // 0.005 closed). Between those the mirror state is kept, so the icon does not flip
                // mid-drag.
                if (slideOffset >= .995)
                    drawerToggle.setMirrored(true);
                else if (slideOffset <= .005)
                    drawerToggle.setMirrored(false);
                drawerToggle.setProgress(drawerOffset);
            }
        });
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDrawerVisible is also true while the drawer is partly open, so a tap during a
                // slide closes it.
                if (drawerLayout.isDrawerVisible(drawerList))
                    drawerLayout.closeDrawer(drawerList);
                else
                    drawerLayout.openDrawer(drawerList);
            }
        });
        homeFragment = new MainFragment();
        try {
            Database db = new Database(getBaseContext());
            db.open();
            Cursor registerCursor = db.getValue("appdata");
            if (registerCursor != null) {
                if (registerCursor.getCount() == 0) {
                    // First run: store an encrypted record bound to this installation
                    String id = ClashUtils.generateRandomString(10);
                    // The record is five separator-joined fields: a random id, the literal "mail"
                    // in the email slot, storedMailTag as the status, the installation id, and a
                    // random tail. It is encrypted before storage. Because "mail" is not a valid
                    // email and the status differs from storedStatusKey, a fresh record never sets
                    // registered.
                    db.insert("appdata", ClashUtils.encrypt(id + ClashUtils.separator + "mail" + ClashUtils.separator + new String(AppState.storedMailTag) + ClashUtils.separator + InstallationId.getInstallationId(getBaseContext()) + ClashUtils.separator + ClashUtils.generateRandomString(10)));
                    drawerLayout.openDrawer(drawerList);
                } else {
                    // Fields 1 to 3 are email, status and device id. registered becomes true only
                    // if the status equals storedStatusKey, the email is valid and the device id
                    // matches this installation. A failed decryption or a record with fewer than
                    // four fields throws, which is caught below and leaves registered false.
                    String[] data = ClashUtils.decrypt(registerCursor.getString(0)).split(ClashUtils.separator);
                    String register = data[1];
                    String status = data[2];
                    String deviceId = data[3];
                    if (status.equals(new String(AppState.storedStatusKey)) && ClashUtils.isValidEmail(register) && InstallationId.getInstallationId(getBaseContext()).equals(deviceId)) {
                        AppState.registered = true;
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClashUtils.initStorageDirs();
        try{
            // Push setup failures are only printed, so the activity still finishes starting.
            Pushe.initialize(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClashUtils.requestRefCode(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the options menu is about to be shown, so the menu key toggles the
        // drawer.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            drawerLayout.openDrawer(drawerList);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
        }
        // Online counts are refreshed on every resume, not only at creation.
        ClashUtils.fetchOnlineCounts(this);
    }

    /**
     * Sends activity titles to the custom title view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {

        titleView.setText(title);
    }


    /**
     * Forwards drawer row taps; the row position is the index into menuTitles.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            selectDrawerItem(position);
        }
    }
}
