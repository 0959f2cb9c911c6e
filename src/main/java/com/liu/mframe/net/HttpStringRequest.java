/*
 * Wraps Volley string and multipart requests behind one process-wide instance. getinstance must be
 * called first, because it builds the single RequestQueue that every request method adds to. For
 * the param-taking string requests, the body params pass through encryMap, which adds a timestamp,
 * a random nonce and a sign hash; GET requests also carry the raw params in the query string.
 * Every request gets a tag made from its URL and the hash of the ViewActionHandle, plus a
 * 20-second timeout with one retry. The cookie variants replace the headers with a single Cookie
 * header.
 */
package com.liu.mframe.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.MD5Utils;
import com.liu.mframe.helps.MapKeyComparator;
import com.liu.mframe.helps.RandomUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 二次封装String请求
 */
public class HttpStringRequest {
    /**
     * Created once, from whichever Context reaches getinstance first; contexts passed to later
     * calls are ignored.
     */
    private static RequestQueue requestQueue;
    /**
     * It is volatile so that the double-checked lock in getinstance hands other threads a fully
     * built instance.
     */
    private static volatile HttpStringRequest httpStringRequest;
    private static final int TIMEOUT_MS = 20 * 1000;

    private HttpStringRequest() {

    }

    public static HttpStringRequest getinstance(Context context) {

        // The check is repeated inside the lock so that two threads racing past the first check
        // build only one queue.
        if (httpStringRequest == null) {
            synchronized (HttpStringRequest.class) {
                if (httpStringRequest == null) {
                    requestQueue = Volley.newRequestQueue(context);
                    httpStringRequest = new HttpStringRequest();
                }
            }
        }

        return httpStringRequest;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void request(Context context, final ViewActionHandle actionHandle,
                        int method, String url, final Map<String, String> param,
                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag keeps the URL as it was passed in, before any query string is appended below.
        String tag = url;
        if (method == Request.Method.GET) {
            /**
             * 获取方法，拼接参数
             */
            try {
                url += "?";
                Iterator<String> keys = param.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    url += key + "=" + URLEncoder.encode(param.get(key), "UTF-8") + "&";
                }
                url = url.substring(0, url.length() - 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        Log.i(context.getClass().getSimpleName(), "url----" + url);
        StringRequest stringRequest = new StringRequest(method, url, listener,
                errorListener) {
            // Volley calls this when it builds the body. encryMap writes timestamp and noncestr
            // into the caller's own param map and returns a separate signed, sorted map.
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return encryMap(param);
            }

            ;

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return super.getHeaders();
            }
        };

        // The tag joins the URL and the handle's hash code, so requests from one handle to one URL
        // share a tag that Volley's cancelAll(tag) can match.
        stringRequest.setTag(tag + actionHandle.hashCode());
        // This allows one retry with multiplier 1.0. Volley grows the timeout by itself times the
        // multiplier, so the first try waits 20 s and the retry waits 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Same as the overload above, except that the request sends only a Cookie header built from
     * cookieParams.
     */
    public void request(Context context, final ViewActionHandle actionHandle,
                        int method, String url, final Map<String, String> param,
                        final Map<String, String> cookieParams,
                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String tag = url;
        if (method == Request.Method.GET) {
            /**
             * 获取方法，拼接参数
             */
            try {
                url += "?";
                Iterator<String> keys = param.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    url += key + "=" + URLEncoder.encode(param.get(key), "UTF-8") + "&";
                }
                url = url.substring(0, url.length() - 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        Log.i(context.getClass().getSimpleName(), "url----" + url);
        StringRequest stringRequest = new StringRequest(method, url, listener,
                errorListener) {
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return encryMap(param);
            }

            ;

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                Set<String> keys = cookieParams.keySet();
                StringBuffer sb = new StringBuffer();
                for (String key : keys) {
                    sb.append(key).append("=")
                            .append(cookieParams.get(key)).append(";");
                }
                String cookies = sb.toString();
                // Entries are joined as key=value; and the final ';' is cut, so {UID: 7, SID: x}
                // gives "UID=7;SID=x" in the map's iteration order. cookieParams must hold at
                // least one entry, because the cut always takes one character off.
                cookies = cookies.substring(0, cookies.length() - 1);
                header.put("Cookie", cookies);
                return header;

            }
        };

        stringRequest.setTag(tag + actionHandle.hashCode());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Sends no params and Volley's default headers. In this tag the handle's hash comes first and
     * the URL second.
     */
    public void request(Context context, final ViewActionHandle actionHandle,
                        int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String tag = url;
        StringRequest stringRequest = new StringRequest(method, url, listener,
                errorListener) {
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return super.getParams();

            }

            ;

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();

            }
        };
        stringRequest.setTag(actionHandle.hashCode() + tag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                1, 1.0f));

        requestQueue.add(stringRequest);

    }

