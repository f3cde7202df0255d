/*
 * Shows the products from the home special-products request in a ViewPager of grid pages, with
 * four products per page and a circle indicator sized and kept in step with the page count.
 * onCreateView looks up the views and sets the listeners, then initData requests the products, and
 * freshData repeats that request. A successful, non-empty response rebuilds every page in
 * setViewPagerData, which splits the list with getItemData and reselects the page that the
 * page-change listener last stored in currentPage. A failure only shows a toast with the message.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.DensityUtil;
import com.galrilix.core.view.NoScrollGridView;
import com.galrilix.core.view.Xcircleindicator;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.SpecialProductListActivity;
import com.galrilix.fruitstar.adapter.HomeGoodVPGridviewAdapter;
import com.galrilix.fruitstar.adapter.HomeGoodViewPagerAdapter;
import com.galrilix.model.PmProductListModel;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodFragment extends FBaseFragment
{
    private View topView;
    private ViewPager goodVp;
    private Xcircleindicator xcircleindicator;

    private LayoutInflater inflater;
    private List<NoScrollGridView> views;
    /**
     * The page the user last swiped to; it is kept across refreshes so that setViewPagerData can
     * return to it, limited to the new page count.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_good,container,false);

        initView(view);

        initData();

        return view;
    }

    private void initView(View view)
    {
        topView = view.findViewById(R.id.id_view_top);
        goodVp = (ViewPager) view.findViewById(R.id.id_vp_good);
        xcircleindicator = (Xcircleindicator) view.findViewById(R.id.id_circle_indecator);

        // Kept so that setViewPagerData can inflate one grid per page.
        inflater = LayoutInflater.from(context);

        initListener();
    }

    private void initListener()
    {
        topView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getActivity(),SpecialProductListActivity.class));
            }
        });

        goodVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Stored so that the next rebuild can restore this page.
                currentPage = position;
                xcircleindicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }


    /**
     * Reloads from the server; the pages are rebuilt from scratch, not merged with the old ones.
     */
    public void freshData()
    {
        initData();
    }

    private void initData()
    {
        actionClient.getHomeAction().findProduct4IndexSpecial(new ActionCallbackListener<List<PmProductListModel>>()
        {
            @Override
            public void onSuccess(List<PmProductListModel> data)
            {
                // A null or empty result leaves the pages already shown untouched.
                if(data!=null&&data.size()>0)
                {
                    setViewPagerData(data);
                }
            }

            @Override
            public void onFailure(String errorCode, String message)
            {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setViewPagerData(List<PmProductListModel> data)
    {
        //总共可以分多少页
        int pageCount = data.size()/4;

        views = new ArrayList<>();
        //data.size()小于4时，只需填充一页
        if(pageCount==0)
        {
            setIndicatorWidth(pageCount);

            views = new ArrayList<>();
            // Fewer than four products give one page holding all of them, with no blank filler
            // items.
            NoScrollGridView gv = (NoScrollGridView)inflater.inflate(R.layout.item_vp_gridview,null);
            HomeGoodVPGridviewAdapter feedbackSubmitGvAdapter = new HomeGoodVPGridviewAdapter(context);
            gv.setAdapter(feedbackSubmitGvAdapter);

            feedbackSubmitGvAdapter.setNeedFill(false);//设置不需要填充空白项
            List<PmProductListModel> itemData = data;
            feedbackSubmitGvAdapter.setItems(itemData);

            views.add(gv);
        }else
        {
            //data.size()不为4的倍数时，多出一页
            if(data.size()%4>0)
            {
                // Integer division counts full pages only; for example, 9 products give 9/4 = 2
                // and 9%4 = 1, so this adds a third page.
                pageCount++;
            }

            setIndicatorWidth(pageCount);

            for (int i = 0; i < pageCount; i++)
            {
                NoScrollGridView gv = (NoScrollGridView)inflater.inflate(R.layout.item_vp_gridview,null);
                HomeGoodVPGridviewAdapter feedbackSubmitGvAdapter = new HomeGoodVPGridviewAdapter(context);
                gv.setAdapter(feedbackSubmitGvAdapter);

                feedbackSubmitGvAdapter.setNeedFill(true);//设置需要填充空白项

                //最后一页不足3项时，用前一页的商品补足
                List<PmProductListModel> itemData = getItemData(i,data);
                feedbackSubmitGvAdapter.setItems(itemData);

                views.add(gv);
            }
        }
        // A new adapter replaces the old one, so every earlier page view is dropped.
        goodVp.setAdapter(new HomeGoodViewPagerAdapter(views));
        int lastPagePosition = views.size()-1;
        //恢复之前选中的页面，超出页数时选中最后一页
        if(lastPagePosition<currentPage)
        {
            xcircleindicator.setCurrentPage(lastPagePosition);
            goodVp.setCurrentItem(lastPagePosition);
        }else
        {
            xcircleindicator.setCurrentPage(currentPage);
            goodVp.setCurrentItem(currentPage);
        }
    }

    /**
     * 获取某一页的商品，最后一页不足3项时向前取商品补足
     */
    private List<PmProductListModel> getItemData(int position, List<PmProductListModel> data)
    {

        List<PmProductListModel> items = new ArrayList<>();

        // Page i covers indices 4i up to 4(i+1), cut off at the end of the list; with 9 products,
        // page 2 runs from 8 to 9 and holds one item.
        int startIndex = position*4;
        int endIndex = (position+1)*4<data.size()?(position+1)*4:data.size();

        int itemCount = endIndex - startIndex;

        //查找开始的item下标
        if(position!=0)
        {
            // A page after the first that has one or two items starts earlier so that it shows
            // three. With 9 products, page 2 starts at 6 and holds items 6, 7 and 8, repeating 6
            // and 7 from page 1. Pages with three or four items are not shifted.
            if(itemCount==1)
            {
                startIndex = startIndex-2;
            }else if(itemCount==2)
            {
                startIndex = startIndex-1;
            }

        }

        for (int i = startIndex; i < endIndex; i++)
        {
            items.add(data.get(i));
        }

        return items;
    }

    private void setIndicatorWidth(int pageCount)
    {
        xcircleindicator.setPageTotalCount(pageCount);
        ViewGroup.LayoutParams layoutParams = xcircleindicator.getLayoutParams();
        // The width is 14 dip per page minus 4; for example, 3 pages give 38 dip, converted to
        // pixels for the screen density.
        layoutParams.width = DensityUtil.dip2px(context,(10+4)*pageCount-4);

        xcircleindicator.setLayoutParams(layoutParams);
    }

}
