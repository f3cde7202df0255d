package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.galrilix.fruitstar.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: the cart (tab 1), confirming the order (OrderConfirmActivity1) and paying it (PaymentActivity). */
public class CheckoutJobsTest extends JobTestBase {

    private static final String NO_PAY_PASSWORD_PHONE = "13800000003";

    @Test
    public void viewAndEditTheCart() {
        MainActivity main = openCart(PHONE);
        View cart = main.findViewById(R.id.tabcontent);
        ListView list = main.findViewById(R.id.list_product);
        assertEquals("南方果业", text(row(list, 0), R.id.txt_shop_name));
        assertEquals("洛川嘎啦苹果", text(row(list, 1), R.id.txt_product_name));
        assertEquals("赣南橙园直发", text(row(list, 4), R.id.txt_shop_name));
        assertEquals("1", text(row(list, 5), R.id.edt_num));

        ((View) main.findViewById(R.id.chk_check_all).getParent()).performClick();
        assertEquals("188.00", text(cart, R.id.txt_total));
        assertEquals("2", text(cart, R.id.txt_product_count));
        row(list, 1).findViewById(R.id.btn_reduce).performClick();
        assertEquals("128.00", text(cart, R.id.txt_total));
        assertEquals("1", text(row(list, 1), R.id.edt_num));

        // Edit mode keeps the checks: untick 嘎啦 and delete what is left ticked (脐橙).
        withText(cart, "编辑").performClick();
        row(list, 1).findViewById(R.id.llayout_chk).performClick();
        main.findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        withText(cart, "完成").performClick();
        CommonTabLayout tabs = main.findViewById(R.id.tablayout);
        waitUntil(() -> tabs.getMsgView(1).getText().toString().equals("1"));
        assertEquals("洛川嘎啦苹果", text(row(list, 1), R.id.txt_product_name));
        assertEquals(View.GONE, main.findViewById(R.id.btn_delete).getVisibility());
    }

    private MainActivity openCart(String phone) {
        login(phone, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        CommonTabLayout tabs = main.findViewById(R.id.tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        waitUntil(() -> main.findViewById(R.id.list_product) != null
                && ((ListView) main.findViewById(R.id.list_product)).getAdapter().getCount() > 0);
        return main;
    }

    /** The row the list shows at an adapter position (laid out again after a change). */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_btn_pos).performClick();
    }
}
