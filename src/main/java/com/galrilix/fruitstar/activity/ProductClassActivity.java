/*
 * Drives a three-level product category browser: big types in one list, the small types of the
 * selected big type in a second, and the grades of the selected small type in a third. Each level
 * is fetched only after a level above has been chosen. Startup picks the first big type and chains
 * getBigData, getSmallData and getSpecialData through their success callbacks, using bigTypeCode
 * and smallTypeCode as the keys shared between steps. The small-type and grade lists each get a
 * prepended catch-all entry. Choosing that entry or any grade opens ProductListActivity with
 * smallTypeCode as code and the grade code as specialCode.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductBigTypeAdapter;
import com.galrilix.fruitstar.adapter.ProductSmallTypeAdapter;
import com.galrilix.fruitstar.adapter.ProductSpecialTypeAdapter;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.PmProductTypeListModel;

import java.util.List;

public class ProductClassActivity extends FBaseActivity {
    private static final String TAG = "ProductClassActivity";

    private ListView bigTypeList;
    private ProductBigTypeAdapter bigAdapter;
    private ListView smallTypeList;
    private ProductSmallTypeAdapter smallAdapter;
    private ListView specialTypeList;
    private ProductSpecialTypeAdapter specialAdapter;
    private String bigTypeCode;
    private String smallTypeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_class);
        initView();
        getBigData();
    }

    private void initView() {
        initTitleBar("全部分类");

        bigTypeList = (ListView) findViewById(R.id.list_bigtype);
        bigAdapter = new ProductBigTypeAdapter(context);
        bigTypeList.setAdapter(bigAdapter);
        // Marks the first row as selected before any data arrives, matching getBigData, which
        // picks element 0 as the starting big type.
        setBigItemSelector(0);

        smallTypeList = (ListView) findViewById(R.id.list_small_type);
        smallAdapter = new ProductSmallTypeAdapter(context);
        smallTypeList.setAdapter(smallAdapter);

        specialTypeList = (ListView) findViewById(R.id.list_special_type);
        specialAdapter = new ProductSpecialTypeAdapter(context);
        specialTypeList.setAdapter(specialAdapter);

        // Listeners are attached here, after all three lists have their adapters.
        initListener();
    }

    private void getBigData() {
        // The dialog is dismissed in getSmallData's callbacks, or here when no small-type request
        // follows, so it covers both the big-type and small-type requests.
        dialogUtil.showProgressDialog();
        actionClient.getProductTypeAction().getProductAllType(new ActionCallbackListener<List<PmProductTypeListModel>>() {
            @Override
            public void onSuccess(List<PmProductTypeListModel> pmProductTypeListModels) {
                if (pmProductTypeListModels.size() > 0) {
                    // The first big type becomes the current one, and its small types are
                    // requested before the big-type list is filled.
                    bigTypeCode=pmProductTypeListModels.get(0).getCode();
                    getSmallData();
                    bigAdapter.setItems(pmProductTypeListModels);
                } else {
                    dialogUtil.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(String errorEvent, final String message) {
                dialogUtil.dismissProgressDialog();
                T.showShort(context, message);
            }
        });
    }

    private void getSmallData() {
        actionClient.getProductTypeAction().findByBigType(bigTypeCode,new ActionCallbackListener<List<PmProductTypeListModel>>() {
            @Override
            public void onSuccess(List<PmProductTypeListModel> pmSecondTypeModels) {
                // The dialog is dismissed on both success and failure, so the dialog shown in
                // getBigData closes once the small-type request ends.
                dialogUtil.dismissProgressDialog();
                if (pmSecondTypeModels.size() > 0) {
                    // getAllSmallData inserts into this same response list, so that list must
                    // support add(0, ...).
                    smallAdapter.setItems(getAllSmallData(pmSecondTypeModels));
                    setSmallItemSelector(0);
                    // The catch-all entry now sits at index 0 of this list, so get(0) returns it.
                    // smallTypeCode therefore becomes bigTypeCode, and the grades request below
                    // uses the big type's code.
                    smallTypeCode = pmSecondTypeModels.get(0).getCode();
                    getSpecialData();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                T.showShort(context, message);
            }
        });
    }

    /**
     * Prepends a catch-all entry whose code is the current bigTypeCode, changing the given list
     * and returning it. For example, a response [A, B] becomes [catch-all, A, B], so adapter
     * position 1 is A.
     */
    private List<PmProductTypeListModel> getAllSmallData(List<PmProductTypeListModel> pmSecondTypeModels){
        PmProductTypeListModel pmSecondTypeModel=new PmProductTypeListModel();
        pmSecondTypeModel.setCode(bigTypeCode);
        pmSecondTypeModel.setName("全部");
        pmSecondTypeModels.add(0,pmSecondTypeModel);
        return pmSecondTypeModels;
    }

    private void getSpecialData() {
        actionClient.getWsShopProductAction().findProductTypeGrade(smallTypeCode, new ActionCallbackListener<List<CodeNameModel>>() {
            @Override
            public void onSuccess(List<CodeNameModel> codeNameModels) {
                // A null response leaves the previous grades on screen, while an empty one still
                // gets the catch-all entry.
                if (codeNameModels != null) {
                    specialAdapter.setItems(getAllSpecialData(codeNameModels));
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
            }
        });
    }

    /**
     * Does the same prepending as getAllSmallData, but with an empty code, which gotoProductList
     * passes on unchanged as specialCode.
     */
    private List<CodeNameModel> getAllSpecialData(List<CodeNameModel> pmSpecialTypeModels){
        CodeNameModel pmSpecialTypeModel=new CodeNameModel();
        pmSpecialTypeModel.setCode("");
        pmSpecialTypeModel.setName("全部");
        pmSpecialTypeModels.add(0,pmSpecialTypeModel);
        return pmSpecialTypeModels;
    }

    private void initListener() {
        bigTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setBigItemSelector(position);
                // The code is read from the adapter item rather than from a kept list. The small
                // types are then reloaded for it, and through their callback the grades as well.
                bigTypeCode = ((PmProductTypeListModel) parent.getAdapter().getItem(position)).getCode();
                getSmallData();
            }
        });

        smallTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSmallItemSelector(position);
                // Row 0 is the prepended catch-all entry, whose code is bigTypeCode. Tapping it
                // opens the product list directly with an empty specialCode instead of loading
                // grades.
                if(position!=0){
                    smallTypeCode = ((PmProductTypeListModel) parent.getAdapter().getItem(position)).getCode();
                    getSpecialData();
                }else {
                    smallTypeCode = ((PmProductTypeListModel) parent.getAdapter().getItem(position)).getCode();
                    gotoProductList("");
                }

            }
        });

        specialTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grade rows carry their own code, including the empty code of the prepended
                // entry. The smallTypeCode from the last small-type step is sent alongside it.
                String code = ((CodeNameModel) parent.getAdapter().getItem(position)).getCode();
                gotoProductList(code);
            }
        });
    }

    private void gotoProductList(String specialCode) {
        Intent intent = new Intent(context, ProductListActivity.class);
        // Reads the shared smallTypeCode, so it holds whichever small row was chosen last, or the
        // value set at startup.
        intent.putExtra("code", smallTypeCode);
        intent.putExtra("specialCode", specialCode);
        startActivity(intent);
    }

    private void setSmallItemSelector(int position) {
        smallAdapter.setSelectedPosition(position);
        smallAdapter.notifyDataSetInvalidated();
    }

    private void setBigItemSelector(int position) {
        bigAdapter.setSelectedPosition(position);
        bigAdapter.notifyDataSetInvalidated();
    }

}
