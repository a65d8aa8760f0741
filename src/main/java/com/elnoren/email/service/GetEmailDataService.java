/*
 * fetch runs one request on a ThreadUtils pool thread. The full mail is read through MailClient by
 * folder and message number, then AttachmentUploader saves it. Only after both steps is onSuccess
 * posted to the main thread with the parsed Email. Any exception from either step is logged and
 * turned into onFailure, also posted to the main thread, so each fetch call posts exactly one
 * callback.
 */
package com.elnoren.email.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnoren.email.bean.Email;
import com.elnoren.email.dao.AttachmentUploader;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.MailClient;
import com.elnoren.email.utils.ThreadUtils;

/**
 * Fetches one full mail by message number in the background, stores it, and hands it to the
 * listener on the main thread.
 */
public class GetEmailDataService {

    public interface EmailListener {
        void onSuccess(Email email);

        void onFailure();
    }

    private final Context context;
    private final String folder;
    private final int messageNum;

    public GetEmailDataService(Context context, String folder, int messageNum) {
        this.context = context;
        this.folder = folder;
        this.messageNum = messageNum;
    }

    public void fetch(final EmailListener listener) {
        // Bound to the main looper whatever thread calls fetch, so both listener callbacks run on
        // the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final MailReceiver receiver = MailClient.getInstance(context).fetchById(folder, messageNum);
                    // Saving happens before success is posted; if saving throws, the listener gets
                    // onFailure even though the mail was read.
                    new AttachmentUploader(context).saveMail(receiver, folder, messageNum);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // receiver is final so the posted Runnable can read it after the
                            // worker's try block has ended.
                            listener.onSuccess(receiver.getEmail());
                        }
                    });
                } catch (Exception e) {
                    LogUtils.log("GetEmailDataService", Log.getStackTraceString(e));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                }
            }
        });
    }
}
