/*
 * Shows second-level product type names with the text view of a shared single-text row layout. The
 * row at selectedPosition gets the main colour and every other row gets the title colour.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.PmProductTypeListModel;

/**
 * Second-level product types. The selected row is shown in the main colour.
 */
public class ProductSmallTypeAdapter extends FBaseAdapter<PmProductTypeListModel> {

    /**
     * -1 matches no position, so no row is highlighted at first.
     */
    private int selectedPosition = -1;

    public ProductSmallTypeAdapter(Context context) {
        super(context);
    }

    /**
     * Only the field changes; rows take the new colour when they are next bound, so callers notify
     * after setting it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tv_type_name, parent, false);
        }
        // The view is looked up on every bind instead of through a holder, since this row has only
        // one view.
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(itemList.get(position).getName());
        // Both branches set a colour, so a recycled row never keeps the highlight from its earlier
        // position.
        if (selectedPosition == position) {
            tv.setTextColor(context.getResources().getColor(R.color.color_main_ff6633));
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.color_txt_title_333333));
        }
        return convertView;
    }
}
