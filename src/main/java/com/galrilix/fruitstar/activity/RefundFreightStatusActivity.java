/*
 * Shows the details of one freight refund request: onCreate reads the FreightId extra, binds the
 * views and listeners, then getData fetches the refund detail and fills the status header, fields
 * and photo grid. The refund code and maximum refundable money from that fetch are kept in fields
 * that the cancel and modify buttons later read, so those actions depend on a completed load. The
 * numeric status of each load decides which status block and buttons appear. The activity stays
 * registered on EventBus while it exists and reloads when an "apply_refund_freight" event arrives,
 * and a successful cancel posts "refund_freight_cancel" and closes the page.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.DensityUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SaFreightRefundDetailModel;
import com.galrilix.model.SmFileInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 退款详情页面
 */
public class RefundFreightStatusActivity extends FBaseActivity {
    private static final String TAG = "RefundFreightStatusActivity";
    /**
     * Read from the "FreightId" extra in initView and 0 when the extra is absent; used both to
     * load the detail and when opening the modify page.
     */
    private int freightId;
    /**
     * Set from detail.getCode() on each successful load; null until then, which makes
     * gotoCancelRefund do nothing.
     */
    private String refundCode;
    private ImageView refundStatusImg;
    private TextView refundStatusDescTv;
    private LinearLayout refundRefunseLl;
    private TextView refunseResultTv;
    private LinearLayout refundAgreeLl;
    private TextView refundTimeTv;
    private TextView refundCodeTv;
    private TextView applyTimeTv;
    private TextView refundProductTv;
    private TextView refundResultTv;
    private TextView refundMoneyTv;
    private TextView refundPhoneTv;
    private TextView remarkTv;
    private GridView noScrollView;
    private Button refundModifyBtn;
    private Button refundCancleBtn;
    /**
     * Kept as the string from the detail; the modify button converts it with Double.valueOf before
     * passing it on as "actualPayMoney".
     */
    private String maxCanRefundMoney;
    /**
     * Photo URLs from the last load, in the same order as the grid cells, so a grid position
     * indexes directly into this list.
     */
    private List<String> imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_freight_status);
        // initView must run before initListener, which attaches listeners to the views that
        // initView looks up.
        initView();
        initListener();
        getData();
        // Registered here and unregistered in onDestroy, so reload events are received only while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBar("退款详情");
        this.freightId = getIntent().getIntExtra("FreightId", 0);
        refundStatusImg = (ImageView) findViewById(R.id.img_refund_status);
        refundStatusDescTv = (TextView) findViewById(R.id.id_tv_refund_status);
        refundRefunseLl = (LinearLayout) findViewById(R.id.id_ll_refuse_refund);
        refunseResultTv = (TextView) findViewById(R.id.id_tv_refuse_result);
        refundAgreeLl = (LinearLayout) findViewById(R.id.id_ll_refund_agree);
        refundTimeTv = (TextView) findViewById(R.id.id_tv_refund_time);
        refundCodeTv = (TextView) findViewById(R.id.id_tv_refund_code);
        applyTimeTv = (TextView) findViewById(R.id.id_tv_apply_time);
        refundProductTv = (TextView) findViewById(R.id.id_tv_refund_product);
        refundResultTv = (TextView) findViewById(R.id.id_tv_refund_result);
        refundMoneyTv = (TextView) findViewById(R.id.id_tv_refund_money);
        refundPhoneTv = (TextView) findViewById(R.id.id_tv_refund_phone);
        remarkTv = (TextView) findViewById(R.id.id_tv_remark);
        noScrollView = (GridView) findViewById(R.id.id_gridview_photo);
        refundModifyBtn = (Button) findViewById(R.id.btn_modify_refund);
        refundCancleBtn = (Button) findViewById(R.id.btn_cancel_refund);
    }

    private void initListener() {
        refundModifyBtn.setOnClickListener(new View.OnClickListener() {// 跳转到修改申请退款页面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RefundFreightStatusActivity.this, RefundFreightActivity.class);
                intent.putExtra("FreightId", freightId);
                // getData makes this button visible only for status 2, after storing
                // maxCanRefundMoney from the same detail.
                intent.putExtra("actualPayMoney", Double.valueOf(maxCanRefundMoney));
                intent.putExtra("isModify", true);
                startActivity(intent);
            }
        });
        refundCancleBtn.setOnClickListener(new View.OnClickListener() {// 取消退款申请
            @Override
            public void onClick(View v) {
                gotoCancelRefund();
            }
        });

        // 点击照片放大
        noScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PhotoViewerActivity.class);
                // The cast holds because getData always builds imgs as an ArrayList, and grid
                // cells exist only after that list is set.
                intent.putStringArrayListExtra("imgUrls", (ArrayList<String>) imgs);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    // 取消退款
    private void gotoCancelRefund() {
        // Returns without a message when no refund code has been loaded yet, or when the detail
        // carried an empty code.
        if (TextUtils.isEmpty(refundCode))
            return;
        actionClient.getFreightAction().cancelRefund(refundCode, new ActionCallbackListener<String>() {

            @Override
            public void onSuccess(String success) {
                Toast.makeText(context, "撤销成功", Toast.LENGTH_SHORT).show();
                // Other subscribers are notified before the page closes, so they can react to the
                // cancelled refund.
                EventBus.getDefault().post(new MessageEvent("refund_freight_cancel", ""));
                finish();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getData() {
        // The progress dialog is dismissed in both callbacks, so every outcome of the request
        // closes it.
        dialogUtil.showProgressDialog();
        actionClient.getFreightAction().findDetail(freightId, new ActionCallbackListener<SaFreightRefundDetailModel>() {

            @Override
            public void onSuccess(SaFreightRefundDetailModel detail) {
                dialogUtil.dismissProgressDialog();
                refundCode = detail.getCode();
                maxCanRefundMoney = detail.getMaxCanRefundMoney();
                // All optional blocks and buttons are hidden first so a reload starts clean, and
                // the switch below re-shows only what the current status needs; for example,
                // status 2 shows the refusal block plus the modify and cancel buttons.
                refundRefunseLl.setVisibility(View.GONE);
                refundModifyBtn.setVisibility(View.GONE);
                refundCancleBtn.setVisibility(View.GONE);
                refundAgreeLl.setVisibility(View.GONE);

                // Status 0 and any unlisted value, such as 3, fall through with every optional
                // block hidden and the status image and text left as they were.
                switch (detail.getStatus()) {
                    case 0:
                        break;
                    case 1:// 等待服务商处理退款申请
                        refundStatusImg.setImageResource(R.drawable.icon_tuikuan_tishi);
                        refundStatusDescTv.setText("等待服务商处理退款申请");
                        refundCancleBtn.setVisibility(View.VISIBLE);
                        break;
                    case 2: // 服务商不同意退款申请
                        refundStatusImg.setImageResource(R.drawable.icon_tuikuan_tishi);
                        refundStatusDescTv.setText("服务商不同意退款申请");
                        refundRefunseLl.setVisibility(View.VISIBLE);
                        refundModifyBtn.setVisibility(View.VISIBLE);
                        refundCancleBtn.setVisibility(View.VISIBLE);
                        refunseResultTv.setText(detail.getRefuseBak());
                        break;
                    case 4: // 服务商已经同意退款申请
                        refundStatusImg.setImageResource(R.drawable.icon_tuikuan_chenggong);
                        refundStatusDescTv.setText("服务商已经同意退款申请");
                        refundAgreeLl.setVisibility(View.VISIBLE);
                        refundTimeTv.setText("退款时间：" + detail.getAgreeTime());
                        break;
                    case 8:// 退款关闭
                        refundStatusImg.setImageResource(R.drawable.icon_tuikuan_tishi);
                        refundStatusDescTv.setText("退款关闭");
                        break;
                }

                refundCodeTv.setText(detail.getCode());
                applyTimeTv.setText(detail.getApplyTime());
                refundProductTv.setText(detail.getTitle());
                refundResultTv.setText(detail.getReason());
                // The amount is formatted by NumberUtil.formatMoney and prefixed with the yuan
                // sign.
                refundMoneyTv.setText("￥" + NumberUtil.formatMoney(detail.getRefundMoney()));
                refundPhoneTv.setText(detail.getMobilePh());
                remarkTv.setText(detail.getBak());
                // A fresh list and adapter on every load replace the previous photos rather than
                // appending to them.
                imgs = new ArrayList<>();
                for (SmFileInfoModel smFileInfoModel : detail.getFileInfos()) {
                    imgs.add(smFileInfoModel.getFileUrl());
                }
                noScrollView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return imgs.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return imgs.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A new ImageView is built for every cell rather than reusing convertView;
                        // each is a 60 dp square, center-cropped, with its image loaded from the
                        // URL at that position.
                        ImageView img = new ImageView(RefundFreightStatusActivity.this);
                        img.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, 60)));
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LoadImgUtil.loadimg(imgs.get(position), img);
                        return img;
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent message) {
        // Runs on the main thread per ThreadMode.MAIN, so getData can update views directly;
        // events with other names are ignored.
        if (message.event.equals("apply_refund_freight")) {// 申请运费退款成功通知
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
