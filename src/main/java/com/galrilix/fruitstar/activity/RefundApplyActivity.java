/*
 * Collects and submits a refund request for one order item. The request is new, or edits an
 * existing refund when a refund code comes in the launch intent. On start it loads the item's
 * details and derives the refundable ceiling from them. Only then does it load any saved refund
 * into the form and the picture grid. Handling method and reason are picked from server lists in
 * wheel pop-ups, and each pop-up stores its code in the text view's tag. Submitting first uploads
 * newly picked local pictures and adds their server records after those kept from the saved
 * refund, then sends the request and posts a success event before closing.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.ClearEditText;
import com.galrilix.core.galleryfinal.GalleryFinalUtil;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.view.PictureSelectorPopupWindow;
import com.galrilix.core.view.SelectWheelAdapter;
import com.galrilix.core.view.WheelViewPopupWindow;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.PicGridAdapter;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.RefundCommitModel;
import com.galrilix.model.SaRefundEditModel;
import com.galrilix.model.SaRefundOrderInfoModel;
import com.galrilix.model.SignWithFileModel;
import com.galrilix.model.SmFileInfoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请退款界面
 */
public class RefundApplyActivity  extends FBaseActivity {
    private static final String TAG = RefundApplyActivity.class.getSimpleName();

    /**
     * 处理方式控件
     */
    private RelativeLayout handleMethodRLayout;
    private TextView handleMethodTxt;

    /**
     * 退款原因控件
     */
    private RelativeLayout refundReasonRLayout;
    private TextView refundReasonTxt;

    /**
     * 订单商品信息
     */
    private TextView productNameTxt;
    private TextView orderPriceTxt;
    private TextView orderCodeTxt;
    private TextView tradeTimeTxt;

    /**
     * 退款信息
     */
    private ClearEditText refundMoneyEdt;
    private ClearEditText buyerPhoneEdt;
    private EditText refundRemarkEdt;

    /**
     * 申请退款按钮
     */
    private Button refundApplyBtn;

    /**
     * Order item the refund is for, taken from the launch extra; it is 0 when the extra is absent.
     */
    private int orderItemId;
    /**
     * Code of an existing refund when editing; when it is null or empty the screen is a new
     * application and loads no saved data.
     */
    private String refundCode;
    /**
     * Ceiling for the amount field, set from the order item details; it stays 0 until they arrive.
     */
    private double maxRefundMoney;



