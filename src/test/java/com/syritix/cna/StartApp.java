/*
 * Launches the app once and dumps what the screen shows, for looking at rather than asserting. The
 * launcher class comes from the manifest's launch intent. After the background load fills the
 * body, print walks the window's view tree and prints its texts, then the drawer's texts and those
 * of any open dialog. Last, the decor view is drawn into a bitmap saved as a PNG. Nothing fails
 * when the list never shows or the drawing can't be made; the output just shows less.
 */
package com.syritix.cna;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syritix.cna.practice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here), run by `mvn test -Dtest=StartApp`: launches the
 * manifest's launcher activity on a fresh install, waits for the first-run database copy, then
 * prints what the screen shows and writes target/start-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is taken from the launch intent's component, so the run follows
        // whatever the manifest names as launcher.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();
        // The first-run copy and the home list load in the background: wait until the list shows.
        ViewGroup body = (ViewGroup) activity.findViewById(R.id.container_body);
        // Polls at most 200 times, about 10 s of sleep in all, until the body holds a non-empty
        // text. The sleep lets the background thread work, and idleFor runs what it has posted.
        // Unlike AppTestCase.waitFor, a timeout isn't reported.
        for (int i = 0; i < 200 && texts(body) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs the tasks that are due, so the printed screen includes what the last poll posted.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        View drawer = activity.findViewById(R.id.fragment_navigation_drawer);
        System.out.println("--- screen");
        // The drawer is skipped here and printed below with all set to true, because a closed
        // drawer isn't visible.
        print(activity.getWindow().getDecorView(), drawer, false);
        System.out.println("--- drawer rows");
        print(drawer, null, true);
        // An open dialog has a window of its own, outside the activity's decor view, so it is
        // printed from that window.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                System.out.println("--- dialog " + fragment.getTag());
                print(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), null, false);
            }
        }

        View root = activity.getWindow().getDecorView();
        try {
            // At least 1 × 1 pixels, because Bitmap.createBitmap rejects a zero width or height,
            // as a view that was never laid out would have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("--- picture: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("--- no picture: native graphics unavailable here (" + e + ")");
        }
    }

    /**
     * Counts the non-empty TextViews in the tree, whatever their visibility, e.g. 3 for a list of
     * three titled rows. A non-TextView leaf counts 0.
     */
    private static int texts(View view) {
        if (view instanceof ViewGroup) {
            int count = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += texts(((ViewGroup) view).getChildAt(i));
            }
            return count;
        }
        return view instanceof TextView && ((TextView) view).getText().length() > 0 ? 1 : 0;
    }

    /** Prints the texts of the shown views; a closed drawer is hidden, so `all` ignores visibility. */
    private static void print(View view, View skip, boolean all) {
        // With ! applied first and && before ||: a null view, the skipped view, or, when all is
        // false, any view not VISIBLE ends the walk for that view and all its children.
        if (view == null || view == skip || !all && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // A WebView has no text to print, so the page's URL is printed instead.
        if (view instanceof WebView) {
            System.out.println("  [page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), skip, all);
            }
        }
    }
}
