/*
 * Sends one HTTP request per call through a new OkHttpClient and hands the response body text to a
 * Callback. A non-null map becomes a form-encoded POST (an empty map gives a POST with an empty
 * form), and a null map gives a GET. A LoadingDialog is shown before the call is queued and
 * dismissed in either outcome; on failure only a toast is shown and the Callback is never called.
 */
package com.aldaza.tech.midi.smart.net;

import android.app.Activity;
import android.widget.Toast;

import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class HttpCenter {
    private static HttpCenter center;
    private HttpCenter(){}

    /**
     * Synchronized so threads racing on the first call share one instance.
     */
    public static synchronized HttpCenter getInstance(){
        if (center==null){
            center = new HttpCenter();
        }
        return center;
    }

    public void send(final Activity activity, String url, HashMap<String,String> data, final Callback callback){
        OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        Request request;
        System.out.println("**********************************");
        System.out.println("url:" + url);
        if (data!=null){
            Set<String> set = data.keySet();
            for (String s : set) {
                builder.add(s, data.get(s));
                System.out.println(s + ":" + data.get(s));
            }
            request = new Request.Builder().url(url).post(builder.build()).build();
        }else{
            request = new Request.Builder().url(url).build();
        }
        System.out.println("**********************************");
        Call call = client.newCall(request);
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // OkHttp runs both callbacks on its own worker thread, so the failure toast is moved to
        // the UI thread, while callback.onResponse runs on the worker thread.
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loadingDialog.dismiss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "当前网络不给力", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Response response)
                    throws IOException {
                // The body is read and passed on whatever the HTTP status, so error pages reach
                // the Callback too.
                loadingDialog.dismiss();
                String data = response.body().string();
                System.out.println("接受到的数据:" + data);
                callback.onResponse(data);
            }
        });
    }

    public interface Callback{
        void onResponse(String data);
    }
}