    /**
     * Multipart upload of one file under filePartName plus the string params. No signing is
     * applied, and the headers are MultipartRequest's own.
     */
    public void uploadFile(Context context, final ViewActionHandle actionHandle,
                           String url, Response.Listener<String> listener, Response.ErrorListener errorListener, final Map<String, String> param,
                           String filePartName, final File file) {
        String tag = url;
        MultipartRequest request = new MultipartRequest(url, errorListener,
                listener, filePartName, file, param) {
        };
        request.setTag(actionHandle.hashCode() + tag);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                1, 1.0f));

        requestQueue.add(request);
    }

    public void uploadFileWithCookie(Context context, final ViewActionHandle actionHandle,
                                     String url, Response.Listener<String> listener, Response.ErrorListener errorListener, final Map<String, String> param,
                                     String filePartName, final File file, final Map<String, String> cookieParams) {
        String tag = url;
        MultipartRequest request = new MultipartRequest(url, errorListener,
                listener, filePartName, file, param) {

            // Replaces all headers with one Cookie header, built the same way as in the cookie
            // overload of request, so cookieParams must not be empty here either.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                Set<String> keys = cookieParams.keySet();
                StringBuffer sb = new StringBuffer();
                for (String key : keys) {
                    sb.append(key).append("=")
                            .append(cookieParams.get(key)).append(";");
                }
                String cookies = sb.toString();
                cookies = cookies.substring(0, cookies.length() - 1);
                header.put("Cookie", cookies);
                return header;

            }

        };
        request.setTag(actionHandle.hashCode() + tag);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                1, 1.0f));

        requestQueue.add(request);
    }

    /**
     * 自行化验签
     *
     * @param map
     * @return
     */
    public Map<String, String> encryMap(Map<String, String> map) {
        // The salt is appended last to the string that gets hashed and is never sent as a field.
        String salt = "YOUR_SIGN_SALT";// salt
        Map<String, String> sortMap = new TreeMap<String, String>(
                new MapKeyComparator());
        // Null or empty input returns null, so the request sends no signed fields at all.
        if (map != null && !map.isEmpty()) {
            // These two writes go into the caller's map, so that map must be mutable. The current
            // time and a 10-character random string make each signed set differ from call to call.
            map.put("timestamp", System.currentTimeMillis() + "");
            int randomNum = 10;
            map.put("noncestr", RandomUtil.generateString(randomNum));
            Set<String> osKeys = map.keySet();
            for (String key : osKeys) {
                // A null value is kept as an empty string, so its key is still sent but is left
                // out of the sign below.
                if (map.get(key) == null) {
                    sortMap.put(key, "");
                    continue;
                }
                // Spaces are stripped from values that are sent, not only from the hashed string.
                String s = map.get(key).replaceAll(" ", "");
                sortMap.put(key, s);
            }
            String sign = "";
            Set<String> keys = sortMap.keySet();
            // Worked example: sorted entries a="1", b="", c="x" give "a=1&c=x&salt=<salt>".
            // MapKeyComparator sets the order and the empty b is skipped. creatMD5 turns this
            // string into the sign field added below.
            for (String key : keys) {
                if (sortMap.get(key) == null || sortMap.get(key).equals(""))
                    continue;
                String s = sortMap.get(key).replaceAll(" ", "");
                sign += key + "=" + s + "&";
            }
            sign += "salt=" + salt;
            sign = MD5Utils.creatMD5(sign);
            Log.i("------sign-------", sign);
            sortMap.put("sign", sign);
            Log.i("------map-------", sortMap.toString());
            return sortMap;
        } else {
            return null;
        }
    }
}
