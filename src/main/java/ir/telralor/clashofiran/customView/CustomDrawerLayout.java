/*
 * A DrawerLayout with nothing added; its one constructor is the one layout inflation uses for XML.
 */
package ir.telralor.clashofiran.customView;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
