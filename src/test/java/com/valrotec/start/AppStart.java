/*
 * Runs a first launch end to end and saves a PNG of each screen it reaches: the start-up activity
 * with its protocol popup, the guide, the main shelf, the other three tabs and the side menu. Each
 * activity is built from the intent the previous one started, taken with next, so the flow fails
 * if a screen stops starting the next one. Native graphics mode makes save draw real pixels rather
 * than blank bitmaps.
 */
package com.valrotec.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.valrotec.R;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.StartUpActivity;
import com.valrotec.data.Bookshelf;
import com.valrotec.guide.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the app launched as the launcher does on its first run, the protocol agreed to, the guide
 * passed, on to the main screen; a PNG of each screen it reaches goes to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StartBase {

    /**
     * A path relative to the working directory. The first save creates it.
     */
    static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws IOException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartUpActivity.class.getName());
        // The intent carries the launcher's action and category, as a real first launch would.
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();
        idle(400);
        // The protocol is the application's latest popup. It is saved before agree is pressed,
        // because agreeing dismisses it.
        PopupWindow protocol = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        save(startUp, protocol, "1-protocol");
        protocol.getContentView().findViewById(R.id.agreeBtn).performClick();
        idle(400);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(startUp)).setup().get();
        idle(500);
        save(guide, null, "2-guide");
        guide.findViewById(R.id.tv_guide_i_know).performClick();

        Intent toMain = next(guide);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Bookshelf shelf = Bookshelf.getInstance(main);
        // The shelf loads asynchronously. Waiting keeps the screenshot from catching an empty
        // shelf.
        await(shelf::isLoaded);
        idle(1000);
        save(main, null, "3-main-shelf");
        AHBottomNavigation tabs = (AHBottomNavigation) main.findViewById(R.id.bottom_navigation);
        String[] names = {"shelf", "bookcity", "write", "me"};
        // Starts at 1 because tab 0, the shelf, is already saved. The file numbers continue from
        // 3; for example, i=2 gives 5-tab-write.
        for (int i = 1; i < 4; i++) {
            tabs.setCurrentItem(i);
            idle(1000);
            save(main, null, (3 + i) + "-tab-" + names[i]);
        }
        // Returns to the shelf before opening the side menu for the last screenshot.
        tabs.setCurrentItem(0);
        main.toggleMenu();
        idle(1000);
        save(main, null, "7-side-menu");
    }

    /** Draws the activity's window (and a popup showing over it) into target/screens/NAME.png. */
    static void save(Activity activity, PopupWindow popup, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // A popup has its own window outside the decor, so it is drawn separately. The canvas is
        // first shifted to the popup's screen position; for example, at (0, 1200) the canvas moves
        // down 1200 px.
        if (popup != null && popup.isShowing()) {
            View window = popup.getContentView().getRootView();
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
        }
        // mkdirs does nothing if the directory already exists.
        SCREENS.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
