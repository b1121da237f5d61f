/*
 * Lets the user register, move an account to this device, or log out. The signed-in email, mobile
 * and password live in the private "user" SharedPreferences. `onCreateView` reads those
 * preferences, picks between the register form and the logged-in panel through
 * `updateAccountArea`, and wires three buttons. Register and switch-account each POST the
 * credentials plus a device code through the shared Volley queue and read an integer status from
 * the reply. Only a successful register writes the preferences and flips the panel; logout clears
 * the keys locally without any request.
 */
package ir.telralor.clashofiran.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd.CircularProgressButton;

import ir.telralor.clashofiran.AppState;
import ir.telralor.clashofiran.ClashUtils;
import ir.telralor.clashofiran.R;
import ir.telralor.clashofiran.volley.AppController;

import java.util.HashMap;
import java.util.Map;

public class AccountFragment extends Fragment {


    /**
     * Root of the inflated layout. The click handlers reach it as `AccountFragment.this.view`
     * because their own `view` parameter is the clicked button.
     */
    View view;
    EditText emailInput;
    EditText mobileInput;
    EditText passwordInput;
    CircularProgressButton registerButton;
    CircularProgressButton switchAccountButton;
    CircularProgressButton logoutButton;

    /**
     * Posts already-stored credentials and reports the result only through toasts. Unlike
     * register, a status of 1 here changes neither the preferences nor the panel. The context is
     * captured as a parameter so the callbacks can show toasts after the request returns.
     */
    private void switchAccount(final Context context, final String email, final String mobile, final String password) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://server.example/Clashofiranv8/switch_account.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // The status code follows the first '/' of the reply
                        String[] parsed = result.split("/");
                        int access;
                        try {
                            // For example, a reply of "ok/1" splits into ["ok", "1"] and gives 1.
                            // A reply of "ok/" or one with no slash leaves a single element, so
                            // index 1 throws and the generic problem toast appears instead.
                            access = Integer.parseInt(parsed[1]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(context, R.string.problem, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only -1, 0 and 1 have branches; any other integer ends the callback
                        // without feedback to the user.
                        switch (access) {
                            case -1:
                                Toast.makeText(context,
                                        "\u0627\u06a9\u0627\u0646\u062a \u0641\u0639\u0627\u0644\u06cc \u0628\u0627 \u0645\u0634\u062e\u0635\u0627\u062a \u0634\u0645\u0627 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f.",
                                        Toast.LENGTH_LONG).show();
                                break;

                            case 0:
                                Toast.makeText(context,
                                        "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u0645\u06cc \u0628\u0627\u0634\u062f.",
                                        Toast.LENGTH_LONG).show();
                                break;

                            case 1:
                                Toast.makeText(context,
                                        "\u0627\u06a9\u0627\u0646\u062a \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062c\u0627\u0628\u062c\u0627 \u0634\u062f. \u0644\u0637\u0641\u0627 \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u062e\u0627\u0631\u062d \u0634\u062f\u0647 \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.",
                                        Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network errors and on timeouts once the retry policy is spent.
                Toast.makeText(context, R.string.problem, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("mobile", mobile);
                params.put("password", password);
                params.put("code", ClashUtils.getDeviceUuid(context));
                return params;
            }
        };

        // Caching is turned off so every tap reaches the server rather than replaying a stored
        // response.
        request.setShouldCache(false);
        // Sets a 25000 ms first timeout, with Volley's default retry count and backoff multiplier;
        // on a timeout Volley may send the POST again.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // `AppController` supplies the app-wide request queue; Volley delivers the listener
        // callbacks on the main thread, so they may touch views and show toasts.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * `state` true shows the register form and hides the login panel; false does the reverse and
     * fills the two labels. `email` and `mobile` are read only when `state` is false, which is why
     * callers pass null with true.
     */
    private void updateAccountArea(View view, boolean state, String email, String mobile) {
        LinearLayout loginArea = (LinearLayout) view.findViewById(R.id.login_area);
        LinearLayout registerArea = (LinearLayout) view.findViewById(R.id.register_area);
        if (state) {
            loginArea.setVisibility(View.GONE);
            registerArea.setVisibility(View.VISIBLE);
        } else {
            registerArea.setVisibility(View.GONE);
            loginArea.setVisibility(View.VISIBLE);
            TextView emailLogin = (TextView) view.findViewById(R.id.email_login);
            TextView mobileLogin = (TextView) view.findViewById(R.id.mobile_login);
            emailLogin.setText("Email: " + email);
            mobileLogin.setText("Mobile: " + mobile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The theme is forced onto the context before inflation so that the views inflated next
        // resolve its attributes.
        getContext().getTheme().applyStyle(R.style.AppTheme, true);
        view = inflater.inflate(R.layout.fragment_account, container, false);
        emailInput = (EditText) view.findViewById(R.id.email);
        mobileInput = (EditText) view.findViewById(R.id.mobile);
        passwordInput = (EditText) view.findViewById(R.id.password);
        registerButton = (CircularProgressButton) view.findViewById(R.id.register);
        switchAccountButton = (CircularProgressButton) view.findViewById(R.id.switch_account);
        logoutButton = (CircularProgressButton) view.findViewById(R.id.logout);


        // Shared preferences
        final SharedPreferences prefs = getContext().getSharedPreferences("user",
                Context.MODE_PRIVATE);

        // Both keys default to "" when nothing has been saved, for example on first launch or
        // after logout.
        String email = prefs.getString("email", "");
        String mobile = prefs.getString("mobile", "");

        // A non-empty stored email alone decides that the user counts as signed in; the mobile
        // number may still be empty.
        if (email.length() > 0) {
            updateAccountArea(view, false, email, mobile);
        } else {
            updateAccountArea(view, true, null, null);
        }

        // Register
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Get input
                final String email = emailInput.getText().toString();
                final String mobile = mobileInput.getText().toString();
                final String password = passwordInput.getText().toString();

                // The fields are checked in order (email, mobile, password) and only for
                // emptiness; the first empty one gets a toast and no request is sent.
                if (email.length() <= 0) {
                    Toast.makeText(getContext(),
                            "\u0627\u06cc\u0645\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                            Toast.LENGTH_LONG).show();
                } else if (mobile.length() <= 0) {
                    Toast.makeText(getContext(),
                            "\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                            Toast.LENGTH_LONG).show();
                } else if (password.length() <= 0) {
                    Toast.makeText(getContext(),
                            "\u067e\u0633\u0648\u0631\u062f \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                            Toast.LENGTH_LONG).show();
                } else {

                    // The waiting toast is shown before the request is queued, since the reply
                    // arrives later on a callback.
                    Toast.makeText(getContext(),
                            "\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...",
                            Toast.LENGTH_LONG).show();

                    StringRequest request = new StringRequest(
                            Request.Method.POST,
                            "https://server.example/Clashofiranv8/register.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    // The reply is parsed the same way as in `switchAccount`: the
                                    // integer status is taken from the text after the first '/'.
                                    String[] parsed = result.split("/");
                                    int access;
                                    try {
                                        access = Integer.parseInt(parsed[1]);
                                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                        // Here `view` is the clicked register button, used only as
                                        // a context source.
                                        Toast.makeText(view.getContext(), R.string.problem, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // The editor is opened for every status but committed only in
                                    // cases 1 and 2, so status 0 or an unknown status leaves the
                                    // preferences untouched.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    switch (access) {
                                        // Status 0 rejects the entered details; nothing is stored
                                        // and the form stays visible.
                                        case 0:
                                            Toast.makeText(view.getContext(),
                                                    "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u0645\u06cc \u0628\u0627\u0634\u062f.",
                                                    Toast.LENGTH_LONG).show();
                                            break;
                                        // Status 1 saves all three values, including the plain
                                        // password, because the switch-account flow later reads
                                        // them back.
                                        case 1:
                                            editor.putString("email", email);
                                            editor.putString("mobile", mobile);
                                            editor.putString("password", password);
                                            // `commit` writes synchronously, so the preferences
                                            // already hold the new values when the panel is
                                            // switched below.
                                            editor.commit();

                                            // The field `view` is used because the local `view` is
                                            // the button, not the layout that holds the two areas.
                                            updateAccountArea(AccountFragment.this.view, false, email, mobile);

                                            Toast.makeText(view.getContext(),
                                                    "\u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0648\u0627\u0631\u062f \u0634\u062f\u06cc\u062f.",
                                                    Toast.LENGTH_LONG).show();
                                            break;

                                        // Status 2 follows the same steps as status 1 (save, show
                                        // the logged-in panel) and differs only in the toast text.
                                        case 2:
                                            editor.putString("email", email);
                                            editor.putString("mobile", mobile);
                                            editor.putString("password", password);
                                            editor.commit();

                                            updateAccountArea(AccountFragment.this.view, false, email, mobile);

                                            Toast.makeText(view.getContext(),
                                                    "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062b\u0628\u062a \u0634\u062f.",
                                                    Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any transport failure, including a timeout after retries, leaves the
                            // preferences and the panel unchanged.
                            Toast.makeText(view.getContext(), R.string.problem, Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("email", email);
                            params.put("mobile", mobile);
                            params.put("password", password);
                            // The device code is taken from the clicked view's context, just as
                            // `switchAccount` takes it from its own context argument.
                            params.put("code", ClashUtils.getDeviceUuid(view.getContext()));
                            return params;
                        }
                    };

                    request.setShouldCache(false);
                    request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(request);
                }
            }
        });

        // Switch Account
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch runs only after the user confirms in this dialog; the negative button
                // simply dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("\u0628\u0627 \u062c\u0627\u0628\u062c\u0627\u06cc\u06cc \u0627\u06a9\u0627\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0642\u0628\u0644\u06cc \u0634\u0645\u0627 \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0634\u062f\u0647 \u0648 \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0641\u0639\u0627\u0644 \u0645\u06cc \u0634\u0648\u062f. \u0622\u06cc\u0627 \u0645\u0648\u0627\u0641\u0642\u06cc\u062f \u061f");
                builder.setPositiveButton("\u0628\u0644\u0647", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // When `AppState.registered` is set, no request is made and the user is
                        // told that no switch is needed.
                        if (AppState.registered) {
                            Toast.makeText(getContext(),
                                    "\u0627\u06a9\u0627\u0646\u062a \u0641\u0639\u0644\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a. \u0646\u06cc\u0627\u0632 \u0628\u0647 \u062c\u0627\u0628\u062c\u0627\u06cc\u06cc \u0646\u062f\u0627\u0631\u06cc\u062f.",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(),
                                    "\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...",
                                    Toast.LENGTH_LONG).show();

                            // The credentials come from preferences, not from the input fields. If
                            // none were saved, the three values are empty strings and are sent as
                            // such.
                            String email = prefs.getString("email", "");
                            String mobile = prefs.getString("mobile", "");
                            String password = prefs.getString("password", "");

                            // `getContext()` is read at the moment of the click and passed on so
                            // the response callbacks can show toasts.
                            switchAccount(getContext(), email, mobile, password);
                        }
                    }
                });
                builder.setNegativeButton("\u062e\u06cc\u0631", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Logout
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout touches only the three local keys and sends nothing to the server.
                // `commit` finishes before the panel returns to the register form.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("email");
                editor.remove("mobile");
                editor.remove("password");
                editor.commit();
                updateAccountArea(AccountFragment.this.view, true, null, null);
            }
        });

        // Returns the same root view that the field holds, so the listeners above act on the
        // displayed layout.
        return view;
    }


}
