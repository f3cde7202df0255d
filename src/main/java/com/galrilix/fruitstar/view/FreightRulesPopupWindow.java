/*
 * Shows the freight rules as a list in a panel that slides up from the bottom over a lightly
 * dimmed full screen. The constructor inflates the layout, starts the panel animation, creates the
 * list adapter and attaches it. setData can then feed FreightModel rows at any time, and
 * showPopupWindow toggles it at the bottom of the parent.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OrderConfirmFreightAdapter;
import com.galrilix.fruitstar.entity.FreightModel;

import java.util.List;

public class FreightRulesPopupWindow extends PopupWindow {

    private Context context;
    private ListView lv;
    private OrderConfirmFreightAdapter adapter;

    public FreightRulesPopupWindow(Context _context){
        super(_context);
        this.context = _context;
        initPop(_context);
    }

    /**
     * Hands the rows straight to the adapter, which exists from the end of the constructor onward.
     */
    public void setData(List<FreightModel> data){
        adapter.setItems(data);
    }

    /**
     * 初始化菜单布局
     */
    private void initPop(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_freight_rules, null);
        LinearLayout llPop = (LinearLayout) view.findViewById(R.id.id_ll_pop);
        // setAnimation only attaches the slide-in; it runs when the panel is first drawn, which
        // happens after the window is shown.
        llPop.setAnimation(AnimationUtils.loadAnimation(context,R.anim.pop_bottom_in));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Alpha 0x32, a lighter dim than the 0x66 used by the centered prompts.
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#32000000")));
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setContentView(view);
        this.update();
        initView(view);
    }

    private void initView(View inflater) {
        Button konw = (Button) inflater.findViewById(R.id.btn_konw);
        konw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lv = (ListView) inflater.findViewById(R.id.lv);
        // Uses the context field; it is the same object as the initPop parameter that shadows it.
        adapter = new OrderConfirmFreightAdapter(context);
        // The adapter is created and attached before any data arrives, so the list starts empty
        // until setData is called.
        lv.setAdapter(adapter);
    }


    /**
     * Toggles like the other prompts, but anchors at Gravity.BOTTOM so the panel sits at the
     * screen's bottom edge.
     */
    public void showPopupWindow(View parent){
        if(this.isShowing())
            this.dismiss();
        else
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
