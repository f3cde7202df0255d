/*
 * Shows the detail page of the shop whose id comes in the intent. A single detail request fills
 * the title, logo, name, contact person, phone and address; the stall line appears only for inner
 * shops. The shop's description HTML is wrapped by getHtmlData into a full page that links local
 * stylesheets, and the page loads into a WebView that exposes a JavaScript bridge. The phone
 * button calls the number that the response stores as its tag.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.CallUtil;
import com.galrilix.core.view.ProgressWebView;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.view.JavascriptInterface;
import com.galrilix.model.SpShopDetailModel;

public class ShopInfoActivity extends FBaseActivity {
    private static final String TAG=ShopInfoActivity.class.getSimpleName();

    private ImageView headImg;
    private TextView shopNameTxt;
    private LinearLayout shopAddressLLayout;
    private ProgressWebView summaryWebView;

    private TextView shopAddressAreaTxt;
    private TextView shopLinkManTxt;
    private TextView shopPhoneTxt;
    private ImageButton shopPhoneBtn;
    private TextView shopAddressTxt;



    /**
     * Defaults to 0 when the intent has no shopId extra.
     */
    private int shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_info);
        shopId=getIntent().getIntExtra("shopId",0);
        initView();
        initListener();
        getData();
    }

    private void getData(){
        actionClient.getShopAction().getShopDetail(shopId, new ActionCallbackListener<SpShopDetailModel>() {
            @Override
            public void onSuccess(SpShopDetailModel data) {
                if (data!=null){
                    // The title bar is set up only after the detail arrives, using the shop's
                    // name.
                    initTitleBar(data.getName());
                    String imgUrl=data.getImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)){
                        LoadImgUtil.loadimg(imgUrl,headImg);
                    }
                    shopNameTxt.setText(data.getName());
                    shopLinkManTxt.setText(data.getLinkMan());
                    shopPhoneTxt.setText(data.getMobilePh());
                    shopAddressTxt.setText(data.getAddress());
                    // Inner shops show their stall location; for other shops the whole
                    // address-area row is hidden.
                    if (data.getInner()){
                        shopAddressAreaTxt.setText(data.getShopStall());
                    }else {
                        shopAddressLLayout.setVisibility(View.GONE);
                    }
                    shopPhoneBtn.setTag(data.getMobilePh());

                    // The description is wrapped in a full HTML page before loading;
                    // loadDataWithBaseURL gets a null base URL, and the stylesheets are given as
                    // absolute asset URLs.
                    String html= getHtmlData(data.getDescriptionHtmlS());
                    summaryWebView.loadDataWithBaseURL(null,html, "text/html; charset=utf-8", "utf-8", null);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context,errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        headImg=(ImageView)findViewById(R.id.img_shop_logo);
        shopNameTxt=(TextView)findViewById(R.id.txt_shop_name);
        shopAddressLLayout=(LinearLayout)findViewById(R.id.llayout_shop_address);
        shopAddressAreaTxt=(TextView)findViewById(R.id.txt_shop_address_area);
        shopLinkManTxt=(TextView)findViewById(R.id.txt_shop_linkman);
        shopPhoneTxt=(TextView)findViewById(R.id.txt_shop_phone);
        shopPhoneBtn=(ImageButton)findViewById(R.id.btn_shop_phone);
        shopAddressTxt=(TextView)findViewById(R.id.txt_shop_address);


        summaryWebView=(ProgressWebView)findViewById(R.id.id_wb_summary);
        // Makes the JavascriptInterface object visible to the page's scripts under the name
        // imageListener.
        summaryWebView.addJavascriptInterface(new JavascriptInterface(context),"imageListener");
    }

    private void initListener() {
        shopPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only when the detail loads, so before that the call gets null.
                String phoneNo=(String)v.getTag();
                CallUtil.toCall(ShopInfoActivity.this,phoneNo);
            }
        });
    }

    /**
     * Places the HTML body between a head that fixes the viewport scale at 1, stops user zooming
     * and links two stylesheets from the app's assets. The body is inserted as is, and a null body
     * becomes the text "null" through string concatenation.
     */
    public String getHtmlData(String bodyHTML) {
        String head = "<html>"
                + "<head>"
                +"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,minimum-scale=1,maximum-scale=1, user-scalable=no\">"
                + " <link rel=\"stylesheet\" href=\"file:///android_asset/editor.css\">"
                +"<link rel=\"stylesheet\" href=\"file:///android_asset/editor-android.css\">"
                + "</head><body>";
        String end = "</body></html>";
        String html = head + bodyHTML + end;
        return html;
    }

}
