/*
 * Adapts a list of code/name models to a wheel widget: the wheel asks for the count and each row's
 * text, and callers map the selected index back to its model through getItemModel.
 */
package com.galrilix.core.view;

import android.content.Context;

import com.galrilix.model.CodeNameModel;
import com.taro.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.List;

/**
 * Wheel adapter over code/name pairs: the wheel shows the names.
 */
public class SelectWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * The caller's list itself, held without a copy; its size and order are what the wheel shows.
     */
    private List<CodeNameModel> list;

    public SelectWheelAdapter(Context context, List<CodeNameModel> list) {
        super(context);
        this.list = list;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return list.get(index).getName();
    }

    /**
     * Indexes match getItemText, so the wheel's current item gives the model whose code belongs to
     * the name shown.
     */
    public CodeNameModel getItemModel(int index) {
        return list.get(index);
    }
}