    private GridView noScrollgridview;
    private PicGridAdapter picAdapter;
    private PictureSelectorPopupWindow pop;
    /**
     * Grid entries in display order: server URLs of saved pictures first, then local file paths of
     * new picks. The "http" prefix is what tells the two apart on submit.
     */
    private List<String> pictureList = new ArrayList<>();
    /**
     * Server file records sent with the request; they are rebuilt on every submit from the kept
     * saved pictures plus the new uploads.
     */
    private List<SmFileInfoModel> files;
    /**
     * Server records of saved pictures, index-aligned with the URL entries at the front of
     * pictureList.
     */
    private List<SmFileInfoModel> tempFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_apply);

        orderItemId = getIntent().getIntExtra("orderItemId",0);
        refundCode = getIntent().getStringExtra("refundCode");

        initView();

        initListener();

        getData();

        GalleryFinalUtil.initGalleryFinal(this);

        // Paired with the unregister in onDestroy, so delPosition events reach helloEventBus only
        // while this screen exists.
        EventBus.getDefault().register(this);

    }

    /**
     * 监听器集合
     */
    private void initListener() {
        handleMethodRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHandleMethodPopupWindow();
            }
        });

        refundReasonRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefundReasonPopupWindow();
            }
        });

        refundMoneyEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared text needs no check; the submit path sends 0 for an empty amount.
                if(TextUtils.isEmpty(s)){
                    return;
                }
                //格式化成两位小数输入
                NumberUtil.formatMoney(s,refundMoneyEdt);

                // Input starting with a point is left unchecked, because a lone "." would make
                // Double.valueOf throw.
                if(s.toString().startsWith(".")){
                    return;
                }
                double money = Double.valueOf(s.toString());
                // Example: with a ceiling of 82.5, typing 90 shows the toast and replaces the text
                // with the formatted ceiling. That setText runs this watcher again, where the
                // value equals the ceiling and passes.
                if(money> maxRefundMoney){
                    Toast.makeText(context,"不能超过实付订单总金额",Toast.LENGTH_SHORT).show();
                    refundMoneyEdt.setText(NumberUtil.formatMoney(maxRefundMoney));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refundApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImages();
            }
        });
    }

    private void uploadImages(){
        // Emptied first so that repeated submit attempts do not pile up records from earlier
        // attempts.
        files.clear();
        for (int i = 0 ;i<pictureList.size();i++){
            // Saved pictures are URLs, and tempFiles index i holds the record for pictureList
            // index i, so each kept saved picture's record is copied over.
            if (pictureList.get(i).startsWith("http")){
                files.add(tempFiles.get(i));
            }
        }
        if(pictureList.size() > files.size()){
        List<File> fileTemps = new ArrayList<>();
        // Relies on local paths sitting after all URLs: with 2 kept URLs and 3 new picks, entries
        // 2 to 4 are uploaded.
        for (int i = files.size() ;i<pictureList.size();i++){
            fileTemps.add(new File(pictureList.get(i)));
        }

        // commitRefund then runs from the upload callback; with no new pictures the else branch
        // sends the request straight away.
        uploadFiles(fileTemps);
        }else {
            commitRefund();
        }
    }

    /**
     * 提交申请退款
     */
    private void commitRefund() {
        dialogUtil.showProgressDialog("正在提交请稍候...");
        // The tags hold codes picked in the wheel pop-ups or loaded from the saved refund; a tag
        // never set gives null here.
        String typeCode = (String) handleMethodTxt.getTag();
        String reasonCode = (String) refundReasonTxt.getTag();
        String refundMoney = refundMoneyEdt.getText().toString() ;
        String buyerPhone = buyerPhoneEdt.getText().toString();
        String remark = refundRemarkEdt.getText().toString();
        //如果没有输入退款金额，默认为0
        refundMoney = TextUtils.isEmpty(refundMoney)?"0":refundMoney;
        RefundCommitModel commitModel = new RefundCommitModel();
        commitModel.setRefundCode(refundCode);
        commitModel.setOrderItemId(orderItemId);
        commitModel.setTypeCode(typeCode);
        commitModel.setReasonCode(reasonCode);
        commitModel.setRefundMoney(Double.valueOf(refundMoney));
        commitModel.setMobilePh(buyerPhone);
        commitModel.setBak(remark);
        // Carries the kept records and the newly uploaded ones, in the same order as the grid.
        commitModel.setFileInfos(files);
        actionClient.getOrderAction().commitRefund(commitModel, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                // Posts the submission to EventBus subscribers before the screen closes.
                EventBus.getDefault().post(new MessageEvent("apply_refund",""));
                finish();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                // On failure the form stays filled so the user can submit again, and files is
                // rebuilt on that attempt.
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 上传图片
     * @param list 待上传的图片文件
     */
    private void uploadFiles(List<File> list) {
        dialogUtil.showProgressDialog("正在上传图片...");
        // All new files go up in one call. The 800 by 800 size passed here is also written into
        // each resulting record below.
        actionClient.getAppAction().applyForUpload(list, false, 800, 800, new ActionCallbackListener<List<SignWithFileModel>>() {
            @Override
            public void onSuccess(List<SignWithFileModel> signWithFileModels) {
                if(signWithFileModels!=null){
                    for (SignWithFileModel model : signWithFileModels){
                        // A record without file details stops the whole submit with a retry
                        // prompt, and commitRefund is not called.
                        if(model.getFileModel()==null){
                            Toast.makeText(context,"上传图片有误，请重试",Toast.LENGTH_SHORT).show();
                            dialogUtil.dismissProgressDialog();
                            return;
                        }

                        SmFileInfoModel temp = new SmFileInfoModel();
                        temp.setFileType(Integer.valueOf(model.getFileModel().getType()));
                        temp.setFileKey(model.getFileModel().getFileKey());
                        temp.setFileUrl(model.getFileModel().getFileUrl());
                        // The extension keeps its dot: a name "a.jpg" gives ".jpg".
                        String ex = model.getFileModel().getName().substring(model.getFileModel().getName().lastIndexOf("."));
                        temp.setExtensionName(ex);
                        temp.setAliasFileName(model.getFileModel().getName());
                        temp.setDescription(model.getFileModel().getFileExInfo());
                        temp.setImageHeight(800);
                        temp.setImageWidth(800);
                        // The size is narrowed to int for the record.
                        temp.setVVLength((int)model.getFileModel().getSize());
                        temp.setMd5(model.getFileModel().getMd5());
                        // Appended after the kept saved records, matching the order of
                        // pictureList.
                        files.add(temp);
                    }
                    commitRefund();
                } else {
                    Toast.makeText(context,"上传图片有误，请重试",Toast.LENGTH_SHORT).show();
                    dialogUtil.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示处理方式
     */
    private void showHandleMethodPopupWindow(){
        // The type list is fetched on each tap; a null list opens no pop-up.
        actionClient.getAppAction().findSaRefundType(new ActionCallbackListener<List<CodeNameModel>>() {
            @Override
            public void onSuccess(List<CodeNameModel> data) {
                if(data != null){
                    SelectWheelAdapter adapter = new SelectWheelAdapter(context,data);
                    new WheelViewPopupWindow.Builder(context, new WheelViewPopupWindow.OnItemPickedListener() {
                        @Override
                        public void onItemPickCompleted(String code, String text) {
                            handleMethodTxt.setText(text);
                            // The code goes into the tag for commitRefund to read; the text is
                            // only for display.
                            handleMethodTxt.setTag(code);
                        }
                    },adapter).build().show(RefundApplyActivity.this);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示申请原因
     */
    private void showRefundReasonPopupWindow(){
        actionClient.getAppAction().findSaRefundReason(new ActionCallbackListener<List<CodeNameModel>>() {
            @Override
            public void onSuccess(List<CodeNameModel> data) {
                if(data != null){
                    SelectWheelAdapter adapter = new SelectWheelAdapter(context,data);
                    new WheelViewPopupWindow.Builder(context, new WheelViewPopupWindow.OnItemPickedListener() {
                        @Override
                        public void onItemPickCompleted(String code, String text) {
                            refundReasonTxt.setText(text);
                            // As with the handling method, the tag carries the reason code that is
                            // submitted.
                            refundReasonTxt.setTag(code);
                        }
                    },adapter).build().show(RefundApplyActivity.this);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取数据集合
     */
    private void getData() {

        // The saved refund is loaded once the item's refundable amount is known (getOrderItemInfo):
        // before that the amount watcher would cut its money to 0.
        getOrderItemInfo();
    }

    /**
     * 如果是编辑申请，则查找订单中的退款信息
     */
    private void getRefundInfo(){
        // A new application has no saved refund to load.
        if(TextUtils.isEmpty(refundCode)){
            return;
        }
        actionClient.getOrderAction().findRefund4Edit(refundCode, new ActionCallbackListener<SaRefundEditModel>() {
            @Override
            public void onSuccess(SaRefundEditModel data) {
                if(data!=null){
                    handleMethodTxt.setText(data.getTypeName());
                    handleMethodTxt.setTag(data.getTypeCode());
                    refundReasonTxt.setText(data.getReasonName());
                    refundReasonTxt.setTag(data.getReasonCode());
                    refundMoneyEdt.setText(NumberUtil.formatMoney(data.getRefundMoney()));
                    buyerPhoneEdt.setText(data.getBuyerPhone());
                    refundRemarkEdt.setText(data.getBak());
                    List<SmFileInfoModel> datas = data.getFileInfos();

                    // Pictures are added only when the saved refund has some.
                    if(datas.size()!=0){
                        initImages(datas);
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initImages(List<SmFileInfoModel> data) {
        // Both lists receive the records in the same order, and the URLs go before any local
        // picks, keeping pictureList index i aligned with tempFiles index i for the "http" entries.
        int index = tempFiles.size();
        tempFiles.addAll(data);
        for (SmFileInfoModel temp : data){
            pictureList.add(index++, temp.getFileUrl());
        }
        // Redraws the grid with the inserted URLs.
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 获取订单商品详情
     */
    private void getOrderItemInfo(){
        actionClient.getOrderAction().findOrder4Create(orderItemId, new ActionCallbackListener<SaRefundOrderInfoModel>() {
            @Override
            public void onSuccess(SaRefundOrderInfoModel data) {
                if(data!=null){
                    productNameTxt.setText(data.getProductTitle());
                    orderPriceTxt.setText("￥"+NumberUtil.formatMoney(data.getProductMoney()));
                    orderCodeTxt.setText(data.getOrderCode());
                    tradeTimeTxt.setText(data.getOrderTime());
                    // Ceiling is product money minus weight-difference money and both discounts,
                    // rounded through formatMoney. For example, 100 - 5 - 10 - 2.5 gives 82.5.
                    maxRefundMoney = Double.valueOf(NumberUtil.formatMoney(
                            data.getProductMoney() - data.getWeightDiffMoney() -
                                            data.getDisCountMoney() - data.getDisCountMoneyShop()));
                    refundMoneyEdt.setHint("最多可退"+NumberUtil.formatMoney(maxRefundMoney)+"元");
                    // The saved refund is loaded only after the ceiling is set, and not at all
                    // when these details come back null or the call fails.
                    getRefundInfo();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化所有控件
     */
    private void initView() {
        initTitleBar("申请退款");
        productNameTxt = (TextView) findViewById(R.id.txt_product_name);
        orderPriceTxt = (TextView) findViewById(R.id.txt_order_price);
        orderCodeTxt = (TextView) findViewById(R.id.txt_order_code);
        tradeTimeTxt = (TextView) findViewById(R.id.txt_trade_time);

        handleMethodRLayout = (RelativeLayout) findViewById(R.id.rlayout_handle_method);
        refundReasonRLayout = (RelativeLayout) findViewById(R.id.rlayout_refund_reason);

        handleMethodTxt = (TextView) findViewById(R.id.txt_handle_method);
        refundReasonTxt = (TextView) findViewById(R.id.txt_refund_reason);

        refundMoneyEdt = (ClearEditText) findViewById(R.id.edt_refund_money);
        buyerPhoneEdt = (ClearEditText) findViewById(R.id.edt_buyer_phone);
        refundRemarkEdt = (EditText) findViewById(R.id.edt_refund_remark);

        refundApplyBtn = (Button) findViewById(R.id.btn_refund_apply);

        // Also creates files and tempFiles, so they exist before any callback or submit touches
        // them.
        initGridView();
    }

    /**
     * The grid holds at most this many pictures.
     */
    private static final int maxSize = 5;
    private void initGridView() {
        files = new ArrayList<>();
        tempFiles = new ArrayList<>();
        noScrollgridview = (GridView) findViewById(R.id.id_noScrollgridview);
        picAdapter = new PicGridAdapter(this, maxSize);
        noScrollgridview.setAdapter(picAdapter);
        picAdapter.setItems(pictureList);
        pop = new PictureSelectorPopupWindow(this, "PIC_PICTURE_MORE");
        pop.setListener(new PictureSelectorPopupWindow.OnListener() {
            @Override
            public void OnResultCallback(int resultCode, List<PhotoInfo> photoInfoList) {
                for (PhotoInfo photoInfo : photoInfoList){
                    // New picks are local paths added at the end, after any saved URLs.
                    pictureList.add(photoInfo.getPhotoPath());
                }
                picAdapter.notifyDataSetChanged();
            }

            @Override
            public void openCamera() {

            }
        });
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyBoardUtil.hideSoftKeybord(RefundApplyActivity.this);
                // A tap just past the last picture opens the picker, limited to the remaining
                // room: with 2 pictures it allows 5 - 2 = 3 more.
                if (position == pictureList.size()) {
                    pop.setMaxSize(maxSize - pictureList.size());
                    pop.showPopupWindow(view);
                } else {
                    Intent intent = new Intent(RefundApplyActivity.this, PhotoViewerActivity.class);
                    intent.putExtra("position", position);
                    // The viewer gets every entry, URLs and local paths alike, plus the tapped
                    // index.
                    intent.putStringArrayListExtra("imgUrls", (ArrayList<String>)pictureList);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the picture selector window.
        pop.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(final MessageEvent message) {

        // Only delPosition events are handled, and their payload is a grid index.
        if (message.event.equals("delPosition")) {
            int position = (Integer) message.msgs;
            // Indices at or past tempFiles.size() belong to local picks, which have no server
            // record. Removing a saved record shifts the later records down by one.
            if(position < tempFiles.size()){
                tempFiles.remove(position);
            }
        }
    }
}
