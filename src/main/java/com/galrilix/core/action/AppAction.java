/*
 * Wraps the server's App calls: a file upload request and two code/name lists. Each method names
 * the server method and the Gson type of its data and passes its arguments as name/value pairs to
 * BaseAction.post.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.SignWithFileModel;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The App calls of the server: each method posts its arguments to /api/App/{method}.
 */
public class AppAction extends BaseAction {

    public AppAction(ActionClient client) {
        super(client, "App");
    }

    /**
     * Each File is read and sent base64 encoded by ActionClient's File adapter; flag, width and
     * height go out as given.
     */
    public void applyForUpload(List<File> files, boolean flag, int width, int height, ActionCallbackListener<List<SignWithFileModel>> listener) {
        post("applyForUpload", new TypeToken<List<SignWithFileModel>>() {
        }.getType(), listener, "files", files, "flag", flag, "width", width, "height", height);
    }

    /**
     * Sends the file's bytes like the list form and delivers the one file record.
     */
    public void applyForUpload(File file, boolean flag, int width, int height, final ActionCallbackListener<SignWithFileModel> listener) {
        // The single file is wrapped in a one-element list, so both forms send the same request
        // shape.
        applyForUpload(Collections.singletonList(file), flag, width, height, new ActionCallbackListener<List<SignWithFileModel>>() {
            @Override
            public void onSuccess(List<SignWithFileModel> data) {
                // A null or empty list gives null; otherwise only the first record is delivered.
                listener.onSuccess(data == null || data.isEmpty() ? null : data.get(0));
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                listener.onFailure(errorEvent, message);
            }
        });
    }

    /**
     * Takes no arguments, so the request body is {}.
     */
    public void findSaRefundReason(ActionCallbackListener<List<CodeNameModel>> listener) {
        post("findSaRefundReason", new TypeToken<List<CodeNameModel>>() {
        }.getType(), listener);
    }

    public void findSaRefundType(ActionCallbackListener<List<CodeNameModel>> listener) {
        post("findSaRefundType", new TypeToken<List<CodeNameModel>>() {
        }.getType(), listener);
    }
}
