// Stand-in for Volley's DefaultRetryPolicy under its shortened name (com.a.a.d).
package com.a.a;

import com.android.volley.DefaultRetryPolicy;

public class d extends DefaultRetryPolicy {

    public d(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
