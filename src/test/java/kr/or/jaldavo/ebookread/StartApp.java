package kr.or.jaldavo.ebookread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kr.or.jaldavo.ebookread.common.IntroActivity;
import kr.or.jaldavo.ebookread.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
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
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server on " + StandInServer.BASE);
        // the device's own id, which every phone has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5e1f0c2a9b7d3e64");
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        show("splash", intro);

        Intent ask = next(intro);
        Activity permission = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("permission rationale: " + text(rationale.findViewById(android.R.id.message)));
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        System.out.println("the user allows: " + String.join(", ", request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent main = next(intro);
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(Duration.ofSeconds(2), null);
        show("main screen", home);
        System.out.println("server saw: " + server.requests("/"));
        screenshot(home, new File(buildDir(), "start-screen.png"));
    }

    /** Runs the main thread (and lets the worker threads answer) until the activity starts another one. */
    private static Intent next(Activity from) throws InterruptedException {
        Intent[] found = new Intent[1];
        idle(Duration.ofSeconds(20), () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (found[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return found[0];
    }

    private static void idle(Duration upTo, java.util.function.BooleanSupplier until) throws InterruptedException {
        for (long t = 0; t < upTo.toMillis(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (until != null && until.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static void show(String what, Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n  [dialog] ");
            collect(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(what + " (" + activity.getClass().getSimpleName() + "):" + out);
    }

    private static void collect(View v, StringBuilder out) {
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

    private static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static File buildDir() throws Exception {
        // test-classes/robolectric.properties: its folder's parent is the build folder (target/)
        return new File(StartApp.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
