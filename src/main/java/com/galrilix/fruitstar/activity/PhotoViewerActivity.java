/*
 * Shows a swipeable gallery of the images passed in the launching intent's "imgUrls" string list,
 * opening at the "position" extra. onCreate reads both extras, then initView builds the pager
 * adapter and sizes the indicator from that list, and initListener keeps the indicator in step
 * with later swipes. Each page is a zoomable PhotoView built on demand: entries starting with
 * "http" load through loadimg and get a long-press save popup, while other entries load through
 * loadSDImg. Tapping any page closes the screen without an exit animation.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.DensityUtil;
import com.galrilix.core.util.SDCardUtil;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.core.view.PictureSavePopupWindow;
import com.galrilix.core.view.Xcircleindicator;
import com.galrilix.fruitstar.R;

import java.io.File;
import java.util.List;

/**
 * 图片浏览界面
 */
public class PhotoViewerActivity extends FBaseActivity {
    private static final String TAG = PhotoViewerActivity.class.getSimpleName();
    //图片的资源url
    private List<String> imgUrls;
    //用户选择显示的图片的位置
    private int position;
    //    图片浏览器
    private ViewPager photoPager;
    //    最外层布局
    private View rootView;
    //    页面指示器
    private Xcircleindicator xcircleindicator;

    /**
     * The extras must be read before initView, because the adapter and indicator are both sized
     * from imgUrls; a missing "imgUrls" extra leaves the list null and initView would throw.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(context, R.layout.activity_photo_viewer, null);
        setContentView(rootView);
        imgUrls = getIntent().getStringArrayListExtra("imgUrls");
        // With no "position" extra the viewer opens on the first image.
        position = getIntent().getIntExtra("position", 0);
        initView();
        initListener();
    }

    private void initListener() {
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator on the same page after each swipe; the opening page is set
                // separately in initView, because this listener is attached only after it runs.
                xcircleindicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    //    初始化控件
    private void initView() {
        photoPager = (ViewPager) rootView.findViewById(R.id.pager_photo);
        float density = getResources().getDisplayMetrics().density;
        // The 15 dp gap between pages is converted by screen density, so a density of 2.0 gives 30
        // px.
        photoPager.setPageMargin((int) (density * 15));
        xcircleindicator = (Xcircleindicator) rootView.findViewById(R.id.is_circle_indecator);
        setIndicatorWidth(imgUrls.size());
        photoPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(PhotoViewerActivity.this);
                photoView.enable();
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Only entries starting with "http" (which also matches "https") get the
                // long-press save option.
                if (imgUrls.get(position).startsWith("http")) {
                    LoadImgUtil.loadimg(imgUrls.get(position), photoView);
                    setLongListener(photoView);
                } else {
                    LoadImgUtil.loadSDImg(imgUrls.get(position), photoView);
                }
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoViewerActivity.this.finish();
                        // Passing 0 and 0 right after finish removes the closing animation.
                        overridePendingTransition(0, 0);
                    }
                });
                // The view added here is the same object that is returned, so the identity check
                // in isViewFromObject matches the page to its view.
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });
        // This is called after setAdapter so the pager already has pages to select.
        photoPager.setCurrentItem(position);
        xcircleindicator.setCurrentPage(position);
    }

    private void setIndicatorWidth(int count) {
        xcircleindicator.setPageTotalCount(count);
        ViewGroup.LayoutParams layoutParams = xcircleindicator.getLayoutParams();
        int circleWidth = 10;
        int circleMagin = 4;
        // The width is 10 dp per dot plus 4 dp between each pair of dots. For 3 images that is
        // 10*3 + 4*2 = 38 dp, which is then converted to pixels.
        layoutParams.width = DensityUtil.dip2px(context, circleWidth * count + circleMagin * (count - 1));
        xcircleindicator.setLayoutParams(layoutParams);
    }

    /**
     * 给photoView设置长按监听
     */
    private void setLongListener(final PhotoView imageView) {
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new PictureSavePopupWindow(PhotoViewerActivity.this.context, imageView, new PictureSavePopupWindow.BtnClickCallBack() {
                    @Override
                    public void saveBtnClicked() {
                        //    保存图片到本地
                        //获取imageView的截图
                        imageView.setDrawingCacheEnabled(true);
                        Bitmap drawingCache = imageView.getDrawingCache();
                        if (drawingCache == null) {
                            return;
                        }
                        // The file is named by TimeUtil.getLocalTime() with a ".png" suffix and
                        // placed in the public DCIM directory.
                        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                .getAbsoluteFile().toString() + File.separator + TimeUtil.getLocalTime() + ".png";
                        if (SDCardUtil.saveBitmapToSD(drawingCache, dir, PhotoViewerActivity.this.context)) {
                            T.showShort(PhotoViewerActivity.this.context, "图片已保存在手机里");
//                            通知系统底层文件系统发生变动图片
                            try {
                                // The media scan broadcast makes gallery apps pick up the new
                                // file. A failure here is only printed, after the success message
                                // has already been shown.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(new File(dir)));
                                sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            T.showShort(PhotoViewerActivity.this.context, "图片已保存失败，请重试");
                        }
                        // The cache is turned off again once the save attempt is done.
                        imageView.setDrawingCacheEnabled(false);
                    }
                }).showPopupWindow(rootView);
                return false;
            }
        });
    }

}
