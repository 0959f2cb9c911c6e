/*
 * Supplies the text a picker wheel shows for an item.
 */
package com.zenvimex.fbw.view.wheelview;

public interface IPickerViewData {

    String getPickerViewText();
}
