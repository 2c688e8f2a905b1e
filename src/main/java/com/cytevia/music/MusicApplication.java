package com.cytevia.music;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.a.a.a.b.a.b;
import com.a.a.b.a_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.c_2;
import com.a.a.c.d$1;

/**
 * 入口
 */
public class MusicApplication extends Application {
    /**
     * Configures and registers the shared image-loading setup once per process, before any screen
     * can request an image.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化config
        e_2.a_2 builder = new e_2.a_2(getApplicationContext());
        if (builder.c != null || builder.d != null) {
            c_2.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls "
                    + "can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        // Must be set before the executors are built below, since both are created with this pool
        // size of 3.
        builder.g_3 = 3;// 获取图片的线程池大小
        com.a.a.a.a.b.c_2 cacheFile = new com.a.a.a.a.b.c_2();
        if (builder.o != null) {
            c_2.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        builder.p = cacheFile;
        // 3145728 bytes is 3 MiB.
        b memoryCache = new b(3145728);// 显示图片的缓存对象
        if (builder.k != 0) {
            c_2.c("memoryCache() and memoryCacheSize() calls overlap each other");
        }
        // Because a cache is set here, the size-from-memory-class branch below is skipped.
        builder.n = memoryCache;
        if (builder.c == null) {
            builder.c = a_2.a(builder.g_3, builder.h, builder.j);
        } else {
            builder.e = true;
        }
        if (builder.d == null) {
            builder.d = a_2.a(builder.g_3, builder.h, builder.j);
        } else {
            builder.f = true;
        }
        if (builder.o == null) {
            if (builder.p == null) {
                builder.p = new com.a.a.a.a.b.b();
            }
            builder.o = a_2.a(builder.b, builder.p, builder.l, builder.m);
        }
        if (builder.n == null) {
            int memoryCacheSize = builder.k;
            if (memoryCacheSize == 0) {
                // Fallback size is one eighth of the memory class: 64 MB gives 1048576 * 64 / 8 =
                // 8388608 bytes.
                ActivityManager am = (ActivityManager) builder.b.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = am.getMemoryClass();
                // When this application-info flag bit is set, the large memory class is used
                // instead.
                if (Build.VERSION.SDK_INT >= 11 &&
                        (builder.b.getApplicationInfo().flags & 0x100000) != 0) {
                    memoryClass = am.getLargeMemoryClass();
                }
                memoryCacheSize = 1048576 * memoryClass / 8;
            }
            builder.n = new b(memoryCacheSize);
        }
        if (builder.i) {
            builder.n = new com.a.a.a.b.a.a_2(builder.n, new d$1());
        }
        if (builder.q == null) {
            builder.q = new com.a.a.b.d.a_2(builder.b);
        }
        if (builder.r == null) {
            builder.r = new com.a.a.b.b.a_2(builder.t);
        }
        if (builder.s == null) {
            builder.s = new com.a.a.b.c_2.a_2().a();
        }
        // Every builder field must be filled before this point; later builder changes do not reach
        // this config.
        e_2 config = new e_2(builder, (byte) 0);
        d_2.a().a(config);
        c_2.a();
        com.b.a.b.a();
    }
}
