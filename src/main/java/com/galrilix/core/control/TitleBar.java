/*
 * Builds all its children in code and places them with its own measure and layout instead of their
 * layout params. onMeasure gives the centre block the width left after reserving the wider side on
 * both ends, so the title stays centred on the bar whatever the sides hold. Actions are appended
 * to the right row; the stored action text colour is applied to text actions at creation and again
 * whenever it changes. The divider always sits below the content area.
 */
package com.galrilix.core.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Screen title bar: a back image on the left (hidden until an image or click listener is set), the
 * title (with an optional subtitle after a '\n') in the middle, actions stacked on the right and a
 * divider along the bottom. It is 48dp tall (plus the divider) unless the layout gives a height.
 */
public class TitleBar extends ViewGroup {

    private static final int BAR_HEIGHT_DP = 48;

    private final ImageView leftImg;
    private final LinearLayout centerLayout;
    private final TextView titleTxt;
    private final TextView subTitleTxt;
    private final LinearLayout rightLayout;
    private final View divider;
    /**
     * Computed from dp once, at construction.
     */
    private final int barHeight;
    private final int dividerHeight;
    private final int actionPadding;
    private int actionTextColor = Color.BLACK;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; e.g. density 2.75 gives 132.5, so 132.
        barHeight = (int) (BAR_HEIGHT_DP * density + 0.5f);
        // At least 1 px; e.g. density 1.5 gives 0.75, which truncates to 0, so 1 is used.
        dividerHeight = Math.max(1, (int) (0.5f * density));
        actionPadding = (int) (10 * density + 0.5f);

        leftImg = new ImageView(context);
        leftImg.setScaleType(ImageView.ScaleType.CENTER);
        leftImg.setPadding(actionPadding, 0, actionPadding, 0);
        // Hidden until an image or click listener is set; nothing hides it again.
        leftImg.setVisibility(GONE);

        titleTxt = new TextView(context);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTxt.setTextColor(Color.BLACK);
        titleTxt.setSingleLine();
        titleTxt.setEllipsize(TextUtils.TruncateAt.END);
        subTitleTxt = new TextView(context);
        subTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleTxt.setTextColor(Color.GRAY);
        subTitleTxt.setSingleLine();
        subTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
        subTitleTxt.setVisibility(GONE);
        centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER);
        centerLayout.addView(titleTxt, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        centerLayout.addView(subTitleTxt, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);

        divider = new View(context);
        divider.setBackgroundColor(0xFFD1D1D1);

        // These params are not read by onMeasure, which builds every child's spec itself.
        addView(leftImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(centerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
    }

    /** The title; text after a '\n' shows as a subtitle below it. */
    public void setTitle(String title) {
        // Only the first '\n' splits; e.g. "Orders\nToday" gives title "Orders" and subtitle
        // "Today". Null shows an empty title.
        int newline = title == null ? -1 : title.indexOf('\n');
        if (newline >= 0) {
            titleTxt.setText(title.substring(0, newline));
            subTitleTxt.setText(title.substring(newline + 1));
            subTitleTxt.setVisibility(VISIBLE);
        } else {
            titleTxt.setText(title);
            subTitleTxt.setVisibility(GONE);
        }
    }

    public void setTitleColor(int color) {
        titleTxt.setTextColor(color);
    }

    public void setSubTitleColor(int color) {
        subTitleTxt.setTextColor(color);
    }

    /** Colour of the text actions, those added already and those added later. */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        // Only text actions are recoloured; image actions are left as they are.
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View child = rightLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void setLeftImageResource(int resId) {
        leftImg.setImageResource(resId);
        leftImg.setVisibility(VISIBLE);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftImg.setOnClickListener(listener);
        leftImg.setVisibility(VISIBLE);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    /** The divider's drawable; null removes it. */
    public void setDivider(Drawable drawable) {
        divider.setBackground(drawable);
    }

    /**
     * Adds an action on the right, after those already there: a TextView when its drawable is 0,
     * otherwise an ImageView. Returns that view.
     */
    public View addAction(final Action action) {
        View view;
        // A non-zero drawable wins and the text is ignored.
        if (action.getDrawable() != 0) {
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER);
            img.setImageResource(action.getDrawable());
            view = img;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(action.getText());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(actionTextColor);
            view = text;
        }
        view.setPadding(actionPadding, 0, actionPadding, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Full height so each action's touch area covers the whole bar.
        rightLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Any height spec but EXACTLY, including AT_MOST, gets the 48 dp bar plus the divider.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : barHeight + dividerHeight;
        // The divider takes its rows from the bottom; a height smaller than the divider leaves 0
        // for content.
        int contentHeight = Math.max(0, height - dividerHeight);
        int contentSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        // AT_MOST lets the side views take their own width, capped at the bar width.
        int sideSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        leftImg.measure(sideSpec, contentSpec);
        rightLayout.measure(sideSpec, contentSpec);
        // A hidden back image counts as 0. E.g. width 1080, left 120, right 300: side is 300, so
        // the centre gets 480 and, laid out at (1080 - 480) / 2 = 300, spans 300 to 780, clear of
        // both sides.
        int side = Math.max(leftImg.getVisibility() == GONE ? 0 : leftImg.getMeasuredWidth(), rightLayout.getMeasuredWidth());
        // Clamped to 0 when the sides together take more than the width.
        centerLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * side), MeasureSpec.EXACTLY), contentSpec);
        divider.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int contentHeight = Math.max(0, b - t - dividerHeight);
        leftImg.layout(0, 0, leftImg.getMeasuredWidth(), contentHeight);
        rightLayout.layout(width - rightLayout.getMeasuredWidth(), 0, width, contentHeight);
        // Centred on the full width; the symmetric reserve from onMeasure keeps it off the sides.
        int centerLeft = (width - centerLayout.getMeasuredWidth()) / 2;
        centerLayout.layout(centerLeft, 0, centerLeft + centerLayout.getMeasuredWidth(), contentHeight);
        // The divider fills the rows below the content.
        divider.layout(0, contentHeight, width, contentHeight + dividerHeight);
    }

    /** A title-bar action: text (drawable 0) or image. */
    public interface Action {
        String getText();

        int getDrawable();

        void performAction(View view);
    }

    /** A text action; subclasses give performAction. */
    public static abstract class TextAction implements Action {

        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public int getDrawable() {
            // 0 makes addAction build a TextView.
            return 0;
        }
    }
}
