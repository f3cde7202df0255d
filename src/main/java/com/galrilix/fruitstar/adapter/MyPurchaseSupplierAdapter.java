/*
 * Fills the purchase-amount ranking with the same TypeCountMoneyModel fields as the box-count
 * ranking, but into the item_purchase_supplier layout. Each row shows its one-based rank, the type
 * name, the formatted money and the box count. Views are looked up once per inflated row and then
 * reused from the tag. Top-three positions show a medal and all others hide it. The order of rows
 * is taken as given from itemList.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.TypeCountMoneyModel;

/**
 * 采购金额榜
 */
public class MyPurchaseSupplierAdapter extends FBaseAdapter<TypeCountMoneyModel> {
    public MyPurchaseSupplierAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_purchase_supplier, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.numbTv = (TextView) convertView.findViewById(R.id.tv_numb);
            viewHolder.numbImg = (ImageView) convertView.findViewById(R.id.img_numb);
            viewHolder.productNameTv = (TextView) convertView.findViewById(R.id.tv_product_name);
            viewHolder.purchaseMoneyTv = (TextView) convertView.findViewById(R.id.tv_purchase_money);
            viewHolder.purchaseNumbTv = (TextView) convertView.findViewById(R.id.tv_purchase_numb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TypeCountMoneyModel model = itemList.get(position);
        // Adding 1 before the string append turns the zero-based position into a rank, e.g.
        // position 2 becomes "3".
        viewHolder.numbTv.setText(position + 1 + "");

        viewHolder.productNameTv.setText(model.getType());
        // The money is formatted by NumberUtil.formatMoney, and the package count is appended
        // unformatted.
        viewHolder.purchaseMoneyTv.setText("采购金额：" + NumberUtil.formatMoney(model.getMoney()) + "元");
        viewHolder.purchaseNumbTv.setText("采购箱数：" + model.getPackageCount() + "箱");


        // Reset on every bind: a reused view whose medal was hidden for a lower rank would
        // otherwise stay hidden when it is rebound to a top-three position.
        viewHolder.numbImg.setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                //第一名
                viewHolder.numbImg.setImageResource(R.drawable.icon_paihang_1);
                break;
            case 1:
                //第二名
                viewHolder.numbImg.setImageResource(R.drawable.icon_paihang_2);
                break;
            case 2:
                //第三名
                viewHolder.numbImg.setImageResource(R.drawable.icon_paihang_3);
                break;
            // Positions 3 and above have no medal, so the image is removed from layout rather than
            // left with an old drawable.
            default:
                viewHolder.numbImg.setVisibility(View.GONE);
                break;
        }


        return convertView;
    }


    /**
     * One instance per inflated row, holding its five views.
     */
    class ViewHolder {
        TextView numbTv;
        ImageView numbImg;
        TextView productNameTv;
        TextView purchaseMoneyTv;
        TextView purchaseNumbTv;
    }
}
