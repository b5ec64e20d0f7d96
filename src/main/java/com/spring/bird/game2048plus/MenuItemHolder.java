/*
 * View holder that PopupMenuAdapter attaches to each row as its tag to cache the row's label.
 */
package com.spring.bird.game2048plus;

import android.widget.TextView;

final class MenuItemHolder {
    final PopupMenuAdapter adapter;
    TextView label;

    MenuItemHolder(PopupMenuAdapter popupMenuAdapter) {
        this.adapter = popupMenuAdapter;
    }
}
