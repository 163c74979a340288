/*
 * Sends a UTF-8 string as an HTTP POST body and returns the response body decoded as UTF-8, or
 * null when url or param is null, the status is not 200, or an IOException occurs. httpPostString
 * opens the connection, writes the body, checks the status and passes the response stream to
 * getStringByInputStream. That method reads the stream in 1024-byte chunks into memory and can
 * drop a number of leading bytes.
 */
package com.obvator.androidsupport.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    private static final String TAG = "HttpUtil";

    public static String httpPostString(String url, String param, String property_list) {
        String res = null;
        if (url == null || param == null)
            return null;
        HttpURLConnection conn = null;
        try {
            URL targetURL = new URL(url);
            conn = (HttpURLConnection) targetURL.openConnection();
            conn.setRequestMethod("POST");
            // set charset and optional extra header ("name,value")
            conn.setRequestProperty("Charset", "UTF-8");
            if (property_list != null) {
                // Only the first two comma-separated parts are used, so
                // "Content-Type,application/json" sets one header and any further parts are
                // ignored.
                String[] properties = property_list.split(",");
                conn.setRequestProperty(properties[0], properties[1]);
            }
            // Enable request body and set timeouts
            conn.setDoOutput(true);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // Send request
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(param.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();

            // Get Response
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, leaves res null and only logs
            // the code.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream iStr = conn.getInputStream();
                res = getStringByInputStream(iStr);
            } else {
                Log.e(TAG, "连接失败:" + code);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection after success, an error status or
            // an IOException alike.
            if (conn != null) conn.disconnect();
        }
        return res;
    }
    public static String getStringByInputStream(InputStream is) {
        return  getStringByInputStream(is, 0);
    }
    public static String getStringByInputStream(InputStream is, int offset) {
        BufferedInputStream bs = new BufferedInputStream(is);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        BufferedOutputStream bufO = new BufferedOutputStream(bo);
        int bufferSize = 1024;
        byte [] buff = new byte[bufferSize];
        int len;
        try {
            while (true) {
                if ((len = bs.read(buff)) <= 0) break;
                // skip the first 'offset' bytes of the stream
                bufO.write(buff, offset, len - offset);
                offset = 0;
            }
            bufO.flush();
            byte[] bytes = bo .toByteArray();
            return new String(bytes, "UTF-8");
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            // Closing the buffered writer also closes the in-memory stream. Closing bs closes the
            // caller's InputStream, so callers cannot read from it afterwards.
            try {
                bufO.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  null;
    }
}
