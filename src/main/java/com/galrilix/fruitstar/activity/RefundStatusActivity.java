/*
 * Shows the refund for one order item, whose id comes in the "orderItemId" intent extra (0 when
 * absent). onCreate binds the views and listeners. Every onResume calls getData, which fetches the
 * refund, stores it in model and fills in the status panels, product info, refund fields, evidence
 * photos and buttons. The photo grid, the modify button and the cancel dialog all read model, so
 * they act on whatever the last successful load stored. Cancelling goes through a confirmation
 * dialog to cancelRefund, which on success posts an EventBus message and closes the screen.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.DensityUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.ActivityCollector;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.widget.BankRefundStatusLayout;
import com.galrilix.model.OrderRefundStatusEnum;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaRefundDetailModel;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 退款详情页
 */
public class RefundStatusActivity extends FBaseActivity {
    private static final String TAG = RefundStatusActivity.class.getSimpleName();
    private TextView refundStatusTxt,refuseReasonTxt;
    private LinearLayout notifyLl,closeLl,notifySysLl;
    private TextView closeTimeTv;
    private ImageView refundStatusImg;

    /**
     * Order item whose refund is shown; it is sent to findRefund and passed on to the modify
     * screen.
     */
    private int orderItemId;
    /**
     * Last refund detail returned by findRefund; null until the first load succeeds, and replaced
     * on each later load.
     */
    private SaRefundDetailModel model;

    private TextView refundCodeTxt;
    private TextView applyTimeTxt;
    private TextView refundReasonTxt,handleMethodTxt,receiptDescTxt;
    private TextView refundMoneyTxt;
    private ImageView productImg;
    private TextView productNameTv;
    private TextView guigeTv;
    private TextView productPriceTv;
    private TextView productCountTv;
    private LinearLayout imgLl;
    private GridView photoGrid;
    private LinearLayout refundTipsLLayout;//退款小贴士
    private BankRefundStatusLayout bankRefundStatusLayout;

