/*
 * Collects a new shipping address (recipient, phone, province/city/county, street detail and
 * default flag) and submits it through the shipping-address action. Tapping the area row hides the
 * keyboard and opens a region picker seeded with the last picked codes. The picker's callback
 * stores the three codes and shows the three names. Submitting shows a progress dialog and sends
 * the fields; on success it hands the new receipt id back to the caller as the activity result and
 * closes.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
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
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.core.view.AddressSelectorPopupWindow;
import com.galrilix.fruitstar.R;

/**
 * 联系人收货地址新建
 */
public class ShippingAddressCreateActivity extends FBaseActivity {
    private static final String TAG = ShippingAddressCreateActivity.class.getSimpleName();

    private View rootView;
    //收货人
    private ClearEditText userNameEdt;
    //联系电话
    private ClearEditText mobilePhEdt;
    //省市区Layout
    private LinearLayout areaLLayout;
    //省市区
    private TextView areaTxt;
    //省份Code
    private String provinceCode;
    //城市Code
    private String cityCode;
    //地区Code
    private String countyCode;
    //详细地址
    private EditText addressEdt;
    //设为默认
    private SwitchButton defaultBtn;
    //保存
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address_create);
        initView();
        initListener();
    }

    private void initView(){
        initTitleBar("添加收货地址");
        // Root view that the region picker popup is anchored to.
        rootView = findViewById(R.id.llayout_shipping_address);

        userNameEdt = (ClearEditText)findViewById(R.id.edt_shipping_address_username);
        mobilePhEdt = (ClearEditText)findViewById(R.id.edt_shipping_address_mobileph);
        areaLLayout = (LinearLayout)findViewById(R.id.llayout_shipping_area);
        areaTxt = (TextView)findViewById(R.id.txt_shipping_area);
        addressEdt = (EditText)findViewById(R.id.edt_shipping_address);
        defaultBtn = (SwitchButton) findViewById(R.id.btn_shipping_address_default);
        submitBtn = (Button)findViewById(R.id.btn_submit);
    }
    private void initListener(){
        areaLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideSoftKeybord(ShippingAddressCreateActivity.this);
                // A new picker is built on each tap. setCurrentPlace passes the codes from the
                // previous pick, so reopening starts from that selection.
                AddressSelectorPopupWindow addressSelectorPopupWindow = new AddressSelectorPopupWindow(context,rootView);
                addressSelectorPopupWindow.setCurrentPlace(provinceCode,cityCode,countyCode);

                addressSelectorPopupWindow.setAddress(new AddressSelectorPopupWindow.GetAddress() {
                    @Override
                    public void Address(String provinceName, String provinceCode, String cityName, String cityCode, String areaName, String areaCode) {
                        // The fields are qualified with the outer class because the callback
                        // parameters share their names; plain names would only assign the
                        // parameters.
                        ShippingAddressCreateActivity.this.provinceCode = provinceCode;
                        ShippingAddressCreateActivity.this.cityCode = cityCode;
                        ShippingAddressCreateActivity.this.countyCode = areaCode;
                        // The display text joins the three names with single spaces into one line.
                        areaTxt.setText(provinceName + " " + cityName + " " + areaName);
                    }
                });
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text fields are read as typed and passed on with no checks in this method.
                String userName = userNameEdt.getText().toString();
                String mobilePh = mobilePhEdt.getText().toString();
                String address = addressEdt.getText().toString();
                // 状态4表示开关已打开
                boolean isDefault = defaultBtn.getState()==4;

                dialogUtil.showProgressDialog();
                // Both callbacks dismiss the progress dialog, so either outcome releases it.
                actionClient.getShippingAddressAction().add(userName, mobilePh, provinceCode, cityCode, countyCode, address, isDefault, new ActionCallbackListener<Integer>() {
                    @Override
                    public void onSuccess(Integer receiptId) {
                        dialogUtil.dismissProgressDialog();
                        Toast.makeText(context,"添加成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The caller receives the id under the key receiptId with RESULT_OK. A
                        // failure leaves the form open and shows the server message in a toast.
                        intent.putExtra("receiptId",receiptId);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        dialogUtil.dismissProgressDialog();
                        Toast.makeText(context,errMessage,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
