// Stand-in for the support library's DrawerLayout: the first child is the content; a child with
// layout_gravity start (or left) is a drawer, hidden until opened, drawn over the content with a shadow beside it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /** Listens to the drawer's slide: an offset of 0 is closed and 1 open. */
    public abstract static class SimpleDrawerListener {
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }
    }

    private SimpleDrawerListener listener;
    private Drawable shadow;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int index = 1; index < getChildCount(); index++) {
            getChildAt(index).setVisibility(View.GONE);
        }
    }

    public void setDrawerListener(SimpleDrawerListener drawerListener) {
        listener = drawerListener;
    }

    /** Sets the shadow drawn beside the open drawer. */
    public void setDrawerShadow(int shadowResId, int gravity) {
        shadow = getResources().getDrawable(shadowResId, getContext().getTheme());
        invalidate();
    }

    public void openDrawer(View drawer) {
        slide(drawer, View.VISIBLE, 1f);
    }

    public void closeDrawer(View drawer) {
        slide(drawer, View.GONE, 0f);
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    public boolean isDrawerVisible(View drawer) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    private void slide(View drawer, int visibility, float offset) {
        drawer.setVisibility(visibility);
        if (listener != null) {
            listener.onDrawerSlide(drawer, offset);
        }
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (shadow != null && indexOfChild(child) > 0 && child.getVisibility() == View.VISIBLE) {
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
            int width = Math.max(shadow.getIntrinsicWidth(), 8);
            int edge = (gravity & Gravity.RIGHT) == Gravity.RIGHT ? child.getLeft() - width : child.getRight();
            shadow.setBounds(edge, child.getTop(), edge + width, child.getBottom());
            shadow.draw(canvas);
        }
        return result;
    }
}
