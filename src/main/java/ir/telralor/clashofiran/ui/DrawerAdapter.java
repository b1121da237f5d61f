/*
 * Feeds a navigation-drawer list from two parallel arrays: titles and icon resource ids, both
 * indexed by position. `getCount` uses the length of `titles`, so `icons` must be at least as long
 * or `getView` goes out of bounds.
 */
package ir.telralor.clashofiran.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.telralor.clashofiran.R;

public class DrawerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;

    String[] titles;
    int[] icons;

    public DrawerAdapter(Context context, String[] mTitles, int[] mIcons) {
        this.context = context;
        titles = mTitles;
        icons = mIcons;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids shift if the arrays are reordered.
        return i;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The recycled `view` argument is ignored; every call fetches the inflater and inflates a
        // fresh row, which the ViewHolder lint suppression covers. Passing false for attachToRoot
        // leaves attaching the row to the list.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.drawer_list_item, viewGroup, false);

        // Get the views
        TextView textView = (TextView) item.findViewById(R.id.title);
        ImageView imageView = (ImageView) item.findViewById(R.id.icon);

        // Put text and icon
        textView.setText(titles[i]);
        // The value is used as a drawable resource id, so each entry must name a real resource.
        imageView.setImageResource(icons[i]);

        return item;
    }
}
