// Stand-in for the DialogPlus library's OnDismissListener (shortened to k).
package com.orhanobut.dialogplus;

public interface k {
    void a(a dialog);
}
