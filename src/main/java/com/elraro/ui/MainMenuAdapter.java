/*
 * Feeds the slide-out menu list. Each row is inflated from slidemenu_listitem and filled with the
 * item's label, its icon and, when one is given, the typeface. For every row it reads the
 * HAS_USER_PAID preference to decide whether the last item is hidden. It compares the position
 * with the static MainActivity.menuItemSelected to choose a highlighted or plain background.
 */
package com.elraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraro.MainActivity;
import com.elraro.R;
import com.elraro.util.Def;

import java.util.List;

public class MainMenuAdapter extends ArrayAdapter<SlideMenuItem> {
    /**
     * Held as a Context but cast to Activity in getView, so the adapter must be built with an
     * Activity.
     */
    Context act;
    List<SlideMenuItem> menuItems;
    Typeface itemFont;

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public SlideMenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public MainMenuAdapter(Context context,
                           List<SlideMenuItem> items,
                           Typeface font) {
        super(context, R.id.menu_label, items);
        this.act = context;
        // This is the same list object the base class holds, so getCount and getItem agree with
        // ArrayAdapter's own view of the data.
        menuItems = items;
        itemFont = font;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so visibility and
        // background never carry over from another position.
        View rowView = ((Activity) act).getLayoutInflater().inflate(R.layout.slidemenu_listitem, null);
        TextView label = (TextView) rowView.findViewById(R.id.menu_label);
        if (itemFont != null)
            label.setTypeface(itemFont);
        ImageView icon = (ImageView) rowView.findViewById(R.id.menu_icon);
        // Position 3, for example, gets the tag "MenuItem3".
        rowView.setTag("MenuItem" + position);

        String s = menuItems.get(position).getLabel();
        label.setText(s);
        icon.setImageDrawable(menuItems.get(position).getIcon());
        // hide the last menu item once the user has paid
        SharedPreferences sharedPreferences = act.getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so the last item stays visible until the flag is stored.
        boolean isPurchased = sharedPreferences.getBoolean("HAS_USER_PAID", false);
        if (isPurchased && position == menuItems.size() - 1){
            rowView.setVisibility(View.GONE);
        }
        // The selection index is read fresh each time a row is built, so a changed selection shows
        // only when rows are rebuilt.
        if (position == MainActivity.menuItemSelected) {
            rowView.setBackgroundResource(R.drawable.menu_cell_hover);
        } else {
            rowView.setBackgroundResource(R.drawable.menu_item_background);
        }
        return rowView;
    }
}
