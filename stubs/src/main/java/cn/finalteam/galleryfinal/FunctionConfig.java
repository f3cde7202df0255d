/* Stand-in for GalleryFinal (cn.finalteam.galleryfinal, picker options): only the members this app calls; not the real library. */
package cn.finalteam.galleryfinal;

import java.io.Serializable;

/** The options are accepted and ignored: the stand-in has no picker to apply them to. */
public class FunctionConfig implements Serializable {

    private FunctionConfig() {
    }

    public static class Builder {

        public Builder setMutiSelectMaxSize(int maxSize) {
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean square) {
            return this;
        }

        public Builder setForceCrop(boolean force) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
