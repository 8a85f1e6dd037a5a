package com.telritix.metu;

import android.app.Activity;

import backend.ReplacementServer;

import com.belrivex.dorvolio.WelcomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the replacement server, starts the app from its launcher,
 * lets it work, then prints the screen it shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = AppHost.launch(WelcomeActivity.class).run(Long.getLong("metu.start.millis", 4000));
            Activity shown = host.current();
            System.out.println("Screen shown: " + shown.getClass().getName());
            for (String text : host.texts()) {
                System.out.println("  " + text);
            }
            File shot = host.screenshot(new File("target/screenshots/start.png"));
            System.out.println("Screenshot saved: " + shot.getAbsolutePath());
        } finally {
            AppHost.end();
            server.stop();
        }
    }
}
