// Stand-in for Volley's VolleyError under its shortened name (com.a.a.u).
package com.a.a;

import com.android.volley.VolleyError;

public class u extends VolleyError {

    public u(VolleyError cause) {
        super(cause);
    }
}
