package com.galrilix.core.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galrilix.core.R;

/**
 * Bottom menu offered on a long press of a picture: 保存图片 / 取消.
 */
public class PictureSavePopupWindow extends BottomPopupWindow {

    private BtnClickCallBack callBack;

    /** @param imageView the picture the menu is for; the callback does the saving */
    public PictureSavePopupWindow(Context context, View imageView, BtnClickCallBack callBack) {
        super(context, R.layout.core_popup_picture_save);
        this.callBack = callBack;
        View rootView = getContentView();
        rootView.findViewById(R.id.core_tv_save).setOnClickListener(this);
        rootView.findViewById(R.id.core_tv_cancel).setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.core_tv_save && callBack != null) {
            callBack.saveBtnClicked();
        }
    }

    public interface BtnClickCallBack {
        void saveBtnClicked();
    }
}
