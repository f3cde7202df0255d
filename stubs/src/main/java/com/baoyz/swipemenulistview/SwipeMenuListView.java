/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, list with per-row menus): only the members this app calls; not the real library. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Each row is a horizontal LinearLayout: the adapter's view, then the menu the creator built for the
 * row's view type (one TextView per item, hidden). A horizontal swipe to the left over a row shows
 * its menu, to the right hides it. A click on a menu item calls the listener with the adapter
 * position (headers not counted); a false answer hides the menu again.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX;
    private float downY;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Unlike the library, where a row's menu slides with the finger and animates open or shut,
     * this stub only switches the menu between shown and gone when the finger lifts. The swipe
     * must move sideways by more than three touch slops and by more than it moves vertically. That
     * event is then turned into a cancel, so the row gets no click. Menus on several rows can stay
     * open at the same time.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                if (row instanceof MenuRow) {
                    ((MenuRow) row).getChildAt(1).setVisibility(dx < 0 ? VISIBLE : GONE);
                }
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private static class MenuRow extends LinearLayout {
        MenuRow(Context context) {
            super(context);
        }
    }

    private View createMenuView(final int position, int viewType) {
        final SwipeMenu menu = new SwipeMenu(viewType);
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        final LinearLayout menuView = new LinearLayout(getContext());
        menuView.setVisibility(GONE);
        for (int i = 0; i < menu.items.size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setText(item.title);
            button.setTextColor(item.titleColor);
            if (item.titleSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        menuView.setVisibility(GONE);
                    }
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return menuView;
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View oldContent = row == null ? null : row.getChildAt(0);
            View content = adapter.getView(position, oldContent, parent);
            if (row == null || content != oldContent) {
                ViewGroup.LayoutParams params = content.getLayoutParams();
                row = new MenuRow(getContext());
                row.addView(content, new LinearLayout.LayoutParams(0,
                        params == null ? LayoutParams.WRAP_CONTENT : params.height, 1));
            } else {
                row.removeViewAt(1);
            }
            row.addView(createMenuView(position, adapter.getItemViewType(position)),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
