/*
 * Lets the user apply for a refund of freight they paid, or edit an existing application when the
 * intent says modify mode. The user picks order items on another screen, a reason from a wheel
 * popup, an amount capped at the paid freight, a phone number, remarks and up to five pictures.
 * Pressing apply first works out which pictures already exist on the server and which are local
 * files. It uploads the local ones, then sends one commit request. On success it broadcasts an
 * EventBus message and closes. pictureList and tempFiles are kept in step by index, and an
 * EventBus delete message trims tempFiles.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.galleryfinal.GalleryFinalUtil;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.view.NoScrollGridView;
import com.galrilix.core.view.PictureSelectorPopupWindow;
import com.galrilix.core.view.SelectWheelAdapter;
import com.galrilix.core.view.SimulateListView;
import com.galrilix.core.view.WheelViewPopupWindow;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.FreightRefundAdapter;
import com.galrilix.fruitstar.adapter.PicGridAdapter;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.FreightRefundCommitModel;
import com.galrilix.model.FreightRefundOrderItemModel;
import com.galrilix.model.NameCodeWithIdModel;
import com.galrilix.model.SaFreightRefundDetailModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SignWithFileModel;
import com.galrilix.model.SmFileInfoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请运费退款
 */
public class RefundFreightActivity extends FBaseActivity implements View.OnClickListener {
    private static final String TAG="RefundFreightActivity";
    private RelativeLayout productChoiceRl;
    private LinearLayout refundResultLl;
    private TextView refundResultTv;
    private EditText refundMoneyEdt;
    private EditText phoneNumbEdt;
    private EditText remarksEdt;
    private Button applyBtn;
    private SimulateListView listView;
    private FreightRefundAdapter adapter;

    private List<CodeNameModel> data;
    private SelectWheelAdapter resultAdapter;
    private List<NameCodeWithIdModel> choicedModels;

    private GridView noScrollgridview;
    private PicGridAdapter picAdapter;
    private PictureSelectorPopupWindow pop;
    private List<String> pictureList;
    /**
     * Upper limit on pictures; the grid adapter and the picker's remaining count both derive from
     * it.
     */
    private static final int maxSize =5;

