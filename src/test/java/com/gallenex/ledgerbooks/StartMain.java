package com.gallenex.ledgerbooks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import com.gallenex.ledgerbooks.server.GoogleApiStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start launcher, not part of the test suite: `mvn -q test -Dtest=StartMain` starts the Gmail and
 * Drive stand-in server on this machine, points the app at it, runs the main screen, prints the books
 * it lists and saves a screenshot (-Dshot=..., default target/main-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        GoogleApiStandInServer server = new GoogleApiStandInServer(new java.io.File("target/google-stand-in"));
        // Port 0 lets the system choose a free port; rootUrl() reports the one actually bound.
        server.start(0);
        // Set before buildActivity below, so the activity's setup already sees this root URL.
        System.setProperty("ledgerbooks.google.rootUrl", server.rootUrl());
        System.out.println("Gmail/Drive stand-in: " + server.rootUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter books = ((android.widget.ListView) main.findViewById(R.id.main_books_listview)).getAdapter();
        System.out.println("Books: " + books.getCount());
        for (int i = 0; i < books.getCount(); i++) {
            // Newlines become " - " so each book prints on one line.
            System.out.println("  " + books.getItem(i).toString().replace("\n", " - "));
        }
        View root = main.getWindow().getDecorView();
        // createBitmap rejects a width or height of zero, which an unlaid-out view can report.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String path = System.getProperty("shot", "target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        server.stop();
    }
}
