/*
 * Binds each order in the list to a recycled row showing shop name, status, item count, formatted
 * total, a deposit note for 预购订单 orders, a freight note and a nested product list fed through
 * OrderProductListAdapter. setVisibilityButton shows action buttons from the order's supportOp bit
 * mask, and every tap is forwarded to the OrderActionListener along with that row's order. After
 * setCanPay(true), each row shows a checkbox for combined payment. Its click handler checks the
 * order against payList, receiptId and isInner, which the caller supplies through setPayList,
 * setReceiptId and setInner. On a conflict it unchecks the box and shows a toast. The adapter
 * never changes payList, receiptId or isInner itself; it only marks the model checked and reports
 * the click.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.view.SimulateListView;
import com.galrilix.fruitstar.R;
import com.galrilix.model.OrderOpEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;

import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderListAdapter extends FBaseAdapter<SaOrderListModel> {

    /**
     * May be null; every click handler checks it first, so taps do nothing until setListener is
     * called.
     */
    private OrderActionListener listener;

    // 是否可勾选支付
    private boolean isCanPay = false;

    //  已合并的订单集合
    private List<SaOrderListModel> payList;

    /**
     * 收货地址id
     */
    private int receiptId;
    /**
     * 已选订单的物流类型（是否 inner）
     */
    private boolean isInner = true;

    public OrderListAdapter(Context context) {
        super(context);
    }

    /**
     * @param isCanPay 是否可勾选支付
     */
    public void setCanPay(boolean isCanPay) {
        this.isCanPay = isCanPay;
    }

    public void setReceiptId(int receiptId) {
        this.receiptId = receiptId;
    }


    public void setInner(boolean inner) {
        isInner = inner;
    }

    public void setPayList(List<SaOrderListModel> payList) {
        this.payList = payList;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag; a recycled row keeps
        // its old state, which is why every visibility below is set on both branches of each
        // condition.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_shop, parent, false);
            holder = new ViewHolder();
            holder.orderItemLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_order_item);
            holder.shopNameLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_shop_name);
            holder.shopNameTxt = (TextView) convertView.findViewById(R.id.txt_shop_name);
            holder.orderStatusTxt = (TextView) convertView.findViewById(R.id.txt_order_status);
            holder.totalCountTxt = (TextView) convertView.findViewById(R.id.txt_total_count);
            holder.totalPriceTxt = (TextView) convertView.findViewById(R.id.txt_total_price);
            holder.freightTxt = (TextView) convertView.findViewById(R.id.txt_freight);
            holder.depositMoneyTxt = (TextView) convertView.findViewById(R.id.txt_deposit_money);
            holder.cancelOrderBtn = (TextView) convertView.findViewById(R.id.btn_cancel_order);
            holder.customerServiceBtn = (TextView) convertView.findViewById(R.id.btn_customer_service);
            holder.paymentBtn = (TextView) convertView.findViewById(R.id.btn_payment);
            holder.payDepositBtn = (TextView) convertView.findViewById(R.id.btn_pay_deposit);
            holder.payRetainBtn = convertView.findViewById(R.id.btn_pay_retain);
            holder.confirmProductBtn = (TextView) convertView.findViewById(R.id.btn_confirm_product);
            holder.logisticsTrackingBtn = (TextView) convertView.findViewById(R.id.btn_logistics_tracking);
            holder.commentBtn = (TextView) convertView.findViewById(R.id.btn_comment);
            holder.commentDoneTxt = (TextView) convertView.findViewById(R.id.txt_comment_done);
            holder.bottomLl = convertView.findViewById(R.id.llayout_order_btn);
            holder.productList = (SimulateListView) convertView.findViewById(R.id.list_product);
            // Each inflated row owns one nested product adapter, created here and refilled with
            // the current order's items on every bind.
            holder.listAdapter = new OrderProductListAdapter(context);
            holder.listAdapter.setShowShifuPrice(true);
            holder.productList.setAdapter(holder.listAdapter);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SaOrderListModel order = itemList.get(position);

        // The checked state comes from the model rather than the view, because a recycled checkbox
        // would otherwise show the previous order's selection.
        if (isCanPay) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(order.isChecked());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // 是否預購訂單
        if (order.getOrderType() == OrderTypeEnum.预购订单) {
            // The deposit is concatenated as is, unlike the total, which goes through
            // NumberUtil.formatMoney.
            holder.depositMoneyTxt.setText("(定金￥" + order.getPreOrderMoney() + ")");
            holder.depositMoneyTxt.setVisibility(View.VISIBLE);
        } else {
            holder.depositMoneyTxt.setVisibility(View.GONE);
        }

        //运费判断
        if (order.isInner() || !(order.getFreight() > 0)) {
            // Chosen for inner orders or when freight is not above zero; e.g. a non-inner order
            // with freight 12 shows "(含运费12元)", while freight 0 shows "(不含运费)".
            holder.freightTxt.setText("(不含运费)");
        } else {
            holder.freightTxt.setText("(含运费" + order.getFreight() + "元)");
        }


        holder.shopNameTxt.setText(order.getShopName().trim());
        holder.orderStatusTxt.setText(order.getStatusDesc());
        holder.totalCountTxt.setText(String.valueOf(order.getTotalCount()));
        holder.totalPriceTxt.setText(NumberUtil.formatMoney(order.getTotalMoney()));
        // 不进行数据清空
        holder.listAdapter.setItemsWithoutClear(order.getItems());

        // Must run on every bind so that buttons hidden or shown for the previous order in this
        // recycled row are reset.
        setVisibilityButton(holder, order);

        // Listeners are replaced on each bind so they capture this row's order; keeping the old
        // ones would report whichever order the row showed before.
        holder.shopNameLLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNameClick(order);
                }
            }
        });

        // A tap on any product in the nested list reports the whole order through onItemClick; the
        // orderCode and item passed in are dropped.
        holder.listAdapter.setListener(new OrderProductListAdapter.Listener() {
            @Override
            public void OnItemClick(String orderCode, SaOrderListItemModel item) {
                if (listener != null) {
                    listener.onItemClick(order);
                }
            }
        });

        holder.orderItemLLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(order);
                }
            }
        });

        holder.cancelOrderBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelOrderBtnClick(order);
                }
            }
        });

        holder.payDepositBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayDepositBtnClick(order);
                }
            }
        });

        holder.payRetainBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayRetainBtnClick(order);
                }
            }
        });

        holder.paymentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPaymentBtnClick(order);
                }
            }
        });

        holder.confirmProductBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmProductBtnClick(order);
                }
            }
        });

        holder.customerServiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomerServiceBtnClick(order);
                }
            }
        });

        holder.logisticsTrackingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogisticsTrackingClick(order);
                }
            }
        });

        final ViewHolder finalHolder = holder;
        holder.checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The CheckBox has already toggled itself when onClick runs, so each rejection
                // below resets it to unchecked and returns before the model's checked flag is
                // touched.
                if (isHzBankPay(order)) {
                    finalHolder.checkBox.setChecked(false);
                    Toast.makeText(context, "不支持合并付款，请单个店铺结算", Toast.LENGTH_SHORT).show();
                    return;
                }
                // While payList is empty, any order passes this check and the next one, and
                // receiptId and isInner are not consulted. Example: payList holds one order and
                // receiptId is 7, so clicking an order whose receipt id is 9 is rejected here.
                if (payList.size() > 0 && order.getReceiptId() != receiptId) {
                    finalHolder.checkBox.setChecked(false);
                    Toast.makeText(context, "不同订单类型和地址不可以合并支付！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With the same address, the logistics type must also match: if isInner is true
                // and the clicked order is not inner, it is rejected.
                if (payList.size() > 0 && order.getReceiptId() == receiptId) {
                    if (order.isInner() != isInner) {
                        finalHolder.checkBox.setChecked(false);
                        Toast.makeText(context, "不同物流不可以合并支付！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached only after every guard passes; the listener is the only way the
                // selection leaves the adapter.
                order.setChecked(((CheckBox) v).isChecked());
                if (listener != null) {
                    listener.onCheckBoxClick(order);
                }
            }
        });
        return convertView;
    }

    /**
     * 判断勾选的订单是否不能与已选订单合并支付
     * 店铺使用 HzBank 支付时只能单个店铺支付
     *
     * @return true ：不能合并支付 false ：可以继续判断
     */
    private boolean isHzBankPay(SaOrderListModel model) {
        // Returns true as soon as the selection holds an order whose code differs from the clicked
        // one, and either that order's shop or the clicked order's shop uses HzBank. Example: with
        // payList = [A (no HzBank)], clicking B (HzBank) gives true. With payList = [B], clicking
        // B gives false, because only same-code entries exist. An empty payList always gives
        // false.
        for (SaOrderListModel payItem : payList) {
            //只对不同订单判断
            if (payItem.getCode() != model.getCode()) {
                if (model.isShopIsHzBankPay()) {
                    return true;
                }
                //已选择的订单使用 HzBank 支付时也不能合并
                if (payItem.isShopIsHzBankPay()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    private void setVisibilityButton(ViewHolder holder, SaOrderListModel model) {
        // supportOp is a bit mask, and each button shows only when all bits of its OrderOpEnum
        // value are set. For example, a mask holding just the bits of 取消订单 and 物流 shows only the
        // cancel and logistics buttons.
        int supportOp = model.getSupportOp();

        if ((OrderOpEnum.取消订单.getValue() & supportOp) == OrderOpEnum.取消订单.getValue()) {
            holder.cancelOrderBtn.setVisibility(View.VISIBLE);
        } else {
            holder.cancelOrderBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.申请售后.getValue() & supportOp) == OrderOpEnum.申请售后.getValue()) {
            holder.customerServiceBtn.setVisibility(View.VISIBLE);
        } else {
            holder.customerServiceBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.付款.getValue() & supportOp) == OrderOpEnum.付款.getValue()) {
            // For the 付款 operation, only a 普通订单 gets the plain payment button; any other order
            // type gets the deposit button instead, so at most one of the two is visible.
            if (model.getOrderType() == OrderTypeEnum.普通订单) {
                holder.paymentBtn.setVisibility(View.VISIBLE);
                holder.payDepositBtn.setVisibility(View.GONE);
            } else {
                holder.paymentBtn.setVisibility(View.GONE);
                holder.payDepositBtn.setVisibility(View.VISIBLE);
            }
        } else {
            holder.paymentBtn.setVisibility(View.GONE);
            holder.payDepositBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.付尾款.getValue() & supportOp) == OrderOpEnum.付尾款.getValue()) {
            holder.payRetainBtn.setVisibility(View.VISIBLE);
        } else {
            holder.payRetainBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.确定收货.getValue() & supportOp) == OrderOpEnum.确定收货.getValue()) {
            holder.confirmProductBtn.setVisibility(View.VISIBLE);
        } else {
            holder.confirmProductBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.物流.getValue() & supportOp) == OrderOpEnum.物流.getValue()) {
            holder.logisticsTrackingBtn.setVisibility(View.VISIBLE);
        } else {
            holder.logisticsTrackingBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.评价.getValue() & supportOp) == OrderOpEnum.评价.getValue()) {
            holder.commentBtn.setVisibility(View.VISIBLE);
        } else {
            holder.commentBtn.setVisibility(View.GONE);
        }


        // The bottom bar is hidden only when every listed view is GONE. commentDoneTxt is never
        // changed by this adapter, so it keeps the visibility it was inflated with.
        if (holder.cancelOrderBtn.getVisibility() == View.GONE
                && holder.customerServiceBtn.getVisibility() == View.GONE
                && holder.paymentBtn.getVisibility() == View.GONE
                && holder.payDepositBtn.getVisibility() == View.GONE
                && holder.payRetainBtn.getVisibility() == View.GONE
                && holder.commentBtn.getVisibility() == View.GONE
                && holder.commentDoneTxt.getVisibility() == View.GONE
                && holder.logisticsTrackingBtn.getVisibility() == View.GONE
                && holder.confirmProductBtn.getVisibility() == View.GONE) {
            holder.bottomLl.setVisibility(View.GONE);
        } else {
            holder.bottomLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each callback receives the order bound to the row whose view was tapped.
     */
    public interface OrderActionListener {

        /**
         * 店铺名称点击事件
         *
         * @param model 订单对象
         */
        void onNameClick(SaOrderListModel model);

        /**
         * 商品点击事件
         *
         * @param model 订单对象
         */
        void onItemClick(SaOrderListModel model);

        /**
         * 取消订单按钮点击事件
         *
         * @param model 订单对象
         */
        void onCancelOrderBtnClick(SaOrderListModel model);

        /**
         * 支付按钮点击事件
         *
         * @param model 订单对象
         */
        void onPaymentBtnClick(SaOrderListModel model);

        /**
         * 付定金按钮点击事件
         *
         * @param model 订单对象
         */
        void onPayDepositBtnClick(SaOrderListModel model);

        /**
         * 付尾款按钮点击事件
         *
         * @param model 订单对象
         */
        void onPayRetainBtnClick(SaOrderListModel model);

        /**
         * 确定收货按钮点击事件
         *
         * @param model 订单对象
         */
        void onConfirmProductBtnClick(SaOrderListModel model);

        /**
         * 联系客服按钮点击事件
         *
         * @param model 订单对象
         */
        void onCustomerServiceBtnClick(SaOrderListModel model);

        /**
         * 物流按钮点击事件
         *
         * @param model 订单对象
         */
        void onLogisticsTrackingClick(SaOrderListModel model);

        /**
         * checkbox点击事件
         *
         * @param model 订单对象
         */
        void onCheckBoxClick(SaOrderListModel model);
    }

    /**
     * Holds the row's looked-up views and its own nested product adapter; it is stored as the row
     * view's tag.
     */
    static class ViewHolder {
        LinearLayout orderItemLLayout;
        LinearLayout shopNameLLayout;
        TextView shopNameTxt;
        TextView orderStatusTxt;
        TextView totalCountTxt;
        TextView totalPriceTxt;
        TextView depositMoneyTxt;
        TextView freightTxt;
        TextView cancelOrderBtn;
        TextView customerServiceBtn;
        TextView paymentBtn;
        TextView payDepositBtn;
        TextView payRetainBtn;
        TextView confirmProductBtn;
        TextView logisticsTrackingBtn;
        TextView commentBtn;
        TextView commentDoneTxt;
        SimulateListView productList;
        OrderProductListAdapter listAdapter;
        LinearLayout bottomLl;
        CheckBox checkBox;
    }
}
