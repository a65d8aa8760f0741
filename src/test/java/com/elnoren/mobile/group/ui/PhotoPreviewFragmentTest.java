/*
 * Drives the photo preview screen against a throwaway HTTP server on the loopback address that
 * serves one 200 by 100 PNG. The fragment is opened inside FragmentContainerActivity by class
 * name, with the photo URL as an extra, and its first load is awaited. A second loadImage call
 * must then show the spinner until the image arrives. Last, a listener records taps: one on the
 * photo and one on the empty band beside it must reach the two callbacks in that order.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.PhotoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewFragmentTest {

    /**
     * Sends a press and a release at one point, 50 ms apart and with no meta state, so the view
     * receives one short tap rather than a drag.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void loadsWithASpinnerAndReportsTapsOnAndBesideThePhoto() throws Exception {
        // A photo host on this machine serves one wide PNG.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port; the URL below reads the chosen port back from
        // the bound address.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        host.start();
        String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/photo.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", PhotoPreviewFragment.class.getName()).putExtra("url", url);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        PhotoPreviewFragment f = (PhotoPreviewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        PhotoView photo = activity.findViewById(R.id.mPhotoView);
        // The load started when the fragment was created has to finish first, so the spinner check
        // below concerns the second load only.
        TopicDetailFragmentTest.waitFor(() -> photo.getDrawable() != null);
        // A load shows the spinner until the photo is there.
        f.loadImage(url);
        // The spinner is checked right after the call, before any looper work runs.
        assertEquals(View.VISIBLE, f.loadingBar.getVisibility());
        TopicDetailFragmentTest.waitFor(() -> f.loadingBar.getVisibility() == View.GONE);

        List<String> taps = new ArrayList<>();
        f.setListener(new PhotoPreviewFragment.PhotoListener() {
            @Override
            public void onPhotoTap() {
                taps.add("photo");
            }

            @Override
            public void onViewTap() {
                taps.add("view");
            }
        });
        // The wide photo fits the tall view's width, leaving bands above and below.
        tap(photo, photo.getWidth() / 2f, photo.getHeight() / 2f);
        // The point (1, 1) lies in the band above the image, so it counts as a tap on the view and
        // not on the photo.
        tap(photo, 1, 1);
        // The list order shows that each tap reached exactly one callback, once.
        assertEquals(List.of("photo", "view"), taps);
        host.stop(0);
    }
}
