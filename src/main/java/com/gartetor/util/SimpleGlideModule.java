/*
 * Sets Glide's memory cache and bitmap pool to 80 percent of the sizes Glide calculates by default
 * for the device, and registers no extra components.
 */
package com.gartetor.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class SimpleGlideModule implements GlideModule {  
   @Override  
	public void applyOptions(Context context, GlideBuilder builder) {
	   // 拿到默认的内存缓存大小和图片池大小  
       MemorySizeCalculator calculator = new MemorySizeCalculator(context);  
       // The int cast truncates the scaled size, so a default of 10,000,000 bytes becomes
       // 8,000,000 and a default of 1,001 becomes 800.
       int defaultMemoryCacheSize = calculator.getMemoryCacheSize();  
       int defaultBitmapPoolSize = calculator.getBitmapPoolSize();  
         
       // 应用一个自定义的Cache  
       builder.setMemoryCache(new LruResourceCache((int) (defaultMemoryCacheSize * 0.8)));  
         
       // BitmapPool缓存池大小  
       builder.setBitmapPool(new LruBitmapPool((int) (defaultBitmapPoolSize * 0.8)));  
	}

	/**
	 * Empty, so this module adds no models, loaders or decoders.
	 */
	@Override
	public void registerComponents(Context context, Glide glide) {
		
	}
}
