// Stand-in for Volley's Response under its shortened name (com.a.a.p): b is the answer's listener, a the error's.
package com.a.a;

public class p {

    public interface b<T> {
        void a(T response);
    }

    public interface a {
        void a(u error);
    }
}
