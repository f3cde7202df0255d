/*
 * Loads the member's profile into an editable form, lets the user change the avatar, member type,
 * region and store photos, then validates the form and submits it. The field model holds the
 * fetched record; the avatar upload, type picker and address picker all write into it, and
 * commitRefund reads it when building the request. The type picker, address picker and submit all
 * return early while model is still null, so they only work after getData has succeeded. On save,
 * store-type members go through uploadImages and uploadFiles before commitRefund, and other
 * members go straight to commitRefund. A successful save posts an EventBus message and then shows
 * a dialog, a popup or a toast depending on the review flags.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.galleryfinal.GalleryFinalUtil;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.StringUtil;
import com.galrilix.core.view.AddressSelectorPopupWindow;
import com.galrilix.core.view.NoScrollGridView;
import com.galrilix.core.view.PictureSelectorPopupWindow;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.activity.PhotoViewerActivity;
import com.galrilix.fruitstar.adapter.PicGridAdapter;
import com.galrilix.fruitstar.view.MemberTypePopupWindow;
import com.galrilix.fruitstar.view.PersionInfoPerfectPopupWindow;
import com.galrilix.model.PerInfoRtModel;
import com.galrilix.model.PerInfoUpdateModel;
import com.galrilix.model.SignWithFileModel;
import com.galrilix.model.SmFileInfoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Relies on context, dialogUtil, actionClient and initTitleBar, which are inherited rather than
 * declared here.
 */
public class PersonInfoActivity extends FBaseActivity {

    private final static String TAG = PersonInfoActivity.class.getSimpleName();

    private RelativeLayout headRLayout;
    private ImageView headImg;
    private EditText vipNameEdt;
    private LinearLayout typeLl;
    private TextView typeTv;
    private LinearLayout mendianLl;
    private EditText mendianEdt;
    private TextView linkNameTxtTv;
    private EditText linkNameEdt;
    private EditText linkPhoneEdt;
    private LinearLayout addressLl;
    private TextView addressTxtTv;
    private TextView addressTv;
    private EditText addressDetailEdt;
    private Button saveBtn;
    private PictureSelectorPopupWindow headPop;
    /**
     * The order of this list is the order of the choices in MemberTypePopupWindow, because the
     * picker reports an index and the listener maps it back with types.get(position).
     */
    private ArrayList<String> types = new ArrayList<>();
    private MemberTypePopupWindow memberTypePopupWindow;

    /**
     * Stays null until getPerInfoRt succeeds; the pickers, avatar upload and commitRefund check
     * for null before using it.
     */
    private PerInfoRtModel model;

    private NoScrollGridView noScrollGridView;
    private PicGridAdapter picAdapter;
    private PictureSelectorPopupWindow pop;
    /**
     * Holds the paths shown in the grid: server URLs from the loaded record come first, then local
     * paths that the picker appends.
     */
    private List<String> pictureList = new ArrayList<>();
    /**
     * Limits the total number of pictures, not the number added per pick; with 3 pictures already
     * shown, the picker is given a limit of 5 - 3 = 2.
     */
    private static final int maxSize = 5;
    private LinearLayout picsLl;


    /**
     * For loaded pictures, index i here matches index i in pictureList, because initImages fills
     * both in the same order.
     */
    private List<SmFileInfoModel> tempFiles;//旧的附件集合
    /**
     * Rebuilt on every save by uploadImages, and sent only when hasMendian is true.
     */
    private List<SmFileInfoModel> files;//要提交的附件集合

    /**
     * Set by setView from the member type; it decides whether saving uploads pictures and sends
     * the store name and attachments.
     */
    private boolean hasMendian = false;
    private PersionInfoPerfectPopupWindow persionInfoPerfectPopupWindow;
    /**
     * Written by each validation step in commitRefund and read by the modify success callback to
     * choose which result to show.
     */
    private boolean isComplete = true;
    /**
     * Set to true when the loaded record has status 4; in that case a successful save shows only a
     * toast.
     */
    private boolean isExamined = false;
    private static final String SUCCESS_NOTIFY = "请耐心等待果星云官方审核，" +
            "审核信息准确后，即可获得一张运费抵用券~";

