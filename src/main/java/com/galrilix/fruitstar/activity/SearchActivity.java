/*
 * Search entry screen that loads recent and hot search words for either products or shops and
 * shows them as tappable chips in two flow layouts. It sends a typed or tapped keyword on to
 * SearchResultActivity. initView reads the intent extras inputType, keywork and isSearchShop to
 * pick the starting mode, then fires the matching pair of asynchronous requests. The isSearchShop
 * field is shared by the tab clicks, the choice of request and every success callback, and the
 * callbacks drop results meant for the other mode. Launching a search finishes this screen, and
 * SearchResultActivity reopens it with inputType set to searchResult.
 */
package com.galrilix.fruitstar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 搜索页面.1,从首页进入.2,从商品列表页进入.3,从搜索结果页面进入
 */
public class SearchActivity extends FBaseActivity implements View.OnClickListener {

    /**
     * Held for the Toasts in the request callbacks and for the keyboard helper calls. Inside an
     * anonymous listener, this would refer to the listener instead of the activity.
     */
    private Context context = this;
    private static final String TAG = SearchActivity.class.getSimpleName();

    //搜索框
    private EditText searchInputEdt;

    //清除搜索记录图片
    private ImageView ClearImg;

    //取消
    private Button cancleBtn;

    //最近搜索
    private RelativeLayout searchLatLayout;

    //关闭图片
    private ImageView forkImg;

    //最近搜索流式
    private FlowLayout lateFlowLayout;

    //热门搜索流式
    private FlowLayout hotFlowLayout;

    /**
     * Created once in initView and used by addTv to inflate one TextView chip per word.
     */
    private LayoutInflater inflater;

    /**
     * Backing lists for the recent and hot chips. Each is shared by the product and shop modes and
     * is cleared before it is refilled with a new result.
     */
    private ArrayList<String> lateData;
    private ArrayList<String> hotData;

    private LinearLayout productLl;
    private TextView productTv;
    private View productView;
    private LinearLayout shopLl;
    private TextView shopTv;
    private View shopView;

