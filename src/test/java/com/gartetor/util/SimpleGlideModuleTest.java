/*
 * Checks that, once Glide is built for the app context, its bitmap pool and memory cache are 80%
 * of the sizes MemorySizeCalculator computes for that context, truncated to int; for example, a
 * 1,000,000-byte default gives 800,000.
 */
package com.gartetor.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleGlideModuleTest {

    @Test
    public void manifestModuleCutsCachesToEightyPercent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        Glide glide = Glide.get(context);
        assertEquals((int) (calculator.getBitmapPoolSize() * 0.8), glide.getBitmapPool().getMaxSize());
        // The memory cache is read from Glide's private memoryCache field by reflection and cast
        // to LruResourceCache, so the check depends on that field name.
        Field memoryCache = Glide.class.getDeclaredField("memoryCache");
        memoryCache.setAccessible(true);
        assertEquals((int) (calculator.getMemoryCacheSize() * 0.8), ((LruResourceCache) memoryCache.get(glide)).getMaxSize());
    }
}
