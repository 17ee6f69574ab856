package kr.or.jaldavo.ebookread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.gun0912.tedpermission.TedPermissionActivity;

import kr.or.jaldavo.ebookread.common.IntroActivity;
import kr.or.jaldavo.ebookread.OOOActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the device and the user do around the app: the start command and the tests of the start share it. */
public final class StartRig {
    private StartRig() {
    }

    /** The device's own id, which every phone has (Robolectric leaves it empty). */
    public static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5e1f0c2a9b7d3e64");
    }

    /** The service paths, set by the splash (IntroActivity.setPaths) from res/raw, for a test that skips the splash. */
    public static void paths() {
        ReflectionHelpers.setStaticField(IntroActivity.class, "mActivity",
                Robolectric.buildActivity(OOOActivity.class).create().get());
        IntroActivity.setPaths();
    }

    /**
     * Runs the main thread, its clock 100 ms a step, while worker threads and the stand-in server answer, until the
     * condition holds (true) or the time is up (false).
     */
    public static boolean waitFor(long millis, BooleanSupplier until) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (until.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity the given one starts (within 20 s of its time). */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] found = new Intent[1];
        if (!waitFor(20000, () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return found[0];
    }

    /** The user on the permission screen the activity opened: reads the rationale, 확인, then allows or denies all. */
    public static String answerPermissions(Activity from, boolean allow) throws InterruptedException {
        Activity screen = Robolectric.buildActivity(TedPermissionActivity.class, nextStarted(from)).setup().get();
        Dialog rationale = ShadowDialog.getLatestDialog();
        String said = "";
        if (rationale != null && rationale.isShowing()) {
            said = ((android.widget.TextView) rationale.findViewById(android.R.id.message)).getText().toString();
            ((android.app.AlertDialog) rationale).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen).getNextStartedActivity(); // the platform's permission dialog, answered here
        int[] answers = new int[asked.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        return said;
    }
}
