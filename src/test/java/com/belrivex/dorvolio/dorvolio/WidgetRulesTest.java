/*
 * Exercises three helpers under Robolectric: the permission proxy fragment, which reports
 * permissions already held and asks the system for the rest; the image picker; and the date
 * helpers. The picker starts a pick intent, and once the result comes back through the host's
 * onActivityResult it passes a path to an image or video listener. The date helpers turn birthdays
 * between the day/month/year picker form and the year-month-day server form. The picker tests wait
 * on a latch with a five-second limit, because the listener may be called after the result is
 * delivered and from another thread.
 */
package com.belrivex.dorvolio.dorvolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.belrivex.dorvolio.dorvolio.permission.PermissionRequest;
import com.belrivex.dorvolio.dorvolio.permission.XYPermissionProxyFragment;
import com.belrivex.dorvolio.dorvolio.utils.DateUtils;
import com.belrivex.dorvolio.dorvolio.widget.picker.ImagePicker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Rules of the permission proxy, the media picker and the birthday formats. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetRulesTest {

    /**
     * A single storage permission, used both for the request and for comparing what was asked and
     * reported.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Forwards results to its picker, as the screens do. */
    public static class PickerHost extends FragmentActivity {
        /**
         * Set by each test right after the activity is set up; a result arriving before that would
         * hit a null picker here.
         */
        ImagePicker picker;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            picker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Collects the permission names each callback reports, so tests can count and compare them;
     * one callback may add several names.
     */
    private static class Answers implements XYPermissionProxyFragment.PermissionCallback {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();

        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
            granted.addAll(perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
            denied.addAll(perms);
        }
    }

    /**
     * Builds the proxy for STORAGE with request code 123 and commits it now rather than later, so
     * its callback or permission request has happened by the time this returns and the test can
     * check it at once.
     */
    private static Answers addProxy(FragmentActivity activity) {
        Answers answers = new Answers();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, XYPermissionProxyFragment.newInstance(new PermissionRequest(STORAGE, 123, "test", 1), answers))
                .commitNowAllowingStateLoss();
        return answers;
    }

    @Test
    public void heldPermissionsAreReportedGrantedWithoutAsking() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // With the permission already granted, the proxy must report it granted without asking, so
        // getLastRequestedPermission stays null.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        Answers answers = addProxy(activity);
        assertEquals(1, answers.granted.size());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusedPermissionsAreReportedDenied() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // With the permission denied, the proxy must ask the system, and the request it made is
        // read back from the shadow.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        Answers answers = addProxy(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // Robolectric does not answer permission requests by itself, so the test delivers a denial
        // with the same request code and permissions, and the activity dispatches it to the proxy
        // fragment.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, answers.granted.size());
        assertEquals(STORAGE[0], answers.denied.get(0));
    }

    @Test
    public void pickedImageIsCopiedToCacheAndItsPathReported() throws Exception {
        PickerHost activity = Robolectric.setupActivity(PickerHost.class);
        // Created after setup, so the picker is bound to an activity that has already gone through
        // its lifecycle.
        activity.picker = new ImagePicker(activity);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> path = new AtomicReference<>();
        activity.picker.setOnImageSelectListener(new ImagePicker.OnImageSelectListener() {
            @Override
            public void onImageSelected(String picked) {
                path.set(picked);
                done.countDown();
            }
        });
        // A real four-byte file stands in for the gallery item; its bytes let the copy be
        // compared.
        File source = File.createTempFile("gallery", ".jpg");
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4});

        activity.picker.pickImage(1);
        // The picker must start an ACTION_PICK request; that same intent is answered below, so the
        // result carries its request code.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        // receiveResult matches the answer to the started intent and calls the host's
        // onActivityResult, which forwards it to the picker.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

        // Waits up to five seconds; false means the listener was never called.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        File copy = new File(path.get());
        // The reported path must be a new file inside the cache directory with the same bytes, not
        // the source file itself.
        assertNotEquals(source.getAbsolutePath(), copy.getAbsolutePath());
        assertTrue(copy.getAbsolutePath().startsWith(activity.getCacheDir().getAbsolutePath()));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void pickedVideoGoesToTheVideoListener() throws Exception {
        // Registers mp4 as a video type in Robolectric's MIME map, so the picker can see the
        // picked file as video.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        PickerHost activity = Robolectric.setupActivity(PickerHost.class);
        activity.picker = new ImagePicker(activity);
        // One count covers both listeners, so the wait ends on whichever fires first; the null
        // check on video below tells which one it was.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> video = new AtomicReference<>();
        activity.picker.setOnImageSelectListener(new ImagePicker.OnImageSelectListener() {
            @Override
            public void onImageSelected(String picked) {
                done.countDown();
            }
        });
        activity.picker.setOnVideoSelectListener(new ImagePicker.OnImageSelectListener() {
            @Override
            public void onImageSelected(String picked) {
                video.set(picked);
                done.countDown();
            }
        });
        File source = File.createTempFile("clip", ".mp4");
        Files.write(source.toPath(), new byte[]{9, 8, 7});

        // A video result from a media pick must reach the video listener, not the image one.
        activity.picker.pickMedia(2);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotNull(video.get());
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(video.get()).toPath()));
    }

    @Test
    public void birthdayMovesBetweenPickerAndServerFormats() {
        // Day first: 05/03/1990 is the 5th of March, written 1990-03-05 for the server and turned
        // back the same way.
        assertEquals("1990-03-05", DateUtils.toServerDate("05/03/1990"));
        assertEquals("05/03/1990", DateUtils.toPickerDate("1990-03-05"));
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        // Counts whole days back from now: a time two days ago gives 2, and the current time gives
        // 0.
        assertEquals(2, DateUtils.daysSince(twoDaysAgo.getTime()));
        assertEquals(0, DateUtils.daysSince(Calendar.getInstance().getTime()));
    }
}
