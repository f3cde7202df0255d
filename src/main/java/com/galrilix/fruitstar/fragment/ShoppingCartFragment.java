/*
 * Shows the user's cart grouped by shop and lets the user select, count and check out items.
 * getData turns the server's list of shop carts into flat rows: a shop header, its item rows, and
 * dividers. Each item's checked state is restored from SPUtil under "CHECKBOX_PRODUCT_KEY" plus
 * the item id, and a shop counts as checked only when all its items are. Adapter callbacks
 * (checkGroup, checkChild, doReduce, doPlus, onProductNumChanged) change these shared models, sync
 * counts with addCart and call calculate to refresh the totals. The settle button gathers the
 * selected items for OrderConfirmActivity. Swipe-delete calls delCart and then reloads the whole
 * cart.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.DensityUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.OrderConfirmActivity;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.adapter.ShoppingCartListAdapter;
import com.galrilix.fruitstar.view.ShoppingCartContent;
import com.galrilix.fruitstar.view.ShoppingCartItem;
import com.galrilix.fruitstar.view.ShoppingCartProductDivider;
import com.galrilix.fruitstar.view.ShoppingCartShopDivider;
import com.galrilix.fruitstar.view.ShoppingCartTop;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.SaShopCartItemModel;
import com.galrilix.model.SaShopCartListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends FBaseFragment implements ShoppingCartListAdapter.ShoppingCartActionListener {
    private static final String TAG = "ShoppingCartFragment";

    private ShoppingCartListAdapter listAdapter;

    private View emptyView;
    private SwipeMenuListView productList;
    private LinearLayout chkLLayout;
    private RelativeLayout balanceRLayout;
    private TextView totalTxt;
    private TextView shippingFeeTxt;
    private TextView productCountTxt;
    private CheckBox checkAllChk;
    /**
     * Cached root view; the setup and first load run only when it is null.
     */
    private View view;

    /**
     * Recomputed by calculate; the settle handler passes this value to the order screen as
     * "totalPrice".
     */
    private double totalPrice = 0;
    private int totalCount = 0;

    /**
     * The last loaded cart, null until the first successful load. The row objects wrap these same
     * models, so checking a row changes them directly.
     */
    private List<SaShopCartListModel> shopCartList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
            initView();
            initListener();
            getData();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        productList = (SwipeMenuListView) view.findViewById(R.id.list_product);
        listAdapter = new ShoppingCartListAdapter(context);
        listAdapter.setListener(this);
        productList.setAdapter(listAdapter);

        // 设置productList菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows whose adapter view type is 1 get the delete button; other rows get an
                // empty menu.
                if (menu.getViewType() == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#fa3030")));
                    // Sets the delete button's width to 65dp, converted to pixels.
                    deleteItem.setWidth(DensityUtil.dip2px(context, 65));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(15);
                    deleteItem.setTitleColor(0xFFFFFFFF);
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        productList.setMenuCreator(creator);

        emptyView = view.findViewById(R.id.llayout_list_empty);
        productList.setEmptyView(emptyView);

        chkLLayout = (LinearLayout) view.findViewById(R.id.llayout_chk);
        balanceRLayout = (RelativeLayout) view.findViewById(R.id.rlayout_balance);
        totalTxt = (TextView) view.findViewById(R.id.txt_total);
        shippingFeeTxt = (TextView) view.findViewById(R.id.txt_shipping_fee);
        productCountTxt = (TextView) view.findViewById(R.id.txt_product_count);
        checkAllChk = (CheckBox) view.findViewById(R.id.chk_check_all);
    }

    private void initListener() {
        // 结算
        balanceRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderConfirmActivity.class);
                List<SaShopCartListModel> selectedShopCartList = new ArrayList<>();
                SaShopCartListModel shopCart;
                // No cart has loaded yet, so there is nothing to settle.
                if (shopCartList == null) {
                    Toast.makeText(context, "请勾选需要结算的商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (SaShopCartListModel model : shopCartList) {
                    // A fully checked shop is passed on as is, with all its items and its shipping
                    // method set to 送货上门.
                    if (model.isChecked()) {
                        model.setShippingMethod(OrderReceiptTypeEnum.送货上门);
                        selectedShopCartList.add(model);
                    } else {
                        // Otherwise, a copy is built that holds only checked items with a count
                        // above zero. A shop with none of these is left out.
                        List<SaShopCartItemModel> selectedItems = new ArrayList<>();
                        for (SaShopCartItemModel item : model.getItems()) {
                            if (item.isChecked() && item.getCount() > 0) {
                                selectedItems.add(item);
                            }
                        }
                        if (selectedItems.size() > 0) {
                            // The copy carries only the shop id, shop name and selected items.
                            shopCart = new SaShopCartListModel();
                            shopCart.setShopId(model.getShopId());
                            shopCart.setShopName(model.getShopName());
                            shopCart.setItems(selectedItems);
                            selectedShopCartList.add(shopCart);
                        }
                    }
                }

                if (selectedShopCartList.size() > 0) {
                    // The extra is stored as Serializable, so the ArrayList's elements must be
                    // serializable to be passed.
                    intent.putExtra("shopCartList", (Serializable) selectedShopCartList);
                    intent.putExtra("totalPrice", totalPrice);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "请勾选需要结算的商品", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 左滑删除的监听
        productList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the delete button, the only item the menu creator adds.
                if (index == 0) {// 删除
                    ShoppingCartContent itemContent = (ShoppingCartContent) listAdapter.getItem(position);
                    // Only item rows can be deleted; headers and dividers are skipped.
                    if (itemContent instanceof ShoppingCartItem) {
                        ShoppingCartItem item = (ShoppingCartItem) itemContent;
                        SaShopCartItemModel model = item.getModel();
                        delCart(model.getId());
                    }
                }

                // false : close the menu; true : not close the menu
                return true;
            }
        });

        // productList的ItemClick
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShoppingCartContent itemContent = (ShoppingCartContent) parent.getAdapter().getItem(position);
                if (itemContent instanceof ShoppingCartItem) {
                    ShoppingCartItem item = (ShoppingCartItem) itemContent;
                    Intent intent = new Intent(context, ProductInfoActivity.class);
                    intent.putExtra("shopProductId", item.getModel().getId());
                    startActivity(intent);
                }
            }
        });

        // 整个LLayout的点击控制CheckBox
        chkLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the checkbox fires its change listener, which runs doCheckAll.
                boolean nowIsChecked = !checkAllChk.isChecked();
                checkAllChk.setChecked(nowIsChecked);
            }
        });

        // 核选框的监听
        checkAllChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // doCheckAll reads checkAllChk itself. The listener also fires when the state is
                // set from code, as the row click above does.
                doCheckAll();
            }
        });
    }

    private void getData() {
        actionClient.getShopCartAction().findMyCart(new ActionCallbackListener<List<SaShopCartListModel>>() {
            @Override
            public void onSuccess(List<SaShopCartListModel> shopCartList) {
                if (shopCartList != null) {
                    // Replaces the cached list, so in-memory check states are rebuilt from the
                    // saved flags below.
                    ShoppingCartFragment.this.shopCartList = shopCartList;
                    List<ShoppingCartContent> contentList = new ArrayList<>();
                    int i;
                    boolean groupChecked;
                    for (SaShopCartListModel model : shopCartList) {
                        // A shop divider goes between shops, never before the first one.
                        if (contentList.size() > 0) {
                            contentList.add(new ShoppingCartShopDivider());
                        }
                        contentList.add(new ShoppingCartTop(model));
                        // Starts as true, so a shop with a null or empty item list ends up
                        // checked.
                        groupChecked = true;
                        if (model.getItems() != null && model.getItems().size() > 0) {
                            i = 0;
                            for (SaShopCartItemModel item : model.getItems()) {
                                // An item with no saved flag starts unchecked.
                                boolean isChecked = (boolean) SPUtil.get(context, "CHECKBOX_PRODUCT_KEY" + item.getId(), false);
                                if (!isChecked) {
                                    groupChecked = false;
                                }
                                item.setChecked(isChecked);
                                contentList.add(new ShoppingCartItem(context, item, model));
                                i++;
                                // A product divider goes between items, never after the last one;
                                // three items get two dividers.
                                if (i != model.getItems().size()) {
                                    contentList.add(new ShoppingCartProductDivider());
                                }
                            }
                        }
                        model.setChecked(groupChecked);
                    }
                    listAdapter.setItems(contentList);

                    // Totals are recomputed only after the cached list and the rows match the new
                    // data.
                    calculate();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void delCart(int id) {
        actionClient.getShopCartAction().delCart(id, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                // After a delete, the whole cart is reloaded rather than the row being removed
                // locally.
                getData();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addCart(int shopProductId, int count) {
        // Callers pass the item's new total count. A successful reply is ignored, and local state
        // has already been updated.
        actionClient.getShopCartAction().addCart(shopProductId, count, new ActionCallbackListener<SaShopCartCountModel>() {
            @Override
            public void onSuccess(SaShopCartCountModel data) {

            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //点击全选操作
    private void doCheckAll() {
        ShoppingCartContent content;
        // Each shop header found is handled by checkGroup at that row's position. checkGroup
        // refreshes the list and the totals once per shop.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            content = (ShoppingCartContent) listAdapter.getItem(i);
            if (content instanceof ShoppingCartTop) {
                ShoppingCartTop top = (ShoppingCartTop) content;
                top.getModel().setChecked(checkAllChk.isChecked());

                checkGroup(i, checkAllChk.isChecked());
            }
        }
        listAdapter.notifyDataSetChanged();

    }


    //计算总价和件数
    private void calculate() {
        totalCount = 0;
        totalPrice = 0.00;
        // Needs a loaded cart. totalCount counts checked lines, not units: a line priced 2.5 with
        // count 4 adds 10.0 to the price and 1 to the count.
        for (SaShopCartListModel model : shopCartList) {
            for (SaShopCartItemModel item : model.getItems()) {
                if (item.isChecked()) {
                    totalCount++;
                    totalPrice += (item.getPrice() * item.getCount());
                }
            }
        }
        totalTxt.setText(NumberUtil.formatMoney(totalPrice));
        productCountTxt.setText(String.valueOf(totalCount));
    }

    @Override
    public void onShopNameClicked(SaShopCartListModel model) {
        ShopActivity.startMe(context, model.getShopId());
    }

    @Override
    public void onItemClicked(SaShopCartItemModel model) {
        Intent intent = new Intent(context, ProductInfoActivity.class);
        intent.putExtra("shopProductId", model.getId());
        startActivity(intent);
    }

    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        // groupPosition must be a shop header row, or the cast fails.
        ShoppingCartTop top1 = (ShoppingCartTop) listAdapter.getItem(groupPosition);
        SaShopCartListModel model = top1.getModel();
        // Set first, then cleared below if any item ends up unchecked.
        model.setChecked(isChecked);
        for (SaShopCartItemModel item : model.getItems()) {
            // In memory and in the saved flag, an item is checked only for settled shops. The shop
            // stays checked only if all its items end checked.
            item.setChecked(isChecked && item.isShopSettled());
            if (!item.isChecked()) {
                model.setChecked(false);
            }
            // 保存勾选情况到本地
            SPUtil.put(context, "CHECKBOX_PRODUCT_KEY" + item.getId(), isChecked && item.isShopSettled());
        }
        listAdapter.notifyDataSetChanged();
        calculate();
    }

    @Override
    public void checkChild(int position, boolean isChecked) {
        // 确定选中的item
        ShoppingCartItem item = (ShoppingCartItem) listAdapter.getItem(position);

        // 先设置选中条件
        SaShopCartListModel model = item.getParent();
        SaShopCartItemModel childModel = item.getModel();
        // An item whose shop is not settled cannot become checked, whatever the user chose.
        childModel.setChecked(isChecked && childModel.isShopSettled());
        // 保存勾选情况到本地
        SPUtil.put(context, "CHECKBOX_PRODUCT_KEY" + childModel.getId(), isChecked && childModel.isShopSettled());

        // 所有商品都选中时店铺才选中
        boolean allChecked = true;
        // A shop's checked state follows its items: it is checked only when none of them is
        // unchecked.
        for (SaShopCartItemModel tempItem : model.getItems()) {
            if (!tempItem.isChecked()) {
                allChecked = false;
                break;
            }
        }
        model.setChecked(allChecked);

        listAdapter.notifyDataSetChanged();
        calculate();
    }

    @Override
    public void doReduce(int position,View productAdd, boolean isAll) {
        ShoppingCartItem item = (ShoppingCartItem) listAdapter.getItem(position);
        SaShopCartItemModel model = item.getModel();

        // The count never drops below 1. At a count of 1 the tap does nothing, and no request is
        // sent.
        int count = model.getCount() - 1;

        if (count < 1) {
            return;
        }


        model.setCount(count);


        // The passed view is treated as an EditText here and as a TextView in doPlus.
        EditText edit = (EditText) productAdd;
        edit.setText(String.valueOf(count));

        // 如果没选中就设置选中
        if (!model.isChecked()) {
            // checkChild also saves the flag, updates the shop's state and recomputes totals. The
            // steps below refresh again for the count change.
            checkChild(position, true);
        }

        addCart(model.getShopProductId(), count);
        listAdapter.notifyDataSetChanged();
        calculate();
    }

    @Override
    public void doPlus(int position,View productAdd, boolean isAll) {
        ShoppingCartItem item = (ShoppingCartItem) listAdapter.getItem(position);
        SaShopCartItemModel model = item.getModel();

        // No upper limit is applied here.
        int count = model.getCount() + 1;


        model.setCount(count);

        TextView edit = (TextView) productAdd;
        edit.setText(String.valueOf(count));

        // 如果没选中就设置选中
        if (!model.isChecked()) {
            checkChild(position, true);
        }

        addCart(model.getShopProductId(), count);
        listAdapter.notifyDataSetChanged();
        calculate();
    }

    @Override
    public void onProductNumChanged(int position, int count) {
        ShoppingCartItem item = (ShoppingCartItem) listAdapter.getItem(position);
        SaShopCartItemModel model = item.getModel();

        // The count is taken as given, with no lower limit.
        model.setCount(count);

        // 如果没选中就设置选中
        if (!model.isChecked()) {
            // Only the in-memory flag is set here. Unlike checkChild, it does not write the saved
            // flag or recheck the shop's state.
            model.setChecked(true);
        }

        addCart(model.getShopProductId(), count);

        // Totals are recomputed, but the list is not redrawn.
        calculate();
    }


}
