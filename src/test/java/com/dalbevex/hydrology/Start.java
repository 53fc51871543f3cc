package com.dalbevex.hydrology;

import android.content.Intent;

import com.dalbevex.hydrology.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The program's start (README): the stub server on 127.0.0.1 with its data file (-Ddata=...), the
 * phone's position (-Dbaidu.location.lat/lng/addr, by default near 东江桥), the app launched as a
 * phone would launch it, then the steps of -Dsteps=FILE, one a line, each followed by the screen's
 * texts and a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        StubServer server = AppDriver.startServer(new File(System.getProperty("data", "stubs/server/data.json")));
        // the phone's position, inside the data's area unless -Dbaidu.location.* gives another
        AppDriver.placePhone();
        try {
            AppDriver app = new AppDriver();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            app.launch(MainActivity.class, launcher);
            app.screen("start");
            String steps = System.getProperty("steps");
            if (steps == null) return;
            for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                if (!app.step(line)) throw new IllegalArgumentException("unknown step: " + line);
                if (app.top() == null) break;
                app.screen(line);
            }
        } finally {
            server.stop();
        }
    }
}
