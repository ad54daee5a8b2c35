package apps.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Talks HTTP to the cloud server. Each request returns the HTTP status and leaves the body of the
 * answer in httpResponseResult. A bad address returns -2 and a failed connection or read -4, the
 * codes HttpResDataService.commonParse passes on (ClientProtocolException, IOException).
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final int TIMEOUT = 15000;

    public String httpResponseResult = "";
    private Context mContext;

    public HttpUtil() {
    }

    public HttpUtil(Context context) {
        mContext = context;
    }

    /**
     * @param method "get" or "post", in any case
     * @param params form data "a=1&b=2", sent as the query of a GET or the body of a POST
     */
    public int httpReq(String method, String url, String params) {
        if ("get".equalsIgnoreCase(method)) {
            if (params != null && params.length() > 0) {
                url = url + (url.indexOf('?') == -1 ? "?" : "&") + params;
            }
            return request("GET", url, null, null);
        }
        return request("POST", url, params, "application/x-www-form-urlencoded; charset=UTF-8");
    }

    public int httpGetReq(String url) {
        return httpReq("get", url, null);
    }

    public int httpPostWithJSON(String url, String json) {
        return request("POST", url, json, "application/json; charset=UTF-8");
    }

    private int request(String method, String url, String body, String contentType) {
        httpResponseResult = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                httpResponseResult = readAll(in);
            }
            return status;
        } catch (MalformedURLException e) {
            Log.w(TAG, "bad address " + url + ": " + e);
            return -2;
        } catch (IOException e) {
            Log.w(TAG, "request to " + url + " failed: " + e);
            return -4;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public boolean isNetworkConnected() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
