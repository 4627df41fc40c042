/*
 * Requests a token by POST to ConstUtil.setToken through the shared RequestManager queue and keeps
 * it in the public static token field for the rest of the app to read. The caller's Handler
 * receives an empty message with what 0 only after a non-empty response has been stored. Errors
 * and empty responses are logged or ignored and leave token unchanged.
 */
package com.ralnevo.health.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.https.RequestManager;

import java.util.Map;

public class GetTokenUtil {
    private GetTokenUtil() {
    }

    /**
     * Null until the first successful response, then overwritten by each later one.
     */
    public static String token;
    private static GetTokenUtil getTokenUtil;

    public static GetTokenUtil getInstance() {
        if (getTokenUtil == null) {
            getTokenUtil = new GetTokenUtil();
        }
        return getTokenUtil;
    }

    public void getToken(Context context, final Handler loadHandler) {
        // Without network only a toast appears and loadHandler gets no message, so callers must
        // not wait on one.
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
        } else {

            DebugUtils.d("token===>", "getToken");
            RequestManager requestManager = RequestManager.getInstance(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstUtil.setToken, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty body is treated like no answer: nothing is stored and no message is
                    // sent.
                    if (!TextUtils.isEmpty(response)) {

                        token = new String(response);
                        DebugUtils.d("token===>", "getToken success");
                        System.out.println("token===>getToken success");
                        System.out.println("token===>getToken success");
                        System.out.println("token===>getToken success");


                        // Needs a non-null handler; a null loadHandler throws here, after token is
                        // already set.
                        loadHandler.sendEmptyMessage(0);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugUtils.d("token===>", "getToken fail:");
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Null params make Volley send the POST with no form body.
                    return null;
                }
            };
            requestManager.addToRequestQueue(stringRequest, "GetTokenUtil");
        }
    }


}
