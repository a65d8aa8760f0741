package com.gartetor.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnoren.stub.StubServer;
import com.gartetor.core.R;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TDataTaskTest {
    public static class Item {
        String name;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private Object delivered;
    private final TaskCallback callback = new TaskCallback() {
        @Override
        public void onPostExecute(Object result) {
            delivered = result;
        }
    };

    private Object run(TDataTask<Item> task) {
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return delivered;
    }

    @Test
    public void postsFormAndParsesDataIntoTheClass() throws Exception {
        StubServer server = StubServer.start();
        try {
            server.json("/echo", (params, ex) -> "{\"result\":1,\"data\":{\"name\":\"" + params.get("q") + "\"}}");
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("q", "form"));
            TData<Item> result = (TData<Item>) run(new TDataTask<>(context, server.baseUrl() + "/echo", pairs, Item.class, callback));
            assertEquals(1, result.getResult());
            assertEquals("form", result.getData().name);
        } finally {
            server.stop();
        }
    }

    @Test
    public void listTaskFailureIsAListWithResultZero() {
        TDataList<Item> result = (TDataList<Item>) run(new DataTask<>(context, "", Item.class, callback));
        assertEquals(0, result.getResult());
        assertEquals(context.getString(R.string.exception_url_is_empty), result.getErrorMsg());
    }
}
