/*
 * Holds the app's shared helpers and state: static flags and counters that Volley callbacks fill
 * from the backend, an encrypted "appdata" record kept in the Database, and values in the private
 * "settings" preferences. Each network helper builds a GET on the API base, queues it through
 * AppController, and acts only when the answer reaches its listener. Callers must therefore read
 * the flags later, not right after the call. Record readers and writers share one format: AES text
 * that decrypts to fields joined by the separator, with the email in field 1, the status in field
 * 2 and the installation id in field 3. initStorageDirs must run before appDir is used.
 */
package ir.telralor.clashofiran;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Patterns;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ir.telralor.clashofiran.database.Database;
import ir.telralor.clashofiran.volley.AppController;

public class ClashUtils {

    // Field separator of the "appdata" record: no field holds it, and it stands for itself in a pattern
    public static final String separator = ";";
    public static final String appDirName = "/ClashOfIran";
    /**
     * Set by initStorageDirs; installApk resolves apk names against it.
     */
    public static File appDir;
    public static DownloadManager downloadManager;
    /**
     * These three are written only by the checkAppUpdates listener, so they stay false until its
     * answer arrives.
     */
    public static boolean firstUpdateAvailable = false;
    public static boolean secondUpdateAvailable = false;
    public static boolean newVersionAvailable = false;
    /**
     * Written only by the fetchOnlineCounts listener, from fields 1 and 2 of the online reply.
     */
    public static int onlineCountServer1 = 0;
    public static int onlineCountServer2 = 0;

