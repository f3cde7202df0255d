/*
 * Shows one shop's storefront for the shopId passed in the intent. Two requests start it: one for
 * the shop's index (name, logo, phone, favourite flag and product types with their items) and one
 * for the cart totals. The product types fill a side list, and their items are flattened into one
 * product list in which each row carries the index of its type as its section id. That section id
 * links the two lists: tapping a type scrolls the products to that section, and scrolling the
 * products moves the pinned header and the checked type. Changing a quantity, favouriting, sharing
 * and opening the cart all depend on the login state.
 */
package com.galrilix.fruitstar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.CallUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductTypeListAdapter;
import com.galrilix.fruitstar.adapter.ShopProductListAdapter2;
import com.galrilix.fruitstar.util.UserLoginUtil;
import com.galrilix.fruitstar.view.SharePopupWindow;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.SpShopIndexWithTypeModel;
import com.galrilix.model.SpShopProductListModel;
import com.galrilix.model.SpShopProductTypeWithItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SectionIndexer over mProductList, using each row's section id, so the scroll listener
 * can map rows to types.
 */
public class ShopActivity extends FBaseActivity implements SectionIndexer{
    private static final String TAG= ShopActivity.class.getSimpleName();

    private ImageButton shopImgBtn;
    private ImageButton collectionImgBtn;

    private ImageView headImg;
    private TextView shopNameTxt;
    private LinearLayout shopNameLLayout;
    private ListView typeList;
    private ListView productList;
    private LinearLayout typeLl;
    private TextView typeTxt;
    private ProductTypeListAdapter typeAdapter;
    private ShopProductListAdapter2 listAdapter;
    private TextView totalMoneyTxt;
    private Button showShoppingCartBtn;
    private LinearLayout emptyLl;


    /**
     * Flattened products in type order, rebuilt on each index response; it stays null until the
     * first response, and the scroll code runs inside a catch that absorbs the resulting
     * exception.
     */
    private List<SpShopProductListModel>mProductList;
    private int shopId;
    /**
     * The type currently marked checked; the type-list click handler and the scroll listener both
     * read and replace it, so only one type is checked at a time.
     */
    private SpShopProductTypeWithItemModel lastType;
    /**
     * Mirrors the server's favourite flag; it is set from the index response and flipped only
     * after a collect or uncollect call succeeds, so the icon follows the server.
     */
    private boolean isCollectioned=false;
    /**
     * Built lazily on the first share tap and cached; getShopIndex clears it so the next tap
     * builds a popup with the newest infoModel.
     */
    private SharePopupWindow sharePop;
    private SpShopIndexWithTypeModel infoModel;


    public static void startMe(Context context,int shopId){
        Intent intent=new Intent(context,ShopActivity.class);
        intent.putExtra("shopId",shopId);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
        // start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // With no extra the id defaults to 0 and is still sent to the server as is.
        shopId=getIntent().getIntExtra("shopId",0);
        // Views must be bound before initListener attaches handlers to them and before getData's
        // callbacks write into them.
        initView();
        initListener();
        getData();
    }

    private void initView() {
        initTitleBar("店铺");
        emptyLl=(LinearLayout)findViewById(R.id.id_ll_empty);
        typeLl=(LinearLayout)findViewById(R.id.ll_type);
        typeTxt=(TextView)findViewById(R.id.txt_type);
        headImg=(ImageView)findViewById(R.id.id_img);
        shopNameTxt=(TextView)findViewById(R.id.txt_shop_name);
        shopNameLLayout=(LinearLayout)findViewById(R.id.llayout_shop_name);
        productList=(ListView)findViewById(R.id.list_product);
        typeAdapter=new ProductTypeListAdapter(this);
        typeList=(ListView)findViewById(R.id.list_type);
        typeList.setAdapter(typeAdapter);
        listAdapter=new ShopProductListAdapter2(this);
        productList.setAdapter(listAdapter);
        totalMoneyTxt=(TextView)findViewById(R.id.txt_total_money);
        showShoppingCartBtn=(Button)findViewById(R.id.btn_show_shopping_cart);
        shopImgBtn=(ImageButton)findViewById(R.id.btn_shop_phone);
        collectionImgBtn=(ImageButton)findViewById(R.id.btn_shop_collection);
        // The share action is added only if the user is logged in when the screen is created;
        // logging in later does not add it.
        if (UserLoginUtil.get(this).hasLogin()) {
            titleBar.addAction(new TitleBar.Action() {
                @Override
                public void performAction(View view) {
                    if (sharePop==null){
                        // Type 1 together with the shop model sets the popup up to share this
                        // shop; infoModel stays null if the index has not loaded yet.
                        sharePop=new SharePopupWindow(ShopActivity.this).setType(1).setShopModel(infoModel);
                    }
                    sharePop.showPopupWindow();
                }

                @Override
                public int getDrawable() {
                    return R.drawable.fenxiang;
                }

                @Override
                public String getText() {
                    return null;
                }
            });
        }

    }

