/*
 * Callback for a long press on a list row, with its item and position.
 */
package com.example.unique.targets.adapter;

public interface ItemLongClickLintener {
    void onItemLongClicked(Object object, int position);
}
