/*
 * Initialises app-wide services when the process starts: it configures the Universal Image Loader
 * with 3 loader threads, MD5-hashed disk cache file names and an LRU memory cache of 3145728 bytes
 * (3 × 1024 × 1024), installs that configuration in the ImageLoader singleton, silences its
 * logging and starts an analytics session.
 */
package com.cytevia.music;

import android.app.Application;

import com.external.sdk.Analytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

/**
 * 入口
 */
public class MusicApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)// 获取图片的线程池大小
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(3145728))// 显示图片的缓存对象
                .build();
        // The singleton must be initialised here, before any screen asks it to load an image.
        ImageLoader.getInstance().init(config);
        L.writeLogs(false);
        Analytics.startSession();
    }
}
