/*
 * Reports the broadcast's state to the live-status endpoint as a multipart POST of UTF-8 text
 * fields, run on the AsyncTask background thread, and then schedules the next report. Callers pass
 * the stream name and video id as the first two params. isStart is 0 until a post completes
 * without throwing and 1 after that. The next report is queued ten seconds later on statusHandler
 * only while the controller is reporting, its context is not finishing and a session exists, which
 * makes a repeating report loop.
 */
package com.elnoren.mobile.live;

import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.ErrorUtils;
import com.gartetor.util.HttpUtils;
import com.orhanobut.logger.Logger;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

class UploadStreamTask extends AsyncTask {
    final LiveController controller;

    UploadStreamTask(LiveController liveController) {
        controller = liveController;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            String streamName = (String) params[0];
            String vdoId = (String) params[1];

            String url = ApiUrls.getLiveViewStatusUrl();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("streamName", new StringBody(streamName, Charset.forName("UTF-8")));
            multipartEntity.addPart("vdoid", new StringBody(vdoId, Charset.forName("UTF-8")));
            //puid
            multipartEntity.addPart("puid", new StringBody(controller.puid, Charset.forName("UTF-8")));
            multipartEntity.addPart("iconUrl", new StringBody(controller.userInfo.getAvatarUrl(), Charset.forName("UTF-8")));
            multipartEntity.addPart("userName", new StringBody(controller.userInfo.getRealName(), Charset.forName("UTF-8")));
            multipartEntity.addPart("isStart", new StringBody((controller.firstReport ? 0 : 1) + "", Charset.forName("UTF-8")));
            String result = HttpUtils.post(url, multipartEntity);
            // Cleared only after the post returns, so a run that throws sends the start report
            // again next time.
            controller.firstReport = false;
            Logger.d("Live Response View Status : result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (!ErrorUtils.isContextFinishing(controller.getContext()) && controller.reporting && controller.liveSession != null) {
            // Clearing first leaves at most the one report posted next pending on statusHandler.
            controller.statusHandler.removeCallbacksAndMessages(null);
            controller.statusHandler.postDelayed(controller.statusReportRunnable, 10 * 1000);
        }
    }
}
