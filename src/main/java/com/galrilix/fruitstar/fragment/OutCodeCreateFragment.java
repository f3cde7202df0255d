/*
 * Shows the go-out print codes that are not yet printed as swipeable QR code pages, and lists the
 * orders behind the code on the selected page. getData fetches the codes and rebuilds models and
 * the page images in lists at matching indices, then calls getProductData for the page at
 * currentPager. Swiping or the arrow buttons change that index, and onPageSelected fetches the
 * orders for the new page. The dissolve button asks the server to dissolve the current code; on
 * success it posts a MessageEvent, and helloEventBus answers every MessageEvent by calling
 * getData, so pull-to-refresh, this event and events from the not-print tab all rebuild the whole
 * screen. models, lists and currentPager must stay in step, because each page index is used on
 * both lists.
 */
package com.galrilix.fruitstar.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.DensityUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.QrCodeUtil;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.core.view.NoScrollListView;
import com.galrilix.core.view.Xcircleindicator;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OutCodeAdapter;
import com.galrilix.fruitstar.adapter.OutCodePagerAdapter;
import com.galrilix.fruitstar.view.OutCodeContent;
import com.galrilix.fruitstar.view.OutCodeItem;
import com.galrilix.fruitstar.view.OutCodeProductDivider;
import com.galrilix.fruitstar.view.OutCodeShopDivider;
import com.galrilix.fruitstar.view.OutCodeTop;
import com.galrilix.model.GoOutSimpleListModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OutCodeCreateFragment extends FBaseFragment {

    private static final String TAG = "OutCodeCreateFragment";
    private View rootView;
    private ImageView beforeImg;
    private ImageView nextImg;
    private TextView outCodeTv;
    private ViewPager viewPager;
    private ImageView iconImg;
    private OutCodePagerAdapter pageAdapter;
    /**
     * Page images, one QR code for each entry of models, at the same index.
     */
    private List<ImageView> lists;
    private NoScrollListView listView;
    private PullToRefreshScrollView mScrollView;
    private TextView codeNumbTv;
    private Button dissolutionBtn;
    private TextView timeTv;
    /**
     * Index of the selected page, used to read both models and lists; it is reset to 0 on every
     * reload.
     */
    private int currentPager=0;
    private OutCodeAdapter adapter;
    private List<GoOutSimpleListModel> models;
    private Xcircleindicator xcircleindicator;
    private View empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, wired and registered on the bus only once; later calls reuse it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_out_code_create, null);
            initView();
            initListener();
            EventBus.getDefault().register(this);
        }
        // A reused view may still be attached to its old parent, and adding a view that has a
        // parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, so coming back to this fragment always reloads the codes.
        getData();
        return rootView;
    }

    private void initView() {
        beforeImg = (ImageView) rootView.findViewById(R.id.id_img_before);
        nextImg = (ImageView) rootView.findViewById(R.id.id_img_next);
        outCodeTv = (TextView) rootView.findViewById(R.id.id_tv_outcode);
        viewPager = (ViewPager) rootView.findViewById(R.id.id_viewpager);
        listView = (NoScrollListView) rootView.findViewById(R.id.id_listview);
        iconImg = (ImageView) rootView.findViewById(R.id.id_img_icon);
        xcircleindicator = (Xcircleindicator) rootView.findViewById(R.id.is_circle_indecator);
        mScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.id_scrollview);
        codeNumbTv = (TextView) rootView.findViewById(R.id.id_tv_code_numb);
        dissolutionBtn = (Button) rootView.findViewById(R.id.id_btn_dissolution);
        timeTv = (TextView) rootView.findViewById(R.id.id_tv_time);
        adapter = new OutCodeAdapter(context);
        listView.setAdapter(adapter);
        lists = new ArrayList<ImageView>();
        pageAdapter = new OutCodePagerAdapter(lists);
        viewPager.setAdapter(pageAdapter);
        empty = rootView.findViewById(R.id.id_ll_rank_empty);
        models = new ArrayList<GoOutSimpleListModel>();
    }

    private void initListener() {
        beforeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first page.
                if (currentPager != 0)
                    viewPager.setCurrentItem(currentPager - 1);
            }
        });
        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the last index in lists, so the last page does not advance.
                if (currentPager != lists.size() - 1)
                    viewPager.setCurrentItem(currentPager + 1);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPager in step before getProductData reads it, so the orders shown
                // belong to the page just selected.
                currentPager = position;
                xcircleindicator.setCurrentPage(position);
                timeTv.setText(models.get(position).getGenerateTime());
                outCodeTv.setText("打印码：" + models.get(position).getQrCode());
                getProductData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        dissolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dissolve request is asynchronous, so the jump to page 0 below happens before
                // its answer; the screen is rebuilt only when the success event reaches
                // helloEventBus.
                dissolutionCode();
                if (lists.size() != 0)
                    viewPager.setCurrentItem(0);
            }
        });

       mScrollView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Stamps the pull label with the current time, then reloads; the indicator is
                // closed by finishRefresh in getData or getProductData.
                String labelText = TimeUtil.getCurrentTime(context);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(labelText);
                getData();
            }
        });
    }
    /**
     * 获取打印码的产品
     */
    private void getProductData(){
        // Nothing to fetch when there are no codes; models.get would fail on an empty list.
        if (models.size() == 0) {
            return;
        }
        // Products always belong to the code on the selected page, and each answer for that code
        // replaces the whole list.
        final GoOutSimpleListModel requested = models.get(currentPager);
        // The request carries the code of the selected model, and the listener keeps that model
        // object in requested for the check below.
        actionClient.getGoOutAction().findOrderListByGoOutCode(models.get(currentPager).getCode(), new ActionCallbackListener<List<SaOrderListModel>>() {
            @Override
            public void onSuccess(List<SaOrderListModel> data) {
                // Drops an answer if the page changed or the models were reloaded in the meantime.
                // The comparison is by reference, so a reload that put new objects into models
                // discards the answer even when the code is the same.
                if (models.size() == 0 || currentPager >= models.size() || models.get(currentPager) != requested) {
                    return;
                }
                List<OutCodeContent> codeContents = new ArrayList<OutCodeContent>();
                for (SaOrderListModel orderModel : data) {

                    // A shop divider goes only between orders, never before the first. For two
                    // orders with two items and one item, the rows are Top, Item, ProductDivider,
                    // Item, ShopDivider, Top, Item.
                    if (codeContents.size() > 0) {
                        OutCodeShopDivider tmpItem = new OutCodeShopDivider();
                        codeContents.add(tmpItem);
                    }

                    OutCodeTop outTmodel = new OutCodeTop(orderModel);
                    // Orders and items here get the settled flag set to false, while the not-print
                    // tab sets the same flags to true.
                    orderModel.setShopSettled(false);
                    codeContents.add(outTmodel);
                    if (orderModel.getItems() != null && orderModel.getItems().size() > 0) {
                        int index = 0;
                        for (SaOrderListItemModel itemModel : orderModel.getItems()) {
                            OutCodeItem model=new OutCodeItem(itemModel,orderModel);
                            itemModel.setShopSettled(false);
                            codeContents.add(model);
                            index++;
                            // A product divider follows every item except the last of its order.
                            if(index!=orderModel.getItems().size()){
                                codeContents.add(new OutCodeProductDivider());
                            }
                        }
                    }
                }
                // Replaces the whole list with the rows for this code.
                adapter.setItems(codeContents);
                // When codes exist, the pull indicator closes only after the product request
                // finishes, so a refresh spans both requests.
                mScrollView.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // On failure the previous product rows stay on screen; only the message and the
                // indicator change.
                T.showShort(context, message);
                mScrollView.finishRefresh();
            }
        });
    }


    /**
     * 解散打印码
     */
    private void dissolutionCode() {
        if (models.size() == 0) {
            return;
        }
        actionClient.getGoOutAction().dissolution(models.get(currentPager).getCode(), new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // A null answer shows nothing and posts no event, so the screen is not reloaded.
                if (data != null) {
                    T.showShort(context, "解散成功");
                    // Every MessageEvent subscriber gets this event, so this fragment's
                    // helloEventBus reloads the codes and the not-print tab reloads its first
                    // page.
                    EventBus.getDefault().post(new MessageEvent("dissolution",""));
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
            }
        });
    }

    /**
     * 获取未打印的订单
     */
    private void getData() {
        actionClient.getGoOutAction().findNoPrintedGoOutOrder(new ActionCallbackListener<List<GoOutSimpleListModel>>() {
            @Override
            public void onSuccess(List<GoOutSimpleListModel> data) {
                // An empty result clears the models, pages and products and shows the empty view.
                int size = data.size();
                // Models and page images are cleared together and refilled in the same order, and
                // currentPager goes back to 0 so that it is a valid index into both.
                if (size > 0) {
                    models.clear();
                    lists.clear();
                    currentPager = 0;
                    // Shows the count with its unit suffix, for example "3张" for three codes.
                    codeNumbTv.setText(size + "张");
                    models.addAll(data);
                    setIndicatorWidth(size);
                    empty.setVisibility(View.GONE);
                    // The image pages must exist before notifyDataSetChanged so that the pager
                    // sees the new count.
                    createQRCode(size, data);
                    timeTv.setText(data.get(currentPager).getGenerateTime());
                    outCodeTv.setText("打印码：" + data.get(currentPager).getQrCode());
                    pageAdapter.notifyDataSetChanged();
                    // If the pager already sits on page 0, onPageSelected may not fire, so
                    // getProductData is called directly afterwards.
                    viewPager.setCurrentItem(currentPager);
                    xcircleindicator.setCurrentPage(currentPager);
                    getProductData();
                }else{
                    // With no codes, the pager, product list and counter are emptied and the empty
                    // view is shown; the refresh ends here because no product request follows.
                    models.clear();
                    lists.clear();
                    currentPager = 0;
                    codeNumbTv.setText(size + "张");
                    pageAdapter.notifyDataSetChanged();
                    adapter.setItems(new ArrayList<OutCodeContent>());
                    empty.setVisibility(View.VISIBLE);
                    mScrollView.finishRefresh();
                }

            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
                mScrollView.finishRefresh();
            }
        });

    }

    /**
     * 创建二维码
     */
    private void createQRCode(int size, List<GoOutSimpleListModel> list) {
        // Builds one image for each code in list order, so page i shows the QR code of models
        // entry i.
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The pager's measured height is scaled by dip2px and used as the side of a square
            // bitmap; before the pager has been laid out, this height is 0.
            int height = viewPager.getMeasuredHeight();
            Bitmap bitmap = QrCodeUtil.encodeAsBitmap(list.get(i).getQrCode(), DensityUtil.dip2px(context, height), DensityUtil.dip2px(context, height));
            imageView.setImageBitmap(bitmap);
            lists.add(imageView);
        }

    }

    /**
     * 设置圆圈的长度
     */
    private void setIndicatorWidth(int size) {
        // Called only from getData, and only with a size above 0.
        xcircleindicator.setPageTotalCount(size);
        ViewGroup.LayoutParams lp = xcircleindicator.getLayoutParams();
        // Each dot takes 10 dp and each gap between dots takes 7 dp; for 3 codes the width is 3*10
        // + 2*7 = 44 dp.
        lp.width = DensityUtil.dip2px(context, size * 10 + (size - 1) * 7);
        xcircleindicator.setLayoutParams(lp);
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {
        // Reacts to any MessageEvent, whatever it contains, so both the dissolution event and the
        // not-print tab's code generation rebuild this screen.
        getData();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the single register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }
}