    /**
     * initView must run before getData and initListener, because the getData callback uses
     * picAdapter and initListener attaches listeners to the popups that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        initView();
        getData();
        initListener();
        GalleryFinalUtil.initGalleryFinal(this);
    }

    private void initView() {
        initTitleBar("个人信息");
        headRLayout = (RelativeLayout) findViewById(R.id.id_rl_header);
        headImg = (ImageView) findViewById(R.id.id_img_header);
        vipNameEdt = (EditText) findViewById(R.id.id_tv_vip_name);
        typeLl = (LinearLayout) findViewById(R.id.id_ll_type);
        typeTv = (TextView) findViewById(R.id.id_tv_type);
        mendianLl = (LinearLayout) findViewById(R.id.id_ll_mendian_name);
        mendianEdt = (EditText) findViewById(R.id.id_edt_mendian_name);
        linkNameTxtTv = (TextView) findViewById(R.id.id_tv_linkname_text);
        linkNameEdt = (EditText) findViewById(R.id.id_edt_linkname);
        linkPhoneEdt = (EditText) findViewById(R.id.id_edt_linkphone);
        addressLl = (LinearLayout) findViewById(R.id.id_ll_address);
        addressTxtTv = (TextView) findViewById(R.id.id_tv_address_text);
        addressTv = (TextView) findViewById(R.id.id_tv_address);
        addressDetailEdt = (EditText) findViewById(R.id.id_edt_address_detail);
        picsLl = (LinearLayout) findViewById(R.id.id_ll_pics);
        noScrollGridView = (NoScrollGridView) findViewById(R.id.id_noScrollgridview);
        saveBtn = (Button) findViewById(R.id.id_btn_save);
        // Also creates files and tempFiles, which the load callback and the save path need to be
        // non-null.
        initGridView();

        // Uses a different tag from the grid picker, so each picker can tell its own results apart
        // in onActivityResult.
        headPop = new PictureSelectorPopupWindow(this, "PIC_PICTURE_HEADER");
        types.add("连锁水果超市");
        types.add("水果店");
        types.add("咖啡店/蛋糕店/奶茶店/西餐厅");
        types.add("企业");
        types.add("微商");
        types.add("个人");
        types.add("其他");
        memberTypePopupWindow = new MemberTypePopupWindow(context, types);
        persionInfoPerfectPopupWindow = new PersionInfoPerfectPopupWindow(context);
    }

    private void initGridView() {
        files = new ArrayList<>();
        tempFiles = new ArrayList<>();
        noScrollGridView = (NoScrollGridView) findViewById(R.id.id_noScrollgridview);
        // The adapter receives the same maxSize cap that the picker limit is computed from.
        picAdapter = new PicGridAdapter(this, maxSize);
        noScrollGridView.setAdapter(picAdapter);
        pop = new PictureSelectorPopupWindow(this, "PIC_PICTURE_MORE");
        pop.setListener(new PictureSelectorPopupWindow.OnListener() {
            @Override
            public void OnResultCallback(int requestCode, List<PhotoInfo> photoList) {
                // New local paths are appended after any loaded URLs; uploadImages treats every
                // entry from files.size() onward as a local file.
                for (PhotoInfo photoInfo : photoList) {
                    pictureList.add(photoInfo.getPhotoPath());
                }
                picAdapter.notifyDataSetChanged();
            }

            @Override
            public void openCamera() {

            }
        });

        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                KeyBoardUtil.hideSoftKeybord(PersonInfoActivity.this);
                // Tapping index pictureList.size(), one past the last picture, opens the picker;
                // for example, with 2 pictures a tap at index 2 opens it with room for 3 more.
                if (position == pictureList.size()) {
                    pop.setMaxSize(maxSize - pictureList.size());
                    pop.showPopupWindow(view);
                } else {
                    //显示大图
                    Intent intent = new Intent(PersonInfoActivity.this, PhotoViewerActivity.class);
                    intent.putExtra("position", position);
                    // The cast holds because pictureList is created as an ArrayList; the viewer
                    // receives the whole list and opens it at the tapped index.
                    intent.putStringArrayListExtra("imgUrls", (ArrayList<String>) pictureList);
                    startActivity(intent);
                }
            }
        });
    }

    private void initListener() {

        headPop.setListener(new PictureSelectorPopupWindow.OnListener() {
            @Override
            public void OnResultCallback(int requestCode, List<PhotoInfo> photoList) {
                // Only the first selected photo is used; the progress dialog shown here is
                // dismissed in both callbacks of uploadPhoto.
                String photoPath = photoList.get(0).getPhotoPath();
                dialogUtil.showProgressDialog("修改头像...");
                uploadPhoto(photoPath);
            }

            @Override
            public void openCamera() {

            }
        });


        headRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headPop.showPopupWindow(getWindow().getDecorView());

            }
        });


        typeLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                memberTypePopupWindow.show(getWindow().getDecorView());
            }
        });


        addressLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddressPop();

            }
        });

        memberTypePopupWindow.setOnSelectorPosition(new MemberTypePopupWindow.OnSelectorPoint() {
            @Override
            public void setOnSelectorPosition(int position) {
                // A type picked before the record has loaded is ignored.
                if (model == null) {
                    return;
                }
                model.setType(types.get(position));
                typeTv.setText(types.get(position));
                // Updates the store-only rows and hasMendian right away, so the next save follows
                // the new type.
                setView(types.get(position));
            }
        });

        // The incomplete-info popup's callback closes this screen.
        persionInfoPerfectPopupWindow.setListener(new PersionInfoPerfectPopupWindow.OnListener() {
            @Override
            public void callBack(PersionInfoPerfectPopupWindow mPopupWindow) {
                finish();
            }
        });


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Store types upload pictures first and submit from the upload callback; all other
                // types submit the form directly.
                if (hasMendian) {
                    uploadImages();
                } else {
                    commitRefund();
                }
            }
        });
    }


    private void uploadImages() {
        // Cleared first so that pressing save more than once does not add the same attachments
        // twice.
        files.clear();
        for (int i = 0; i < pictureList.size(); i++) {
            // An entry starting with "http" counts as already uploaded, and its attachment model
            // is reused from tempFiles at the same index.
            if (pictureList.get(i).startsWith("http")) {
                files.add(tempFiles.get(i));
            }
        }

        // Example: 2 loaded URLs plus 1 picked photo give files.size() 2 and pictureList.size() 3,
        // so the loop uploads only the path at index 2.
        if (pictureList.size() > files.size()) {
            List<File> fileList = new ArrayList<>();
            for (int i = files.size(); i < pictureList.size(); i++) {
                fileList.add(new File(pictureList.get(i)));
            }
            uploadFiles(fileList);
        } else {
            // When every picture is already on the server, nothing is uploaded and the form is
            // submitted directly.
            commitRefund();
        }
    }

    private void uploadFiles(List<File> fileList) {
        // This dialog stays open until commitRefund dismisses it or the upload fails.
        dialogUtil.showProgressDialog("正在上传图片...");
        // The same 800 by 800 values passed here are written below as the image height and width
        // of each new attachment.
        actionClient.getAppAction().applyForUpload(fileList, false, 800, 800,
                new ActionCallbackListener<List<SignWithFileModel>>() {
                    @Override
                    public void onSuccess(List<SignWithFileModel> data) {
                        // Each returned upload becomes an SmFileInfoModel appended after the
                        // reused attachments, keeping the same order as pictureList.
                        if (data != null) {
                            for (SignWithFileModel item : data) {
                                SmFileInfoModel model = new SmFileInfoModel();
                                model.setFileType(Integer.valueOf(item.getFileModel().getType()));
                                model.setFileKey(item.getFileModel().getFileKey());
                                model.setFileUrl(item.getFileModel().getFileUrl());
                                // The extension keeps the dot, so "a.jpg" gives ".jpg".
                                String extensionName = item.getFileModel().getName().substring(item.getFileModel().getName().lastIndexOf("."));
                                model.setExtensionName(extensionName);
                                model.setAliasFileName(item.getFileModel().getName());
                                model.setDescription(item.getFileModel().getFileExInfo());
                                model.setImageHeight(800);
                                model.setImageWidth(800);
                                // The reported size is narrowed to int for the length field.
                                model.setVVLength((int) item.getFileModel().getSize());
                                model.setMd5(item.getFileModel().getMd5());
                                files.add(model);
                            }
                            commitRefund();
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        dialogUtil.dismissProgressDialog();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * 提交信息
     */
    private void commitRefund() {
        // Without a loaded record there is nothing to build the request from, so only the dialog
        // opened by an upload step is dismissed.
        if (this.model == null) {
            dialogUtil.dismissProgressDialog();
            return;
        }
        // This local model shadows the field; this.model below always means the loaded record.
        PerInfoUpdateModel model = new PerInfoUpdateModel();
        // The image key comes from the loaded record or from a newer avatar upload, and is sent
        // only when it is not empty.
        if (!StringUtil.isEmpty(this.model.getImgKey())) {
            model.setImgKey(this.model.getImgKey());
        }
        String vipName = vipNameEdt.getText().toString().trim();
        // Each check below follows the same pattern: dismiss any progress dialog, show a toast and
        // return before any request is sent, so only the first missing field is reported.
        if (StringUtil.isEmpty(vipName)) {
            dialogUtil.dismissProgressDialog();
            Toast.makeText(context, "请填写会员名称", Toast.LENGTH_SHORT).show();
            return;
        }

        // Names with the reserved prefix are rejected; getData also leaves such names out of the
        // field, so the user has to enter a new one.
        if (vipName.startsWith("果星云")) {
            dialogUtil.dismissProgressDialog();
            Toast.makeText(context, "会员名称不能以“果星云”开头", Toast.LENGTH_SHORT).show();
            return;
        }

        model.setName(vipName);

        String typeStr = typeTv.getText().toString().trim();
        if (StringUtil.isEmpty(typeStr)) {
            isComplete = false;
            dialogUtil.dismissProgressDialog();
            Toast.makeText(context, "请选择门店类型", Toast.LENGTH_SHORT).show();
            return;
        }
        isComplete = true;
        model.setType(typeStr);

        // The store name and the attachments are added only for store types; unlike the other
        // fields, the store name is not trimmed.
        if (hasMendian) {
            String storeName = mendianEdt.getText().toString();
            if (StringUtil.isEmpty(storeName)) {
                isComplete = false;
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, "请输入门店名称", Toast.LENGTH_SHORT).show();
                return;
            }
            isComplete = true;
            model.setStoreName(storeName);

            model.setFileInfos(files);
        }


