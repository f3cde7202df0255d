/*
 * Fills each row of a shipping-address list from the SaReceiptAddressListModel items held by the
 * base adapter, reusing row views through a ViewHolder kept as the view's tag. The model flagged
 * as default gets orange name and phone text and a visible default label. The row whose id equals
 * the id given at construction shows a check image. Tapping a row's edit area opens
 * ShippingAddressUpdateActivity with that address's id in the "id" extra.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ShippingAddressUpdateActivity;
import com.galrilix.model.SaReceiptAddressListModel;

/**
 * 收货地址列表适配器
 */
public class ShippingAddressListAdapter extends FBaseAdapter<SaReceiptAddressListModel> {

    /**
     * Address id to mark with the check image; each model's getId is compared against it, so a
     * value that matches no item leaves every check hidden.
     */
    private int defChecked;

    public ShippingAddressListAdapter(Context context,int defChecked) {
        super(context);
        this.defChecked=defChecked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated and looked up only when there is no recycled view; a recycled view
        // brings its holder back through its tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_list_shipping_address, parent, false);
            holder = new ViewHolder();
            holder.defCheckedImg = (ImageView) convertView
                    .findViewById(R.id.img_shipping_address_check);
            holder.userNameTxt = (TextView) convertView
                    .findViewById(R.id.txt_shipping_address_username);
            holder.mobilePhTxt = (TextView) convertView
                    .findViewById(R.id.txt_shipping_address_mobileph);
            holder.addressTxt = (TextView) convertView
                    .findViewById(R.id.txt_shipping_address);
            holder.defaultTxt = (TextView) convertView
                    .findViewById(R.id.txt_shipping_address_defult);
            holder.editRLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_shipping_address_edit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SaReceiptAddressListModel model = itemList.get(position);
        holder.userNameTxt.setText(model.getUserName());
        holder.mobilePhTxt.setText(model.getMobilePh());
        holder.addressTxt.setText(model.getAddress());
        // Both branches set color and visibility because a recycled row keeps the state of the
        // item it showed before; without the else, a normal address could keep orange text and the
        // default label.
        if(model.getDefault()){
            holder.userNameTxt.setTextColor(context.getResources().getColor(R.color.text_orange));
            holder.mobilePhTxt.setTextColor(context.getResources().getColor(R.color.text_orange));
            holder.defaultTxt.setVisibility(View.VISIBLE);
        }else{
            holder.userNameTxt.setTextColor(context.getResources().getColor(R.color.text_black));
            holder.mobilePhTxt.setTextColor(context.getResources().getColor(R.color.text_black));
            holder.defaultTxt.setVisibility(View.GONE);
        }
        // Exact id match; the else branch hides a check left over from a recycled row that showed
        // the chosen address.
        if(model.getId()==defChecked){
            holder.defCheckedImg.setVisibility(View.VISIBLE);
        }else{
            holder.defCheckedImg.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so that it captures this row's model rather than
        // the item the recycled view showed earlier.
        holder.editRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,ShippingAddressUpdateActivity.class);
                intent.putExtra("id",model.getId());
                // Android requires this flag when starting an activity from a context that is not
                // an Activity, and the adapter's context may be one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView defCheckedImg;
        TextView userNameTxt;
        TextView mobilePhTxt;
        TextView addressTxt;
        TextView defaultTxt;
        RelativeLayout editRLayout;
    }
}
