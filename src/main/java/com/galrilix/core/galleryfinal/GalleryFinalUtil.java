/*
 * Configures the GalleryFinal picker once per process: initGalleryFinal builds a function config
 * with camera, square crop and preview, wraps it with the Glide-backed loader in a core config,
 * and passes that to GalleryFinal.init. A non-null core config is taken to mean set-up already
 * happened, so only the first call's settings take effect.
 */
package com.galrilix.core.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.widget.GFImageView;

/** Sets GalleryFinal up once (Glide loads its thumbnails); later calls keep that set-up. */
public class GalleryFinalUtil {

    public static void initGalleryFinal(Activity activity) {
        // A second call returns here, keeping the first set-up.
        if (GalleryFinal.getCoreConfig() != null) {
            return;
        }
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableCrop(true)
                .setCropSquare(true)
                .setEnablePreview(true)
                .build();
        // The application context keeps the stored config from holding on to the calling activity.
        CoreConfig coreConfig = new CoreConfig.Builder(activity.getApplicationContext(), new GlideImageLoader(),
                ThemeConfig.DEFAULT)
                .setFunctionConfig(functionConfig)
                .build();
        GalleryFinal.init(coreConfig);
    }

    /** Shows the picker's local photos with Glide, sized to the cell and kept out of the caches. */
    private static class GlideImageLoader implements ImageLoader {

        @Override
        public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable,
                                 int width, int height) {
            // The request follows the activity's lifecycle and decodes at the cell size, with both
            // Glide caches skipped.
            Glide.with(activity)
                    .load(new File(path))
                    .placeholder(defaultDrawable)
                    .error(defaultDrawable)
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
        }

        @Override
        public void clearMemoryCache() {
        }
    }
}
