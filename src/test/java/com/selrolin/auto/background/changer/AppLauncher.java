/*
 * Finds the launch activity through the package manager, runs it through Robolectric's full
 * start-up, drains the main looper, then draws the decor view into an ARGB bitmap that it writes
 * as a PNG. main runs this class's tests through JUnitCore so a plain JVM entry point can start
 * them. startLauncherActivity is also used by LaunchTest.
 */
package com.selrolin.auto.background.changer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: runs the manifest's MAIN/LAUNCHER activity under Robolectric (the host) and
 * saves a screenshot of its screen as target/screenshot.png. Run with
 * {@code mvn -B test-compile exec:exec@start}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // Failures print their traces to stderr. The exit status is 0 only when every test passed,
        // so callers can check it.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static Activity startLauncherActivity() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest's launcher component. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted during start-up, so the screen is settled before callers inspect it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launch() throws Exception {
        Activity activity = startLauncherActivity();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so the target folder must
        // already exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName()
                + "; screenshot: " + file.getAbsolutePath());
    }
}
