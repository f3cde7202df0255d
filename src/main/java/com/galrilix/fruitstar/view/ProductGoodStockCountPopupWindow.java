/*
 * Full-screen dimmed dialog whose message setMsg builds from a list of stock-error models, one
 * line per product. Both buttons dismiss first and only then notify the optional listener, so the
 * window is already closed when a callback runs. showPopupWindow only shows and never toggles, so
 * repeated calls while it is visible do nothing. setMsg needs msgTv, which initPop assigns during
 * construction.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.entity.ProductStockCountErrorModel;

import java.util.List;

/**
 * Stock-shortage notice at checkout: lists each product with the stock left. "确定" buys what is
 * left (okCallback), "取消" keeps the order as it is (cancleCallback); both close the window.
 */
public class ProductGoodStockCountPopupWindow extends PopupWindow {

    private Context context;
    /**
     * Assigned in initPop, so setMsg works at any point after construction.
     */
    private TextView msgTv;
    private Listener listener;

    public interface Listener {
        void okCallback();

        void cancleCallback();
    }

    public ProductGoodStockCountPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Newlines go only between entries, so two models give two lines with no trailing break, and
     * an empty list sets empty text.
     */
    public void setMsg(List<ProductStockCountErrorModel> modelList) {
        StringBuilder sb = new StringBuilder();
        for (ProductStockCountErrorModel model : modelList) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(model.getTitle()).append("  库存仅剩").append(model.getStockCount());
        }
        msgTv.setText(sb.toString());
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_product_stock_count, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        update();
        msgTv = (TextView) view.findViewById(R.id.id_tv_content);
        Button okBtn = (Button) view.findViewById(R.id.id_btn_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.id_btn_cancle);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before the callback lets a listener reopen or replace this popup without
                // it still being on screen.
                dismiss();
                if (listener != null) {
                    listener.okCallback();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.cancleCallback();
                }
            }
        });
    }

    public void showPopupWindow(View parent) {
        // Skips the call when the popup is already visible instead of showing it a second time.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
}
