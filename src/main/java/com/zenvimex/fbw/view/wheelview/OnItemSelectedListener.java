package com.zenvimex.fbw.view.wheelview;

/**
 * Receives the position of the chosen wheel item, not the item.
 */
public interface OnItemSelectedListener {

    /**
     * On item selected.
     *
     * @param index the wheel item index
     */
    void onItemSelected(int index);

}
