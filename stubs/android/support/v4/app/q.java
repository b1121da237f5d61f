// Stand-in for the support library's FragmentTransaction (android.support.v4.app.q).
package android.support.v4.app;

import android.app.FragmentTransaction;

public class q {
    private final FragmentTransaction transaction;

    q(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Puts the fragment into the container in place of the one there. */
    public q a(int containerViewId, h fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** Commits the transaction. */
    public int c() {
        return transaction.commit();
    }
}
