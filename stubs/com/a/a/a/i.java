// Stand-in for Volley's StringRequest under its shortened name (com.a.a.a.i): hands on to Volley
// (com.mcxiaoke.volley). i() gives the headers and n() the form parameters; callers override both.
package com.a.a.a;

import com.a.a.d;
import com.a.a.p;
import com.a.a.u;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

public class i extends StringRequest {

    public i(int method, String url, final p.b<String> listener, final p.a errorListener) {
        super(method, url, listener::a, error -> errorListener.a(new u(error)));
    }

    /** The request's headers. */
    public Map<String, String> i() {
        return Collections.emptyMap();
    }

    /** The request's form parameters. */
    protected Map<String, String> n() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return i();
    }

    @Override
    protected Map<String, String> getParams() {
        return n();
    }

    /** Whether the answer may be cached. */
    public void a(boolean shouldCache) {
        setShouldCache(shouldCache);
    }

    /** The retry policy. */
    public void a(d retryPolicy) {
        setRetryPolicy(retryPolicy);
    }
}
