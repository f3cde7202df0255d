package com.galrilix.fruitstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.RefundApplyActivity;
import com.galrilix.model.SaRefundDetailModel;
import com.taro.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;

public class RefundFreightJobsTest extends JobTestBase {

    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    @Test
    public void applyForAProductRefundFromAnOrderItem() throws Exception {
        login(PHONE, PASSWORD);
        OrderInfoActivity order = launch(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("orderCode", "SO0001"));
        AdapterView<?> items = order.findViewById(R.id.list_product);
        waitUntil(() -> items.getAdapter().getCount() == 2);
        row(items, 0).findViewById(R.id.btn_refund).performClick();
        RefundApplyActivity apply = launch(RefundApplyActivity.class, nextStarted());
        EditText money = apply.findViewById(R.id.edt_refund_money);
        waitUntil(() -> "最多可退170.00元".equals(String.valueOf(money.getHint())));
        assertEquals("烟台红富士苹果 80#", text(apply.getWindow().getDecorView(), R.id.txt_product_name));

        apply.findViewById(R.id.rlayout_handle_method).performClick();
        pick(1);
        apply.findViewById(R.id.rlayout_refund_reason).performClick();
        pick(0);
        assertEquals("退货退款", text(apply.getWindow().getDecorView(), R.id.txt_handle_method));
        money.setText("100");
        ((EditText) apply.findViewById(R.id.edt_refund_remark)).setText("坏了两箱");
        takePhoto(apply, apply.findViewById(R.id.id_noScrollgridview));
        apply.findViewById(R.id.btn_refund_apply).performClick();
        waitUntil(apply::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        SaRefundDetailModel refund = fetch(l -> app.getActionClient().getOrderAction().findRefund(101, l));
        assertEquals("退款中 退货退款 商品质量问题 100.0", refund.getStatusDesc() + " " + refund.getTypeDesc() + " "
                + refund.getReasonDesc() + " " + refund.getRefundMoney());
        assertEquals(1, refund.getImgUrls().size());
        try (InputStream in = new URL(refund.getImgUrls().get(0)).openStream()) {
            assertArrayEquals(PHOTO, in.readAllBytes());
        }
    }

    // Helpers: rows of adapter views, the wheel popup, the camera, the client.

    private static View row(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        return adapter.getView(position, null, list);
    }

    /** Turns the latest wheel popup to the given row and taps 确定. */
    private void pick(int index) {
        waitUntil(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        ((WheelView) popup.getContentView().findViewById(R.id.core_wheel_one)).setCurrentItem(index);
        popup.getContentView().findViewById(R.id.core_tv_ok).performClick();
    }

    private PopupWindow latestPopup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Taps the grid's add cell, chooses 拍照 and plays the camera: it writes the photo where the app asked. */
    private void takePhoto(Activity activity, AdapterView<?> grid) throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(row(grid, add), add, add);
        latestPopup().getContentView().findViewById(R.id.core_tv_camera).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        Files.write(photo.toPath(), PHOTO);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(add + 2, grid.getAdapter().getCount());
    }

    /** Calls the server through the app's client and waits for the answer. */
    private <T> T fetch(Consumer<ActionCallbackListener<T>> call) {
        Object[] result = new Object[1];
        call.accept(new ActionCallbackListener<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                throw new AssertionError(errorEvent + " " + message);
            }
        });
        waitUntil(() -> result[0] != null);
        @SuppressWarnings("unchecked")
        T data = (T) result[0];
        return data;
    }
}
