/*
 * Shows a full-screen dimmed notice whose message the caller supplies, with one button that closes
 * it. The constructor inflates and binds everything, so setContentText can be called right after
 * construction, before or after showing. showPopupWindow toggles it, centered over the given
 * parent.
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

public class FreightPromptPopupWindow extends PopupWindow {

    private Context context;
    private TextView contentTv;

    public FreightPromptPopupWindow(Context _context){
        super(_context);
        this.context = _context;
        initPop();
    }

    /**
     * 初始化菜单布局
     */
    private void initPop(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_freight_prompt, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Translucent black backdrop with alpha 0x66, sized to the whole screen by the
        // match-parent width and height.
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        // Focusable so the window takes key events such as back; with a full-screen window there
        // is no outside area left to touch.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setContentView(view);
        this.update();
        initView(view);
    }

    private void initView(View inflater) {
        contentTv = (TextView) inflater.findViewById(R.id.id_tv_content);
        Button konw = (Button) inflater.findViewById(R.id.id_btn_konw);

        konw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContentText(String text){
        // Plain text only; any HTML markup is shown literally, not rendered.
        contentTv.setText(text);
    }


    /**
     * A call while it is showing dismisses it, so calling twice closes it again.
     */
    public void showPopupWindow(View parent){
        if(this.isShowing())
            this.dismiss();
        else
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
