/*
 * Inflates each layout file found under src/main/res/layout with the app's theme and gathers every
 * failure with its deepest cause, so one run names all broken layouts instead of stopping at the
 * first. The test runs on a plain Application and sets up the native library folder and Fresco
 * itself.
 */
package com.telritix.metu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout the app ships inflates: its views exist and every resource it names resolves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflates() {
        // The host's part: a device gives every app a native library folder; Robolectric gives none.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Layouts holding Fresco's drawee views fail to inflate unless Fresco is initialized
        // first.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A relative path, read from the working directory; the assertion below keeps a wrong
        // directory from passing with nothing checked.
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files != null && files.length > 0);
        List<String> failures = new ArrayList<>();
        for (String file : files) {
            String name = file.replace(".xml", "");
            // A name with no layout resource gives 0, whose inflate throws and is recorded like
            // any other failure.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                inflater.inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                // The deepest cause names the missing resource or class rather than the wrapping
                // inflate error.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(name + ": " + cause);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