    private static final String API = "http://api.example/Clashofiranv8/";
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * SecureRandom draws each character on its own from the 62 in CHARACTERS. A length of 0 gives
     * an empty string, and a negative length makes the StringBuilder constructor throw.
     */
    public static String generateRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int index = 0; index < length; index++) {
            builder.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }

    /**
     * The key is the first 16 bytes of a SHA-256 digest of a fixed string, so AES runs with a
     * 128-bit key and every call, on every install, yields the same key.
     */
    private static SecretKeySpec recordKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("ir.telralor.clashofiran".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    // AES with a random IV in front of the cipher text, as Base64 text
    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV per call means the same text gives different output each time; decrypt
            // reads the IV back from the first 16 bytes.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, recordKey(), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout is 16 IV bytes followed by the padded cipher text. For example, 5 bytes of
            // text pad to one 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] record = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, record, iv.length, sealed.length);
            return Base64.encodeToString(record, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure surfaces as an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Undoes encrypt: the first 16 decoded bytes are the IV and the rest is cipher text. Input
     * that is not Base64, is shorter than 16 bytes, or was sealed with another key ends in
     * IllegalArgumentException.
     */
    public static String decrypt(String text) {
        try {
            byte[] record = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, recordKey(), new IvParameterSpec(record, 0, 16));
            return new String(cipher.doFinal(record, 16, record.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void initStorageDirs() {
        // The folder sits under the external storage root. mkdirs returns false when the folder
        // already exists, and that result is ignored, so calling this again changes nothing.
        appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + appDirName);
        appDir.mkdirs();
    }

    public static boolean hasRequiredPermissions(Context context) {
        // Both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must be granted; if either is missing
        // the result is false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isTutorialShown(Context context) {
        return settings(context).getBoolean("tutorial_shown", false);
    }

    public static void setTutorialShown(Context context, boolean shown) {
        // commit writes synchronously, so a read right after it sees the new value.
        settings(context).edit().putBoolean("tutorial_shown", shown).commit();
    }

    // Made once and kept, so that it needs no permission
    public static String getDeviceUuid(Context context) {
        SharedPreferences prefs = settings(context);
        String uuid = prefs.getString("device_uuid", null);
        // Only the first call on an install generates a value. The commit makes every later call,
        // and every server code built from it, use the same value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("device_uuid", uuid).commit();
        }
        return uuid;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A missing package returns Long.MAX_VALUE, so the "installed < server" checks in
     * checkAppUpdates come out false and nothing is flagged for an app that is not installed.
     */
    private static long installedVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * The apk name is resolved inside appDir. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start the installer.
     */
    public static void installApk(Context context, String apkName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(appDir, apkName)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Decrypts the single appdata value and splits it into fields. The cursor is closed in
     * finally, even when decrypt throws.
     */
    private static String[] readRecord(Database db) {
        Cursor cursor = db.getValue("appdata");
        try {
            return decrypt(cursor.getString(0)).split(separator);
        } finally {
            cursor.close();
        }
    }

    /**
     * Three conditions must all hold: the status field equals the stored status key, field 1 is a
     * valid email, and field 3 equals this install's id. Any failure on the way, such as a missing
     * row, bad cipher text or too few fields, reads as not activated.
     */
    public static boolean isActivated(Context context) {
        try {
            Database db = new Database(context);
            db.open();
            String[] data = readRecord(db);
            db.close();
            return data[2].equals(new String(AppState.storedStatusKey)) && isValidEmail(data[1])
                    && InstallationId.getInstallationId(context).equals(data[3]);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Read-modify-write of the record: field 2 always takes the new status, field 1 takes the
     * email only when one is given, and the other fields go back unchanged. Errors are printed and
     * swallowed, so callers never see a failure.
     */
    private static void rewriteRecord(Context context, String status, String email) {
        try {
            Database db = new Database(context);
            db.open();
            String[] data = readRecord(db);
            data[2] = status;
            if (email != null) {
                data[1] = email;
            }
            // Rejoined with the same separator and encrypted afresh, so readRecord splits it into
            // the same positions.
            db.update("appdata", encrypt(String.join(separator, data)));
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caching is off so every check reaches the server. The 25 s timeout uses Volley's default
     * retry count and backoff.
     */
    private static void get(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Same request with errors dropped, so callers using it change nothing when the server fails.
     */
    private static void get(String url, Response.Listener<String> listener) {
        get(url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    // The licence server refuses with anything but ok/1; no answer counts as a refusal too
    public static void checkLicense(Context context) {
        get(API + "license.php?code=" + getDeviceUuid(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a refusal acts: a clean ok/1 leaves registered as it is, because this
                // method never sets it to true.
                if (!response.trim().equals("ok/1")) {
                    AppState.registered = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppState.registered = false;
            }
        });
    }

    public static void checkActiveStatus(final Context context) {
        get(API + "active.php?code=" + getDeviceUuid(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String[] res = response.trim().split("/");
                if (res[1].equals("1")) {
                    rewriteRecord(context, new String(AppState.storedStatusKey), res[2]);
                } else {
                    rewriteRecord(context, new String(AppState.storedMailTag), null);
                }
            }
        });
    }

    // Keeps the reply's first field under the key
    private static void keepReply(final Context context, String page, final String key) {
        get(API + page + "?code=" + getDeviceUuid(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply like x/ABC stores ABC. The commit makes the value readable at once
                // through getRefCode or getRefScore.
                settings(context).edit().putString(key, response.trim().split("/")[1]).commit();
            }
        });
    }

    public static void requestRefCode(Context context) {
        keepReply(context, "ref_code.php", "ref_code");
    }

    public static void sendRefScore(Context context) {
        keepReply(context, "ref_score.php", "ref_score");
    }

    /**
     * Empty until the requestRefCode answer has been stored.
     */
    public static String getRefCode(Context context) {
        return settings(context).getString("ref_code", "");
    }

    /**
     * Reads "0" until the sendRefScore answer has been stored; the value is kept as text, not
     * parsed.
     */
    public static String getRefScore(Context context) {
        return settings(context).getString("ref_score", "0");
    }

    /**
     * Server 1's count comes from field 1 and server 2's from field 2 of the reply. Both are
     * overwritten only when the answer arrives.
     */
    public static void fetchOnlineCounts(Context context) {
        get(API + "online.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String[] res = response.trim().split("/");
                onlineCountServer1 = Integer.parseInt(res[1]);
                onlineCountServer2 = Integer.parseInt(res[2]);
            }
        });
    }

    public static void checkAppUpdates(final Activity activity) {
        get(API + "version.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String[] res = response.trim().split("/");
                // Each flag is true only when the installed version code is below the matching
                // field; for example, installed 100 against 500 gives true. Field 1 is this app,
                // and fields 2 and 3 are the two game packages.
                newVersionAvailable = installedVersion(activity, activity.getPackageName()) < Long.parseLong(res[1]);
                firstUpdateAvailable = installedVersion(activity, "com.jadabt.clashnes2017") < Long.parseLong(res[2]);
                secondUpdateAvailable = installedVersion(activity, "com.clashjadaye.srvten") < Long.parseLong(res[3]);
            }
        });
    }
}
