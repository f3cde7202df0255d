/*
 * Lets a list show mixed rows in which each OutCodePrintedContent item builds its own view. The
 * adapter only reports view types and passes the inflater and the shared GoOutActionListener on to
 * the item.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.view.OutCodePrintedContent;
import com.galrilix.model.SaOrderListModel;

public class OutCodeListAdapter extends FBaseAdapter<OutCodePrintedContent> {

    private GoOutActionListener listener;
    /**
     * Holds the callbacks that items raise for shop-name taps and group check changes; it is null
     * until setListener is called and is passed through unchanged.
     */
    public interface GoOutActionListener {
        void onShopNameClicked(SaOrderListModel saOrderListModel);

        void checkGroup(int index, boolean isChecked);
    }

    /**
     * ListView requires getItemViewType to return 0 to 4 here, so every OutCodePrintedContent's
     * getViewType must stay in that range.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).getViewType();
    }

    public OutCodeListAdapter(Context context) {
        super(context);
    }

    public void setListener(GoOutActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return itemList.get(position).getView(position, convertView, parent, inflater, listener);
    }
}