    private Button modifyRefundBtn, cancelRefundBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_status);

        this.orderItemId = getIntent().getIntExtra("orderItemId", 0);

        initView();
        initListener();

    }
    private void initListener() {
        // Opens the full-screen viewer with every evidence image URL plus the tapped index, so the
        // viewer can start on the tapped image.
        this.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(RefundStatusActivity.this.context,
                        PhotoViewerActivity.class);
                // The cast needs getImgUrls to return an ArrayList; the grid's adapter swaps a
                // null list for a new ArrayList before any cell exists to be tapped.
                intent.putStringArrayListExtra("imgUrls", (ArrayList<String>) RefundStatusActivity.this.model.getImgUrls());
                intent.putExtra("position", position);
                RefundStatusActivity.this.startActivity(intent);
            }
        });
        // 修改退货申请
        this.modifyRefundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the apply screen with both the refund code and the order item id so it can
                // edit the existing request; when the user comes back, onResume reloads the
                // refund.
                Intent intent = new Intent(RefundStatusActivity.this.context,
                        RefundApplyActivity.class);
                intent.putExtra("refundCode", RefundStatusActivity.this.model.getRefundCode());
                intent.putExtra("orderItemId", RefundStatusActivity.this.orderItemId);
                RefundStatusActivity.this.startActivity(intent);
            }
        });

        // 取消退货申请
        this.cancelRefundBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling needs an explicit confirm: the negative button has no listener and
                // only closes the dialog, and only the positive button calls cancelRefund.
                new AlertDialog(RefundStatusActivity.this)
                        .builder()
                        .setTitle("关闭退款申请")
                        .setMsg("如您主动关闭正在处理的退款后，您无法再次发起退款申请，请务必谨慎操作。")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("撤销退款", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                cancelRefund();
                            }
                        }).show();
            }
        });
    }

    /**
     * 退款撤销
     *
     * */
    private void cancelRefund(){
        // Cancels by the refund code of the loaded model. On success it shows a toast, posts a
        // MessageEvent keyed "apply_refund" with an empty payload for EventBus subscribers, then
        // finishes; on failure it only shows the server message and the screen stays open.
        this.actionClient.getOrderAction().cancelRefund(this.model.getRefundCode(), new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                Toast.makeText(RefundStatusActivity.this.context,"撤销成功",Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new MessageEvent("apply_refund",""));
                RefundStatusActivity.this.finish();
            }
            @Override
            public void onFailure(String errorEvent, String message) {
                // 提示错误消息
                Toast.makeText(RefundStatusActivity.this.context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 获取退款信息
     */
    private void getData() {

        // Runs from onResume, so the refund is fetched again each time the screen comes to the
        // front, including after returning from the modify screen. A null result leaves every view
        // unchanged.
        this.actionClient.getOrderAction().findRefund(this.orderItemId, new ActionCallbackListener<SaRefundDetailModel>() {
            @Override
            public void onSuccess(SaRefundDetailModel data) {
                if(data != null) {
                    RefundStatusActivity.this.model = data;
                    // Status values not listed here change no visibility, so those views keep
                    // whatever the layout or an earlier load set. The status image is only
                    // replaced for 4 and 32, and closeLl is only hidden for 1.
                    switch (data.getStatus().getValue()){
                        case 1:
                            notifyLl.setVisibility(View.VISIBLE);
                            notifySysLl.setVisibility(View.VISIBLE);
                            refuseReasonTxt.setVisibility(View.GONE);
                            closeLl.setVisibility(View.GONE);
                            bankRefundStatusLayout.setVisibility(View.GONE);
                            break;
                        case 2:
                            notifyLl.setVisibility(View.GONE);
                            notifySysLl.setVisibility(View.GONE);
                            refuseReasonTxt.setVisibility(View.VISIBLE);
                            bankRefundStatusLayout.setVisibility(View.GONE);
                            // Example: a refuse reason of "X" is shown as "拒绝理由：X".
                            refuseReasonTxt.setText("拒绝理由："+data.getRefuseReason());
                            break;
                        case 4:
                        case 32:
                            bankRefundStatusLayout.setVisibility(View.VISIBLE);
                            notifyLl.setVisibility(View.GONE);
                            notifySysLl.setVisibility(View.GONE);
                            refundStatusImg.setImageResource(R.drawable.icon_tuikuan_chenggong);
                            // The agree time string is parsed into a Date and handed to step 3 of
                            // the bank refund progress layout.
                            Date agreedTime = TimeUtil.getTranTime(data.getAgreeTime());
                            bankRefundStatusLayout.step3(agreedTime);
                            break;
                    }
                    // An empty status description falls back to the fixed "退款关闭" text; a non-empty
                    // one is shown as sent.
                    if(data.getStatusDesc().isEmpty())
                        refundStatusTxt.setText("退款关闭");
                    else
                        refundStatusTxt.setText(data.getStatusDesc());
                    // 退货订单项目对象
                    SaOrderListItemModel orderItemModel = data.getOrderItem();
                    LoadImgUtil.loadListImg(orderItemModel.getImgUrl(), RefundStatusActivity.this.productImg);
                    RefundStatusActivity.this.productNameTv.setText(orderItemModel.getTitle());
                    // Weight and price both go through formatMoney and then get per-box units
                    // appended, so the lines read "<formatted weight>公斤/箱" and "<formatted
                    // price>/箱".
                    RefundStatusActivity.this.guigeTv.setText(NumberUtil.formatMoney(orderItemModel.getPackageWeight()) + "公斤/箱");
                    RefundStatusActivity.this.productPriceTv.setText(NumberUtil.formatMoney(orderItemModel.getPackagePrice()) + "/箱");
                    RefundStatusActivity.this.productCountTv.setText(String.valueOf(orderItemModel.getCount()));

                    RefundStatusActivity.this.refundCodeTxt.setText(data.getRefundCode());
                    RefundStatusActivity.this.applyTimeTxt.setText(data.getApplyTime());
                    RefundStatusActivity.this.refundReasonTxt.setText(data.getReasonDesc());
                    RefundStatusActivity.this.handleMethodTxt.setText(data.getTypeDesc());
                    RefundStatusActivity.this.receiptDescTxt.setText(data.isReceipt() ? "已收到货" : "未收到货");
                    // The refund amount is prefixed with a full-width yuan sign.
                    RefundStatusActivity.this.refundMoneyTxt.setText("￥" + NumberUtil.formatMoney(data.getRefundMoney()));

                    // A new adapter is set on every load, and its methods read model at call time,
                    // so the grid reflects the most recent load.
                    RefundStatusActivity.this.photoGrid.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // getCount doubles as setup: a null URL list is replaced by an empty
                            // one, so getItem, getView and the photo click never see null. The
                            // photo section imgLl is hidden when there are no images and shown
                            // otherwise.
                            if(RefundStatusActivity.this.model.getImgUrls() == null) {
                                RefundStatusActivity.this.model.setImgUrls(new ArrayList<>());
                            }
                            if(RefundStatusActivity.this.model.getImgUrls().size() ==0){
                                imgLl.setVisibility(View.GONE);
                            }else{
                                imgLl.setVisibility(View.VISIBLE);
                            }
                            return RefundStatusActivity.this.model.getImgUrls().size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return RefundStatusActivity.this.model.getImgUrls().get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Each cell is a fresh ImageView, 60dp square converted to pixels for
                            // the screen density and centre-cropped, with its image loaded through
                            // LoadImgUtil.
                            ImageView imageView = new ImageView(RefundStatusActivity.this);
                            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                    DensityUtil.dip2px(RefundStatusActivity.this.context,60),
                                    DensityUtil.dip2px(RefundStatusActivity.this.context,60));
                            imageView.setLayoutParams(layoutParams);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            LoadImgUtil.loadimg(RefundStatusActivity.this.model.getImgUrls().get(position), imageView);
                            return imageView;
                        }
                    });
                    // Buttons are set last, from the same status enum the switch used.
                    setVisibilityButton(data.getStatus());
                }
            }
            @Override
            public void onFailure(String errorEvent, String message) {
                // 提示错误消息
                Toast.makeText(RefundStatusActivity.this.context,message,Toast.LENGTH_SHORT).show();
                // A not-logged-in error clears the stored USER_LOGIN_IN flag, finishes every
                // activity tracked by ActivityCollector and starts the login screen; other errors
                // only show the message.
                if("SYS_NoLogin".equals(errorEvent)){//未登录
                    SPUtil.put(RefundStatusActivity.this.context,"USER_LOGIN_IN",false);
                    ActivityCollector.finishAll();
                    Intent intent = new Intent(RefundStatusActivity.this.context,LoginActivity.class);
                    RefundStatusActivity.this.startActivity(intent);

                }
            }
        });

    }

    /**
     * 设置按钮可见性
     */
    private void setVisibilityButton(OrderRefundStatusEnum status){
        // 退款中 shows only the cancel button, 退款拒绝 shows both modify and cancel, and any other
        // status hides both.
        if(status.equals(OrderRefundStatusEnum.退款中)){
            modifyRefundBtn.setVisibility(View.GONE);
            cancelRefundBtn.setVisibility(View.VISIBLE);
        } else if(status.equals(OrderRefundStatusEnum.退款拒绝)){
            modifyRefundBtn.setVisibility(View.VISIBLE);
            cancelRefundBtn.setVisibility(View.VISIBLE);
        }else{
            modifyRefundBtn.setVisibility(View.GONE);
            cancelRefundBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Binds every view field; it must run before initListener, which attaches listeners to
     * photoGrid and the two buttons.
     */
    private void initView() {

        this.initTitleBar("退款详情");
        // The title bar is made focusable in touch mode and asks for focus, so it holds the
        // initial focus instead of another view in the layout.
        this.titleBar.setFocusable(true);
        this.titleBar.setFocusableInTouchMode(true);
        this.titleBar.requestFocus();

        this.refundStatusTxt = (TextView) this.findViewById(R.id.txt_refund_status);
        this.refundStatusImg = (ImageView) this.findViewById(R.id.img_refund_status);
        this.refuseReasonTxt = (TextView) this.findViewById(R.id.id_tv_refund_reason);
        this.notifyLl = (LinearLayout) this.findViewById(R.id.id_ll_notify);
        this.closeLl = (LinearLayout) this.findViewById(R.id.id_ll_close);
        this.closeTimeTv=(TextView) this.findViewById(R.id.id_tv_time);
        this.notifySysLl = (LinearLayout) this.findViewById(R.id.id_tv_sys_notify);

        this.refundCodeTxt = (TextView) this.findViewById(R.id.txt_refund_code);
        this.applyTimeTxt = (TextView) this.findViewById(R.id.txt_apply_time);
        this.refundReasonTxt = (TextView) this.findViewById(R.id.txt_refund_reason);
        this.handleMethodTxt = (TextView) this.findViewById(R.id.txt_handle_method);
        this.receiptDescTxt = (TextView) this.findViewById(R.id.txt_receipt_desc);
        this.refundMoneyTxt = (TextView) this.findViewById(R.id.txt_refund_money);
        this.refundTipsLLayout = (LinearLayout) findViewById(R.id.llayout_refund_tips);
        this.bankRefundStatusLayout = (BankRefundStatusLayout) findViewById(R.id.llayout_bank_refund_status);

        this.productImg = (ImageView) this.findViewById(R.id.img_product_thumbnail);
        this.productNameTv = (TextView) this.findViewById(R.id.txt_product_name);
        this.guigeTv=(TextView) this.findViewById(R.id.txt_product_packageweight);
        this.productPriceTv = (TextView) this.findViewById(R.id.txt_product_price);
        this.productCountTv = (TextView) this.findViewById(R.id.txt_product_count);

        this.imgLl = (LinearLayout) this.findViewById(R.id.ll_imgs);
        this.photoGrid = (GridView) this.findViewById(R.id.gridview_photo);

        this.modifyRefundBtn = (Button) this.findViewById(R.id.btn_modify_refund);
        this.cancelRefundBtn = (Button) this.findViewById(R.id.btn_cancel_refund);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.getData();

    }
}
