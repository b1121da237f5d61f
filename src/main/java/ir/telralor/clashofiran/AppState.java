/*
 * Process-wide static state shared by the activities and fragments: the screen currently shown in
 * MainActivity, whether the stored registration record passed its checks, and whether the terms
 * were accepted.
 */
package ir.telralor.clashofiran;

public class AppState {

    private static Screen currentScreen;
    public static boolean registered = false;
    /**
     * Compared with the status field of the decrypted registration record; a match is one of three
     * conditions for setting registered.
     */
    public static char[] storedStatusKey = {'a', 'c', 't', 'i', 'v', 'e'};
    /**
     * Written as the status field of a newly created record, so a fresh record never matches
     * storedStatusKey.
     */
    public static char[] storedMailTag = {'n', 'o', 'c', 't', 'i', 'v', 'e'};
    public static boolean termsAccepted = false;
    public static Screen getCurrentScreen() {
        return AppState.currentScreen;
    }

    public static void setCurrentScreen(AppState.Screen aCurrentScreen) {
        currentScreen = aCurrentScreen;
    }

    public enum Screen {
        FRAGMENT_MAIN,
        FRAGMENT_ABOUT,
        FRAGMENT_BUY,
        FRAGMENT_FAQ,
        FRAGMENT_CONTACT,
        FRAGMENT_SHARE,
        FRAGMENT_ACCOUNT
    }
}