    /**
     * Freight record id from the intent (0 if absent); sent to the product chooser, the detail
     * lookup and the commit.
     */
    private int freightId;
    private boolean isModify=false ;
    /**
     * Freight actually paid; the amount watcher resets any larger entry to this value.
     */
    private double actualPayMoney;
    /**
     * Stays null for a new application; only the modify-mode detail load fills it, and
     * commitRefund sends it either way.
     */
    private String refundCode;
    /**
     * Server file records for pictures loaded in modify mode, in the same order as the leading
     * URLs in pictureList.
     */
    private List<SmFileInfoModel> tempFiles;
    /**
     * Rebuilt on every apply press: reused server records first, then records made from fresh
     * uploads.
     */
    private List<SmFileInfoModel> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_freight);
        initView();

        // EventBus registration here is undone in onDestroy, so the subscriber lives exactly as
        // long as the activity.
        GalleryFinalUtil.initGalleryFinal(this);
        EventBus.getDefault().register(this);
    }

    private void initView(){
        // Must exist before initGridView, which hands this list to the picture adapter.
        pictureList=new ArrayList<>();
        choicedModels=new ArrayList<>();
        initTitleBar("申请运费退款");
        productChoiceRl=(RelativeLayout)findViewById(R.id.id_rl_choice_product);
        refundResultLl=(LinearLayout)findViewById(R.id.id_ll_refund_result);
        refundResultTv=(TextView)findViewById(R.id.id_tv_refund_result);
        refundMoneyEdt=(EditText)findViewById(R.id.id_edt_refund_money);
        phoneNumbEdt=(EditText)findViewById(R.id.id_edt_refund_phone_numb);
        remarksEdt=(EditText)findViewById(R.id.id_edt_remark);
        applyBtn=(Button)findViewById(R.id.btn_refund_freight);
        listView=(SimulateListView)findViewById(R.id.id_lv);
        adapter=new FreightRefundAdapter(context);
        listView.setAdapter(adapter);
        initGridView();

        productChoiceRl.setOnClickListener(this);
        refundResultLl.setOnClickListener(this);
        applyBtn.setOnClickListener(this);

        data=new ArrayList<>();
        data.add(new CodeNameModel("0","未发货"));
        data.add(new CodeNameModel("1","商品撞坏了"));
        data.add(new CodeNameModel("2","其他"));
        resultAdapter=new SelectWheelAdapter(context,data);

        // Missing extras fall back to id 0, create mode and a paid amount of 0.
        freightId=this.getIntent().getIntExtra("FreightId",0);
        isModify=this.getIntent().getBooleanExtra("isModify",false);
        actualPayMoney=this.getIntent().getDoubleExtra("actualPayMoney",0.00);
        // The hint shows the maximum refundable amount, e.g. 12.5 gives a hint ending in 12.5
        // yuan.
        refundMoneyEdt.setHint("最多可退"+actualPayMoney+"元");
        setListener();
        // Only modify mode loads existing data; a new application starts empty.
        if(isModify)
        {
            setInitData();
        }
    }

    /**
     * Fetches the saved application and fills every input from it. It also restores the existing
     * pictures and shows the item list with the previously chosen items, so a resubmission carries
     * them unchanged unless the user edits them.
     */
    private void setInitData() {
        dialogUtil.showProgressDialog();
        actionClient.getFreightAction().findDetail(freightId, new ActionCallbackListener<SaFreightRefundDetailModel>() {
            @Override
            public void onSuccess(SaFreightRefundDetailModel data) {
                dialogUtil.dismissProgressDialog();
                refundCode=data.getCode();
                refundResultTv.setText(data.getReason());
                refundMoneyEdt.setText(NumberUtil.formatMoney(data.getRefundMoney()));
                phoneNumbEdt.setText(data.getMobilePh());
                remarksEdt.setText(data.getBak());

                initImages(data.getFileInfos());
                if(listView.getVisibility()==View.GONE)
                {
                    listView.setVisibility(View.VISIBLE);
                }
                getNameCodeWithIdModify(data.getItemModels());
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    //初始化数据
    private void initImages(List<SmFileInfoModel> files) {
        // Relies on initGridView having created tempFiles. URLs are appended in the same order, so
        // index i in both lists describes the same picture.
        tempFiles.addAll(files);
        for(SmFileInfoModel model:files )
        {
            pictureList.add(model.getFileUrl());
        }
        picAdapter.setItems(pictureList);
    }

    /**
     * Caps the refund amount while the user types. If the parsed value exceeds actualPayMoney, say
     * 20 against 12.5, it shows a toast and rewrites the field to the formatted 12.5. That rewrite
     * fires the watcher again, but the new value is no longer larger, so it stops.
     */
    private void setListener(){
        refundMoneyEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s))
                {
                    return;
                }
                // A leading dot is left unparsed until the user types a digit before it.
                if(s.toString().startsWith("."))
                {
                    return;
                }
                double payMomey=Double.valueOf(s.toString());
                if(payMomey >actualPayMoney )
                {
                    Toast.makeText(context, "不能超过实付运费总金额", Toast.LENGTH_SHORT).show();
                    refundMoneyEdt.setText(NumberUtil.formatMoney(actualPayMoney));
                }
            }
        });
    }

    private void initGridView(){
        files=new ArrayList<>();
        tempFiles=new ArrayList<>();
        noScrollgridview = (NoScrollGridView) findViewById(R.id.id_noScrollgridview);

        picAdapter = new PicGridAdapter(this,maxSize);
        noScrollgridview.setAdapter(picAdapter);
        picAdapter.setItems(pictureList);

        // The popup reports chosen gallery photos through OnResultCallback; their local paths are
        // appended after any server URLs, which keeps the URLs at the front of the list.
        pop = new PictureSelectorPopupWindow(this, "PIC_PICTURE_MORE");
        pop.setListener(new PictureSelectorPopupWindow.OnListener() {
            @Override
            public void OnResultCallback(int requestCode, List<PhotoInfo> resultList) {
                for (PhotoInfo photo : resultList) {
                    pictureList.add(photo.getPhotoPath());//存本地图片路径
                }
                picAdapter.notifyDataSetChanged();
            }

            @Override
            public void openCamera() {

            }
        });

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                KeyBoardUtil.hideSoftKeybord(RefundFreightActivity.this);
                // A position equal to the picture count is the cell just past the last picture,
                // which opens the picker. With 2 pictures, setMaxSize gets 5 - 2 = 3. Any other
                // position opens the full-screen viewer at that picture.
                if (pos == pictureList.size()) {
                    pop.setMaxSize(maxSize - pictureList.size());
                    pop.showPopupWindow(v);
                } else {
                    Intent intent = new Intent(RefundFreightActivity.this, PhotoViewerActivity.class);
                    intent.putExtra("position",pos);
                    intent.putStringArrayListExtra("imgUrls", (ArrayList<String>) pictureList);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_rl_choice_product:
                Intent intent=new Intent(context,RefundProductChoiceActivity.class);
                intent.putExtra("FreightId",freightId);
                // Request code 66 is matched in onActivityResult together with result code 88.
                startActivityForResult(intent,66);
                break;
            case R.id.id_ll_refund_result:
                showresultPopupwindow();
                break;
            case R.id.btn_refund_freight :
                uploadImages();
                break;
        }
    }


    /**
     * 上传图片
     */
    private void uploadImages(){
        // Splits pictures into reused and new ones. Each entry starting with "http" copies the
        // tempFiles record at the same index. Local paths are then taken from index files.size()
        // onward, which assumes all URLs come before local paths. Example: two URLs and one local
        // path give files of size 2 and upload only index 2. With nothing new to upload, it
        // commits directly.
        files.clear();
        for(int i = 0 ;i< pictureList.size();i++) {
            if(pictureList.get(i).startsWith("http")){//网络图片
                files.add(tempFiles.get(i));
            }
        }

        if(pictureList.size()>files.size()){
            List<File> fileList = new ArrayList<>();
            for(int i=files.size();i<pictureList.size();i++) {
                File f = new File(pictureList.get(i));
                fileList.add(f);
            }
            uploadFiles(fileList);//上传成功,处理数据
        }else{
            commitRefund();
        }
    }
    /**
     * 上传文件
     */
    private void uploadFiles(List<File> fileList){
        dialogUtil.showProgressDialog("正在上传图片...");
        actionClient.getAppAction().applyForUpload(fileList, false, 800, 800,new ActionCallbackListener<List<SignWithFileModel>>() {
            @Override
            public void onSuccess(List<SignWithFileModel> data) {
                if(data!=null) {
                    for (SignWithFileModel model : data) {
                        SmFileInfoModel info=new SmFileInfoModel();
                        info.setFileType(model.getFileModel().getType());
                        info.setFileKey(model.getFileModel().getFileKey());
                        info.setFileUrl(model.getFileModel().getFileUrl());
                        String name=model.getFileModel().getName();
                        // The extension keeps its dot, taken from the last dot in the returned
                        // name, e.g. "a.b.jpg" gives ".jpg".
                        String extensionName=name.substring(name.lastIndexOf("."));
                        info.setExtensionName(extensionName);
                        info.setAliasFileName(model.getFileModel().getName());
                        info.setDescription(model.getFileModel().getFileExInfo());
                        // The stored dimensions are the fixed 800 passed to applyForUpload, not
                        // values measured from the file.
                        info.setImageHeight(800);
                        info.setImageWidth(800);
                        info.setVVLength((int) model.getFileModel().getSize());
                        info.setMd5(model.getFileModel().getMd5());
                        files.add(info);//将上传图片信息填充文件列表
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
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds the commit model from the current screen state: selected item ids in list order, the
     * reason label text, the amount, and the trimmed phone number and remarks. It also attaches
     * the file list assembled by uploadImages. An empty amount field is sent as 0.
     */
    private void commitRefund(){
        dialogUtil.showProgressDialog("正在提交请稍候...");
        FreightRefundCommitModel model=new FreightRefundCommitModel();
        model.setFreightId(freightId);
        List<Integer> orderItemIds=new ArrayList<>();
        for (int i=0;i<choicedModels.size();i++) {
            orderItemIds.add(choicedModels.get(i).getId());
        }
        model.setOrderItemIds(orderItemIds);
        model.setRefundCode(refundCode);
        model.setReason(refundResultTv.getText().toString());
        String moneyStr=refundMoneyEdt.getText().toString().trim();
        moneyStr= TextUtils.isEmpty(moneyStr)?"0":moneyStr;
        model.setRefundMoney(Double.valueOf(moneyStr));
        model.setMobilePh(phoneNumbEdt.getText().toString().trim());
        model.setBak(remarksEdt.getText().toString().trim());
        model.setFileInfos(files);

        actionClient.getFreightAction().commitRefund(model, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                // Tells other subscribers that a freight refund was submitted before this screen
                // closes.
                EventBus.getDefault().post(new MessageEvent("apply_refund_freight",""));
                RefundFreightActivity.this.finish();
            }
            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the product chooser's result with code 88 updates the selection. The intent's
        // "choiceList" extra is cast to a list of order items.
        if (requestCode == 66 && resultCode == 88) {
            if(listView.getVisibility()==View.GONE)
            {
                listView.setVisibility(View.VISIBLE);
            }
            List<SaOrderListItemModel> choiceList = (List<SaOrderListItemModel>) data.getSerializableExtra("choiceList");
            getNameCodeWithId(choiceList);
        }

        // Runs for every result so the picture popup can handle its own camera or gallery
        // requests.
        pop.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the selection with items from the saved application, using each item's id, title
     * and image, and hands the list to the adapter.
     */
    private void getNameCodeWithIdModify(List<FreightRefundOrderItemModel> itemModels) {
        choicedModels.clear();
        for(FreightRefundOrderItemModel model :itemModels)
        {
            NameCodeWithIdModel nameCodeIdModel=new NameCodeWithIdModel();
            nameCodeIdModel.setId(model.getId());
            nameCodeIdModel.setName(model.getTitle());
            nameCodeIdModel.setUrl(model.getImgUrl());
            choicedModels.add(nameCodeIdModel);
        }
        adapter.setItems(choicedModels);
    }

    /**
     * On the first selection it passes choicedModels to the adapter with setItems. Later
     * selections clear and refill the same list object in place, so only a change notice is sent.
     * This relies on the adapter having been given that object earlier.
     */
    private void getNameCodeWithId(List<SaOrderListItemModel> choiceList) {
        boolean newAdd=false;
        if(choicedModels.size()==0)newAdd=true;//新添加商品
        else choicedModels.clear();

        for(SaOrderListItemModel model :choiceList)
        {
            NameCodeWithIdModel nameCodeIdModel=new NameCodeWithIdModel();
            nameCodeIdModel.setId(model.getItemId());
            nameCodeIdModel.setName(model.getTitle());
            nameCodeIdModel.setUrl(model.getImgUrl());
            choicedModels.add(nameCodeIdModel);
        }
        if(!newAdd)
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.setItems(choicedModels);
        }
    }

    /**
     * Shows the three fixed reasons in a wheel; only the picked name is shown and later submitted,
     * while the code is ignored.
     */
    private void showresultPopupwindow(){
        new WheelViewPopupWindow.Builder(context, new WheelViewPopupWindow.OnItemPickedListener() {
            @Override
            public void onItemPickCompleted(String code, String name) {
                refundResultTv.setText(name);
            }
        }, resultAdapter).build().show(this);
    }

    /**
     * Handles picture deletions reported as "delPosition". Only positions inside tempFiles,
     * meaning server pictures, remove a record. That keeps the remaining records at the same
     * indexes as the URLs at the front of pictureList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent message) {
        if(message.event.equals("delPosition")){//删除的图片位置
            int position = (int)message.msgs;
            if(position<tempFiles.size()){
                tempFiles.remove(position);//删除上传过的文件
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
