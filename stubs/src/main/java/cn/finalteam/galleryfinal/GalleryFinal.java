/* Stand-in for GalleryFinal (cn.finalteam.galleryfinal, photo picker): only the members this app calls; not the real library. */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the configuration. There is no picker or crop screen here: the gallery calls answer at once
 * with onHanlderFailure(requestCode, "图片选择不可用"); openCrop answers at once with the given
 * photo, uncropped.
 */
public class GalleryFinal {

    private static CoreConfig coreConfig;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        callback.onHanlderFailure(requestCode, "图片选择不可用");
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        callback.onHanlderFailure(requestCode, "图片选择不可用");
    }

    public static void openCrop(int requestCode, FunctionConfig config, String photoPath, OnHanlderResultCallback callback) {
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(photoPath);
        List<PhotoInfo> result = new ArrayList<>();
        result.add(photo);
        callback.onHanlderSuccess(requestCode, result);
    }
}
