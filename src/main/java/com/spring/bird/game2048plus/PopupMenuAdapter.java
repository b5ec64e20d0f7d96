/*
 * Feeds PopupMenu's item strings to its ListView, one row per entry, with the position as the id.
 * getView reuses a recycled row when given one and finds its label through the MenuItemHolder tag.
 * It inflates a new row only otherwise.
 */
package com.spring.bird.game2048plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PopupMenuAdapter extends BaseAdapter {
    final PopupMenu menu;

    PopupMenuAdapter(PopupMenu popupMenu) {
        this.menu = popupMenu;
    }

    @Override
    public final int getCount() {
        return menu.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return menu.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        MenuItemHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(menu.context);
            view = inflater.inflate(R.layout.pomenu_item, null);
            holder = new MenuItemHolder(this);
            view.setTag(holder);
            TextView label = (TextView) view.findViewById(R.id.textView);
            holder.label = label;
        } else {
            holder = (MenuItemHolder) view.getTag();
        }
        // Items are cast to CharSequence, so only strings or other CharSequence values can be
        // added to the menu.
        holder.label.setText((CharSequence) menu.items.get(position));
        System.out.println("dev positon=" + position + ", string=" + menu.items.get(position));
        return view;
    }
}
