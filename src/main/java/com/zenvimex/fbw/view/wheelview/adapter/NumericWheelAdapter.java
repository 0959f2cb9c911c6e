/*
 * Maps wheel positions to whole numbers by offset from minValue: getItem adds the index to it,
 * indexOf subtracts it back.
 */
package com.zenvimex.fbw.view.wheelview.adapter;

/**
 * The whole numbers from minValue to maxValue, both included; index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        return minValue + index;
    }

    @Override
    public int indexOf(Integer o) {
        // Values outside the range give -1; with minValue 1990, 1995 gives index 5.
        return o >= minValue && o <= maxValue ? o - minValue : -1;
    }
}
