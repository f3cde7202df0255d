/*
 * Shows a list of phone entries fetched once from getPhones when the screen opens. A reply fills a
 * TelAdapter bound to the ListView, and a failure shows the error message as a short toast.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.TelAdapter;
import com.galrilix.model.CodeNameModel;

import java.util.List;

public class TelActivity extends FBaseActivity {
    private static final String TAG = TelActivity.class.getSimpleName();
    private ListView telList;

    private TelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tel);

        initView();
        // The request runs after initView so the adapter already exists when the callback fills
        // it.
        initData();
        initListener();
    }

    private void initView() {


        initTitleBar("常用电话");


        telList = (ListView) findViewById(R.id.id_listview);

        adapter = new TelAdapter(this);

        telList.setAdapter(adapter);
    }

    private void initData() {
        actionClient.getPublicServiceAction().getPhones(new ActionCallbackListener<List<CodeNameModel>>() {
            @Override
            public void onSuccess(List<CodeNameModel> data) {

                // An empty reply keeps the adapter's current items, which on this single load
                // means the list stays blank.
                if( data.size() > 0 ){
                    adapter.setItems(data);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                T.showShort(context, errorMessage);
            }
        });
    }

    private void initListener() {
    }


}
