/*
 * Starts the app through the package manager's launch intent while the broker server runs. It
 * checks that the intent targets MainActivity, that the home fragment fills the container and that
 * the drawer holds at least as many rows as the nav_drawer_items array. It then draws the window
 * into target/start-screen.png and prints every visible text. Native graphics mode is set so
 * drawing into the bitmap produces real pixels.
 */
package com.velrilio.capitalmobiwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.login.ui.HomeFragment;

import broker.BrokerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Broker;

/**
 * Starts the app as its launcher does, against the broker's stand-in server (stubs/broker), and
 * shows the home screen with its drawer. Run alone (README: "Start the app"), it saves
 * target/start-screen.png and prints the visible texts and the server's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsHomeWithDrawer() throws Exception {
        Broker.processStart();
        try (BrokerServer broker = Broker.start()) {
            launch();
            // Printed inside the try block, while the server is still open, so the address shown
            // is the one the app just used.
            System.out.println("The broker's stand-in server answered at " + broker.url());
        }
    }

    private static void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the assertion checks the
        // manifest wiring and not only that MainActivity can be built.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets posted fragment transactions run before the container is inspected.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        RecyclerView drawer = activity.findViewById(R.id.recycler_view);
        String[] items = context.getResources().getStringArray(R.array.nav_drawer_items);
        assertTrue(items.length > 0);
        // Uses >= so the adapter may hold more rows than the array lists.
        assertTrue(drawer.getAdapter().getItemCount() >= items.length);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() produced; a zero width or
        // height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        System.out.println("Start screen saved to " + png.getAbsolutePath() + "; visible texts: " + texts);
    }

    /**
     * Walks the tree depth first, collecting non-empty texts. isShown is false when the view or
     * any ancestor is hidden, and a hidden view's whole subtree is skipped.
     */
    static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
