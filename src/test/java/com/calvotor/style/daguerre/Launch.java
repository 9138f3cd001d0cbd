/*
 * A Robolectric test that stages photos and draws the launcher screen to a PNG for a person to
 * look at. It asserts nothing, so it fails only when a step throws, for instance when no launcher
 * activity is found or the output cannot be written.
 */
package com.calvotor.style.daguerre;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * The app's start in its host here: copies the photos of -Dphotos=DIR into the camera folder
 * of the device that DeviceApp sets up, starts the launcher activity and saves what the screen
 * shows as target/launch.png.
 * Run with: mvn -B test -Dtest=Launch -Dphotos=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        // Without -Dphotos, or when DIR is not a readable directory, listFiles gives null, nothing
        // is copied and the album starts empty.
        String photos = System.getProperty("photos");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File[] files = photos == null ? null : new File(photos).listFiles();
        if (files != null) {
            for (File photo : files) {
                if (photo.isFile()) {
                    File copy = new File(camera, photo.getName());
                    // Files.copy throws when the name already exists in the camera folder;
                    // DeviceApp empties storage for each test, so a run starts with none.
                    Files.copy(photo.toPath(), copy.toPath());
                    // Carries the source's modification time over, since the album's newest-first
                    // order follows it.
                    copy.setLastModified(photo.lastModified());
                }
            }
        }

        // Finds the launcher through the package manager, as a home screen would, rather than
        // naming an activity class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match; with no launcher declared, get(0) throws and the run fails.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the activity visible; settle then lets
        // its background loading reach the screen before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        DeviceApp.settle();

        View screen = activity.getWindow().getDecorView();
        // Draws the decor view into an off-screen bitmap; with GraphicsMode NATIVE this gives real
        // pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Relative to the working directory, which under Maven is the module root.
        File out = new File("target/launch.png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved the screen to " + out);
    }
}
