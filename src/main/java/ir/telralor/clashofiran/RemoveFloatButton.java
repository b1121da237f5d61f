/*
 * Dialog-sized activity opened from the drawer's cache item. One button empties the directory held
 * in ClashUtils.appDir. Two pairs of buttons each open the system app details screen for one of
 * two hard-coded game packages, after checking that the package is installed. All five buttons
 * share one onClick, which tells them apart by comparing the clicked view with the stored fields.
 */
package ir.telralor.clashofiran;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import org.apache.commons.io.FileUtils;

public class RemoveFloatButton extends Activity implements View.OnClickListener {
    CircularProgressButton clearCacheButton;
    CircularProgressButton gameServer1Button;
    CircularProgressButton gameServer2Button;
    CircularProgressButton deleteGameServer1Button;
    CircularProgressButton deleteGameServer2Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewholder_cache);
        // Sizes the window after the content is set: full width, and height wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        clearCacheButton = (CircularProgressButton)findViewById(R.id.btn_cache);
        gameServer1Button = (CircularProgressButton)findViewById(R.id.btn_game_cache_server1);
        gameServer2Button = (CircularProgressButton)findViewById(R.id.btn_game_cache_server2);
        deleteGameServer1Button = (CircularProgressButton)findViewById(R.id.btn_delete_game_cache_server1);
        deleteGameServer2Button = (CircularProgressButton)findViewById(R.id.btn_delete_game_cache_server2);
        clearCacheButton.setOnClickListener(this);
        gameServer1Button.setOnClickListener(this);
        gameServer2Button.setOnClickListener(this);
        deleteGameServer1Button.setOnClickListener(this);
        deleteGameServer2Button.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // cleanDirectory deletes everything inside appDir but keeps the directory itself. It
        // throws if the directory is missing or an entry cannot be deleted, and that case shows
        // the failure toast.
        if(v.equals(clearCacheButton)){
            try {
                FileUtils.cleanDirectory(ClashUtils.appDir);
                Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_LONG).show();
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "پاکسازی انجام نشد", Toast.LENGTH_LONG).show();
            }
        } else if ( v.equals(gameServer1Button) ||  v.equals(deleteGameServer1Button)) {
            // If the package is absent, a toast asks the user to install the game first and the
            // handler returns without starting anything.
            if (!ClashUtils.isPackageInstalled(v.getContext(), "com.jadabt.clashnes2017")) {
                Toast.makeText(this, "بازی نصب نشده است. ابتدا نسبت به نصب بازی اقدام کنید.", Toast.LENGTH_LONG).show();
                return;
            }

            // Open the system app details screen of the game
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + "com.jadabt.clashnes2017"));
            // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of this
            // app's back stack, and out of recents once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } else if (v.equals(gameServer2Button) ||  v.equals(deleteGameServer2Button)) {
            if (!ClashUtils.isPackageInstalled(v.getContext(), "com.clashjadaye.srvten")) {
                Toast.makeText(this, "بازی نصب نشده است. ابتدا نسبت به نصب بازی اقدام کنید.", Toast.LENGTH_LONG).show();
                return;
            }

            // Same flow as the first pair, using the second package name.
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + "com.clashjadaye.srvten"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }

    }
}