        String linkman = linkNameEdt.getText().toString().trim();
        if (StringUtil.isEmpty(linkman)) {
            isComplete = false;
            dialogUtil.dismissProgressDialog();
            Toast.makeText(context, "请输入联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        isComplete = true;
        model.setLinkMan(linkman);

        String phone = linkPhoneEdt.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            isComplete = false;
            dialogUtil.dismissProgressDialog();
            Toast.makeText(context, "请输入联系方式", Toast.LENGTH_SHORT).show();
            return;
        }
        isComplete = true;
        model.setLinkPhone(phone);

        // The region text is only checked for being non-empty; the names and codes sent come from
        // the loaded record or from the address picker.
        String tempAddress = addressTv.getText().toString();

        if (StringUtil.isEmpty(tempAddress)) {
            isComplete = false;
            dialogUtil.dismissProgressDialog();
            Toast.makeText(context, "请输入地址", Toast.LENGTH_SHORT).show();
            return;
        }
        isComplete = true;
        model.setProvinceName(this.model.getProvinceName());
        model.setProvinceCode(this.model.getProvinceCode());
        model.setCityName(this.model.getCityName());
        model.setCityCode(this.model.getCityCode());
        model.setCountyName(this.model.getCountyName());
        model.setCountyCode(this.model.getCountyCode());
        String addressStr = addressDetailEdt.getText().toString().trim();
        if (StringUtil.isEmpty(addressStr)) {
            isComplete = false;
            dialogUtil.dismissProgressDialog();
            Toast.makeText(context, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }

        isComplete = true;
        model.setLinkAddress(addressStr);
        // The modify call runs only after every check has passed.
        actionClient.getPersonInfoAction().modify(model,
                new ActionCallbackListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        dialogUtil.dismissProgressDialog();
                        // Posted before the result is shown, so other screens subscribed to
                        // "modify_persion_info" can refresh.
                        EventBus.getDefault().post(new MessageEvent("modify_persion_info", ""));
                        // A member not yet reviewed gets the success dialog when isComplete is
                        // true and the incomplete-info popup otherwise; a reviewed member gets
                        // only a toast.
                        if (isComplete && !isExamined) {
                            showSuccessDialog();
                        } else if (!isComplete && !isExamined) {
                            showParamNull();
                        } else {
                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        dialogUtil.dismissProgressDialog();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    private void showParamNull() {
        persionInfoPerfectPopupWindow.showPopupWindow(getWindow().getDecorView());
    }

    private void showSuccessDialog() {
        // The dialog cannot be cancelled, so its button, which closes the screen, is the only way
        // to dismiss it.
        AlertDialog mAlertDialog = new AlertDialog(this).builder();
        mAlertDialog.setMsg(SUCCESS_NOTIFY)
                .setCancelable(false)
                .setPositiveButton("知道了", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PersonInfoActivity.this.finish();
                    }
                });
        mAlertDialog.show();
    }

    private void setView(String type) {
        // The first three types in the types list show the store-name and picture rows and relabel
        // the address as a store address; the last four hide them. Any other value, such as an
        // empty type from the server, leaves the views and hasMendian unchanged.
        if ("连锁水果超市".equals(type) || "水果店".equals(type) || "咖啡店/蛋糕店/奶茶店/西餐厅".equals(type)) {
            mendianLl.setVisibility(View.VISIBLE);
            picsLl.setVisibility(View.VISIBLE);
            addressTxtTv.setText("门店地址");
            hasMendian = true;
        } else if ("企业".equals(type) || "微商".equals(type) || "个人".equals(type) || "其他".equals(type)) {
            mendianLl.setVisibility(View.GONE);
            picsLl.setVisibility(View.GONE);
            addressTxtTv.setText("联系地址");
            hasMendian = false;
        }
    }

    private void showAddressPop() {
        // Does nothing until the record has loaded, because the picker writes its result into
        // model.
        if (model == null) {
            return;
        }
        KeyBoardUtil.hideSoftKeybord(this);
        AddressSelectorPopupWindow mAddressPopupWindow = new AddressSelectorPopupWindow(
                context, getWindow().getDecorView());
        // The picker is preselected only when all three codes are present; otherwise it opens at
        // its default place.
        if (!StringUtil.isEmpty(model.getCityCode())
                && !StringUtil.isEmpty(model.getCountyCode())
                && !StringUtil.isEmpty(model.getProvinceCode())) {
            mAddressPopupWindow.setCurrentPlace(model.getProvinceCode(), model.getCityCode(),
                    model.getCountyCode());
        }
        mAddressPopupWindow.setAddress(new AddressSelectorPopupWindow.GetAddress() {
            @Override
            public void Address(String province, String provinceCode,
                                String city, String cityCode, String town,
                                String townCode) {
                // When the city is either of these two names it is left out of the displayed text,
                // but its name and code are still stored in model.
                if (city.equals("市辖区") || city.equals("县")) {
                    addressTv.setText(province + town);
                } else {
                    addressTv.setText(province + city + town);
                }

                model.setProvinceCode(provinceCode);
                model.setProvinceName(province);
                model.setCityCode(cityCode);
                model.setCityName(city);
                model.setCountyCode(townCode);
                model.setCountyName(town);
            }
        });
    }


    private void getData() {

        // The success callback fills the form and sets model, hasMendian and isExamined; until it
        // runs, most controls do nothing.
        actionClient.getPersonInfoAction().getPerInfoRt(
                new ActionCallbackListener<PerInfoRtModel>() {
                    @Override
                    public void onSuccess(PerInfoRtModel data) {
                        model = data;
                        String headImgUrl = data.getImgUrl();
                        if (!TextUtils.isEmpty(headImgUrl)) {
                            LoadImgUtil.loadHeadImg(headImgUrl, headImg);
                            model.setImgKey(data.getImgKey());
                        }
                        String vipName = data.getName();
                        // A stored name with the reserved prefix is not shown, so the field stays
                        // empty and commitRefund will ask for a name.
                        if (!TextUtils.isEmpty(vipName) && !vipName.startsWith("果星云")) {
                            vipNameEdt.setText(vipName);
                        }

                        String memberType = data.getType();
                        typeTv.setText(memberType);
                        // setView runs here so that hasMendian and the visible rows match the
                        // loaded type before the user saves.
                        setView(memberType);
                        mendianEdt.setText(data.getStoreName());
                        linkNameEdt.setText(data.getLinkMan());
                        linkPhoneEdt.setText(data.getLinkPhone());
                        if (!TextUtils.isEmpty(data.getProvinceName())) {
                            // The region line is built only when a province name exists, joining
                            // province, city and county names with no separator.
                            addressTv.setText(data.getProvinceName() + data.getCityName() + data.getCountyName());
                        }

                        addressDetailEdt.setText(data.getLinkAddress());

                        // With attachments, initImages fills tempFiles and pictureList; otherwise
                        // the adapter gets the still-empty list, which leaves only the add cell.
                        List<SmFileInfoModel> fileInfos = data.getFileInfos();
                        if (fileInfos.size() != 0) {
                            initImages(fileInfos);
                        } else {
                            picAdapter.setItems(pictureList);
                        }
                        // Status 4 marks the profile as already reviewed, which changes what a
                        // successful save shows.
                        if (data.getStatus() == 4) {
                            isExamined = true;
                        } else {
                            isExamined = false;
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // On failure model stays null, so the type picker and address picker do
                        // nothing, and saving goes no further than commitRefund's null check.
                        com.galrilix.core.util.T.showShort(context, message);
                    }
                });
    }

    /**
     * Adds to tempFiles and pictureList in the same order, which keeps the index pairing that
     * uploadImages depends on.
     */
    private void initImages(List<SmFileInfoModel> fileInfos) {
        tempFiles.addAll(fileInfos);
        for (SmFileInfoModel fileInfo : fileInfos) {
            pictureList.add(fileInfo.getFileUrl());
        }
        picAdapter.setItems(pictureList);
    }

    /**
     * Uploads the avatar with 512 by 512 values; on success the new key is stored in model, so the
     * next save sends it, and the new image is shown.
     */
    private void uploadPhoto(String path) {
        File file = new File(path);
        actionClient.getAppAction().applyForUpload(file, false, 512, 512, new ActionCallbackListener<SignWithFileModel>() {
            @Override
            public void onSuccess(SignWithFileModel data) {
                dialogUtil.dismissProgressDialog();
                // A missing file model or an unloaded record is treated as a failed upload.
                if (data != null && data.getFileModel() != null && model != null) {
                    String fileKey = data.getFileModel().getFileKey();
                    String fileUrl = data.getFileModel().getFileUrl();
                    model.setImgKey(fileKey);
                    LoadImgUtil.loadimg(fileUrl, headImg);
                } else {
                    Toast.makeText(context, "上传头像失败，请重试", Toast.LENGTH_SHORT).show();
                }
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
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker takes the camera result it asked for.
        headPop.onActivityResult(requestCode, resultCode, data);
        // Each popup receives every result, so they rely on their different tags to act only on
        // their own requests.
        pop.onActivityResult(requestCode, resultCode, data);
    }
}
