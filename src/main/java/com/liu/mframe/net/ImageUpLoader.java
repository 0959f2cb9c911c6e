/*
 * Posts images as multipart form data through loopj's AsyncHttpClient and reports each stage to a
 * ViewActionHandle under an action name. Each instance owns one client with a 20-second timeout,
 * and before every post addHeader sets a cookie header from the UID and SESSIONID preferences. The
 * response handler maps onStart and onFinish to start and finish calls. A network failure or a
 * non-success JSON reply produces a serverError message followed by an error for the action. A
 * success reply goes to handleActionSuccess, and exceptions thrown there are sorted by class name.
 */
package com.liu.mframe.net;

import android.util.Log;

import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class ImageUpLoader {
    /**
     * One client per uploader, so the timeout set in the constructor and the cookie header from
     * addHeader stay on it for every later post.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    private ViewActionHandle actionHandle;

    public ImageUpLoader(ViewActionHandle actionHandle) {
        client.setTimeout(20 * 1000);
        this.actionHandle = actionHandle;
    }

    /**
     * Builds ";UID=<uid>;SESSIONID=<session>", with an empty string for a missing preference. The
     * preferences are re-read before each post, so a changed session is sent. AsyncHttpClient
     * keeps headers by name, so repeated calls replace the value.
     */
    private void addHeader() {
        if (client != null) {
            StringBuffer sb = new StringBuffer(";");
            String uid = PreferenceHelper.getString("UID",
                    "");
            sb.append("UID=" + uid);
            sb.append(";");
            String session = PreferenceHelper.getString("SESSIONID",
                    "");
            sb.append("SESSIONID=" + session);
            client.addHeader("cookie", sb.toString());
        }
    }

    public void uploadImage(String url, String imageName, File file) {
        uploadImage(url, imageName, file, null);
    }

    /**
     * map may be null. If the file cannot be opened, the stack trace is printed, the action gets an
     * error and nothing is posted.
     */
    public void uploadImage(String url, String imageName, File file, Map<String, String> map) {
        RequestParams params = new RequestParams();
        try {
            if (map != null) {
                for (String key : map.keySet()) {
                    params.put(key, map.get(key));
                }
            }
            // The file is opened at this step, so a missing file is caught before any network call
            // or start callback.
            params.put(imageName, file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            actionHandle.handleActionError("uploadImage", null);
            return;
        }

        addHeader();
        // Every callback reports to actionHandle. loopj calls onFinish after both success and
        // failure, so a view can end its loading state there.
        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onStart() {
                super.onStart();
                Log.i(null, "-----updataimg---start");
                actionHandle.handleActionStart("uploadImage", null);
            }

            ;

            public void onFinish() {
                super.onFinish();
                actionHandle.handleActionFinish("uploadImage", null);
            }

            ;

            // Two error calls, in this order: first the user-facing text under serverError, then
            // the action name with no payload.
            public void onFailure(int statusCode, java.lang.Throwable error, String content) {
                super.onFailure(statusCode, error, content);
                actionHandle.handleActionError("serverError", "图片上传失败，请检查网络");
                actionHandle.handleActionError("uploadImage", null);
            }

            public void onSuccess(String content) {
                // A null body produces neither a success nor an error call, so only onFinish
                // reaches the handle.
                if (content != null) {
                    Log.i("success", "-----updataimg---" + content);
                    if (JsonResultHelper.isSuccess(content)) {
                        try {
                            actionHandle.handleActionSuccess("uploadImage", content);
                        } catch (Exception e) {
                            // Matching uses the exact class name, so any subclass of these Gson
                            // types falls to the last branch, which only prints the trace. The
                            // action error above is sent in every case.
                            String exceptionName = e.getClass().getName();
                            actionHandle.handleActionError("uploadImage", null);
                            if (exceptionName.equals("com.google.gson.JsonParseException")) {
                                actionHandle.handleActionError("serverError", "Gson解析错误_JsonParseException");
                            } else if (exceptionName.equals("com.google.gson.JsonSyntaxException")) {
                                actionHandle.handleActionError("serverError", "Gson解析错误_JsonSyntaxException");
                            } else if (exceptionName.equals("com.google.gson.JsonIOException")) {
                                actionHandle.handleActionError("serverError", "Gson解析错误_JsonIOException");
                            } else {
                                try {
                                    // The exception is rethrown and caught at once, so its trace
                                    // is printed and it goes no further.
                                    throw e;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Server-side failure: the message taken from the JSON goes out under
                        // serverError before the action error.
                        actionHandle.handleActionError("serverError",
                                JsonResultHelper.getErrorMessage(content));
                        actionHandle.handleActionError("uploadImage", null);
                    }

                }
            }

            ;

        });

    }

    /**
     * Each file is sent as application/octet-stream under its map key. If one file cannot be
     * opened, the action gets an error and nothing is posted.
     */
    public void uploadImageMuti(String url, Map<String, String> map, Map<String, File> fileMap) {
        // String fields are added first, then each file.
        RequestParams params = new RequestParams();
        if (map != null) {
            for (String key : map.keySet()) {
                params.put(key, map.get(key));
            }
        }

        // Each File is opened as it is added, so one missing file abandons the whole upload.
        try {
            if (fileMap != null) {
                for (String key : fileMap.keySet()) {
                    params.put(key, fileMap.get(key), "application/octet-stream");
                }
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            actionHandle.handleActionError("uploadImageMuti", null);
            return;
        }

        addHeader();
        // Same callback sequence as uploadImage, reported under the action name uploadImageMuti.
        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onStart() {
                super.onStart();
                Log.i(null, "-----uploadImageMuti---start");
                actionHandle.handleActionStart("uploadImageMuti", null);
            }

            ;

            public void onFinish() {
                super.onFinish();
                actionHandle.handleActionFinish("uploadImageMuti", null);
            }

            ;

            public void onFailure(int statusCode, java.lang.Throwable error, String content) {
                super.onFailure(statusCode, error, content);
                actionHandle.handleActionError("serverError", "图片上传失败，请检查网络");
                actionHandle.handleActionError("uploadImageMuti", null);
            }

            public void onSuccess(String content) {
                if (content != null) {
                    Log.i("success", "-----uploadImageMuti---" + content);
                    if (JsonResultHelper.isSuccess(content)) {
                        try {
                            actionHandle.handleActionSuccess("uploadImageMuti", content);
                        } catch (Exception e) {
                            String exceptionName = e.getClass().getName();
                            actionHandle.handleActionError("uploadImageMuti", null);
                            if (exceptionName.equals("com.google.gson.JsonParseException")) {
                                actionHandle.handleActionError("serverError", "Gson解析错误_JsonParseException");
                            } else if (exceptionName.equals("com.google.gson.JsonSyntaxException")) {
                                actionHandle.handleActionError("serverError", "Gson解析错误_JsonSyntaxException");
                            } else if (exceptionName.equals("com.google.gson.JsonIOException")) {
                                actionHandle.handleActionError("serverError", "Gson解析错误_JsonIOException");
                            } else {
                                try {
                                    throw e;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    } else {
                        actionHandle.handleActionError("serverError",
                                JsonResultHelper.getErrorMessage(content));
                        actionHandle.handleActionError("uploadImageMuti", null);
                    }

                }
            }

            ;

        });
    }
}
