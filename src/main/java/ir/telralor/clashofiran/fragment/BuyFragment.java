/*
 * Shows a purchase screen whose buy button checks registration and the typed email, stores that
 * email in the encrypted "appdata" record, sends a GET to request.php and then starts a HamrahPay
 * flow. The one-argument method of the HamrahPay callback sends its string to handle.php and shows
 * a long toast that depends on whether that request succeeds or fails. onCreateView also sets a
 * status line from ClashUtils.isActivated. saveEmail uses rootView for its Context, so it works
 * only after onCreateView has run.
 */
package ir.telralor.clashofiran.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.devage.hamrahpay.HamrahPay;
import ir.telralor.clashofiran.AppState;
import ir.telralor.clashofiran.ClashUtils;
import ir.telralor.clashofiran.R;
import ir.telralor.clashofiran.database.Database;
import ir.telralor.clashofiran.volley.AppController;

import java.util.Random;

public class BuyFragment extends Fragment {

    View rootView;
    EditText emailField;
    TextView activePremiumText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies AppTheme to the context's theme with force set to true, so its attributes
        // override existing ones before the layout below is inflated with them.
        getContext().getTheme().applyStyle(R.style.AppTheme, true);
        rootView = inflater.inflate(R.layout.fragment_buy, container, false);

        emailField = (EditText) rootView.findViewById(R.id.email);
        activePremiumText = (TextView) rootView.findViewById(R.id.txtActivePremium);

        Button buyButton = (Button)rootView.findViewById(R.id.button_buy);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String email = emailField.getText().toString();

                // The checks run in order: a registered app stops here before the email is read,
                // so an empty or malformed email is reported only when AppState.registered is
                // false.
                if (AppState.registered) {
                    showDialog(view.getContext(), getResources().getString(R.string.activated));
                }
                else if (email.isEmpty()) {
                    showDialog(view.getContext(), "ایمیل خود را وارد کنید");
                }
                else if (!ClashUtils.isValidEmail(email)) {
                    showDialog(view.getContext(), "ایمیل وارد شده صحیح نمی باشد");
                }
                else {
                    // The email is written locally before any network call, so it stays stored
                    // even if both requests later fail.
                    saveEmail(email);
                    final String deviceUuid = ClashUtils.getDeviceUuid(view.getContext());

                    Random rand = new Random();
                    // data joins the device UUID and the URI-encoded email with "/"; r is a random
                    // int from 0 to 99998, for example &r=4821, so the URLs usually differ. Both
                    // listeners are empty, so the reply and any error are ignored.
                    StringRequest request = new StringRequest(Request.Method.GET, "http://server.example/app/hamrahpay/request.php?data=" + deviceUuid + "/" + Uri.encode(email) + "&r=" + rand.nextInt(99999), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
                    // Caching is off and the timeout is 25000 ms, with Volley's default retry
                    // count and backoff multiplier.
                    request.setShouldCache(false);
                    request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(request);

                    HamrahPay hamrahPay = new HamrahPay(view.getContext());
                    hamrahPay.a("YOUR_HAMRAHPAY_SKU").a(new HamrahPay.a() {
                        @Override
                        public void a(String s, String s2) {
                            // Shows the second argument it receives as a short toast.
                            Toast.makeText(view.getContext(), s2, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void a(String s) {
                            Random rand = new Random();
                            // The string s given to this callback follows deviceUuid after "/".
                            // The response body is not read: only whether Volley reports success
                            // or error decides which toast appears.
                            StringRequest request = new StringRequest(Request.Method.GET, "http://server.example/app/hamrahpay/handle.php?data=" + deviceUuid + "/" + s + "&r=" + rand.nextInt(99999), new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Toast.makeText(view.getContext(), "خرید شما با موفقیت انجام شد. لطفا برنامه را مجددا اجرا نمایید.", Toast.LENGTH_LONG).show();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Toast.makeText(view.getContext(), "خرید شما با مشکل مواجه شد. لطفا با پشتیبانی تلگرام تماس بگیرید.", Toast.LENGTH_LONG).show();
                                }
                            });
                            request.setShouldCache(false);
                            request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            AppController.getInstance().addToRequestQueue(request);
                        }
                    }).f();
                }
            }
        });
        // Raises the button above its siblings in the parent, so it is drawn on top and gets
        // touches first where they overlap.
        buyButton.bringToFront();

        // The status reflects activation only when the view is created and is not updated after a
        // purchase in this fragment.
        if (ClashUtils.isActivated(rootView.getContext())) {
            activePremiumText.setText(R.string.activated);
            activePremiumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_done_64, 0);
        }
        else {
            activePremiumText.setText(R.string.not_activated);
            activePremiumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_block_64, 0);
        }
        return rootView;
    }

    /**
     * Shows a dialog with the message and one positive button that only dismisses it. The Context
     * must be able to host a dialog; callers pass the clicked view's context.
     */
    public void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("خُب", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Decrypts the stored "appdata" string, splits it on ClashUtils.separator and replaces field 1
     * with the email, then encrypts the result and writes it back. If the decrypted text has
     * fields A, B and C, it becomes A, email, C. String.replace changes every occurrence of field
     * 1's text anywhere in the string. The text needs at least two fields, or appdata[1] throws.
     */
    void saveEmail(String email) {
        Database db = new Database(rootView.getContext());
        db.open();
        String encryptedAppData = db.getValue("appdata").getString(0);
        String suid = ClashUtils.decrypt(encryptedAppData);
        String[] appdata = suid.split(ClashUtils.separator);
        String finalAppData = suid.replace(appdata[1], email);
        finalAppData = ClashUtils.encrypt(finalAppData);

        db.update("appdata", finalAppData);
        db.close();
    }
}
