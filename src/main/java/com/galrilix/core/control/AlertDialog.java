/*
 * Builds a modal dialog from an inflated layout in two phases. builder() must run first: it
 * creates the Dialog and finds every view the setters write to, so a setter called before it fails
 * on null fields. The setters only fill in text, visibility and listeners and record which buttons
 * exist, and show() turns those records into button and divider visibility before displaying. Each
 * button click goes through one wrapper that calls the caller's listener and then dismisses.
 */
package com.galrilix.core.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.R;

/**
 * iOS-style message dialog: optional title, message, and one or two buttons (negative left,
 * positive right). Use: new AlertDialog(activity).builder().setMsg(..).setPositiveButton(..).show().
 * A button runs its listener (if any) and closes the dialog. The context must be an activity.
 */
public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView titleTxt;
    private TextView msgTxt;
    private TextView negBtn;
    private TextView posBtn;
    private View btnLine;
    /**
     * Set by the button setters and read only in show(); both stay false until a button is added.
     */
    private boolean showPosBtn;
    private boolean showNegBtn;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // With a null root the layout's own layout_ size attributes are dropped, which is why the
        // width is set by hand below.
        View view = LayoutInflater.from(context).inflate(R.layout.core_alert_dialog, null);
        titleTxt = (TextView) view.findViewById(R.id.core_alert_title);
        msgTxt = (TextView) view.findViewById(R.id.core_alert_msg);
        negBtn = (TextView) view.findViewById(R.id.core_alert_btn_neg);
        posBtn = (TextView) view.findViewById(R.id.core_alert_btn_pos);
        btnLine = view.findViewById(R.id.core_alert_btn_line);

        dialog = new Dialog(context, R.style.core_AlertDialogStyle);
        dialog.setContentView(view);
        // 80% of the screen width, e.g. 1080 px gives 864 px; the height follows the content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        // The params type matches the FrameLayout that holds a dialog's content view.
        view.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        titleTxt.setText(title);
        // Null or empty hides the title; show() checks this visibility to adjust the message
        // margin.
        titleTxt.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgTxt.setText(msg);
        msgTxt.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /** false: back and taps outside do not close it, only a button does. */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // Calling it again replaces the text and listener; the flag stays true.
        showPosBtn = true;
        posBtn.setText(text);
        posBtn.setOnClickListener(buttonListener(listener));
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        negBtn.setText(text);
        negBtn.setOnClickListener(buttonListener(listener));
        return this;
    }

    public void show() {
        // With no button set, a positive button with no listener is added so the dialog can still
        // be closed.
        if (!showPosBtn && !showNegBtn) {
            setPositiveButton("确定", null);
        }
        posBtn.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        negBtn.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The line between the buttons only makes sense when both are shown.
        btnLine.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        // If setTitle was never called, the layout's own visibility of the title decides this.
        if (titleTxt.getVisibility() == View.GONE) {
            // Without a title the message sits a little lower, in the middle of the box.
            ((LinearLayout.LayoutParams) msgTxt.getLayoutParams()).topMargin =
                    (int) (25 * context.getResources().getDisplayMetrics().density);
        }
        dialog.show();
    }

    /**
     * Dismisses after the caller's listener, also when that listener is null.
     */
    private View.OnClickListener buttonListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        };
    }
}
