/*
 * Queues log JSON for upload. Each sendMessage call reloads the '#'-joined cache from preferences,
 * keeps at most three older entries, appends the newly encoded message, and hands each backlog
 * entry to a LogUploadTask on a shared executor. The tasks read serverUrl, pending and msgStore
 * from this object and call saveCache to persist what remains. getInstance keeps one lazily
 * created shared instance.
 */
package com.talvelio.api.b;

import android.content.Context;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

import com.talvelio.api.a.PreferenceStore;
import com.talvelio.api.lling.utils.Logger;

public class LogUploader {

    private static LogUploader instance = null;
    private Context context = null;
    URL serverUrl = null;

    static boolean uploading = false;

    private DeviceInfo deviceInfo = null;
    private ContextHolder contextHolder = null;
    PreferenceStore msgStore;
    /**
     * pending holds what should stay cached and is shared with the tasks. backlog holds what this
     * call will submit. Both are bounded to 10, and offer on a full deque drops the item.
     */
    BlockingDeque<String> pending;
    private BlockingDeque<String> backlog;

    public LogUploader(Context context) {
        this.context = context;
        pending = new LinkedBlockingDeque<>(10);
        backlog = new LinkedBlockingDeque<>(10);

        try {
            this.serverUrl = new URL("http://api.example:8889/cgi-bin/public/getSystemTime");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(JSONObject json) {
        Logger.debug("日志sendMessage" + json.toString());
        // msgStore is replaced on each call. Tasks read it from this field, so it is set before
        // any task is submitted.
        msgStore = new PreferenceStore(context, "msg");
        String cachemsg = msgStore.getString("msg", "");
        // For example, a cache of A#B# splits into A and B, because trailing empty strings are
        // dropped. An empty cache gives a single empty string, which is skipped below.
        String[] str = cachemsg.split("#");
        if (str.length > 0) {
            for (String s : str) {
                if (!TextUtils.isEmpty(s)) {
                    pending.offer(s);
                    backlog.offer(s);
                }
            }
            Logger.info("读取缓存:" + pending);
        }

        // Trimming removes the oldest items first. For example, 5 cached entries leave the last 3,
        // so with the new message at most 4 are submitted.
        while (pending.size() > 3) {
            pending.poll();
        }
        while (backlog.size() > 3) {
            backlog.poll();
        }
        String encyptMessage = "MESSAGE="
                + MessageEncryptor.getInstance(context).encrypt(json.toString());
        pending.offer(encyptMessage);
        backlog.offer(encyptMessage);

        // The size is fixed before the loop because each pass polls one item off the deque.
        int count = backlog.size();
        for (int i = 0; i < count; i++) {
            if (!TextUtils.isEmpty(backlog.peek())) {
                String back = backlog.poll();
                uploadLog(back);
                Logger.info("上报日志:" + back);
            }
        }

    }

    private void uploadLog(String msg) {
        // The lock covers only creating and submitting the task. The upload itself runs later on
        // an executor thread, so callers do not wait on each other's requests.
        synchronized (LogUploader.class) {
            Logger.debug("LHY", "userLog:" + msg);
            Logger.debug("LHY", "当前状态1:" + uploading);
            Logger.debug("LHY", "进入方法:" + uploading);
            LogUploadTask task = new LogUploadTask(this, msg);
            ExecutorProvider.getExecutor().submit(task);
        }
    }

    public static LogUploader getInstance(Context context) {
        if (null == instance && null != context) {
            synchronized (LogUploader.class) {
                if (null == instance && null != context) {
                    instance = new LogUploader(context);
                }
            }
        }

        return instance;
    }

    /**
     * Drains the given deque, joining each non-empty entry with a trailing '#'; for example, A
     * then B becomes A#B#. The key is blanked first, so an empty deque leaves an empty cache.
     */
    public void saveCache(BlockingDeque<String> pending, PreferenceStore msgStore) {
        String msg = "";
        msgStore.putString("msg", msg);
        while (pending.size() > 0) {
            String poll = pending.poll();
            if (!TextUtils.isEmpty(poll)) {
                msg += poll + "#";
                Logger.info("缓存日志" + (pending.size() + 1) + ":" + poll);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            msgStore.putString("msg", msg);
        }
    }
}
