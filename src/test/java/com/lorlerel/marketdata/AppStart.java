package com.lorlerel.marketdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (README's start command, not part of `mvn test`): launches SplashActivity under
 * Robolectric with the local data server running, follows it to MainPage's home screen, lets its
 * loads finish, prints the screen's visible texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        ActivityController<MainPage> main = TestSupport.launchToMainPage();
        TestSupport.settle();
        // The decor view holds the whole window, action bar included, so the printed texts and the
        // image cover all of it.
        View screen = main.get().getWindow().getDecorView();
        System.out.println("== " + main.get().getClass().getSimpleName() + ": " + main.get().getSupportActionBar().getTitle());
        for (String text : TestSupport.visibleTexts(screen)) {
            System.out.println(text);
        }
        // createBitmap rejects a zero width or height, so the screen must already be laid out
        // here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
    }
}
