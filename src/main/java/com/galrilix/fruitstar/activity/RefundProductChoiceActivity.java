/*
 * Lets the user pick which order items a freight refund covers: getData loads the freight's orders
 * by the FreightId extra into allData and the list adapter, and the title bar's "完成" action
 * gathers every checked item across all orders and returns them to the caller. The result is
 * delivered with code 88 and the "choiceList" extra, and the page finishes only when at least one
 * item is checked.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.TitleBar;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.FreightProductChoiceAdapter;
import com.galrilix.model.SaFreightDetailModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 退款选择商品页面
 */
public class RefundProductChoiceActivity extends FBaseActivity {
    private static final String TAG = "RefundProductChoiceActivity";
    private ListView listview;
    private FreightProductChoiceAdapter adapter;
    private int freightId;
    /**
     * Rebuilt on every "完成" tap, so repeated taps never accumulate duplicates.
     */
    private List<SaOrderListItemModel> choicedModel=new ArrayList<SaOrderListItemModel>();
    /**
     * Starts as an empty model and is replaced only by non-null loaded data.
     */
    private SaFreightDetailModel allData=new SaFreightDetailModel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_product_choice);
        initView();
        getData();
    }

    private void initView() {
        initTitleBar("选择退款商品");
        titleBar.setActionTextColor(getResources().getColor(R.color.text_dark_orange));
        titleBar.addAction(new TitleBar.TextAction("完成") {
            @Override
            public void performAction(View view) {
                getChoiceData();
            }
        });
        listview=(ListView)findViewById(R.id.id_lv);
        adapter=new FreightProductChoiceAdapter(context);
        listview.setAdapter(adapter);
        freightId=getIntent().getIntExtra("FreightId",0);
    }

    /*
     * 获取被勾选的数据
     */
    private void getChoiceData() {
        choicedModel=new ArrayList<SaOrderListItemModel>();
        for (SaOrderListModel saOrderListModel:allData.getOrders()){
            for (SaOrderListItemModel saOrderListItemModel:saOrderListModel.getItems()){
                if (saOrderListItemModel.isChecked()) {
                    choicedModel.add(saOrderListItemModel);
                }
            }
        }
        // With nothing checked the user is prompted, and the page stays open without setting a
        // result.
        if (choicedModel.size()==0){
            Toast.makeText(context,"请选择要退款的商品",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent=new Intent();
        // ArrayList is Serializable, and the cast picks the Serializable overload of putExtra.
        intent.putExtra("choiceList", (Serializable)choicedModel);
        setResult(88,intent);
        finish();
    }

    private void getData() {
        actionClient.getFreightAction().findDetailById(freightId, new ActionCallbackListener<SaFreightDetailModel>() {

            @Override
            public void onSuccess(SaFreightDetailModel data) {
               // A null response is ignored, leaving the previous data and list contents in place.
               if (data!=null){
                   allData=data;
                   adapter.setItems(allData.getOrders());
               }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
