/*
 * Asks for a password when an entered total price has a discount rate above the allowed limit, and
 * shows the product with a warning. A TextWatcher keeps the field's trimmed text in code. OK
 * passes that text to the Listener and leaves the window open, while the close area dismisses and
 * then calls Listener.close. setData fills the message, name and image and clears any earlier
 * entry, so it belongs before each showPopupWindow.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SpShopProductListModel;

public class FtfPwdPopupWindow extends PopupWindow {

    private Context context;
    private Listener listener;

    /**
     * Set this before the user can tap close or OK, because both handlers call it without a check.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        /**
         * Receives the trimmed entry; the window stays open, so the receiver decides whether to
         * dismiss it or clear it for another try.
         */
        void callback(String code);

        void close();
    }

    /**
     * Last trimmed text of the password field; null until the field's text first changes, and the
     * reset in clearCodeEdt counts as a change.
     */
    private String code;

    public FtfPwdPopupWindow(Context _context) {
        super(_context);
        this.context = _context;
        initPop();
    }

    /**
     * 初始化菜单布局
     */
    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_ftf_get_pwd, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setContentView(view);
        this.update();
        initView(view);
    }

    private void initView(View inflater) {
        LinearLayout llClose = (LinearLayout) inflater.findViewById(R.id.id_ll_close);
        EditText edtPwd = (EditText) inflater.findViewById(R.id.id_edt_pwd);
        Button okBtn = (Button) inflater.findViewById(R.id.id_btn_ok);
        edtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed on every edit, so "  8812 " is stored as "8812".
                code = s.toString().trim();
            }
        });
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then tells the listener it was closed.
                dismiss();
                listener.close();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever code holds at tap time without dismissing, so an empty or wrong
                // entry can be corrected in place.
                listener.callback(code);
            }
        });
    }


    /**
     * Finds the views through getContentView on every call, and clears the field first so an old
     * password is never resubmitted for a new product.
     */
    public void setData(SpShopProductListModel producModel, String discountRate) {
        View view = this.getContentView();
        TextView msgTv = (TextView) view.findViewById(R.id.id_tv_msg);
        TextView productNameTv = (TextView) view.findViewById(R.id.id_tv_product_name);
        ImageView productImg = (ImageView) view.findViewById(R.id.id_img_product);
        clearCodeEdt();
        // For money "120" and discountRate "30%" the message renders 120元 in bold and 30% in bold
        // red.
        msgTv.setText(Html.fromHtml(getText(producModel.getMoney(), discountRate)));
        productNameTv.setText(producModel.getTitle());
        LoadImgUtil.loadRoundImg(producModel.getImgUrl(), productImg, 0, R.drawable.bg_default_image);
    }

    public void clearCodeEdt() {
        View view = this.getContentView();
        EditText editText = (EditText) view.findViewById(R.id.id_edt_pwd);
        editText.setText("");
    }

    private String getText(String money, String discountRate) {
        // Both values go into the HTML as given, so any markup inside them is rendered too.
        String str = "您输入的金额总价：<strong>"
                + money
                + "元</strong>，降价率超过了<strong><font color=\"#f23030\">"
                + discountRate
                + "</font></strong>，请联系商家运营获取密码";
        return str;
    }


    /**
     * Unlike the other prompts it never toggles: a call while showing does nothing, and closing
     * goes through the close area or the caller.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing())
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
