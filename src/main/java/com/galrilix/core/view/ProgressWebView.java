/*
 * Adds a loading bar that follows the page's load progress and wires page images to a JavaScript
 * bridge. The chrome client drives the bar; after every page load the web client injects a script
 * that collects all image sources and makes each image's click send the full list plus its index.
 */
package com.galrilix.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.galrilix.core.util.DensityUtil;

/**
 * WebView with a thin loading bar at the top. JavaScript is on, and once a page has loaded a tap
 * on one of its images calls imageListener.openImage('{"imgs":[...],"position":n}'), the bridge
 * the screens register with addJavascriptInterface.
 */
public class ProgressWebView extends WebView {

    /**
     * The click handler checks window.imageListener first, so a page without the bridge just
     * ignores image taps.
     */
    private static final String IMAGE_CLICK_SCRIPT = "javascript:(function(){"
            + "var objs=document.getElementsByTagName('img');var imgs=[];"
            + "for(var i=0;i<objs.length;i++){imgs.push(objs[i].src);}"
            + "for(var i=0;i<objs.length;i++){(function(n){objs[n].onclick=function(){"
            + "if(window.imageListener){window.imageListener.openImage(JSON.stringify({imgs:imgs,position:n}));}"
            + "};})(i);}})()";

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A 3 dp high bar at x 0, y 0 inside the WebView, which lays out children with absolute
        // positions.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 3), 0, 0));
        addView(progressBar);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so each new load
                // brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after each finished page, since a new page drops the previously injected
                // handlers.
                view.loadUrl(IMAGE_CLICK_SCRIPT);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Keep the bar at the top of the visible area.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Positions follow content coordinates, so matching the scroll offsets pins the bar to the
        // visible top-left.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