    private void getData() {

        getShopIndex();
        getMyCartCount();

    }

    /**
     * Fetches the cart's total money and item count and writes them into the bottom bar;
     * addToCart's callback fills the same two views.
     */
    private void getMyCartCount() {
        actionClient.getShopCartAction().getMyCartCount(new ActionCallbackListener<SaShopCartCountModel>() {
            @Override
            public void onSuccess(SaShopCartCountModel data) {
                if (data!=null){
                    totalMoneyTxt.setText(NumberUtil.formatMoney(data.getTotalMoney()));
                    showShoppingCartBtn.setText("购物车("+data.getTotalCount()+")");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取店铺index页面
     */
    private void getShopIndex() {
        actionClient.getShopAction().getShopIndexByTypeCode(shopId, new ActionCallbackListener<SpShopIndexWithTypeModel>() {
            @Override
            public void onSuccess(SpShopIndexWithTypeModel data) {
                // A null response leaves every view and the product list unchanged.
                if (data!=null){
                    infoModel=data;
                    sharePop=null;
                    //基本信息
                    shopNameTxt.setText(data.getName());
                    String imgUrl = data.getImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)){
                        LoadImgUtil.loadimg(imgUrl,headImg);
                    }
                    // The phone number is stored as the call button's tag; with no number the tag
                    // keeps its earlier value, null on first load, and the call click passes that
                    // on.
                    if (!TextUtils.isEmpty(data.getMobilePh())){
                        shopImgBtn.setTag(data.getMobilePh());
                    }
                    isCollectioned=data.getCollected();
                    setCollectionImg();
                    if (data.getProductTypes().size()>0){
                        emptyLl.setVisibility(View.GONE);
                    }else {
                        emptyLl.setVisibility(View.VISIBLE);
                    }

                    // Flattening example: types A with two items and B with one give rows A0, A1,
                    // B0 with section ids 0, 0, 1, so getPositionForSection(1) returns 2. Each
                    // type's items stay together and in order, which the first-match search in
                    // getPositionForSection depends on.
                    mProductList=new ArrayList<>();
                    //商品
                    for (int i=0;i<data.getProductTypes().size();i++){
                        SpShopProductTypeWithItemModel productTypeModel=data.getProductTypes().get(i);
                        for (SpShopProductListModel productListModel:productTypeModel.getProjectItems()){
                            productListModel.setSectionId(i);
                            productListModel.setTypeName(productTypeModel.getTypeName());
                            mProductList.add(productListModel);
                        }
                    }
                    // Both adapters take their lists in the same type order, so a type's row in
                    // the side list matches its section id.
                    typeAdapter.setItems(data.getProductTypes());
                    listAdapter.setItems(mProductList);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();
            }
        });

    }

    private int lastFirstVisibleItem=-1;
    private void initListener() {
        productList.setOnScrollListener(mOnScrollListener);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped type checked and unchecks the previous one, unless the same
                // type was tapped again.
                final SpShopProductTypeWithItemModel typeModel=(SpShopProductTypeWithItemModel) typeAdapter.getItem(position);
                typeModel.setCheck(true);
                if (lastType!=null && lastType!=typeModel){
                    lastType.setCheck(false);
                }
                // The product adapter maps the type's position to its first product row; -1 means
                // no row, so the list is not moved.
                int currentPosition=  listAdapter.getPositionForSection(typeModel.getPosition());
                if (currentPosition != -1) {
                    productList.setSelection(currentPosition);
                }

                lastType=typeModel;
            }
        });

        collectionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login instead; otherwise the current flag chooses
                // between uncollect and collect.
                if (UserLoginUtil.get(ShopActivity.this).hasLogin()){
                    if (isCollectioned){
                        actionClient.getShopAction().unCollect(shopId, new ActionCallbackListener<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                isCollectioned=false;
                                setCollectionImg();
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {
                        actionClient.getShopAction().collect(shopId, new ActionCallbackListener<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                isCollectioned=true;
                                setCollectionImg();
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else {
                    UserLoginUtil.get(ShopActivity.this).toLogin();
                }

            }
        });

        shopNameLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context,ShopInfoActivity.class);
                intent.putExtra("shopId",shopId);
                startActivity(intent);
            }
        });

        shopImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number stored as the tag by getShopIndex.
                String phoneNo=(String) v.getTag();
                CallUtil.toCall(ShopActivity.this,phoneNo);
            }
        });

        showShoppingCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserLoginUtil.get(ShopActivity.this).hasLogin()){
                    Intent intent=new Intent(context,ShoppingCartActivity.class);
                    startActivity(intent);
                }else {
                    UserLoginUtil.get(ShopActivity.this).toLogin();
                }

            }
        });

        listAdapter.setListener(new ShopProductListAdapter2.Listener() {
            @Override
            public void OnProductNumChanged(SpShopProductListModel productModel,int count) {
                if (UserLoginUtil.get(ShopActivity.this).hasLogin()){
                    productModel.setShopCartCount(count);
                    addToCart(productModel.getId(),count);

                }else {
                    productModel.setShopCartCount(0);
                    listAdapter.notifyDataSetChanged();
                    UserLoginUtil.get(ShopActivity.this).toLogin();
                }

            }
        });
    }

    /**
     * Chooses the favourite icon from isCollectioned; both the index response and the toggle
     * callbacks call it after changing the flag.
     */
    private void setCollectionImg() {
        if (isCollectioned){
            collectionImgBtn.setBackgroundResource(R.drawable.icon_shop_like_un);
        }else {
            collectionImgBtn.setBackgroundResource(R.drawable.icon_shop_like_n);
        }
    }

    /**
     * Sends the product's new quantity to the cart and shows the returned cart totals; a failure
     * shows the error, and the row keeps the count already set on the model.
     */
    private void addToCart(int productId,int productQuantity){
        actionClient.getShopCartAction().addCart(productId, productQuantity, new ActionCallbackListener<SaShopCartCountModel>() {
            @Override
            public void onSuccess(SaShopCartCountModel data) {
                if (data!=null){
                    totalMoneyTxt.setText(NumberUtil.formatMoney(data.getTotalMoney()));
                    showShoppingCartBtn.setText("购物车("+data.getTotalCount()+")");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 滑动监听器
     */
    private AbsListView.OnScrollListener mOnScrollListener=new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {



        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
                int section=getSectionForPosition(firstVisibleItem);
                int nextSection=0;
                // With a single row there is no next row, so nextSection stays 0 and
                // nextSecPosition is 0, which never equals firstVisibleItem + 1, so the header is
                // never pushed.
                if (mProductList.size()>1){
                    nextSection=getSectionForPosition(firstVisibleItem+1);
                }

                //获取下一个分组的列表第一项位置
                int nextSecPosition= getPositionForSection(nextSection);

                // Header text and the checked type change only when the first visible row changes,
                // not on every scroll callback; the margin is first reset to 0 so a header pushed
                // earlier comes back into place.
                if (firstVisibleItem!=lastFirstVisibleItem){
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) typeLl
                            .getLayoutParams();
                    params.topMargin = 0;
                    typeLl.setLayoutParams(params);
                    final int position= getPositionForSection(section);
                    typeTxt.setText(mProductList.get(position).getTypeName());
                    if (lastType!=null){
                        lastType.setCheck(false);
                    }
                    // The section id doubles as the index into the type adapter, which holds the
                    // types in the same order used to assign those ids.
                    lastType=(SpShopProductTypeWithItemModel) typeAdapter.getItem(section);
                    lastType.setCheck(true);
                    typeAdapter.notifyDataSetChanged();
                }

                if(nextSecPosition == firstVisibleItem+1){
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = typeLl.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) typeLl
                                .getLayoutParams();
                        // The header slides up by the overlap: with a header 40 px tall and the
                        // first row's bottom at 25 px, topMargin becomes -15, so the next
                        // section's first row seems to push it off.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            typeLl.setLayoutParams(params);
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                typeLl.setLayoutParams(params);
                            }
                        }
                    }
                }

                // Stored only after a callback completes; an exception inside the try skips this
                // line, so the next callback redoes the header update.
                lastFirstVisibleItem=firstVisibleItem;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i=0;i<mProductList.size();i++){
            SpShopProductListModel productListModel =mProductList.get(i);
            if (productListModel.getSectionId()==sectionIndex){
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Direct lookup; position must be a valid index into mProductList.
        return mProductList.get(position).getSectionId();
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }
}
