/* Stand-in for BasePopup 1.x (razerdp.basepopup, full-screen popup base class): only the members this app calls; not the real library. */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * Backed by a full-screen android.widget.PopupWindow. The constructor builds the popup view
 * (onCreatePopupView), finds the animated view (initAnimaView) and makes a click on
 * getClickToDismissView() dismiss, while clicks on the animated view itself are absorbed. The show
 * animation plays on the animated view; dismissing is immediate.
 */
public abstract class BasePopupWindow {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final View popupView;
    private final View animaView;
    private final PopupWindow popupWindow;
    private final Animation showAnimation;
    private OnDismissListener onDismissListener;

    public BasePopupWindow(Context context) {
        this.context = context;
        popupView = onCreatePopupView();
        animaView = initAnimaView();
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (animaView != null && animaView != dismissView) {
            animaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        showAnimation = initShowAnimation();
    }

    public abstract View onCreatePopupView();

    public abstract View initAnimaView();

    public abstract View getClickToDismissView();

    protected abstract Animation initShowAnimation();

    protected Animation initExitAnimation() {
        return null;
    }

    /** Shows over the content view of the Activity this popup was created with. */
    public void showPopupWindow() {
        showPopupWindow(((Activity) context).findViewById(android.R.id.content));
    }

    public void showPopupWindow(View v) {
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        if (showAnimation != null && animaView != null) {
            animaView.clearAnimation();
            animaView.startAnimation(showAnimation);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public View findViewById(int id) {
        return popupView.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public View getPopupWindowView() {
        return popupView;
    }

    public View createPopupById(int resId) {
        return LayoutInflater.from(context).inflate(resId, null);
    }

    public void setViewClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /** A vertical slide by whole heights of the parent, e.g. (1, 0, 100) slides in from below. */
    protected Animation getTranslateVerticalAnimation(int start, int end, int durationMillis) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, start, Animation.RELATIVE_TO_PARENT, end);
        animation.setDuration(durationMillis);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }
}
