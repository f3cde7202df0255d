/*
 * Service menu with three image buttons. One opens, via ACTION_VIEW, a URL fetched from the server
 * at startup; the other two open TelActivity and NoticeActivity. onCreate finds the views, starts
 * the URL request and then attaches the listeners. Because the request is asynchronous, the first
 * button checks dzUrl itself.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;

/**
 * @des 服务页面
 */
public class ServiceActivity extends FBaseActivity {

    private final static String TAG = ShippingAddressCreateActivity.class.getSimpleName();

    private ImageView billIBtn;
    private ImageView telIBtn;
    private ImageView noticeIBtn;
    /**
     * Null until getDzdUrl succeeds, and it stays null if the request fails.
     */
    private String dzUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        initView();

        initData();

        initListener();
    }

    private void initView(){
        initTitleBar("图文公告");

        billIBtn=(ImageView) findViewById(R.id.id_img_bill);
        telIBtn=(ImageView) findViewById(R.id.id_img_tel);
        noticeIBtn=(ImageView) findViewById(R.id.id_img_notice);


    }

    private void initListener(){
        billIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the URL has arrived, or after the request failed, does nothing.
                if (dzUrl == null) {
                    return;
                }
                // ACTION_VIEW hands the URL to whatever app the system resolves for it.
                Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(dzUrl));
                startActivity(intent);
            }
        });

        telIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(context,TelActivity.class);
                startActivity(intent);
            }
        });

        noticeIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(context,NoticeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData(){
        // Failures are ignored, which leaves the first button without an effect.
        actionClient.getPublicServiceAction().getDzdUrl(new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                dzUrl=data;
            }

            @Override
            public void onFailure(String errorCode, String message) {

            }
        });
    }
}
