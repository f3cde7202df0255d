/*
 * Exposes an openImage method that page JavaScript in a WebView can call to open a native photo
 * viewer. It parses a JSON argument with Gson into a list of image URLs and a start position, then
 * starts PhotoViewerActivity with them as extras.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.content.Intent;

import com.galrilix.fruitstar.activity.PhotoViewerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JavascriptInterface {
    private Context context;

    public JavascriptInterface(Context c) {
        context = c;
    }

    /**
     * The annotation makes this method callable from page script; a call looks like
     * openImage('{"imgs":["a.jpg","b.jpg"],"position":1}').
     */
    @android.webkit.JavascriptInterface
    public void openImage(String json) {
        Gson gson = new Gson();
        OpenImageParams params = gson.fromJson(json, new TypeToken<OpenImageParams>() {
        }.getType());
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        // The cast holds because Gson builds a List field as an ArrayList by default.
        intent.putStringArrayListExtra("imgUrls", (ArrayList<String>) params.getImgs());
        intent.putExtra("position", params.getPosition());
        // Needed because the stored context may not be an Activity, and starting an activity from
        // other contexts requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Gson fills these fields by name, so the JSON keys must be exactly imgs and position.
     */
    class OpenImageParams {
        private List<String> imgs;
        private int position;

        public List<String> getImgs() {
            return imgs;
        }

        public void setImgs(List<String> imgs) {
            this.imgs = imgs;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
