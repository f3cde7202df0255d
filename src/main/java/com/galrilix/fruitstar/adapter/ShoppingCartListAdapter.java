/*
 * Hands every list row to its ShoppingCartContent item, which builds its own view, so the cart
 * list can mix several row kinds. The adapter supplies the view type each item reports, the shared
 * EditTextFocus tracker and the action listener. setListener must run before rows are bound,
 * because that is where the tracker is created.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.view.ShoppingCartContent;
import com.galrilix.model.SaShopCartItemModel;
import com.galrilix.model.SaShopCartListModel;

public class ShoppingCartListAdapter extends FBaseAdapter<ShoppingCartContent> {
    /**
     * EditText获得焦点后，查找当前EditText的位置，用于输入后刷新数据
     */
    public class EditTextFocus {
        /**
         * One instance is shared by all rows through getView, so it holds only the most recently
         * focused position.
         */
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * 监听对象
     */
    public static interface ShoppingCartActionListener {

        /**
         * 点击了某个店铺的名称
         */
        public void onShopNameClicked(SaShopCartListModel shopCartList);

        /**
         * 选中/取消子项，同时需要改变所有选择集合并要考虑到子项是否全部勾选，从而判断是否需要勾选父项
         */
        public void checkChild(int groupPosition, boolean isChecked);

        /**
         * 组项勾选，此时需要勾选所有子项，同时选中的所有集合要加上所有子项
         */
        public void checkGroup(int groupPosition, boolean isChecked);

        /**
         * 商品数量修改,position 为当前编辑的商品在组中的位置,num为改变后的数量
         */
        public void onProductNumChanged(int position, int num);

        /**
         * 点击某项
         */
        public void onItemClicked(SaShopCartItemModel model);

        /**
         * 加号按钮被点击
         *
         * @param flag           是否处于编辑状态
         * @param groupPosition  组内位置
         */
        public void doPlus(int groupPosition, View checkBox_group, boolean flag);

        /**
         * 减号按钮被点击
         *
         * @param flag           是否处于编辑状态
         * @param groupPosition  组内位置
         */
        public void doReduce(int groupPosition, View checkBox_group, boolean flag);

    }

    /**
     * Passed unchanged to every item's getView; items call it for shop, check, quantity and click
     * actions.
     */
    private ShoppingCartActionListener listener;
    private EditTextFocus editTextFocus;

    public ShoppingCartListAdapter(Context context) {
        super(context);
    }

    /**
     * 初始化adapter的监听对象
     *
     * @param listener 监听对象
     */
    public void setListener(ShoppingCartActionListener listener) {
        this.listener = listener;
        // The focus tracker is created only here, so rows bound before a listener is set receive
        // null.
        editTextFocus = new EditTextFocus();
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns, since ListView recycles views per type;
        // item view types must therefore range from 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).getViewType();
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        // The item decides whether to reuse v, which ListView only offers from rows of the same
        // view type.
        return itemList.get(position).getView(position, editTextFocus, v, viewGroup,inflater, listener);
    }

}
