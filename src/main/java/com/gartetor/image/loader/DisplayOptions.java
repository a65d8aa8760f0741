/*
 * Collects how one image is shown. Defaults are placeholder 0, a displayer with no fade, memory
 * and disk caching on, and fresh BitmapFactory.Options. build() copies these into package-private
 * final fields, which ImageLoader reads when it sets up the Glide request.
 */
package com.gartetor.image.loader;

import android.graphics.BitmapFactory;

/**
 * How ImageLoader shows one image: placeholder, displayer, caches and decoding options.
 */
public class DisplayOptions {
    final int placeholder;
    final ImageDisplayer displayer;
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final BitmapFactory.Options decodingOptions;

    /**
     * Copies references, so the Options object passed to the builder is shared, not copied.
     */
    DisplayOptions(Builder builder) {
        this.placeholder = builder.placeholder;
        this.displayer = builder.displayer;
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.decodingOptions = builder.decodingOptions;
    }

    public static class Builder {
        private int placeholder;
        /**
         * Duration 0 means display() sets the bitmap without any fade.
         */
        private ImageDisplayer displayer = new ImageDisplayer(0);
        private boolean cacheInMemory = true;
        private boolean cacheOnDisk = true;
        /**
         * Only inPreferredConfig is read later. RGB_565 selects PREFER_RGB_565; any other config
         * selects ARGB_8888.
         */
        private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();

        public Builder placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public Builder displayer(ImageDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /**
         * Passing null makes displayImage throw when it reads inPreferredConfig.
         */
        public Builder decodingOptions(BitmapFactory.Options options) {
            this.decodingOptions = options;
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
