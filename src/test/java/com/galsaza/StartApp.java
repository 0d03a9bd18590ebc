package com.galsaza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The README's start command (not part of the test run): starts two stand-in speakers on loopback,
 * launches the app from its manifest's launcher, prints the texts of the screen it shows and saves
 * a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        List<StandInSpeaker> speakers = StandInSpeakers.start("Kitchen:start-kitchen:0", "Living Room:start-living:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        Activity shown = new AppLauncher().launch();
        View root = shown.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : AppLauncher.texts(root)) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        for (StandInSpeaker speaker : speakers) speaker.stop();
    }
}
