/*
 * Binds each invalid cart entry to a row, caching the row's child views in a ViewHolder kept as
 * the row's tag so findViewById runs only when a row is first inflated. getView reads the entry
 * from the inherited itemList and loads a rounded thumbnail. It then sets the status text and the
 * sold-out overlay, then the title and either a bulk label or a per-box weight.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.SaShopCartItemModel;

/**
 * 购物车中的失效商品列表适配器
 */
public class CartDisableProductAdapter extends FBaseAdapter<SaShopCartItemModel> {

	public CartDisableProductAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Null means there is no recycled row to reuse; otherwise the holder stored by setTag
		// below is read back.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_list_shopping_cart_product_disable, parent,
					false);

			holder = new ViewHolder();
			holder.productLLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_product);// 购物车项
			holder.clickLLayout = (LinearLayout) convertView
					.findViewById(R.id.id_ll_click);// 可点击区域

			holder.productThumbnailImg = (ImageView) convertView
					.findViewById(R.id.img_product_thumbnail);// 商品缩略图

			holder.productNameTxt = (TextView) convertView
					.findViewById(R.id.txt_product_name);// 商品名称
			holder.productPackageWeightTxt = (TextView) convertView
					.findViewById(R.id.txt_product_packageweight);// 箱重
			holder.soldOutFl = (FrameLayout) convertView
					.findViewById(R.id.fl_sold_out);// 已抢光
			holder.disableStatusTv = (TextView) convertView
					.findViewById(R.id.tv_disable_status);// 失效、抢光状态
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SaShopCartItemModel cartItem = itemList.get(position);// 购物车项商品

		// 商品缩略图
		LoadImgUtil.loadRoundImg(cartItem.getImgUrl(),
				holder.productThumbnailImg, 3, R.drawable.bg_default_image);
		// 设置失效或抢光
		if (!cartItem.isOnSale()) {
			holder.disableStatusTv.setText("商品已下架");
		}
		// 设置抢光
		if ("抢光了".equals(cartItem.getSpecialStatusDesc())) {
			holder.disableStatusTv.setText("商品库存不足");
			holder.soldOutFl.setVisibility(View.VISIBLE);
		} else {
			// The overlay is reset on every bind because a recycled row may still show it from a
			// sold-out entry.
			holder.soldOutFl.setVisibility(View.GONE);
		}
		// 商品名称
		holder.productNameTxt.setText(cartItem.getTitle());
		// 箱重
		if (cartItem.getPackageType() == PackageTypeEnum.散装) {
			holder.productPackageWeightTxt.setText("散装");
		} else {
			// Entries that are not bulk show the formatted weight followed by kilograms per box.
			holder.productPackageWeightTxt.setText(NumberUtil
					.formatMoney(cartItem.getPackageWeight()) + "公斤/箱");
		}
		return convertView;
	}

	// 先声明一个辅助类，用来快速定位控件
	static class ViewHolder {
		LinearLayout productLLayout;// 商品
		LinearLayout clickLLayout;// 可点击区域

		ImageView productThumbnailImg;
		TextView productNameTxt; // 商品名称
		TextView productPackageWeightTxt; // 箱重
		FrameLayout soldOutFl;// 已抢光
		TextView disableStatusTv;// 失效或抢光状态
	}

}
