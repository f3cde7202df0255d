/*
 * Bottom sheet that shares either a product or a shop to WeChat as a web page link, sent to a chat
 * or to the timeline. Callers set it up through the chained setters: setType picks the source (0
 * for the product model, 1 for the shop model), and setModel or setShopModel supplies the data. A
 * tap on a share option builds a WXWebpageObject whose URL joins the web_url string resource with
 * a product or shop path. It then loads a 50 by 50 thumbnail with Glide and, only once that bitmap
 * arrives, sends the request through the shared IWXAPI and dismisses.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galrilix.core.util.ImageUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.PmProductDetailModel;
import com.galrilix.model.SpShopIndexWithTypeModel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import razerdp.basepopup.BasePopupWindow;

public class SharePopupWindow extends BasePopupWindow implements View.OnClickListener, IWXAPIEventHandler {

    private Button cancelBtn;
    private TextView friendShareTv, friendCircleShareTv;
    private PmProductDetailModel model;
    private SpShopIndexWithTypeModel shopModel;
    private int type; //0:表示product  1:表示shop
    /**
     * Field initialisers run after the super constructor returns, so getContext already returns
     * the context passed in; the same app id is registered in the constructor.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);

    public int getType() {
        return type;
    }

    public SharePopupWindow setType(int type) {
        this.type = type;
        return this;
    }

    public SharePopupWindow setModel(PmProductDetailModel model) {
        this.model = model;
        return this;
    }

    public SpShopIndexWithTypeModel getShopModel() {
        return shopModel;
    }

    public SharePopupWindow setShopModel(SpShopIndexWithTypeModel shopModel) {
        this.shopModel = shopModel;
        return this;
    }

    /**
     * Looks up the cancel button and the two share options in the popupwindow_share layout and
     * sends all their clicks to onClick.
     */
    public SharePopupWindow(Context context) {
        super(context);
        api.registerApp("YOUR_WX_APP_ID");
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        friendShareTv = (TextView) findViewById(R.id.tv_friend_share);
        friendCircleShareTv = (TextView) findViewById(R.id.tv_friend_circle_share);
        setViewClickListener(this, cancelBtn, friendShareTv, friendCircleShareTv);
    }

    @Override
    protected Animation initShowAnimation() {
        // Show and exit use mirrored arguments, so leaving plays the entry slide in reverse.
        return getTranslateVerticalAnimation(1, 0, 100);
    }

    @Override
    protected Animation initExitAnimation() {
        return getTranslateVerticalAnimation(0, 1, 100);
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popupwindow_share);
    }

    @Override
    public View initAnimaView() {
        // The listview container is the view that carries the animation.
        return findViewById(R.id.listview);
    }

    @Override
    public void onClick(View v) {
        // Any other id matches no case and is ignored.
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.tv_friend_share: //微信朋友
                senToWX();
                break;
            case R.id.tv_friend_circle_share:  //微信朋友圈
                senToWXCenter();
                break;
        }
    }

    /**
     * Shares to the timeline scene and builds the same message as senToWX, except for req.scene.
     * If the needed model is null it returns before loading anything. A type other than 0 or 1
     * skips both branches, leaving the URL and title unset, yet still loads the default image and
     * sends.
     */
    private void senToWXCenter() {
        WXWebpageObject webpage = new WXWebpageObject();
        final WXMediaMessage msg = new WXMediaMessage();

        if (getType() == 0) {
            if (model == null) return;
            webpage.webpageUrl = getContext().getResources().getString(R.string.web_url) + "/product/" + model.getShopProductId();
            msg.title = model.getTitle();
        } else if (getType() == 1) {
            if (getShopModel() == null) return;
            webpage.webpageUrl = getContext().getResources().getString(R.string.web_url) + "/shop/" + getShopModel().getShopId();
            msg.title = getShopModel().getName();
            msg.description = getShopModel().getDescription();
        }
        msg.mediaObject = webpage;

        String imgUrl = getImageUrl();
        // The send happens inside this callback, so nothing is sent and the popup stays open
        // unless the image is delivered. Each tap starts its own load and send.
        Glide.with(getContext()).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>(50, 50) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // A mutable copy of the 50 by 50 bitmap is what gets turned into thumbData.
                Bitmap thumbBmp = bitmap.copy(bitmap.getConfig(), true);
                msg.thumbData = ImageUtil.bmpToByteArray(getContext(), thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The millisecond time as a string gives each send its own transaction tag, as
                // long as sends are at least a millisecond apart.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                dismiss();
            }
        });
    }

    /**
     * Picks the thumbnail URL: for type 0 the first product image if the list is not empty, for
     * type 1 the shop image. A null or empty result falls back to the default_image string
     * resource. Both callers reach this only after their own null check on the model, so for types
     * 0 and 1 the model read here is set.
     */
    private String getImageUrl() {
        String imgUrl = null;
        if (getType() == 0) {
            if (!model.getImgUrls().isEmpty()) imgUrl = model.getImgUrls().get(0);
        }
        else if (getType() == 1) imgUrl = getShopModel().getImgUrl();

        return TextUtils.isEmpty(imgUrl) ? getContext().getResources().getString(R.string.default_image) : imgUrl;
    }

    /**
     * Same flow as senToWXCenter, but sent to a chat session instead of the timeline.
     */
    private void senToWX() {
        WXWebpageObject webpage = new WXWebpageObject();
        final WXMediaMessage msg = new WXMediaMessage();

        if (getType() == 0) {
            if (model == null) return;
            webpage.webpageUrl = getContext().getResources().getString(R.string.web_url) + "/product/" + model.getShopProductId();
            msg.title = model.getTitle();
        } else if (getType() == 1) {
            if (getShopModel() == null) return;
            webpage.webpageUrl = getContext().getResources().getString(R.string.web_url) + "/shop/" + getShopModel().getShopId();
            msg.title = getShopModel().getName();
            msg.description = getShopModel().getDescription();
        }
        msg.mediaObject = webpage;
        String imgUrl = getImageUrl();
        Glide.with(getContext()).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>(50, 50) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                Bitmap thumbBmp = bitmap.copy(bitmap.getConfig(), true);
                msg.thumbData = ImageUtil.bmpToByteArray(getContext(), thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                dismiss();
            }
        });
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Logs the response's error string; onReq above does nothing.
        Log.d("ddd", baseResp.errStr);
    }
}
