/*
 * Lists the user's shipping addresses and lets the user pick, search or create one. The list is
 * reloaded from the shipping-address action on every onResume; that reload is also how an address
 * added in ShippingAddressCreateActivity appears after returning. The search box filters in
 * memory, and its clear button reloads from the server. Tapping a row reports that row's id to the
 * caller as the activity result.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.ClearEditText;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ShippingAddressListAdapter;
import com.galrilix.model.SaReceiptAddressListModel;

import java.util.ArrayList;
import java.util.List;

/**
 *  联系人收货地址列表
 */
public class ShippingAddressListActivity extends FBaseActivity {
    private static final String TAG = ShippingAddressListActivity.class.getSimpleName();

    ClearEditText mSearchEdt;
    private ListView shippingAddressList;
    private ShippingAddressListAdapter listAdapter;

    /**
     * 收货地址id
     */
    private int defChecked;
    /**
     * 新建收货地址LLayout
     */
    private LinearLayout shippingAddressCreateRLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address_list);
        defChecked = getIntent().getIntExtra("defChecked",0);
        initView();
        initListener();
    }

    private void initView(){
        initTitleBar("收货地址");

        mSearchEdt = (ClearEditText)findViewById(R.id.edt_search_input);
        // Closes the keyboard for the search box when the screen opens.
        KeyBoardUtil.closeKeybord(mSearchEdt,context);
        shippingAddressList = (ListView)findViewById(R.id.list_shipping_address);
        listAdapter = new ShippingAddressListAdapter(context, defChecked);
        shippingAddressList.setAdapter(listAdapter);

        shippingAddressCreateRLayout = (LinearLayout)findViewById(R.id.llayout_shipping_address_create);
    }
    private void initListener(){
        mSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty query returns false, so the editor action is not consumed.
                String key = v.getText().toString();
                if (!key.isEmpty()){
                    List<SaReceiptAddressListModel> data = new ArrayList<>();
                    // Filters whatever the adapter currently holds, so a second search narrows the
                    // previous result. Clearing the box calls getData to restore the full list.
                    for (SaReceiptAddressListModel model:listAdapter.getData()) {
                        // Substring match on phone, address or name. For example, the key 138
                        // keeps any entry whose phone contains 138.
                        if (model.getMobilePh().contains(key)||model.getAddress().contains(key)||model.getUserName().contains(key)){
                            data.add(model);
                        }
                    }
                    listAdapter.setItems(data);
                    KeyBoardUtil.closeKeybord(mSearchEdt,context);
                    return true;
                }
                return false;
            }
        });
        mSearchEdt.setOnClearClickListener(new ClearEditText.OnClearClickListener() {
            @Override
            public void onClear() {
                getData();
            }
        });

        shippingAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SaReceiptAddressListModel model = (SaReceiptAddressListModel)parent.getAdapter().getItem(position);

                Intent intent = new Intent();
                intent.putExtra("receiptId",model.getId());
                setResult(RESULT_OK,intent);
                // The result is always set, but the activity only closes when intoType is
                // something other than myFragment. From that entry point the list stays open.
                if(!getIntent().getStringExtra("intoType").equals("myFragment")){
                    finish();
                }
            }
        });

        shippingAddressCreateRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ShippingAddressCreateActivity.class);
                // Started without a request code. The new entry shows up through the onResume
                // reload, not through a returned result.
                startActivity(intent);
            }
        });
    }

    private void getData(){

        actionClient.getShippingAddressAction().findAll( new ActionCallbackListener<List<SaReceiptAddressListModel>>() {
            @Override
            public void onSuccess(List<SaReceiptAddressListModel> data) {

                // A null list leaves the current items unchanged.
                if(data!=null){
                    listAdapter.setItems(data);
                }
            }

            @Override
            public void onFailure(String errCode, String errMessage) {

                Toast.makeText(context,errMessage,Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs when the screen is first shown and each time the user returns to it.
        getData();
    }
}
