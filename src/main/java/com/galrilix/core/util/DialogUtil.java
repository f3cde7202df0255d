package com.galrilix.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The dialogs of one activity, on SweetAlertDialog: the loading dialog around requests, the
 * confirm-operation dialog (loading, then success or error) and the success notice with a button.
 * Showing and dismissing are safe to repeat and do nothing once the activity is gone.
 */
public class DialogUtil {

    private static final long RESULT_SHOW_MILLIS = 1000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SweetAlertDialog progressDialog;
    private SweetAlertDialog confirmDialog;

    public interface ConfirmButtonListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public DialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        if (!isAlive()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setTitleText(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        dismiss(progressDialog);
    }

    /** Shows a loading dialog while an order operation runs. */
    public void showConfirmDialog() {
        if (!isAlive()) {
            return;
        }
        dismiss(confirmDialog);
        confirmDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        confirmDialog.setTitleText("正在处理...");
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /** Turns the confirm dialog into a success tick, then closes it. */
    public void dismissConfirmDialogWithSuccess() {
        finishConfirmDialog(SweetAlertDialog.SUCCESS_TYPE, "操作成功");
    }

    /** Turns the confirm dialog into an error mark, then closes it. */
    public void dismissConfirmDialogWithError() {
        finishConfirmDialog(SweetAlertDialog.ERROR_TYPE, "操作失败");
    }

    public void showSuccessConfirmDialog(String title, ConfirmButtonListener listener) {
        showSuccessConfirmDialog(title, null, listener);
    }

    /** A success notice that only its button closes; the button then runs the listener. */
    public void showSuccessConfirmDialog(String title, String content, final ConfirmButtonListener listener) {
        if (!isAlive()) {
            return;
        }
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText(title);
        if (content != null) {
            dialog.setContentText(content);
        }
        dialog.setConfirmText("确定");
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                if (listener != null) {
                    listener.onClick(sweetAlertDialog);
                }
            }
        });
        dialog.show();
    }

    private void finishConfirmDialog(int alertType, String title) {
        final SweetAlertDialog dialog = confirmDialog;
        confirmDialog = null;
        if (dialog == null || !dialog.isShowing() || !isAlive()) {
            return;
        }
        dialog.setTitleText(title);
        dialog.hideConfirmButton();
        dialog.changeAlertType(alertType);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(dialog);
            }
        }, RESULT_SHOW_MILLIS);
    }

    private void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    private boolean isAlive() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
