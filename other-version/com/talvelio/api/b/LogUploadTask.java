/*
 * Sends one log string to the owner's server URL as a POST body on an executor thread, and keeps
 * the owner's pending deque and its saved copy in step with the result. On HTTP 200 the reply is
 * read as JSON and the message is removed from pending. On any other status, or on a connect,
 * null-pointer or I/O failure, the message is put back into pending if it is absent. Whenever
 * pending changes, owner.saveCache then writes the deque to preferences and empties it.
 */
package com.talvelio.api.b;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvelio.api.lling.utils.Logger;

class LogUploadTask implements Runnable {
    /**
     * The owner supplies the URL, the pending deque and the store. The message is the whole
     * request body, already built by the uploader as MESSAGE= followed by the encoded text.
     */
    final LogUploader owner;
    final String message;

    LogUploadTask(LogUploader owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // This static flag is shared by every task and the uploader. It is set here and
            // cleared on both HTTP-status branches, and in these files it is read only by logging.
            LogUploader.uploading = true;
            Logger.debug("LHY", "当前状态3:" + LogUploader.uploading);
            HttpURLConnection http = (HttpURLConnection) owner.serverUrl.openConnection();

            http.setConnectTimeout(5000);//设置连接超时为5秒
            // Output must be enabled before connect() so that getOutputStream can carry the POST
            // body.
            http.setDoOutput(true);
            http.setDoInput(true);
            http.setUseCaches(false);

            http.setRequestMethod("POST");
            http.setInstanceFollowRedirects(true);
            // The form content type matches the MESSAGE=<text> body that the uploader builds.
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //签名认证
            http.setRequestProperty("signature", "YOUR_SIGNATURE");
            http.setRequestProperty("token", "YOUR_TOKEN");
            http.connect();
            Logger.debug("LHY", "请求中方法:" + LogUploader.uploading);
            try {
                OutputStream out = http.getOutputStream();
                BufferedOutputStream bw = new BufferedOutputStream(out);

                String encyptMessage = message;
                Logger.debug("LHYy", "encyptMessage: " + encyptMessage);
                // UTF-8 is named explicitly so the bytes do not depend on the device's default
                // charset.
                byte[] buf = encyptMessage.getBytes("UTF-8");
                Logger.debug("LHYy", "run: " + encyptMessage);
                bw.write(buf);

                if (null != bw) {
                    // Flushing before close makes the buffered bytes reach the connection, and the
                    // getResponseCode call below then completes the request.
                    bw.flush();
                    out.close();
                    bw.close();

                    //获取服务端写会的信息
                    Logger.debug("LHY", "请求状态:" + http.getResponseCode());
                    int response = http.getResponseCode();
                    // Any status other than 200, including other 2xx codes, counts as failure and
                    // puts the message back for a later send.
                    if (response != HttpURLConnection.HTTP_OK) {
                        LogUploader.uploading = false;
                        http.disconnect();
                        // The contains check keeps a message from being queued twice. offer
                        // returns false and drops the message if the deque already holds its
                        // capacity of 10.
                        if (!owner.pending.contains(message)) {
                            owner.pending.offer(message);
                        }
                        owner.saveCache(owner.pending, owner.msgStore);
                        Logger.debug("LHY", "请求失败:" + LogUploader.uploading);
                    } else {
                        String backStr = null;
                        Logger.debug("LHY", "请求成功:");
                        InputStream inputStream = http.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuffer stringBuffer = new StringBuffer();
                        // readLine strips line breaks, so a JSON reply that spans several lines is
                        // joined into one string before parsing.
                        while ((backStr = bufferedReader.readLine()) != null) {
                            stringBuffer.append(backStr);
                        }
                        inputStream.close();
                        bufferedReader.close();
                        JSONObject jsonObject = new JSONObject(stringBuffer.toString());
                        // optString returns an empty string when the key is absent. The code is
                        // only logged and does not decide success.
                        String code = jsonObject.optString("statusCode");
                        Logger.debug("LHYy", "状态码: " + code);


                        //从缓存中移除已上报的信息
                        LogUploader.uploading = false;
                        // Only the HTTP status decides success. Removing the message and then
                        // saving rewrites the stored cache without it.
                        owner.pending.remove(message);
                        owner.saveCache(owner.pending, owner.msgStore);
                        Logger.debug("LHY", "请求成功:" + LogUploader.uploading);
                    }
                }
            } catch (JSONException ex) {
                Logger.info(ex.getMessage());
            }
        } catch (ConnectException ex) {
            Logger.info(ex.getMessage());
            if (!owner.pending.contains(message) && !TextUtils.isEmpty(message)) {
                owner.pending.offer(message);
                Logger.info("连接失败ConnectException:缓存" + owner.pending + Thread.currentThread().getName());
                owner.saveCache(owner.pending, owner.msgStore);
            }
        } catch (NullPointerException ex) {
            Logger.info(ex.getMessage());
            if (!owner.pending.contains(message) && !TextUtils.isEmpty(message)) {
                owner.pending.offer(message);
                owner.saveCache(owner.pending, owner.msgStore);
                Logger.info("连接失败NullPointerException:缓存" + owner.pending);
            }
        } catch (IOException ex) {
            Logger.info(ex.getMessage());
            if (!owner.pending.contains(message) && !TextUtils.isEmpty(message)) {
                owner.pending.offer(message);
                owner.saveCache(owner.pending, owner.msgStore);
                Logger.info("连接失败IOException:缓存" + owner.pending);
            }
        }
    }
}
