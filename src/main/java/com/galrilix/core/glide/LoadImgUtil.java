package com.galrilix.core.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galrilix.core.R;

import java.io.File;

/** Image loading on Glide 3. A null or empty url shows the placeholder. */
public class LoadImgUtil {

    /** Network image, centre-cropped, fading in. */
    public static void loadimg(String url, ImageView imageView) {
        with(imageView).load(url)
                .placeholder(R.drawable.core_bg_default_image)
                .error(R.drawable.core_bg_default_image)
                .centerCrop()
                .crossFade()
                .into(imageView);
    }

    /** Network image for list rows: centre-cropped, no animation (rows are recycled). */
    public static void loadListImg(String url, ImageView imageView) {
        with(imageView).load(url)
                .placeholder(R.drawable.core_bg_default_image)
                .error(R.drawable.core_bg_default_image)
                .centerCrop()
                .dontAnimate()
                .into(imageView);
    }

    /** A drawable resource of the app. */
    public static void loadLocalImg(int resId, ImageView imageView) {
        with(imageView).load(resId).dontAnimate().into(imageView);
    }

    /** Centre-cropped with corners rounded by radiusDp (0: square); placeholderRes also on error. */
    @SuppressWarnings("unchecked")
    public static void loadRoundImg(String url, ImageView imageView, int radiusDp, int placeholderRes) {
        Context context = imageView.getContext();
        with(imageView).load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .bitmapTransform(new CenterCrop(context), new RoundTransform(context, radiusDp))
                .dontAnimate()
                .into(imageView);
    }

    /** A local file, e.g. a photo picked from the gallery. */
    public static void loadSDImg(String path, ImageView imageView) {
        with(imageView).load(path == null ? null : new File(path))
                .placeholder(R.drawable.core_bg_default_image)
                .error(R.drawable.core_bg_default_image)
                .centerCrop()
                .dontAnimate()
                .into(imageView);
    }

    /** An avatar with the default head as placeholder; no cross-fade (targets are often circle views). */
    public static void loadHeadImg(String url, ImageView imageView) {
        with(imageView).load(url)
                .placeholder(R.drawable.core_default_head)
                .error(R.drawable.core_default_head)
                .centerCrop()
                .dontAnimate()
                .into(imageView);
    }

    /** Glide bound to the view's activity, or to the application once that activity is destroyed. */
    private static RequestManager with(ImageView imageView) {
        Context context = imageView.getContext();
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            context = context.getApplicationContext();
        }
        return Glide.with(context);
    }

    /** Rounds the corners of the (already cropped) bitmap. */
    private static class RoundTransform extends BitmapTransformation {

        private final float radius;

        RoundTransform(Context context, int radiusDp) {
            super(context);
            radius = radiusDp * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (radius <= 0) {
                return toTransform;
            }
            int w = toTransform.getWidth();
            int h = toTransform.getHeight();
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "com.galrilix.core.glide.RoundTransform" + radius;
        }
    }
}
