package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.adapter.OutCodeListAdapter;

/**
 * One row in the printed out-code list. getViewType keeps each row type's recycled views apart, so
 * convertView always matches its layout.
 */
public interface OutCodePrintedContent {

    /**
     * 视图类型
     *
     * @return 视图类型
     */
    public int getViewType();

    /**
     * 获取子项目View
     *
     * @param position
     * @param convertView
     * @param container
     * @param inflater
     * @param listener
     * @return 子项目View
     */
    public View getView(int position, View convertView,
                        ViewGroup container, LayoutInflater inflater, OutCodeListAdapter.GoOutActionListener listener);

}
