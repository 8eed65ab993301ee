/*
 * Callback for a tap on a list row, with its item and position.
 */
package com.example.unique.targets.adapter;

public interface ItemClickLintener {
    void onItemClicked(Object object, int position);
}
