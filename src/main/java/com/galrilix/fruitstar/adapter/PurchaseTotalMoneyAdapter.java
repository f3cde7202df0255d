/*
 * Shows one row per statistics day, with the day label, the purchase amount, the number of boxes
 * bought and the refund amount. The two amounts are formatted with NumberUtil.formatMoney, while
 * the box count is printed as it is.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.Sta4RtByDayListModel;

public class PurchaseTotalMoneyAdapter extends FBaseAdapter<Sta4RtByDayListModel>{

    public PurchaseTotalMoneyAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are looked up once per inflated row and kept in the holder stored in the view's
        // tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_purchase_total_money, parent, false);
            holder = new ViewHolder();

            holder.moneyTv = (TextView) convertView.findViewById(R.id.tv_money);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
            holder.boxNumbTv = (TextView) convertView.findViewById(R.id.tv_box_numb);
            holder.refundTv = (TextView) convertView.findViewById(R.id.tv_refund);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        Sta4RtByDayListModel model = itemList.get(position);
        holder.moneyTv.setText("采购金额 ：" + NumberUtil.formatMoney(model.getTotalMoney()) + "元");
        // The day text is shown exactly as the model supplies it, with no reformatting.
        holder.timeTv.setText(model.getStaDay());
        holder.boxNumbTv.setText("采购箱数：" + model.getTotalPackageCount() + "箱");
        holder.refundTv.setText("退款金额：" + NumberUtil.formatMoney(model.getTotalRefundMoney()) + "元");

        return convertView;
    }
    static class ViewHolder{
        TextView moneyTv;
        TextView timeTv;
        TextView boxNumbTv;
        TextView refundTv;

    }

}
