/*
 * Renders the header row of the printed exit list: the exit slip code after a fixed label, and its
 * generation time, both read from a GoOutAndOrderListModel. A ViewHolder stored as the view's tag
 * saves repeated child lookups when the adapter recycles the row.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OutCodeListAdapter;
import com.galrilix.model.GoOutAndOrderListModel;

public class OutCodePrintedTop implements OutCodePrintedContent {

    private GoOutAndOrderListModel model;

    public OutCodePrintedTop(GoOutAndOrderListModel model) {
        this.model = model;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent, LayoutInflater inflater, final OutCodeListAdapter.GoOutActionListener listener) {
        ViewHolder holder;
        // Only a freshly inflated view gets a new holder; a recycled one already carries it in its
        // tag.
        if (v == null) {
            v = inflater.inflate(R.layout.item_list_out_code_printed_top, parent, false);
            holder = new ViewHolder();
            holder.outCode =  (TextView) v.findViewById(R.id.id_tv_code_numb);
            // 出门单时间
            holder.time = (TextView) v.findViewById(R.id.id_tv_time);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // String concatenation turns a null code into the text "null" instead of failing.
        holder.outCode.setText("出门单：" + model.getCode());
        holder.time.setText(model.getGenerateTime());
        return v;
    }

    @Override
    public int getViewType() {
        // Differs from OutCodePrintedShopInfoItem's 1, so the two row layouts and their holders
        // are kept apart.
        return 0;
    }

    static class ViewHolder {
        TextView outCode;// 出门单号
        TextView time; //出门单时间
    }
}
