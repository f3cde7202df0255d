/*
 * Edits or deletes one existing shipping address, identified by the id extra. onCreate binds the
 * views, attaches the listeners, then fetches the detail. The fetched model becomes the working
 * copy that area picks and form fields are written into. Save and delete both use one shared
 * confirmation popup, whose listener is replaced on each tap so that its OK button runs update or
 * delete. Either call closes the screen on success and shows the server message in a toast on
 * failure.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.ClearEditText;
import com.galrilix.core.control.SwitchButton;
import com.galrilix.core.view.AddressSelectorPopupWindow;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.view.AddressNotifyPopupwindow;
import com.galrilix.model.SaReceiptAddressDetailModel;

/**
 * 联系人收货地址编辑
 */
public class ShippingAddressUpdateActivity extends FBaseActivity {
    private static final String TAG = ShippingAddressUpdateActivity.class.getSimpleName();

    private View rootView;
    //收货人
    private ClearEditText userNameEdt;
    //联系电话
    private ClearEditText mobilePhEdt;
    //省市区Layout
    private LinearLayout areaLLayout;
    //省市区
    private TextView areaTxt;
    //详细地址
    private EditText addressEdt;
    //设为默认
    private SwitchButton defaultBtn;
    //保存
    private Button submitBtn;
    //删除
    private Button deleteBtn;

    //参数id
    private int id;

    /**
     * Null until getDetail succeeds with a non-null result; area picks and update both depend on
     * it.
     */
    private SaReceiptAddressDetailModel model;

    /**
     * One instance serves both confirmations, so its text and listener are set again on every tap.
     */
    private AddressNotifyPopupwindow popupwindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address_update);
        id=getIntent().getIntExtra("id",0);
        initView();
        initListener();
        // Called last so that the fields it fills are already bound.
        getData();
    }

    private void getData() {
        actionClient.getShippingAddressAction().getDetail(id, new ActionCallbackListener<SaReceiptAddressDetailModel>() {
            @Override
            public void onSuccess(SaReceiptAddressDetailModel data) {
                if(data!=null) {
                    model = data;
                    // The three names are joined with spaces, the same format the area picker
                    // callback writes.
                    areaTxt.setText(data.getProvinceName() + " " + data.getCityName() + " " + data.getCountyName());
                    userNameEdt.setText(data.getUserName());
                    mobilePhEdt.setText(data.getMobilePh());
                    addressEdt.setText(data.getAddress());
                    // The default flag goes straight to the switch. update reads it back by
                    // comparing the switch state with 4.
                    defaultBtn.setState(data.getDefault());
                }
            }
            @Override
            public void onFailure(String errCode, String errMessage) {
                Toast.makeText(context,errMessage,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initListener(){
        areaLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the detail has loaded, because the picker is seeded from
                // the model's codes.
                if (model == null) return;
                AddressSelectorPopupWindow addressSelectorPopupWindow = new AddressSelectorPopupWindow(context, rootView);
                addressSelectorPopupWindow.setCurrentPlace(model.getProvinceCode(),model.getCityCode(),model.getCountyCode());
                addressSelectorPopupWindow.setAddress(new AddressSelectorPopupWindow.GetAddress() {
                    @Override
                    public void Address(String provinceName, String provinceCode, String cityName, String cityCode, String areaName, String areaCode) {
                        // The picked codes go straight into the model, so update sends them
                        // without separate fields.
                        model.setCityCode(cityCode);
                        model.setProvinceCode(provinceCode);
                        model.setCountyCode(areaCode);
                        areaTxt.setText(provinceName + " " + cityName + " " + areaName);
                    }
                });
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK triggers update; the cancel callback here adds no action of its own.
                popupwindow.showPopupWindow(getWindow().getDecorView());
                popupwindow.setContentTv(getResources().getString(R.string.address_notify_edit));
                popupwindow.setListener(new AddressNotifyPopupwindow.Listener() {
                    @Override
                    public void okClick() {
                        update();
                    }

                    @Override
                    public void cancelClick() {

                    }
                });

            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same popup is shown with the delete text. OK triggers delete, which removes
                // the address by id rather than through the model.
                popupwindow.showPopupWindow(getWindow().getDecorView());
                popupwindow.setContentTv(getResources().getString(R.string.address_notify_delete));
                popupwindow.setListener(new AddressNotifyPopupwindow.Listener() {
                    @Override
                    public void okClick() {
                        delete();
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
            }

        });
    }

    private void delete(){

        // Uses the id extra directly, so deleting does not wait for the detail to load.
        actionClient.getShippingAddressAction().delete(id, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {


                Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String errCode, String errMessage) {
                Toast.makeText(context,errMessage,Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void update(){

        // The field text is read first, but nothing is written or sent if the detail never loaded.
        String userName = userNameEdt.getText().toString();
        String mobilePh = mobilePhEdt.getText().toString();
        String address = addressEdt.getText().toString();
        // 状态4表示开关已打开
        boolean isDefault = defaultBtn.getState()==4;
        if (model == null) return;
        // The form values overwrite the model, which already carries any codes from the area
        // picker. The whole model is then sent, keyed by model.getId().
        model.setUserName(userName);
        model.setMobilePh(mobilePh);
        model.setAddress(address);
        model.setDefault(isDefault);
        actionClient.getShippingAddressAction().update(model.getId(),model.getUserName(),model.getMobilePh(),model.getProvinceCode(),model.getCityCode(),model.getCountyCode(),model.getAddress(),model.getDefault(), new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                Toast.makeText(context,"修改成功",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String errCode, String errMessage) {
                Toast.makeText(context,errMessage,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView(){
        initTitleBar("编辑收货地址");
        rootView = findViewById(R.id.llayout_shipping_address);

        userNameEdt = (ClearEditText)findViewById(R.id.edt_shipping_address_username);
        mobilePhEdt = (ClearEditText)findViewById(R.id.edt_shipping_address_mobileph);
        areaLLayout = (LinearLayout)findViewById(R.id.llayout_shipping_area);
        areaTxt = (TextView)findViewById(R.id.txt_shipping_area);
        addressEdt = (EditText)findViewById(R.id.edt_shipping_address);
        submitBtn = (Button)findViewById(R.id.btn_submit);
        deleteBtn = (Button)findViewById(R.id.btn_delete_shipping_address);

        defaultBtn = (SwitchButton) findViewById(R.id.btn_shipping_address_default);

        // Created here, before initListener attaches the handlers that use it.
        popupwindow=new AddressNotifyPopupwindow(context);

    }
}
