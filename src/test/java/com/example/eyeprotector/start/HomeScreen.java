package com.example.eyeprotector.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.eyeprotector.ui.HomeActivity;
import com.example.eyeprotector.ui.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: opens HomeActivity in Robolectric as the launcher does, for a user who has
 * granted the overlay and write-settings permissions, and saves the home screen to target/home.png.
 * Run by README's start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

    @Test
    public void start() throws Exception {
        HomeActivityTest.permissions(true, true);
        // setup() has already laid out the window, so the decor view has a size for the bitmap.
        HomeActivity activity = HomeActivityTest.launch().get();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream fails to open.
        File file = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + file);
    }
}
