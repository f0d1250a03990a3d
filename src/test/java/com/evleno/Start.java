package com.evleno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.evleno.activities.LaunchActivity;
import com.evleno.login.fragments.addaccount.AddAccountOrganisationFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.ui.AddAccountActivity;
import app.ui.LoggedInApp;

/**
 * The start (README): boots the app from its launcher activity under Robolectric against the stub
 * server, lets it route itself, optionally logs a user of the stub data in through the login
 * screens (-Dstart.user) and opens a link (-Dstart.link), then prints the screen's texts and writes
 * target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void startServer() throws Exception {
        java.util.logging.Logger.getLogger("org.apache.pdfbox").setLevel(java.util.logging.Level.SEVERE);
        LoggedInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LoggedInApp.stopServer();
    }

    @Test
    public void start() throws Exception {
        // Native graphics set themselves up on the first drawing thread: the main thread, before
        // the app's background tasks decode pictures.
        // Decoding a file sets up the native side's class table: done here first, so that a
        // background decode doesn't do it.
        Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(first);
        File warmUp = File.createTempFile("start", ".png");
        try (OutputStream out = new FileOutputStream(warmUp)) {
            first.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(warmUp.getPath());
        first.copyPixelsToBuffer(java.nio.IntBuffer.allocate(1));
        warmUp.delete();
        LoggedInApp.Screens screens = new LoggedInApp.Screens();
        Activity screen = screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            screen.findViewById(R.id.button_login).performClick();
            AddAccountActivity addAccount = (AddAccountActivity) screens.settle();
            // Typing the organisation runs into SPEnvironment.parse (hidden strings): the flow gets
            // the environment in its Parcelable form, as the organisation screen would hand it on.
            AddAccountOrganisationFragment organisation = (AddAccountOrganisationFragment) addAccount.getSupportFragmentManager().findFragmentByTag("login");
            ((EditText) addAccount.findViewById(R.id.edittext_organisation)).setText("acme");
            addAccount.presenter.setEnvironment(LoggedInApp.acme(), organisation);
            screens.settle();
            addAccount.findViewById(R.id.evleno_account).performClick();
            screens.settle();
            ((EditText) addAccount.findViewById(R.id.edittext_login_username)).setText(user);
            ((EditText) addAccount.findViewById(R.id.edittext_login_password)).setText(LoggedInApp.password(user));
            addAccount.findViewById(R.id.button_login).performClick();
            screen = screens.settle();
        }
        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            screen = screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        for (String text : screens.texts()) {
            System.out.println(text);
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + screen.getClass().getSimpleName() + ", picture: " + png + "]");
    }
}
