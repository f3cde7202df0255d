/*
 * Fills a ranked purchase list: each row shows its rank, the type name, the formatted purchase
 * amount and the box count. Rows are inflated from item_purchase_numb, and their views are cached
 * in a ViewHolder kept in the view tag. The rank comes only from list position, so itemList must
 * already be in ranked order, since nothing here sorts it. The first three positions also get a
 * medal image.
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
 * 采购数量榜
 */
public class MyPurchaseNumbAdapter extends FBaseAdapter<TypeCountMoneyModel> {
    public MyPurchaseNumbAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_purchase_numb, parent, false);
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
        // Integer addition happens before string concatenation, so position 0 shows "1" and
        // position 9 shows "10".
        viewHolder.numbTv.setText(position + 1 + "");

        viewHolder.productNameTv.setText(model.getType());
        // The amount goes through NumberUtil.formatMoney before the 元 suffix, while the box count
        // is appended as it is.
        viewHolder.purchaseMoneyTv.setText("采购金额：" + NumberUtil.formatMoney(model.getMoney()) + "元");
        viewHolder.purchaseNumbTv.setText("采购箱数：" + model.getPackageCount() + "箱");

        // Made visible again first because a recycled row from a lower rank may have been hidden
        // by the default branch, and positions 0 to 2 would then show no medal.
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
            // Every position from 3 on, meaning fourth place and below, hides the image.
            default:
                viewHolder.numbImg.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }


    /**
     * Holds a row's five views and is created once per inflated row, then reused through setTag
     * and getTag.
     */
    class ViewHolder {
        TextView numbTv;
        ImageView numbImg;
        TextView productNameTv;
        TextView purchaseMoneyTv;
        TextView purchaseNumbTv;
    }
}
