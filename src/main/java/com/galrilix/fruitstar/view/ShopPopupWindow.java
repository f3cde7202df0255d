/*
 * Popup list of shops filled from the action client's getMyShopBit call, with an extra 全部 entry
 * added at the top. The constructor wires the list and adapter, gets the client from the
 * application and then loads the data, so the list is empty until the callback arrives. Taps go to
 * the registered listener as a bare list position.
 */
package com.galrilix.fruitstar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.FApplication;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ShopFruitListAdapter;
import com.galrilix.model.ShopFbitModel;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

@SuppressLint("ClickableViewAccessibility")
public class ShopPopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Public; once data loads, index 0 of its items is the added 全部 entry.
     */
    public ShopFruitListAdapter adapter;
    private Context mContext;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ShopPopupWindow(Context context) {
        super(context);

        mContext = context;
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ShopFruitListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Must be assigned before initData, which uses it at once; the field declared below has no
        // initialiser, so this value stays.
        client = ((FApplication) FApplication.getApp()).getActionClient();
        initData();
    }

    private ActionClient client;

    private void initData() {
        client.getFBitAction().getMyShopBit(new ActionCallbackListener<List<ShopFbitModel>>() {
            @Override
            public void onSuccess(List<ShopFbitModel> list) {
                if (null != list) {
                    // Puts a placeholder with shop id -1 named 全部 at the front, so every fetched
                    // shop moves down one position and the first fetched shop shows at position 1.
                    // A null list leaves the adapter untouched.
                    ShopFbitModel model = new ShopFbitModel();
                    model.setShopId(-1);
                    model.setShopName("全部");
                    list.add(0, model);
                    adapter.setItems(list);
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // A failure only shows the message as a short toast; the list stays as it was.
                T.showShort(mContext, message);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected Animation initShowAnimation() {
        // No show animation is supplied.
        return null;
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popupwindow_fruit_coin_shop);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.ll_content);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Only the position is passed, and it counts the 全部 entry as 0.
            listener.onItemClick(position);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
