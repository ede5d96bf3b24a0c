/*
 * Drives CameraActivity under Robolectric through its launch, sensor listener lifecycle, camera
 * preview callbacks, toast readings, settings dialog, help dialog and back key. Every test first
 * calls start, which stores the controller and returns a focused, resumed activity. The
 * orientation sensor added before each test is the one readingAt sends pitch events through, and
 * the toast each event raises is the text that is checked. Settings are checked both through later
 * readings and by reading the same SharedPreferences file directly.
 */
package com.ralnoLia.app.MOH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job of ../shared/JOBS.md, with CameraActivity started from the manifest's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors =
            (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    /**
     * A shadow-made sensor is not listed by the manager until addOrientationSensor adds it, so the
     * activity's listener can register against it.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    /**
     * The file name must match the one the activity writes, or the saved-height checks would read
     * an empty file.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("heightPrefer", Context.MODE_PRIVATE);
    /**
     * Reassigned by every start call, so pause and resume act on the most recently started
     * activity.
     */
    private ActivityController<CameraActivity> controller;

    /** A camera that another app holds: opening it fails as on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void addOrientationSensor() {
        shadowOf(sensors).addSensor(orientation);
    }

    private CameraActivity start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Proves the manifest's launcher is CameraActivity; if the manifest named no launcher,
        // launch would be null and this line would throw.
        assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
        // on a device the shown window gets the focus; Robolectric's setup leaves that to the test
        controller = Robolectric.buildActivity(CameraActivity.class, launch).setup()
                .windowFocusChanged(true);
        return controller.get();
    }

    private String readingAt(float pitch) {
        // Orientation values are azimuth, pitch and roll, so only index 1 carries the pitch; the
        // timestamp is a fixed 1 because nothing here reads it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setTimestamp(1).setValues(new float[] {0, pitch, 0}).build());
        // If the event raised no toast, this returns an earlier toast's text, so a stale match is
        // possible unless the toast count is checked too.
        return ShadowToast.getTextOfLatestToast();
    }

    private AlertDialog click(CameraActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Gives null when the click opened no dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs any work the button click posted before the test reads prefs
        // or the next reading.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText heightField(AlertDialog dialog) {
        return (EditText) dialog.findViewById(R.id.heightEdit);
    }

    @Test
    public void launchShowsMainLayoutAndRegistersOrientationListener() {
        CameraActivity activity = start();

        assertTrue(activity.findViewById(R.id.mySurfaceView) instanceof SurfaceView);
        for (int id : new int[] {R.id.settingbtn, R.id.lockbuttombtn, R.id.helpbtn}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(shadowOf(sensors).hasListener(activity, orientation));
        // The one toast shown at launch is counted here, so later tests compare against the
        // current count rather than zero.
        assertEquals(1, ShadowToast.shownToastCount());

        controller.pause();
        // Pausing must remove every listener the activity holds, not only the orientation one.
        assertFalse(shadowOf(sensors).hasListener(activity));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(activity, orientation));
    }

    @Test
    public void previewSurfaceOpensStartsAndReleasesTheCamera() {
        CameraActivity activity = start();
        SurfaceView view = activity.findViewById(R.id.mySurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The activity itself is the surface callback that opens and drives the camera.
        assertTrue(holder.getCallbacks().contains(activity));

        // Every registered callback is called, as a real surface would do, not just the activity.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the private field by name, so renaming myCamera in the activity breaks this test.
        Camera camera = ReflectionHelpers.getField(activity, "myCamera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertEquals(90, shadowCamera.getDisplayOrientation());
        assertSame(holder, shadowCamera.getPreviewDisplay());
        // Creating the surface only opens and wires the camera; the preview starts on
        // surfaceChanged.
        assertFalse(shadowCamera.isPreviewing());

        // Format 0 with a 480 by 800 surface, a portrait size that matches the 90 degree display
        // orientation.
        holder.emitSurfaceChanged(0, 480, 800);
        assertTrue(shadowCamera.isPreviewing());

        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertFalse(shadowCamera.isPreviewing());
        assertTrue(shadowCamera.isReleased());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void previewSurfaceWithoutACameraLeavesTheAppRunning() {
        CameraActivity activity = start();
        SurfaceView view = activity.findViewById(R.id.mySurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();

        // Called directly because opening throws here; the test passes as long as none of the
        // three callbacks throws.
        activity.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 480, 800);
        activity.surfaceDestroyed(holder);
        assertNull(ReflectionHelpers.getField(activity, "myCamera"));
    }

    @Test
    public void orientationEventShowsDistanceFromWholeDegreesOfPitch() {
        start();
        int shown = ShadowToast.shownToastCount();

        // |-60.7| is taken as 60 degrees: 6.5 / cos 60 = 13.0
        assertEquals("Distance: 13.0 cm\n\nCurrent mode: Desktop\nPhone height: 6.5 cm",
                readingAt(-60.7f));
        // Ensures the text above came from a new toast for this event, not from the launch toast.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void lockedReadingIsHeightFromTheDistanceReadBeforeTheLock() {
        CameraActivity activity = start();
        Button lock = activity.findViewById(R.id.lockbuttombtn);
        // Sets the distance that the lock will hold: 6.5 / cos 60 = 13.0.
        readingAt(60);

        click(activity, R.id.lockbuttombtn);
        assertEquals("Unlock", lock.getText().toString());
        // from the distance 13.0 locked at 60 degrees; the distance at 80 degrees would give -0.1
        assertEquals("Height: 4.21 cm\n\nCurrent mode: Desktop\nPhone height: 6.5 cm",
                readingAt(80));

        click(activity, R.id.lockbuttombtn);
        assertEquals("Lock", lock.getText().toString());
        // Once unlocked, readings go back to distance from the current pitch.
        assertTrue(readingAt(60).startsWith("Distance: 13.0 cm"));

        // aimed straight down while locked: no height can be read, and the app goes on
        click(activity, R.id.lockbuttombtn);
        // With tan 0 = 0 the locked distance divides to Infinity, and 6.5 minus that gives the
        // -Infinity shown.
        assertTrue(readingAt(0).startsWith("Height: -Infinity cm"));
    }

    @Test
    public void settingsSaveTheRoundedHeightUnderTheChosenMode() {
        CameraActivity activity = start();
        AlertDialog dialog = click(activity, R.id.settingbtn);
        TextView label = dialog.findViewById(R.id.inputTv);
        // Desktop mode is the default and fills the field with its 6.5 height.
        assertEquals("6.5", heightField(dialog).getText().toString());
        assertEquals(activity.getString(R.string.input_phone_height), label.getText().toString());

        dialog.findViewById(R.id.rdoLong).performClick();
        // Choosing Long swaps both the field value and the label before anything is saved.
        assertEquals("1.7", heightField(dialog).getText().toString());
        assertEquals(activity.getString(R.string.input_human_height), label.getText().toString());

        // 1.755 is a little below 1.755 as a double, so it rounds down
        heightField(dialog).setText("1.755");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1.75f, prefs.getFloat("humanHeight", 0), 0);
        // Only the key of the chosen mode is written; the desktop height stays unsaved.
        assertFalse(prefs.contains("phoneHeight"));
        // Long mode reads in metres: 1.75 / cos 60 = 3.5.
        assertEquals("Distance: 3.5 m\n\nCurrent mode: Long\nYour height: 1.75 m", readingAt(60));
    }

    @Test
    public void savingInDesktopModeUnlocksAndOutlastsARestart() {
        CameraActivity activity = start();
        // Lock first, so the check below can show that saving settings clears the lock.
        click(activity, R.id.lockbuttombtn);
        AlertDialog dialog = click(activity, R.id.settingbtn);
        heightField(dialog).setText("12.345");
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        // The entry is rounded to two places before it is stored.
        assertEquals(12.35f, prefs.getFloat("phoneHeight", 0), 0);
        assertEquals("Lock", ((Button) activity.findViewById(R.id.lockbuttombtn)).getText().toString());
        // 12.35 / cos 60 = 24.7, so the new height takes effect at once.
        assertTrue(readingAt(60).startsWith("Distance: 24.7 cm"));

        // A fresh activity can only know 12.35 from the saved prefs, which is what outliving a
        // restart means here.
        start();
        assertTrue(readingAt(60).endsWith("Phone height: 12.35 cm"));
    }

    @Test
    public void emptyFieldChangesOnlyTheModeAndCancelChangesNothing() {
        CameraActivity activity = start();
        AlertDialog dialog = click(activity, R.id.settingbtn);
        dialog.findViewById(R.id.rdoLong).performClick();
        heightField(dialog).setText("3");
        // Cancel drops both the radio choice and the typed height.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(readingAt(60).endsWith("Current mode: Desktop\nPhone height: 6.5 cm"));

        dialog = click(activity, R.id.settingbtn);
        dialog.findViewById(R.id.rdoLong).performClick();
        heightField(dialog).setText("");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // An empty field keeps the old 6.5 but takes the new mode, which now reads it as metres.
        assertTrue(readingAt(60).endsWith("Current mode: Long\nYour height: 6.5 m"));

        // a lone decimal point is no number: it is taken as an empty field
        dialog = click(activity, R.id.settingbtn);
        dialog.findViewById(R.id.rdoDesktop).performClick();
        heightField(dialog).setText(".");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(readingAt(60).endsWith("Current mode: Desktop\nPhone height: 6.5 cm"));
        // Nothing was written by cancel, an empty field or a lone point, and the mode itself is
        // never saved to this file.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void helpButtonShowsTheHelpText() {
        CameraActivity activity = start();
        AlertDialog dialog = click(activity, R.id.helpbtn);

        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.helpcontent),
                shadowOf(dialog).getMessage().toString());
        // Opening help cancels the toast that is on screen.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void backFinishesTheActivityAndEndsTheProcess() {
        CameraActivity activity = start();

        // Only the key-down event is sent; the activity must act on it without waiting for key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // ShadowProcess records the pid passed to killProcess, so this shows the activity killed
        // its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
