/*
 * Robolectric tests for the help activity. They start it through the launch intent the manifest
 * declares and fake which widget packages are installed, then check the title and text it shows.
 * Other tests set Build.VERSION.SDK to choose whether help copies every raw resource into
 * app-private files behind a progress dialog. Those tests wait for its worker thread before
 * checking each copy byte for byte. SDK is a shared static field, so restoreSdk resets it after
 * every test.
 */
package com.bridatra.bw.forecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before any test overwrites the static field, so
     * restoreSdk can put the real value back.
     */
    private final String oldSdk = Build.VERSION.SDK;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", oldSdk);
    }

    /** Starts help as the launcher would: from the launch intent the manifest declares. */
    private help start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // Checking the component makes the tests fail if help stops being the manifest's launcher
        // activity, instead of starting it directly and hiding that.
        assertEquals(help.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(help.class, launch).setup().get();
    }

    private void install(String packageName) {
        // Registers an activity with a MAIN/LAUNCHER filter under packageName, which is all the
        // success tests set up before expecting the success texts.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private void assertTexts(help activity, int title, int text) {
        assertEquals(context.getString(title), ((TextView) activity.findViewById(R.id.TextView03)).getText().toString());
        assertEquals(context.getString(text), ((TextView) activity.findViewById(R.id.TextView04)).getText().toString());
    }

    /** Waits for help's copy thread to end, then runs the dismiss it posted to the UI thread. */
    private void awaitCopy() throws InterruptedException {
        for (Thread copy : Thread.getAllStackTraces().keySet()) {
            // Matching on the enclosing class picks up any nested or anonymous Thread subclass
            // declared in help and skips every other thread.
            if (copy.getClass().getEnclosingClass() == help.class) {
                copy.join();
            }
        }
        // Joining only ends the worker; the dismiss it posted stays queued on the paused main
        // looper until this idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithWarningWhenNoWidgetPackageIsInstalled() {
        assertTexts(start(), R.string.warning_title, R.string.warning_text);
    }

    @Test
    public void showsSuccessWhenPaidOrFreePackageIsInstalled() {
        install("com.bridatra.beautifulwidgets");
        assertTexts(start(), R.string.success_title, R.string.success_text);

        shadowOf(context.getPackageManager()).removePackage("com.bridatra.beautifulwidgets");
        install("com.bridatra.beautifulwidgetsfree");
        assertTexts(start(), R.string.success_title, R.string.success_text);
    }

    @Test
    public void copiesEveryRawImageBelowApiLevel8() throws Exception {
        // Only the string SDK field is set; the values 7 and 8 in these tests sit on the two sides
        // of the copy threshold.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "7");
        install("com.bridatra.beautifulwidgetsfree");
        start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertEquals(context.getString(R.string.loading_text), shadowOf((ProgressDialog) dialog).getMessage().toString());

        awaitCopy();
        assertFalse(dialog.isShowing());

        // Each public field of R.raw is one raw resource: its name is the expected file name and
        // its int value the resource id. A missing or differing file fails with that name.
        for (Field f : R.raw.class.getFields()) {
            File copy = context.getFileStreamPath(f.getName());
            assertTrue(f.getName(), copy.isFile());
            try (InputStream in = context.getResources().openRawResource(f.getInt(null))) {
                assertArrayEquals(f.getName(), in.readAllBytes(), Files.readAllBytes(copy.toPath()));
            }
        }
    }

    @Test
    public void dismissesTheCopyDialogWhenDestroyedMidCopy() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "7");
        install("com.bridatra.beautifulwidgets");
        // As on rotation: the activity goes before the copy thread's dismiss has run.
        Robolectric.buildActivity(help.class).create().destroy();
        // Checked before awaitCopy, so destroy alone must already have closed the dialog without
        // waiting for the thread's posted dismiss.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Joining afterwards keeps the copy thread from outliving this test.
        awaitCopy();
    }

    @Test
    public void copiesNothingFromApiLevel8On() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "8");
        install("com.bridatra.beautifulwidgets");
        start();

        assertNull(ShadowDialog.getLatestDialog());
        // An empty file list shows no raw resource was written to internal storage.
        assertEquals(0, context.fileList().length);
    }

    @Test
    public void findsRawResourceNameById() {
        help activity = start();
        assertEquals("cloudy", activity.getResourceNameFromClassByID(R.raw.class, R.raw.cloudy));
        // R.string.app_name matches no field of R.raw, so the lookup throws
        // IllegalArgumentException rather than returning a name.
        assertThrows(IllegalArgumentException.class, () -> activity.getResourceNameFromClassByID(R.raw.class, R.string.app_name));
    }
}
