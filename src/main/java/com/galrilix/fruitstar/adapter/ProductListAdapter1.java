/*
 * Binds PmProductListModel items to the newer product row layout, using the same ViewHolder
 * recycling and the same two navigation targets as the older list. Texts are first set for
 * packaged products, then a bulk sale type overwrites the spec, sales and unit texts, so that
 * block must stay after the general ones. The price is shown in two views, split at the decimal
 * point of the formatted amount.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.util.IconTextUtil;
import com.galrilix.fruitstar.widget.InferiorProgressBar;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.ProductSaleTypeEnum;

/**
 * 新版产品列表
 */
public class ProductListAdapter1 extends FBaseAdapter<PmProductListModel> {

	public ProductListAdapter1(Context context) {
		super(context);
	}

	/**
	 * Views are looked up only when a row is inflated; recycled rows take their holder from the
	 * tag.
	 */
	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_product1, parent,
					false);
			holder = new ViewHolder();
			holder.productImg = (ImageView) convertView
					.findViewById(R.id.img_product);
			holder.goodStatusImg = (ImageView) convertView
					.findViewById(R.id.id_img_icon);
			holder.productNameTv = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.originTv = (TextView) convertView.findViewById(R.id.tv_origin);
			holder.saleVolumeTv = (TextView) convertView
					.findViewById(R.id.tv_sale_volume);
			holder.unitPriceTv = (TextView) convertView
					.findViewById(R.id.tv_unit_price);
			holder.guigeTv = (TextView) convertView.findViewById(R.id.tv_guige);
			holder.priceOneTv = (TextView) convertView
					.findViewById(R.id.tv_price_one);
			holder.priceTwoTv = (TextView) convertView
					.findViewById(R.id.tv_price_two);
			holder.inferiorTv = (TextView) convertView
					.findViewById(R.id.tv_inferior);
			holder.progressBar = (InferiorProgressBar) convertView
					.findViewById(R.id.id_progress);
			holder.gotoShopRl = (RelativeLayout) convertView
					.findViewById(R.id.rl_goto_shop);
			holder.shopNameTv = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.recommendTv = (TextView) convertView
					.findViewById(R.id.tv_recommend);
			holder.gotoProductRl = (RelativeLayout) convertView
					.findViewById(R.id.rl_goto_product);
			holder.packageNameTv = (TextView) convertView.findViewById(R.id.tv_price_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PmProductListModel product = itemList.get(i);
		
		// 图片加载
		LoadImgUtil.loadListImg(product.getImgUrl(), holder.productImg);

		holder.productNameTv.setText(product.getTitle());
		holder.originTv.setText("产地:" + product.getOriginPlace());
		// Sales text is the count followed by the package name, e.g. count 20 with package name 箱
		// gives "20箱".
		holder.saleVolumeTv.setText(product.getSalePackageCount()
				+ product.getPackageName());
		holder.unitPriceTv.setText("单价:￥" + NumberUtil.formatMoney(product.getPrice_Kg())
				+ "/公斤");
		holder.shopNameTv.setText(product.getShopName());
		// Spec reads weight, "公斤/" and package name; bulk products replace it further down.
		holder.guigeTv.setText("规格:" + product.getPackageWeight()+"公斤/" + product.getPackageName());
		//规格价格单位
		holder.packageNameTv.setText("/" + product.getPackageName());
		//次果率数值
		int inferiorValue = product.getDefectiveRate();
		// A rate of 8 shows "8%次果率" and sets the progress bar to 8.
		holder.inferiorTv.setText(inferiorValue+"%次果率");
		holder.progressBar.setCurrentCount(inferiorValue);
		
		//按小数点拆分价格：整数部分和小数部分分开显示
	    String priceArray[] = NumberUtil.formatMoney(product.getPrice()).split("\\.");
	    
	    // split takes a regex, so the dot is escaped; a formatted price such as "12.50" puts "￥12"
	    // in priceOneTv and ".50" in priceTwoTv. Index 1 is read, so the formatted price is
	    // expected to contain a dot.
	    String intValue = priceArray[0]+"";
	    String pointValue = priceArray[1]+"";
	    
	    holder.priceOneTv.setText("￥"+intValue);
	    holder.priceTwoTv.setText("."+pointValue);

		//刚刚卖完效果
		if(product.getInner()){
			// An inner product hides the status image and others show it, so a recycled row always
			// gets one state.
			holder.goodStatusImg.setVisibility(View.GONE);
		}else{
			holder.goodStatusImg.setVisibility(View.VISIBLE);
		}
		
		//正品推荐和自营推荐
		if(product.getSpecialAuth()){//正品推荐
			holder.recommendTv.setVisibility(View.GONE);
			// Replaces the plain title with the title plus the good-product icon; the plain title
			// is set earlier on every bind before this branch runs.
			IconTextUtil.setText(context, holder.productNameTv, product.getTitle(), R.drawable.icon_xq_haohuo);
		}else if(product.getSpecial() && !product.getSpecialAuth()){//自营推荐
			// Reached only when special auth is false, so special products without it show the
			// text badge.
			holder.recommendTv.setVisibility(View.VISIBLE);
		}else{//无推荐
			holder.recommendTv.setVisibility(View.GONE);
		}
		
		//散装时单位为公斤
		if(product.getSaleType().equals(ProductSaleTypeEnum.散装)){
			// Bulk sale overrides three texts set earlier: spec becomes 散装, sales use 公斤 and the
			// price unit becomes /公斤. No else is needed because those texts were already set for
			// packaged products on this bind.
			holder.guigeTv.setText("规格：散装");
			holder.saleVolumeTv.setText(product.getSalePackageCount()+"公斤");
			holder.packageNameTv.setText("/公斤");
		}
		
		// Listeners are replaced on every bind so recycled rows navigate with the ids of the
		// product captured here.
		holder.gotoProductRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductInfoActivity.class);
				intent.putExtra("shopProductId", product.getShopProductId());
				context.startActivity(intent);
			}
		});
		holder.gotoShopRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopActivity.class);
				intent.putExtra("shopId", product.getShopId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * One holder per inflated row, kept in the view's tag and reused when the row is recycled.
	 */
	static class ViewHolder {
		ImageView productImg;// 产品图片
		ImageView goodStatusImg;//刚刚卖完
		TextView productNameTv;// 名称
		TextView originTv;// 产地
		TextView saleVolumeTv;// 销量
		TextView unitPriceTv;// 单价
		TextView guigeTv;// 规格
		TextView priceOneTv;// 价格
		TextView priceTwoTv;// 价格
		InferiorProgressBar progressBar;// 次果率进度条
		TextView inferiorTv;// 次果率
		TextView shopNameTv;//店铺名称
		RelativeLayout gotoShopRl;// 跳到店铺详情
		TextView recommendTv;
		RelativeLayout gotoProductRl;
		TextView packageNameTv;
	}
}
