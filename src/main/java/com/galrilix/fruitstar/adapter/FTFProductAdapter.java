/*
 * Lists products in a RecyclerView where each row takes a count and a money amount, and keeps the
 * two linked through a per-unit price stored on the row's model. Typing a count computes money as
 * unit price times count and writes it into the money field. That edit fires the money watcher,
 * which derives the unit price as money over count, saves it, and reports the whole list through
 * Listener.changeMoney. Focus changes record the edited row in curPosition, and leaving a money
 * field compares the paid per-kg price with the list per-kg price, calling Listener.checkMoney
 * when it falls too far below. setShopInfo and setListener must both be called before rows are
 * bound, since binding reads shopInfo and its setText calls run both watchers.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SpF2FProductModel;
import com.galrilix.model.SpShopProductListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * FTFProductAdapter.java
 * 到面商品适配器
 */

public class FTFProductAdapter extends RecyclerView.Adapter<FTFProductAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    // 到面详情
    private SpF2FProductModel shopInfo;
    // 数据
    private List<SpShopProductListModel> datas = new ArrayList<>();
    // 当前获得焦点的position
    private int curPosition = -1;
    // 变动回调
    private Listener listener;
    // 价格浮动比例
    private float floatRate;

    // 设置到面详情
    public void setShopInfo(SpF2FProductModel shopInfo) {
        // Must be set before the first bind, because onBindViewHolder reads
        // shopInfo.getF2FDisMode() with no null check.
        this.shopInfo = shopInfo;
    }

    /**
     * Largest allowed relative shortfall of the paid per-kg price below the list per-kg price;
     * with 0.1 and a list price of 10, a paid price of 9 passes and 8.9 fails.
     */
    public void setFloatRate(float floatRate) {
        this.floatRate = floatRate;
    }

    public FTFProductAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    // 变动回调
    public interface Listener {
        /**
         * Called after every edit of a money field, including when it is cleared, with the row's
         * layout position and the full list.
         */
        void changeMoney(int position, List<SpShopProductListModel> model);

        /**
         * Called only from toCheckMoney, when the focused row fails isPriceNormal.
         */
        void checkMoney(int position, List<SpShopProductListModel> model);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ftf_product, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.productNameTv = (TextView) view.findViewById(R.id.id_tv_product_name);
        holder.prductPriceTv = (TextView) view.findViewById(R.id.id_tv_product_price);
        holder.addressTv = (TextView) view.findViewById(R.id.id_tv_address);
        holder.guigeTv = (TextView) view.findViewById(R.id.id_tv_guige);
        holder.unitProiceTv = (TextView) view.findViewById(R.id.id_tv_unit_price);
        holder.unitTv = (TextView) view.findViewById(R.id.tv_unit);
        holder.productImg = (ImageView) view.findViewById(R.id.id_img_product);
        holder.countEdt = (EditText) view.findViewById(R.id.id_edt_count);
        holder.moneyEdt = (EditText) view.findViewById(R.id.id_edt_money);
        holder.countUnitTv = (TextView) view.findViewById(R.id.tv_unit_count);
        // One watcher pair per holder, attached once here; each watcher looks up its row through
        // getLayoutPosition when an event fires, so a recycled holder needs no rewiring in
        // onBindViewHolder.
        holder.countTextWatcher = new CountTextWatcher(holder);
        holder.moneyTextWatcher = new MoneyTextWatcher(holder);
        holder.productSkuLl = (LinearLayout) view.findViewById(R.id.id_ll_product_sku);
        // 注册比价事件
        holder.countEdt.addTextChangedListener(holder.countTextWatcher);
        // The same objects act as focus listeners, so focusing either field updates curPosition.
        holder.countEdt.setOnFocusChangeListener(holder.countTextWatcher);

        holder.moneyEdt.addTextChangedListener(holder.moneyTextWatcher);
        holder.moneyEdt.setOnFocusChangeListener(holder.moneyTextWatcher);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // With no payload the full bind runs. Any payload instead clears the stored unit price and
        // sets the count text again, which reruns CountTextWatcher so that money is recomputed
        // from the list price rather than from the edited unit price.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // 清空价格
            datas.get(position).setUnitPice("");
            // 数量还原
            holder.countEdt.setText(datas.get(position).getCount());
        }
    }

    // 选中某些项
    public void refreshPosition(int position) {
        // 获取当前的项
        SpShopProductListModel model = datas.get(position);
        // 判断是箱装还是散装
        if (model.getPackageType() == PackageTypeEnum.箱装) {
            // Boxed items take the per-box price and all others the per-kg price. The full rebind
            // below sets the count text again, and CountTextWatcher prices it at this rate: a box
            // price of 50 with count 3 gives money 150.
            model.setUnitPice(model.getPrice() + "");
        } else {
            model.setUnitPice(model.getPrice_Kg());
        }
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SpShopProductListModel model = datas.get(position);
        holder.productNameTv.setText(model.getTitle());
        holder.prductPriceTv.setText("(" + model.getPrice() + "元/公斤" + ")");
        // setText fires CountTextWatcher, which rewrites the money field and in turn fires
        // MoneyTextWatcher and the listener, so binding alone recomputes the row's money and unit
        // price.
        holder.countEdt.setText(model.getCount());
        holder.addressTv.setText("产地:" + model.getOriginPlace());
        holder.guigeTv.setText("规格:" + NumberUtil.formatMoney(model.getPackageWeight().floatValue()) + "公斤/箱");
        // 加载 产品图片
        LoadImgUtil.loadRoundImg(model.getImgUrl(), holder.productImg, 0, R.drawable.bg_default_image);
        // With count or money missing there is no derived unit price, so the label falls back to
        // the list price; otherwise it keeps the text MoneyTextWatcher last wrote.
        if (TextUtils.isEmpty(model.getCount()) || TextUtils.isEmpty(model.getMoney())) {
            holder.unitProiceTv.setText("￥" + NumberUtil.formatMoney(model.getPrice().floatValue()));
        }
        // A row flagged as out of range that still needs checking also shows the list price
        // instead of the derived one.
        if (!model.isPriceNormal() && model.isNeedCheck()) {
            holder.unitProiceTv.setText("￥" + NumberUtil.formatMoney(model.getPrice().floatValue()));
        }
        // 设置单位
        if (model.getSaleType() == ProductSaleTypeEnum.散装) {
            holder.countUnitTv.setText("公斤");
            holder.unitTv.setText("公斤");
            holder.guigeTv.setText("规格:散装");
            holder.countEdt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            holder.guigeTv.setText("规格:" + NumberUtil.formatMoney(model.getPackageWeight().floatValue()) + "公斤/箱");
            holder.countUnitTv.setText("箱");
            holder.unitTv.setText("箱");
            holder.countEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // In mode 2 a bulk item shows only its per-kg price line and hides the count and money
        // inputs; every other row hides the price line and shows the inputs.
        if (shopInfo.getF2FDisMode() == 2 && model.getSaleType() == ProductSaleTypeEnum.散装) {
            holder.prductPriceTv.setVisibility(View.VISIBLE);
            holder.productSkuLl.setVisibility(View.GONE);
        } else {
            holder.prductPriceTv.setVisibility(View.GONE);
            holder.productSkuLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取条目个数
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }

    class CountTextWatcher implements TextWatcher, View.OnFocusChangeListener {
        private ViewHolder vh;

        public CountTextWatcher(ViewHolder vh) {
            this.vh = vh;
        }

        public int getPosition() {
            return vh.getLayoutPosition();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String value = editable.toString().trim();
            // The trailing dot is dropped so that a half-typed decimal such as 2. parses as 2; the
            // stripped value is what gets stored on the model.
            if (value.endsWith(".")) {
                value = value.substring(0, value.length() - 1);
            }

            SpShopProductListModel model = datas.get(getPosition());
            model.setCount(value);

            // 判断不为空
            if (value.length() > 0 && Double.parseDouble(value) > 0) {
                double price;
                // 判断修改
                if (!TextUtils.isEmpty(datas.get(getPosition()).getMoney()) && !TextUtils.isEmpty(datas.get(getPosition()).getUnitPice())) {
                    price = Double.valueOf(model.getUnitPice());
                } else {
                    // 获取当前价格
                    if (datas.get(getPosition()).getPackageType() == PackageTypeEnum.箱装) {
                        price = Double.valueOf(model.getPrice().floatValue());
                    } else {
                        price = Double.valueOf(model.getPrice_Kg());
                    }
                }
                double money = price * Double.valueOf(value);
                // Writing the money field triggers MoneyTextWatcher, which recomputes and stores
                // the unit price from this money and count.
                vh.moneyEdt.setText(NumberUtil.formatMoney(money));
            } else {
                vh.moneyEdt.setText("");
            }
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            // Runs on both gaining and losing focus, so curPosition holds the row of the latest
            // focus change.
            curPosition = getPosition();
        }
    }

    /**
     * 判断价格是否合理
     *
     * @return
     */
    private boolean isPriceNormal(SpShopProductListModel model) {
        // Compares the per-kg price actually paid with the list per-kg price. A missing count or
        // money counts as normal and leaves the stored flag unchanged.
        double price = Double.valueOf(model.getPrice_Kg());
        if (TextUtils.isEmpty(model.getCount()) || TextUtils.isEmpty(model.getMoney())) {
            return true;
        }
        // 合理的价格
        double normalPrice = (Double.valueOf(model.getMoney()) / Double.valueOf(model.getCount()) / (model.getSaleType() == ProductSaleTypeEnum.散装 ? 1d : Double.valueOf(model.getPackageWeight().floatValue())));
        // The relative shortfall for a list price of 10 and a paid price of 8 is 0.2, which fails
        // a floatRate of 0.1; a paid price above list gives a negative ratio. The result is stored
        // on the model, where onBindViewHolder reads it.
        if (((price - normalPrice) / price) > floatRate) {
            model.setPriceNormal(false);
            return false;
        }
        model.setPriceNormal(true);
        return true;
    }

    class MoneyTextWatcher implements TextWatcher, View.OnFocusChangeListener {
        private ViewHolder vh;
        private double price = 0;

        public MoneyTextWatcher(ViewHolder vh) {
            this.vh = vh;
        }

        public int getPosition() {
            return vh.getLayoutPosition();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String value = editable.toString().trim();
            // Commas are removed so that a grouped amount such as 1,250 still parses.
            if (value.contains(",")) {
                value = value.replace(",", "");
            }

            if (value.endsWith(".")) {
                value = value.substring(0, value.length() - 1);
            }

            SpShopProductListModel model = datas.get(getPosition());

            // The count is the divisor, so the derived price is per box or per kg, matching the
            // count's unit.
            String unit = model.getCount();
            // A zero count gives no unit price: the money is left out of the row, as with an empty
            // count, so the order skips the row.
            if (!TextUtils.isEmpty(unit) && Double.valueOf(unit) == 0) {
                value = "";
            }
            model.setMoney(value);

            // Without both money and count there is no unit price, so the stored one is cleared
            // and the label is not updated here.
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(unit)) {
                model.setUnitPice("");
            } else {
                // 根据金额和数量计算单价
                price = Double.valueOf(value) / Double.valueOf(unit);
                // Stored as a plain double string, which CountTextWatcher reads back when the
                // count changes.
                model.setUnitPice(price + "");
                vh.unitProiceTv.setText("￥" + NumberUtil.formatMoney(price));
            }

            // Called without a null check, so setListener must come before any money text changes,
            // including those caused by binding.
            listener.changeMoney(getPosition(), datas);
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            curPosition = getPosition();
            // 每次失去焦点的时候
            if (!b) {
                if (!isPriceNormal(datas.get(getPosition()))) {
                    toCheckMoney();
                }
            }
        }
    }

    /**
     * 回调价格
     */
    public void toCheckMoney() {
        // A value of -1 means no count or money field has taken focus yet, so there is nothing to
        // check.
        if (curPosition != -1) {
            if (!isPriceNormal(datas.get(curPosition))) {
                listener.checkMoney(curPosition, datas);
            }
        }
    }

    public void setDatas(List<SpShopProductListModel> models) {
        // A null or empty list is ignored and the previous rows stay. Otherwise the list is kept
        // by reference, so edits are written into the caller's list and passed back through the
        // listener.
        if (null != models && models.size() > 0) {
            datas = models;
            notifyDataSetChanged();
        }
    }

    public void setNeedCheck(int position, boolean isNeed) {
        // Only changes the model; the unit price label reflects it the next time that row is
        // bound.
        datas.get(position).setNeedCheck(isNeed);
    }

    public void setPriceSsNormal(int position, boolean normal) {
        // isPriceNormal overwrites this flag whenever count and money are both filled.
        datas.get(position).setPriceNormal(normal);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView productNameTv; // 产品名称
        TextView prductPriceTv; // 产品价格
        TextView addressTv;    // 产品地址
        TextView guigeTv;      // 产品规格
        TextView unitProiceTv;    // 产品单价
        EditText countEdt;       // 产品数量
        EditText moneyEdt;       // 产品价钱
        ImageView productImg;     // 产品图片
        TextView countUnitTv;   // 数量单位
        TextView unitTv;   // 金额单位
        CountTextWatcher countTextWatcher;
        MoneyTextWatcher moneyTextWatcher;
        LinearLayout productSkuLl;  // 商品数量金额布局

        public ViewHolder(View view) {
            super(view);

        }
    }
}
