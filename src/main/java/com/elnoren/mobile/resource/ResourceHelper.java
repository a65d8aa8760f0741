package com.elnoren.mobile.resource;

import android.app.Activity;

import com.elnoren.mobile.collection.api.CollectionApi;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;

/**
 * Saves resources: into the user's collections (collect) or to the cloud (collectToCloud).
 */
public class ResourceHelper {

    public interface CollectListener {
        void onStart();

        void onFinish(Result result);
    }

    public interface LoadListener {
        void onStart();

        void onFinish();
    }

    private static final ResourceHelper instance = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return instance;
    }

    /**
     * Adds the resource to the user's collections. Its content is the JSON of its attachment,
     * from which the collection item takes its type, id and texts.
     */
    public void collect(Activity activity, Resource resource, final CollectListener listener) {
        listener.onStart();
        CollectionInfo info = new CollectionInfo();
        info.setAttachment(Attachment.getAttachmentFromJson(resource.getContent()));
        CollectionApi.getInstance(activity).addCollection(info, new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                TData data = (TData) obj;
                Result result = new Result();
                result.setStatus(data.getResult());
                result.setMessage(data.getResult() == 1 ? data.getMsg() : data.getErrorMsg());
                listener.onFinish(result);
            }
        });
    }

    /** Saves the resource to the user's cloud through the bound service. */
    public void collectToCloud(Activity activity, ResourceCloudService.CloudBinder cloudService, Resource resource, LoadListener listener) {
        listener.onStart();
        cloudService.save(resource, listener);
    }
}
