/*
 * Builds a drop-down list menu: a ListView backed by PopupMenuAdapter, shown in a PopupWindow
 * below an anchor view. The adapter reads the items list directly, so addItems and setItem change
 * what it shows the next time rows are built.
 */
package com.spring.bird.game2048plus;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

public final class PopupMenu {
	Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	ArrayList items;

	public PopupMenu(Context context) {
		this.context = context;
		items = new ArrayList(5);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		PopupMenuAdapter adapter = new PopupMenuAdapter(this);
		listView.setAdapter(adapter);

		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		popupWindow = new PopupWindow(view, 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public final void dismiss() {
		popupWindow.dismiss();
	}

	public final void showAt(View anchor) {
		// Shifted 10 pixels right of the anchor, with a vertical offset taken from the
		// popmenu_yoff dimension.
		popupWindow.showAsDropDown(anchor, 10,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));

		// Focus and outside touch are set after showing, and update applies them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public final void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		this.listView.setOnItemClickListener(listener);
	}

	public final void addItems(String[] items) {
		for (String item : items) {
			this.items.add(item);
		}
	}

	public final void setItem(String item) {
		// Replaces only the first entry; the list must already hold one, or ArrayList.set throws
		// IndexOutOfBoundsException.
		this.items.set(0, item);
	}

}