    /**
     * True while shop words are shown. Each success callback compares it with the mode it was
     * requested for, so it must be set before a load starts.
     */
    private boolean isSearchShop = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search1);

        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(this);

        searchInputEdt= (EditText) findViewById(R.id.edt_search_input);
        forkImg = (ImageView) findViewById(R.id.img_fork);
        cancleBtn = (Button) findViewById(R.id.btn_cancel);
        ClearImg = (ImageView) findViewById(R.id.img_clear);
        searchLatLayout = (RelativeLayout) findViewById(R.id.layout_search_late);
        lateFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_late);
        hotFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_hot);

        productLl = (LinearLayout) findViewById(R.id.id_ll_product);
        productTv = (TextView) findViewById(R.id.id_tv_product);
        productView = findViewById(R.id.id_view_product);
        shopLl = (LinearLayout) findViewById(R.id.id_ll_shop);
        shopTv = (TextView) findViewById(R.id.id_tv_shop);
        shopView = findViewById(R.id.id_view_shop);

        setEditTvListener();

        forkImg.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        ClearImg.setOnClickListener(this);

        productLl.setOnClickListener(this);
        shopLl.setOnClickListener(this);

        // The keyboard is opened at once so the user can type without tapping the field first.
        KeyBoardUtil.openKeybord(searchInputEdt, context);
        lateData = new ArrayList<>();
        hotData = new ArrayList<>();

        //源页面类型
        String inputType = getIntent().getStringExtra("inputType");

        String keyword = getIntent().getStringExtra("keywork");

        //取isShopSearch
        isSearchShop = getIntent().getBooleanExtra("isSearchShop",false);

        // Maps the source page onto a case number: home is 3, productList 0, searchResult 2 and
        // shopList 1. Any other value becomes -1, which no case below handles, so no words are
        // loaded. Switching on a String needs inputType to be non-null.
        int type;
        switch (inputType){
            case "home":
                type = 3;
                break;
            case "productList":
                type = 0;
                break;
            case "searchResult":
                type = 2;
                break;
            case "shopList":
                type = 1;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {

            // From the product list, product mode is forced whatever isSearchShop said, and the
            // incoming keyword is put back in the box. Both branches end the same way and differ
            // only in resetting the flag.
            case 0:
                if (isSearchShop) {
                    searchInputEdt.setText(keyword);
                    isSearchShop = false;
                    initProductSearchData();
                } else {
                    searchInputEdt.setText(keyword);
                    initProductSearchData();
                }
                break;
            // From the shop list, shop mode is forced. The flag is set before initWsSearchData so
            // that its callbacks pass their mode check.
            case 1:
                if (!isSearchShop) {
                    searchInputEdt.setText(keyword);
                    //设置为搜索店铺
                    isSearchShop = true;
                    //初始化店铺搜索数据
                    initWsSearchData();
                } else {
                    searchInputEdt.setText(keyword);
                    //初始化店铺搜索数据
                    initWsSearchData();
                }
                break;
            // Returning from the results page keeps the mode it was in, highlights the matching
            // tab and restores the searched keyword.
            case 2:
                if (isSearchShop) {
                    showTab(1);
                    initWsSearchData();
                } else {
                    showTab(0);
                    initProductSearchData();
                }
                searchInputEdt.setText(keyword);
                break;
            // From home, only product words are loaded and the box stays empty.
            case 3:
                initProductSearchData();
                break;
        }

    }

    /**
     * Any editor action on the box, such as the keyboard's search key, starts a search when the
     * box holds text. Emptiness is tested before trimming, and the trimmed text is what is sent.
     * Returning true consumes the action, while false leaves an empty box to the default handling.
     */
    private void setEditTvListener() {
        searchInputEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               final String input = v.getText().toString();
                if(!input.isEmpty()){
                    launchActivity(input.trim());
                    KeyBoardUtil.closeKeybord(searchInputEdt,context);
                    return  true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化商品搜索数据
     */
    private void initProductSearchData(){
        // The recent and hot requests run independently, so either may return first.
        initRecentLayout();
        initHotLayout();
    }

    /**
     * 初始化店铺搜索数据
     */
    private void initWsSearchData(){
        // Same pair as the product version, but against the shop endpoints, whose callbacks only
        // apply while isSearchShop is true.
        initRecentLayoutWs();
        initHotLayoutWs();
    }

    /**
     * 显示最近搜索Layout
     */
    private void showRecentLayout() {
        // The header and the chips are shown together here and hidden together in
        // hideRecentLayout.
        searchLatLayout.setVisibility(View.VISIBLE);
        lateFlowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏最近搜索Layout
     */
    private void hideRecentLayout() {
        searchLatLayout.setVisibility(View.GONE);
        lateFlowLayout.setVisibility(View.GONE);
    }

    /**
     * 加载流式布局的子视图
     */
    private void addTv(List<String> data, Integer resourceId, FlowLayout rootView) {
        // Old chips are removed first so that repeated loads, such as switching tabs back and
        // forth, do not pile up. Each chip is inflated without attaching so it can be set up
        // before addView, and it gets its own click listener bound to its word.
        rootView.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            TextView textView = (TextView) inflater.inflate(resourceId, rootView, false);
            textView.setClickable(true);
            textView.setText(data.get(i));
            setTvListener(textView, data, data.get(i));
            rootView.addView(textView);
        }
    }

    @Override
    public void onClick(View v) {
        // Click handler shared by the clear-input icon, the cancel button, the clear-history icon
        // and both tabs, told apart by view id.
        switch (v.getId()) {
            case R.id.img_fork:
                // Only empties the input; the chips stay.
                searchInputEdt.setText("");
                break;
            case R.id.btn_cancel:
                // The keyboard is closed before the screen finishes.
                KeyBoardUtil.closeKeybord(searchInputEdt, context);
                finish();
                break;
            case R.id.img_clear:
                //清除商品或店铺的最近搜索
                if (!isSearchShop) {
                    clearRecentWord();

                } else {
                    clearRecentWordWs();
                }
                break;
            // The flag is changed before the load so that the new callbacks pass their mode check.
            // Any still-pending callbacks of the other mode are then dropped.
            case R.id.id_ll_product:
                isSearchShop = false;
                initProductSearchData();
                showTab(0);

                break;
            case R.id.id_ll_shop:
                isSearchShop = true;

                initWsSearchData();
                showTab(1);
                break;

        }
    }

    /**
     * 0 highlights the product tab and shows its underline; any other value highlights the shop
     * tab.
     */
    private void showTab(int indext) {
        if (indext == 0) {
            productTv.setTextColor(getResources().getColor(R.color.color_main_ff6633));
            productView.setVisibility(View.VISIBLE);
            shopTv.setTextColor(getResources().getColor(R.color.color_txt_title_333333));
            shopView.setVisibility(View.GONE);
        } else {
            productTv.setTextColor(getResources().getColor(R.color.color_txt_title_333333));
            productView.setVisibility(View.GONE);
            shopTv.setTextColor(getResources().getColor(R.color.color_main_ff6633));
            shopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清除搜索记录的响应事件
     */
    private void clearRecentWord() {
        // Deletes the product search history on the server. Success only hides the recent section,
        // so lateData and the old chips stay in memory until the next load replaces them.
        actionClient.getProductAction()
                .delMyRecentSearch(new ActionCallbackListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
                                .show();
                        hideRecentLayout();
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        Toast.makeText(context, "删除失败，请重试！", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * 清除搜索记录的响应事件
     */
    private void clearRecentWordWs() {
        // Shop counterpart of clearRecentWord, with the same success and failure handling.
        actionClient.getProductAction()
                .delMyRecentSearchWs(new ActionCallbackListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
                                .show();
                        hideRecentLayout();
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        Toast.makeText(context, "删除失败，请重试！", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * 获取热门搜索词条
     */
    private void initHotLayout() {
        // Product hot words. A failure is ignored and leaves whatever chips are already shown.
        actionClient.getProductAction()
                .getHotSearch(new ActionCallbackListener<List<String>>() {

                    @Override
                    public void onSuccess(List<String> items) {
                        // A result that arrives after the user switched to the shop tab is
                        // dropped. An empty result clears the hot words shown.
                        if (isSearchShop) {
                            return;
                        }
                        if (items.size() > 0) {
                            hotData.clear();
                            hotData.addAll(items);
                            addTv(hotData, R.layout.item_tv_search, hotFlowLayout);
                        } else {
                            hotData.clear();
                            hotFlowLayout.removeAllViews();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {

                    }
                });
    }

    /**
     * 获取热门搜索词条
     */
    private void initHotLayoutWs() {
        // Shop hot words, mirroring initHotLayout with the mode check inverted. A result that
        // arrives after a switch to the product tab is dropped.
        actionClient.getProductAction()
                .getHotSearchWs(new ActionCallbackListener<List<String>>() {

                    @Override
                    public void onSuccess(List<String> items) {
                        if (!isSearchShop) {
                            return;
                        }
                        if (items.size() > 0) {
                            hotData.clear();
                            hotData.addAll(items);
                            addTv(hotData, R.layout.item_tv_search, hotFlowLayout);
                        } else {
                            hotData.clear();
                            hotFlowLayout.removeAllViews();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {

                    }
                });
    }

    /**
     * 获取最近搜索词条
     */
    private void initRecentLayout() {
        actionClient.getProductAction()
                .myRecentSearch(new ActionCallbackListener<List<String>>() {
                    @Override
                    public void onSuccess(List<String> items) {
                        // As with hot words, a result for the other tab is dropped. Unlike hot
                        // words, an empty list hides the whole recent section.
                        if (isSearchShop) {
                            return;
                        }
                        if (items.size() > 0) {
                            showRecentLayout();
                            lateData.clear();
                            lateData.addAll(items);
                            addTv(lateData, R.layout.item_tv_search,lateFlowLayout);
                        } else {
                            hideRecentLayout();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {

                    }
                });
    }

    /**
     * 获取最近搜索词条
     */
    private void initRecentLayoutWs() {
        // Shop recent words, applied only while isSearchShop is still true. An empty list hides
        // the recent section.
        actionClient.getProductAction()
                .myRecentSearchWs(new ActionCallbackListener<List<String>>() {
                    @Override
                    public void onSuccess(List<String> items) {
                        if (!isSearchShop) {
                            return;
                        }
                        if (items.size() > 0) {
                            showRecentLayout();
                            lateData.clear();
                            lateData.addAll(items);
                            addTv(lateData, R.layout.item_tv_search, lateFlowLayout);
                        } else {
                            hideRecentLayout();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {

                    }
                });
    }

    /**
     * 搜索词条点击跳转事件
     */
    public void setTvListener(TextView tv, List<String> data, final String keyword) {
        // Each chip captures its own word when it is bound, so a tap searches for exactly the text
        // that chip shows.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(keyword.toString().trim());
                KeyBoardUtil.closeKeybord(searchInputEdt,context);
            }
        });
    }

    /**
     * 跳转搜索结果页面
     */
    private void launchActivity(String keyword) {
        // Sends the word as keyword together with the current mode, so the results page opens on
        // the matching tab. This screen finishes afterwards, so leaving the results page does not
        // return here; the results page opens a new search screen when needed.
        Intent result = new Intent(this, SearchResultActivity.class);
        result.putExtra("keyword", keyword);
        result.putExtra("isSearchShop", isSearchShop);
        startActivity(result);
        finish();
    }
}
