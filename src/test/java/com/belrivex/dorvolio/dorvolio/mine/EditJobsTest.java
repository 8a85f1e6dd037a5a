/*
 * Robolectric tests that drive the app's own-profile editing screens against a locally started
 * ReplacementServer, checking both what the screens show and what the server recorded. Each test
 * starts the server, logs in (through home() or directly), launches WelcomeActivity through
 * AppHost and runs it until the screen under test exists. A finally block ends AppHost before
 * stopping the server. Picture flows call pick() to answer the picker with a small file of known
 * text. assertUploaded then finds that same text in the server's files map. waitFor advances the
 * host until a condition on server or screen state holds.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.ReplacementServer;
import backend.ServerState;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.FeedbackActivity;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.home.LanguageSelectActivity;
import com.belrivex.dorvolio.dorvolio.mine.edit.EditAlbumActivity;
import com.belrivex.dorvolio.dorvolio.mine.edit.EditSecretActivity;
import com.belrivex.dorvolio.dorvolio.mine.edit.EditUserInfoActivity;
import com.google.gson.JsonObject;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing one's own data against the replacement server: avatar, album, secret pictures, phone
 * binding, feedback, and the language the app restarts in. Pictures come through the system
 * picker and are uploaded to the server's object store before they are saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class EditJobsTest {

    /**
     * Sets an avatar, then a birthday, and reopens the edit screen to confirm the age survives
     * outside the popup that set it.
     */
    @Test
    public void pickedAvatarIsUploadedAndSavedThenBirthdayIsSavedBesideIt() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        // The try/finally means a failed assertion still ends AppHost and stops the server, so the
        // next test starts fresh.
        try {
            // me is the server's record for the logged-in user; the later waitFor lambdas read its
            // fields and rely on this object reflecting the app's saves.
            ServerState.User me = home(server);
            // Runs from the launcher screen until HomeActivity exists, with a limit of 5000 passed
            // to runUntil.
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startEditUserInfoActivity(host.find(HomeActivity.class));
            host.runUntil(EditUserInfoActivity.class, 3000);
            EditUserInfoActivity edit = host.find(EditUserInfoActivity.class);
            edit.findViewById(R.id.iv_avatar_bg).performClick();
            // pick consumes the next started-for-result intent, so it must come right after the
            // click that opened the picker.
            pick(host, edit, "avatar");
            // headImg may still be null or hold an older value until the upload and save finish,
            // so the wait needs the new "headimg_" url.
            waitFor(host, () -> me.headImg != null && me.headImg.contains("headimg_"));
            assertUploaded(server, me.headImg, "avatar");
            String avatar = me.headImg;
            host.run(1000);
            // The app's locally stored register copy must carry the same url the server saved.
            assertEquals(avatar, UserStore.getRegister(RuntimeEnvironment.getApplication()).userInfo.headImg);

            edit.findViewById(R.id.rel_age).performClick();
            host.run(300);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ViewGroup picker = popup.getContentView().findViewById(R.id.date_picker);
            ((DatePicker) picker.getChildAt(0)).updateDate(1995, 3, 20);
            host.run(1000);
            popup.getContentView().findViewById(R.id.tv_define).performClick();
            // The expected text comes from the same calculateAge, so the check does not depend on
            // the date the test runs.
            String age = String.valueOf(EditUserInfoActivity.calculateAge("1995-04-20"));
            assertEquals(age, ((TextView) edit.findViewById(R.id.tv_age)).getText().toString());
            waitFor(host, () -> "1995-04-20".equals(me.birthday));
            assertEquals("1995-04-20", me.birthday);
            // Saving the birthday must leave the avatar saved earlier unchanged.
            assertEquals(avatar, me.headImg);
            host.run(300);
            edit.finish();
            host.run(300);
            // A fresh EditUserInfoActivity proves the age is shown from stored data, not left over
            // from the popup.
            ActivityLauncher.startEditUserInfoActivity(host.find(HomeActivity.class));
            host.runUntil(EditUserInfoActivity.class, 3000);
            assertEquals(age, ((TextView) host.current().findViewById(R.id.tv_age)).getText().toString());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * Adds one album picture, checks the count shown after going back, then deletes it through the
     * confirm dialog.
     */
    @Test
    public void albumPictureIsAddedCountedOnBackAndDeleted() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            ServerState.User me = home(server);
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startEditUserInfoActivity(host.find(HomeActivity.class));
            host.runUntil(EditUserInfoActivity.class, 3000);
            host.current().findViewById(R.id.rel_album).performClick();
            // The extra run after the screen appears lets the grid lay out; slot() needs a bound
            // view holder at the position it asks for.
            host.runUntil(EditAlbumActivity.class, 3000).run(1000);
            EditAlbumActivity album = host.find(EditAlbumActivity.class);
            slot(album, 0).performClick();
            pick(host, album, "album");
            waitFor(host, () -> me.albums.size() == 1);
            assertUploaded(server, me.albums.get(0).url, "album");
            album.findViewById(R.id.iv_back).performClick();
            host.run(500);
            // The album count on the edit screen is read after iv_back returns to it, so it must
            // be refreshed when that screen comes back.
            assertEquals("1", ((TextView) host.find(EditUserInfoActivity.class).findViewById(R.id.tv_album)).getText().toString());

            host.find(EditUserInfoActivity.class).findViewById(R.id.rel_album).performClick();
            host.runUntil(EditAlbumActivity.class, 3000).run(1000);
            // The close icon on the first slot opens a confirmation dialog; only the
            // dialog_button_end click below triggers the delete.
            slot(host.find(EditAlbumActivity.class), 0).findViewById(R.id.iv_close).performClick();
            host.run(300);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_end).performClick();
            waitFor(host, () -> me.albums.isEmpty());
            assertTrue(me.albums.isEmpty());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * Uploads one secret picture and checks the saved entry and the count shown after going back.
     */
    @Test
    public void secretPictureIsUploadedAndSaved() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            ServerState.User me = home(server);
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startEditUserInfoActivity(host.find(HomeActivity.class));
            host.runUntil(EditUserInfoActivity.class, 3000);
            host.current().findViewById(R.id.rel_secret).performClick();
            host.runUntil(EditSecretActivity.class, 3000).run(1000);
            EditSecretActivity secret = host.find(EditSecretActivity.class);
            slot(secret, 0).performClick();
            pick(host, secret, "secret");
            waitFor(host, () -> me.secrets.size() == 1);
            assertUploaded(server, me.secrets.get(0).url, "secret");
            // Checks that the saved entry's type field is 0.
            assertEquals(0, me.secrets.get(0).type);
            secret.findViewById(R.id.iv_back).performClick();
            host.run(500);
            assertEquals("1", ((TextView) host.find(EditUserInfoActivity.class).findViewById(R.id.tv_secret)).getText().toString());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * Picks the +84 country code, requests a texted code, and checks that a wrong code is refused
     * before the real one binds the phone.
     */
    @Test
    public void phoneIsBoundWithTheTextedCodeAfterAWrongOneIsRefused() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            ServerState.User me = home(server);
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startPhoneBindingActivity();
            host.runUntil(PhoneBindingActivity.class, 3000);
            PhoneBindingActivity page = host.find(PhoneBindingActivity.class);
            page.findViewById(R.id.tv_91).performClick();
            host.run(500);
            RecyclerView countries = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
            // Row 1 of the country dialog's list is the entry whose choice makes tv_91 read "+84".
            countries.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent).performClick();
            host.run(500);
            assertEquals("+84", ((TextView) page.findViewById(R.id.tv_91)).getText().toString());
            ((EditText) page.findViewById(R.id.et_phone_number)).setText("987654321");
            page.findViewById(R.id.tv_getopt).performClick();
            // The server keys texted codes by country code and number joined with no separator,
            // "+84" + "987654321".
            waitFor(host, () -> server.getEndpoints().smsCode("+84987654321") != null);
            String code = server.getEndpoints().smsCode("+84987654321");
            assertNotNull(code);
            host.run(1000);

            ((EditText) page.findViewById(R.id.et_otp)).setText(code.equals("000000") ? "111111" : "000000");
            page.findViewById(R.id.tv_bindtoaccount).performClick();
            host.run(1500);
            // A refused code must leave the server's mobile unset and show the toast "wrong code".
            assertNull(me.mobile);
            assertEquals("wrong code", ShadowToast.getTextOfLatestToast());

            ((EditText) page.findViewById(R.id.et_otp)).setText(code);
            // The bind button must still be clickable after the refusal, or the retry below would
            // not reach the server.
            assertTrue(page.findViewById(R.id.tv_bindtoaccount).isClickable());
            page.findViewById(R.id.tv_bindtoaccount).performClick();
            waitFor(host, () -> me.mobile != null);
            assertEquals("+84987654321", me.mobile);
            host.run(300);
            // The server keeps "+84987654321" while the local record stores the same number with a
            // space after the country code.
            assertEquals("+84 987654321", UserStore.getRegister(RuntimeEnvironment.getApplication()).userInfo.mobile);
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_copy).getVisibility());

            host.run(1000);
            page.findViewById(R.id.ll_copy).performClick();
            ClipData copied = page.getSystemService(ClipboardManager.class).getPrimaryClip();
            // The copy button must put exactly the displayed tv_our_phone_number text on the
            // clipboard.
            assertEquals(((TextView) page.findViewById(R.id.tv_our_phone_number)).getText().toString(),
                    copied.getItemAt(0).getText().toString());
            host.run(1000);
            page.findViewById(R.id.tv_send_email).performClick();
            // getNextStartedActivity returns the intent the email button started; its subject must
            // contain the user id.
            Intent mail = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(me.userId));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * Attaches a photo, picks the Suggestion type, submits, and checks the server's feedback entry
     * down to the uploaded photo.
     */
    @Test
    public void feedbackIsSubmittedWithTheUploadedPhotoUrl() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            ServerState.User me = home(server);
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startFeedbackActivity(0);
            host.runUntil(FeedbackActivity.class, 3000);
            FeedbackActivity page = host.find(FeedbackActivity.class);
            LinearLayout pics = page.findViewById(R.id.ll_pic_feedback);
            // Clicking the first child must open the picker, since pick asserts a
            // started-for-result intent.
            pics.getChildAt(0).performClick();
            pick(host, page, "photo");
            // Two children in ll_pic_feedback mark the photo as attached after its upload.
            waitFor(host, () -> pics.getChildCount() == 2);
            assertEquals("Suggestion", ((TextView) page.findViewById(R.id.rb3_feedback)).getText().toString());
            page.findViewById(R.id.rb3_feedback).performClick();
            ((EditText) page.findViewById(R.id.et_content_feedback)).setText("Calls drop after a minute");
            ((EditText) page.findViewById(R.id.et_email_feedback)).setText("me@example.org");
            page.findViewById(R.id.tv_send_feedback).performClick();
            waitFor(host, () -> !server.getState().feedback.isEmpty());
            JsonObject sent = server.getState().feedback.get(0);
            assertEquals(me.userId, sent.get("userId").getAsString());
            assertEquals("Calls drop after a minute", sent.get("content").getAsString());
            // Choosing the rb3 button ("Suggestion") is expected to send type 3.
            assertEquals(3, sent.get("type").getAsInt());
            assertUploaded(server, sent.get("img").getAsString(), "photo");
            host.run(500);
            // After a successful submit the screen finishes, so AppHost no longer finds a
            // FeedbackActivity.
            assertNull(host.find(FeedbackActivity.class));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * A type is chosen but the content is left empty, so the submit must show a toast, send
     * nothing and keep the screen open.
     */
    @Test
    public void feedbackWithoutTextIsRefused() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            home(server);
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startFeedbackActivity(0);
            host.runUntil(FeedbackActivity.class, 3000);
            FeedbackActivity page = host.find(FeedbackActivity.class);
            page.findViewById(R.id.rb2_feedback).performClick();
            page.findViewById(R.id.tv_send_feedback).performClick();
            host.run(1000);
            assertEquals(page.getString(R.string.str_please_input_feedback), ShadowToast.getTextOfLatestToast());
            assertTrue(server.getState().feedback.isEmpty());
            // Identity comparison: the same FeedbackActivity instance must still be the current
            // screen.
            assertTrue(host.current() == page);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * Skips home(), so the first-run key is not set and the launch runs on until
     * LanguageSelectActivity appears.
     */
    @Test
    public void firstRunLanguageChoiceRestartsHomeInThatLanguage() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            String userId = AppHost.loginThroughServer().userInfo.userId;
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LanguageSelectActivity.class, 8000);
            // The HomeActivity that existed before the choice is kept to tell it apart from the
            // restarted one.
            HomeActivity first = host.find(HomeActivity.class);
            // rl_language_2 is expected to select "ta", the value later checked on the server and
            // in the new activity's locale.
            host.current().findViewById(R.id.rl_language_2).performClick();
            host.current().findViewById(R.id.tv_start_language).performClick();
            // The wait ends only once a HomeActivity exists that is not the first instance,
            // meaning Home was recreated.
            waitFor(host, () -> host.find(HomeActivity.class) != null && host.find(HomeActivity.class) != first);
            assertEquals("ta", server.getState().user(userId).lang);
            HomeActivity restarted = host.find(HomeActivity.class);
            assertTrue(restarted != first);
            assertEquals("ta", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * The "ar" qualifier sets the device locale to Arabic while keeping the same screen size as
     * the other tests.
     */
    @Test
    @Config(qualifiers = "ar-w360dp-h640dp-xhdpi")
    public void arabicDeviceSavesArabicAndRestartsHomeInIt() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            String userId = AppHost.loginThroughServer().userInfo.userId;
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            HomeActivity first = host.find(HomeActivity.class);
            // No language is picked here; Home must restart on its own and the server must record
            // "ar" from the device locale.
            waitFor(host, () -> host.find(HomeActivity.class) != null && host.find(HomeActivity.class) != first);
            assertEquals("ar", server.getState().user(userId).lang);
            assertEquals("ar", host.find(HomeActivity.class).getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /** Logs in through the server, past the first-run language choice, with storage granted. */
    private static ServerState.User home(ReplacementServer server) {
        String userId = AppHost.loginThroughServer().userInfo.userId;
        // The language tests skip this helper, which is how they still reach the first-run
        // language screen.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
        // Granting these two permissions on the shadow application lets picker flows proceed
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns the server-side record so tests can watch the fields the app saves.
        return server.getState().user(userId);
    }

    /** Answers the system picker the screen just opened with a file holding the given text. */
    private static void pick(AppHost host, Activity screen, String content) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        // A null here means the preceding click did not start any activity for result, and the
        // test fails at this point.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        // The file holds only the given text, so "avatar" becomes avatar.jpg with six bytes, which
        // assertUploaded later compares.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), content + ".jpg");
        // The external files directory may not exist yet in the test environment.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Delivers RESULT_OK with the file's uri as data, answering the intent that was started.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the host so the screen can start handling the picked file.
        host.run(300);
    }

    /** The url names a file in the server's object store holding the given text. */
    private static void assertUploaded(ReplacementServer server, String url, String content) {
        // The url is passed as the assertion message, so a failure shows the url that did not
        // match.
        assertTrue(url, url.startsWith("http") && url.contains("/oss/"));
        String key = url.substring(url.indexOf("/oss/") + "/oss/".length());
        // The stored bytes must equal the picked file's text exactly; a missing key yields null
        // and fails the comparison.
        assertTrue(Arrays.equals(content.getBytes(StandardCharsets.UTF_8), server.getState().files.get(key)));
    }

    /**
     * Returns the grid item view at an adapter position; with no bound holder there the call
     * throws, so callers run the host first.
     */
    private static View slot(Activity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Every wait shares one limit of 8000 passed to runUntil.
     */
    private static void waitFor(AppHost host, BooleanSupplier done) {
        host.runUntil(done, 8000);
    }
}
