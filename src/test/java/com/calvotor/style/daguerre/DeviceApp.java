package com.calvotor.style.daguerre;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.android.providers.media.MediaProvider;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a phone runs it: its storage mounted, with room, in one place for the whole run
 * (emptied for each test), and a media store over it. robolectric.properties names this class.
 */
public class DeviceApp extends DaguerreApp {
    private static Path storage;

    @Override
    public void onCreate() {
        try {
            if (storage == null) {
                storage = Files.createTempDirectory("device-storage");
            } else {
                Files.walk(storage).sorted(Comparator.reverseOrder()).filter(p -> !p.equals(storage))
                        .forEach(p -> p.toFile().delete());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage.toFile(), 1 << 20, 1 << 19, 1 << 19);
        super.onCreate();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Picasso would keep an earlier test's context and its cache of the same file paths.
        try {
            field(Picasso.class, "singleton").set(null, null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets background tasks finish and their results reach the main thread: the fake clock moves
     * on (Picasso batches its results on a delay) until Picasso and the AsyncTask pool are idle.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 600 && (i < 30 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || picassoBusy()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picasso's loads still decoding, or decoded and waiting for the main thread. */
    private static boolean picassoBusy() {
        Object picasso = getField(Picasso.class, null, "singleton");
        if (picasso == null) {
            return false;
        }
        Object dispatcher = getField(Picasso.class, picasso, "dispatcher");
        return !((Map<?, ?>) getField(dispatcher.getClass(), dispatcher, "hunterMap")).isEmpty()
                || !((List<?>) getField(dispatcher.getClass(), dispatcher, "batch")).isEmpty();
    }

    private static Object getField(Class<?> type, Object owner, String name) {
        try {
            return field(type, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a w x h JPEG into the camera folder: a coloured field with a white square in it. */
    public static File photo(String name, int width, int height, int color) throws IOException {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(width / 4f, height / 4f, width / 2f, height / 2f, paint);
        File file = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
