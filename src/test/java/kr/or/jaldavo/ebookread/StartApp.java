/*
 * Runs the app's start as a user meets it and reports what it shows rather than asserting
 * anything. It readies the server and the phone, builds IntroActivity, answers its permission
 * screen by allowing all, then builds MainActivity from the intent the splash starts next. After
 * letting MainActivity settle, it prints each screen's visible texts, web pages and any open
 * dialog, prints the requests the server recorded, and draws the main window into a PNG in the
 * build folder.
 */
package kr.or.jaldavo.ebookread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import kr.or.jaldavo.ebookread.common.IntroActivity;
import kr.or.jaldavo.ebookread.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start command (README): the stand-in server up, the launcher IntroActivity under Robolectric, the permissions
 * it asks for granted as a user would, on to MainActivity; prints what the screen shows and saves a screenshot next to
 * the build's classes (target/start-screen.png). Not a test (its name leaves it out of the normal run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is kept here only so its recorded requests can be printed at the end.
        StandInServer server = TestRig.phone();
        System.out.println("stand-in server on " + StandInServer.BASE);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        show("splash", intro);

        // answerPermissions takes the permission screen's intent off the splash first, so the
        // nextStarted call after it finds the activity the splash starts once permissions are
        // granted.
        System.out.println("permission rationale (the user taps 확인, then allows all):\n"
                + TestRig.answerPermissions(intro, true));
        Intent main = TestRig.nextStarted(intro);
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The condition never holds, so this always runs the full 3000 ms of looper time: 150
        // steps of 20 ms, each followed by a 20 ms real sleep. That lets MainActivity's loads and
        // the server's answers arrive before the screen is read.
        TestRig.idleUntil(3000, () -> false);
        show("main screen", home);
        System.out.println("server saw: " + server.requests("/"));
        screenshot(home, new File(buildDir(), "start-screen.png"));
    }

    private static void show(String what, Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        // A dialog has its own window, so its views are not under the activity's decor view and
        // must be collected separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n  [dialog] ");
            collect(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(what + " (" + activity.getClass().getSimpleName() + "):" + out);
    }

    private static void collect(View v, StringBuilder out) {
        // Returning here skips the whole subtree, so the children of a hidden parent are left out
        // even when they are visible themselves.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        } else if (v instanceof WebView) {
            out.append("\n  [web page] ").append(shadowOf((WebView) v).getLastLoadedUrl());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static File buildDir() throws Exception {
        // test-classes/robolectric.properties: its folder's parent is the build folder (target/)
        return new File(StartApp.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap needs a positive width and height, so the decor view must already be laid
        // out. With the class's qualifiers the screen is 720 by 1280 pixels (360 by 640 dp at
        // xhdpi's factor of two), and PNG is lossless, so the quality of 100 does not change the
        // output.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
