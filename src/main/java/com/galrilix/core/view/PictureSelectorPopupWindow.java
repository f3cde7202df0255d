/*
 * Offers camera or album and hands the chosen pictures to OnListener.OnResultCallback as PhotoInfo
 * lists. Album picks go straight through GalleryFinal, with a one-picture crop setup in header
 * mode or a multi-select capped at maxSize otherwise. Camera capture writes into a file created
 * here and returns through the host activity's onActivityResult; in header mode that file is then
 * cropped through GalleryFinal, otherwise it is passed on as is. Every result, from album, camera
 * or crop, ends in resultCallback.
 */
package com.galrilix.core.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;

import com.galrilix.core.R;
import com.galrilix.core.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Bottom menu 拍照 / 从相册选择 / 取消 for picking pictures. Mode "PIC_PICTURE_HEADER" picks one
 * picture cropped square (an avatar); "PIC_PICTURE_MORE" picks up to setMaxSize pictures.
 * The album is GalleryFinal's (GalleryFinalUtil.initGalleryFinal first); the camera is the system
 * camera, whose result the host activity forwards to onActivityResult. Results arrive as PhotoInfo
 * lists in OnListener.OnResultCallback.
 */
public class PictureSelectorPopupWindow extends BottomPopupWindow {

    /**
     * Any mode other than this string, not only "PIC_PICTURE_MORE", gives multi-select behaviour.
     */
    private static final String PIC_PICTURE_HEADER = "PIC_PICTURE_HEADER";
    /**
     * These codes reach OnResultCallback, telling camera (1000), album (1001) and crop (1002)
     * results apart.
     */
    private static final int REQUEST_CODE_CAMERA = 1000;
    private static final int REQUEST_CODE_GALLERY = 1001;
    private static final int REQUEST_CODE_CROP = 1002;

    private Activity activity;
    private String mode;
    private int maxSize = 1;
    private OnListener listener;
    /**
     * Set while a camera capture started by this popup is pending; onActivityResult uses it to
     * recognise its own result.
     */
    private File cameraFile;

    public PictureSelectorPopupWindow(Activity activity, String mode) {
        super(activity, R.layout.core_popup_picture_selector);
        this.activity = activity;
        this.mode = mode;
        View rootView = getContentView();
        rootView.findViewById(R.id.core_tv_camera).setOnClickListener(this);
        rootView.findViewById(R.id.core_tv_gallery).setOnClickListener(this);
        rootView.findViewById(R.id.core_tv_cancel).setOnClickListener(this);
    }

    /** The number of pictures one album pick may return in "PIC_PICTURE_MORE" mode. */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Closes the menu first; 取消 does nothing else.
        dismiss();
        if (v.getId() == R.id.core_tv_camera) {
            openCamera();
        } else if (v.getId() == R.id.core_tv_gallery) {
            if (isHeader()) {
                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, cropConfig(), resultCallback);
            } else {
                FunctionConfig config = new FunctionConfig.Builder().setMutiSelectMaxSize(maxSize).build();
                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, config, resultCallback);
            }
        }
    }

    private void openCamera() {
        if (listener != null) {
            // The listener hears of the camera tap before availability is checked, so it is told
            // even when no camera app exists.
            listener.openCamera();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            T.showShort(activity, "没有可用的相机");
            return;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".provider"; the manifest's FileProvider must
        // declare it, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Takes the result of the camera this popup opened (a screen may hold two pickers); other
     * results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CAMERA || cameraFile == null) {
            return;
        }
        File photo = cameraFile;
        // Cleared before the result check so a cancelled or repeated result is not taken twice.
        cameraFile = null;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (isHeader()) {
            GalleryFinal.openCrop(REQUEST_CODE_CROP, cropConfig(), photo.getPath(), resultCallback);
        } else {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setPhotoPath(photo.getPath());
            List<PhotoInfo> list = new ArrayList<>();
            list.add(photoInfo);
            // The single camera picture reaches the listener through the same callback, tagged
            // with the camera request code.
            resultCallback.onHanlderSuccess(REQUEST_CODE_CAMERA, list);
        }
    }

    private boolean isHeader() {
        return PIC_PICTURE_HEADER.equals(mode);
    }

    private FunctionConfig cropConfig() {
        return new FunctionConfig.Builder().setEnableCrop(true).setCropSquare(true).setForceCrop(true).build();
    }

    private GalleryFinal.OnHanlderResultCallback resultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Null or empty lists are dropped, so the listener only ever sees at least one
            // picture.
            if (listener != null && resultList != null && !resultList.isEmpty()) {
                listener.OnResultCallback(requestCode, resultList);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Failures show GalleryFinal's message as a short toast.
            T.showShort(activity, errorMsg);
        }
    };

    public interface OnListener {
        void OnResultCallback(int requestCode, List<PhotoInfo> list);

        void openCamera();
    }
}
