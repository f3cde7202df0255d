/*
 * Shows a full-screen consent dialog over a translucent dark backdrop, with two tappable ranges in
 * its text that open web pages, and reports the user's choice through OnClickListener. The
 * constructor builds everything at once through initPop. initPop inflates the layout, fills the
 * text from getProtocolText and wires the two buttons to onRefuse and onAgree. Neither button
 * dismisses the window, so the listener set with setOnClickListener decides what happens next;
 * with no listener, taps do nothing. showPopupWindow toggles visibility: it shows the window
 * centred on a parent view, or dismisses it if it is already up.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.fruitstar.R;

public class ProtocolPopupWindow extends PopupWindow {

    /**
     * Null until setOnClickListener is called; both button handlers check it, so taps before then
     * are ignored.
     */
    private OnClickListener mOnClickListener; //弹框点击事件

    /**
     * Used to inflate the layout, read resources and start the link activities from the clickable
     * spans.
     */
    private Context context; //上下文

    public ProtocolPopupWindow(Context context) {
        super(context);
        this.context = context;

        //初始化
        initPop();
    }

    /**
     * @desc 设置点击事件
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    private void initPop() {
        //加载布局
        View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_protocol, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        // Focusable so the window takes input, while touches outside it do not dismiss it.
        setOutsideTouchable(false);
        setContentView(popupView);
        // update applies the size, focus and touch settings just made; it only has an effect if
        // the window is already showing.
        update();

        LinearLayout id_ll_pop = (LinearLayout) popupView.findViewById(R.id.id_ll_pop);
        TextView txt_protocol = (TextView) popupView.findViewById(R.id.txt_protocol);
        txt_protocol.setText(getProtocolText());
        //点击链接时不显示高亮色
        txt_protocol.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the ClickableSpan ranges in the text would not receive taps.
        txt_protocol.setMovementMethod(LinkMovementMethod.getInstance());

        Button id_btn_cancel = (Button) popupView.findViewById(R.id.id_btn_cancel);
        Button id_btn_confirm = (Button) popupView.findViewById(R.id.id_btn_confirm);
        //不同意
        id_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null)
                    mOnClickListener.onRefuse();
            }
        });
        //同意
        id_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null)
                    mOnClickListener.onAgree();
            }
        });
    }

    /**
     * Builds the notice text and marks two index ranges as links. The ranges are fixed character
     * offsets into the literal, end exclusive: 72 to 80 is eight characters and 81 to 87 is six.
     * Any edit to the text before those points shifts what they cover, so the offsets must be
     * updated with it.
     */
    private SpannableString getProtocolText() {
        SpannableString spannableString = new SpannableString("感谢您下载果星云市场!\n" +
                "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益,在使用我们的产品前,请您务必审慎阅读、充分理解果星云市场《用户服务协议》、《隐私政策》各条款,我们会按照上述政策收集、存储、保护和使用您的个人信息。\n" +
                "基于您的明示授权,我们会在必要范围内获取您的设备信息(以保障财产安全)、相机(为了使用拍照功能)等权限或信息,您有权拒绝授权。更多详情敬请参阅上述条款。\n" +
                "如您同意,请点击“同意”开始接受我们的服务。进入果星云市场APP后，您仍可以在“我的-设置”查看《用户服务协议》、《隐私政策》。");
        // 特殊字符的设置
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the first page in whatever activity handles a VIEW intent for it, using
                // the stored context.
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://m.shop.example/NoticeView/Notice?id=78");
                intent.setData(content_url);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link styling from ClickableSpan and then turns off only the
                // underline.
                super.updateDrawState(ds);
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        }, 72, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the first linked range; the second range gets the same colour below.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 72, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://m.shop.example/Privacy");
                intent.setData(content_url);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        }, 81, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 81, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(final View parent) {
        // Works as a toggle: a call while the window is showing dismisses it instead of showing it
        // again.
        if (!this.isShowing()) {
            // Showing is posted to the parent's message queue instead of done at once, so it runs
            // after work already queued for that view, such as its layout.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            });
        } else {
            this.dismiss();
        }
    }

    /**
     * Callbacks for the two buttons; the window stays open after either one, so implementations
     * dismiss it if needed.
     */
    public interface OnClickListener {
        void onRefuse();

        void onAgree();
    }
}
