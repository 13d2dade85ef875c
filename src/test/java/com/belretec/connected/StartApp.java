/*
 * Launches the app as the phone would, prints the showing activity's class and its visible texts,
 * then draws its window into a PNG under target. It asserts nothing, so it passes whatever screen
 * comes up.
 */
package com.belretec.connected;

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

/**
 * The start: the phone launches the app from its LAUNCHER entry and shows what comes up.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity showing = new PhoneHost().launch();
        View root = showing.getWindow().getDecorView();
        System.out.println("Showing: " + showing.getClass().getName());
        for (String text : PhoneHost.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // Math.max keeps each side at least 1 pixel, since createBitmap rejects a zero width or
        // height, which a window not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
