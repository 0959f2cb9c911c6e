package com.liu.mframe.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.liu.mframe.Constants;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PreferenceHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of one action: reports start, then success (through the parser) or error, then finish
 * to the handle, all under actionName. The parser gets the envelope's "data" as text.
 */
public class ProviderClient {
    private Context context;
    private ViewActionHandle actionHandle;
    private String actionName;

    public ProviderClient(Context context, ViewActionHandle actionHandle, String actionName) {
        this.context = context;
        this.actionHandle = actionHandle;
        this.actionName = actionName;
    }

    public interface DataParse {
        void onParse(String result) throws JsonParseException;
    }

    public void request(int method, Map<String, String> params, String url, DataParse parser) {
        actionHandle.handleActionStart(actionName, null);
        HttpStringRequest.getinstance(context).request(context, actionHandle, method, url, params,
                getListener(parser), getErrorListener());
    }

    /**
     * Sends the stored login as a cookie: UID, SESSIONID and TOKEN. refreshUrl is not called: an
     * old token ends in a new login (MainActivity), and a refused one in the relogin message.
     */
    public void requestWithCookie(String refreshUrl, int method, Map<String, String> params, String url, DataParse parser) {
        Map<String, String> cookieParams = new LinkedHashMap<String, String>();
        cookieParams.put("UID", PreferenceHelper.getString("UID", ""));
        cookieParams.put("SESSIONID", PreferenceHelper.getString("SESSIONID", ""));
        cookieParams.put("TOKEN", PreferenceHelper.getString("TOKEN", ""));
        actionHandle.handleActionStart(actionName, null);
        HttpStringRequest.getinstance(context).request(context, actionHandle, method, url, params,
                cookieParams, getListener(parser), getErrorListener());
    }

    /**
     * Cancels every queued request of this handle. HttpStringRequest tags a request with the URL and
     * the handle's hash code, one before the other.
     */
    public void cancleAllRequest() {
        final String hash = String.valueOf(actionHandle.hashCode());
        HttpStringRequest.getinstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Object tag = request.getTag();
                return tag instanceof String && (((String) tag).startsWith(hash) || ((String) tag).endsWith(hash));
            }
        });
    }

    private Response.Listener<String> getListener(final DataParse parser) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (JsonResultHelper.isSuccess(response)) {
                    try {
                        parser.onParse(JsonResultHelper.getData(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                        actionHandle.handleActionError(Constants.ViewActionHandle_Error_Exception, e.getMessage());
                        actionHandle.handleActionError(actionName, e.getMessage());
                    }
                } else {
                    String message = JsonResultHelper.getErrorMessage(response);
                    actionHandle.handleActionError(Constants.ViewActionHandle_Error_Server, message);
                    actionHandle.handleActionError(actionName, message);
                }
                actionHandle.handleActionFinish(actionName, null);
            }
        };
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                actionHandle.handleActionError(Constants.ViewActionHandle_Error_VOLLEY, error);
                actionHandle.handleActionError(actionName, error);
                actionHandle.handleActionFinish(actionName, null);
            }
        };
    }
}
