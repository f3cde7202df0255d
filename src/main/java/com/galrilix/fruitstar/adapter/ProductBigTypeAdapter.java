/*
 * Lists product categories as a menu in which the entry at selectedPosition is highlighted.
 * setSelectedPosition only stores the index, so the highlight moves when rows are next bound.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.PmProductTypeListModel;

public class ProductBigTypeAdapter extends FBaseAdapter<PmProductTypeListModel> {

    /**
     * The value -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;// 选中的位置

    public ProductBigTypeAdapter(Context context) {
        super(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    private class ViewHolder {
        private TextView tv;
        private View line;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tv_bigtype, parent, false);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.text);
            holder.line = convertView.findViewById(R.id.id_rightline);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PmProductTypeListModel model = itemList.get(position);

        holder.tv.setText(model.getName());

        // 当前位置的item被选中
        if (selectedPosition == position) {
            // The selected row turns white and hides its line. Every other row gets the bg_txt
            // colour and shows the line, which also clears the highlight from a recycled row.
            holder.line.setVisibility(View.GONE);
            holder.tv.setBackgroundColor(Color.WHITE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
            holder.tv.setBackgroundResource(R.color.bg_txt);
        }
        return convertView;
    }

}
