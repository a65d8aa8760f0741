/*
 * Calls DataDynamicListLoader.loadInBackground directly on the test thread against StubServer
 * endpoints, to check how requests are sent and how replies map into TDataDynamicList. /echo
 * answers with the HTTP method and which input reached it, which shows whether the loader sent a
 * GET, a form POST or a multipart POST. The other endpoints give a reply without data, an empty
 * body and a non-JSON body, each of which must become a result of 0 with a distinct message.
 */
package com.gartetor.loader.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.stub.StubServer;
import com.gartetor.core.R;
import com.gartetor.to.TDataDynamicList;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataDynamicListLoaderTest {
    /**
     * Element type handed to the loader; the name of each JSON list entry must land in this field.
     */
    public static class Item {
        String name;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Echoes how it was called: method, then the form field q or the multipart body.
        server.json("/echo", (params, ex) -> {
            // A form field q wins; otherwise the raw body is searched for part-q, which here only
            // the multipart case sends, and anything else echoes an empty string.
            String how = params.containsKey("q") ? params.get("q")
                    : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("part-q") ? "part" : "";
            return "{\"result\":1,\"data\":{\"list\":[{\"name\":\"" + ex.getRequestMethod() + " " + how + "\"}]}}";
        });
        server.json("/nodata", (params, ex) -> "{\"result\":1}");
        server.json("/empty", (params, ex) -> "");
        server.json("/broken", (params, ex) -> "not json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TDataDynamicList<Item> load(String path, ArrayList<NameValuePair> pairs, MultipartEntity entity) {
        Bundle bundle = new Bundle();
        // A null path leaves the url key out entirely, which is how the empty-URL error case is
        // produced.
        if (path != null) {
            bundle.putString("url", server.baseUrl() + path);
        }
        bundle.putSerializable("nameValuePairs", pairs);
        return new DataDynamicListLoader<Item>(context, bundle, entity, Item.class, false).loadInBackground();
    }

    private String firstName(TDataDynamicList<Item> result) {
        List<Item> list = result.getData().getList();
        return list.get(0).name;
    }

    @Test
    public void getsFormPostsAndMultipartPostsIntoElementClass() throws Exception {
        // The query gives q an empty value, so the echo is the method, a space and an empty
        // string: "GET ".
        assertEquals("GET ", firstName(load("/echo?q=", null, null)));
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("q", "form"));
        assertEquals("POST form", firstName(load("/echo", pairs, null)));
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("q", new StringBody("part-q"));
        assertEquals("POST part", firstName(load("/echo", null, entity)));
    }

    @Test
    public void missingDataAndListBecomeEmpty() {
        // A reply with result 1 but no data must still yield a data object holding an empty list.
        TDataDynamicList<Item> result = load("/nodata", null, null);
        assertEquals(1, result.getResult());
        assertEquals(0, result.getData().getList().size());
    }

    @Test
    public void errorsGiveResultZeroWithTheirMessage() {
        assertError(load(null, null, null), context.getString(R.string.exception_url_is_empty));
        assertError(load("/empty", null, null), context.getString(R.string.exception_data_get_error));
        assertError(load("/broken", null, null), context.getString(R.string.exception_data_parse_error));
    }

    private void assertError(TDataDynamicList<Item> result, String message) {
        assertEquals(0, result.getResult());
        assertEquals(message, result.getErrorMsg());
    }
}
