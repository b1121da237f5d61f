// Stand-in for the DialogPlus library's ViewHolder (shortened to p): holds the content's layout.
package com.orhanobut.dialogplus;

public class p {
    final int layoutId;

    public p(int layoutId) {
        this.layoutId = layoutId;
    }
}
