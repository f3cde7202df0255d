/*
 * Shows a full-screen dimmed permission prompt anchored to the bottom of a parent view, with
 * confirm and cancel buttons routed through a single click handler. Confirm notifies the optional
 * OnConfirmListener and then dismisses; cancel only dismisses.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.util.CheckAllScreenDevice;

public class RequestPermissionPopupWindow extends PopupWindow implements View.OnClickListener{

    private Context mContext;
    private OnConfirmListener mOnConfirmListener;
    private Button confirmBtn;
    private Button cancelBtn;

    public RequestPermissionPopupWindow(Context context,OnConfirmListener onConfirmListener) {
        this.mContext = context;
        this.mOnConfirmListener = onConfirmListener;
        initView();
    }

    private void initView(){
        View inflate = View.inflate(mContext, R.layout.popupwindow_request_permission, null);
        confirmBtn = inflate.findViewById(R.id.btn_confirm);
        cancelBtn = inflate.findViewById(R.id.btn_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        // Not focusable, so the popup does not take key focus, and outside touches do not dismiss
        // it.
        setFocusable(false);
        setOutsideTouchable(false);
        setContentView(inflate);
    }

    public void show(View parent){
        showAtLocation(parent,Gravity.BOTTOM,0,0);
    }

    /**
     * The given height replaces MATCH_PARENT only when CheckAllScreenDevice reports a full-screen
     * device; otherwise this behaves like show(View). Once set, the new height also applies to
     * later shows.
     */
    public void show(View parent, int height){
        if (CheckAllScreenDevice.isAllScreenDevice(mContext)){
            setHeight(height);
        }
        showAtLocation(parent,Gravity.BOTTOM,0,0);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view fall through the switch and do nothing.
        switch (view.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                onConfirm();
                break;
        }
    }

    private void onConfirm(){
        // The listener runs before dismiss, so it sees the popup still showing.
        if (mOnConfirmListener != null){
            mOnConfirmListener.onConfirm();
        }
        dismiss();
    }

    public interface OnConfirmListener{
        void onConfirm();
    }

}
