/* Stand-in for GalleryFinal (cn.finalteam.galleryfinal, global picker set-up): only the members this app calls; not the real library. */
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

    private CoreConfig() {
    }

    /** The loader, theme and options are accepted and ignored: the stand-in shows no images. */
    public static class Builder {

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig();
        }
    }
}
