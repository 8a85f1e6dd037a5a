/*
 * Walks the phone login from the login screen to home under Robolectric, with its own replacement
 * server started inside the test and stopped in a finally block after the hosted app ends. The
 * number is the zone shown on the phone screen plus fixed digits. The server's endpoints hand back
 * the code sent for that full number, and the test types it into the verify screen.
 */
package com.telritix.metu.metu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import backend.ReplacementServer;

import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.login.LoginActivity;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;
import com.telritix.metu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Phone login from the login screen's phone button: the number gets a code from the server, the
 * code typed in logs the user in, and home opens with the session saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PhoneLoginTest {

    @Test
    public void phoneButtonLogsInWithTheSentCode() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // Opens the login screen directly with an empty intent, skipping the splash, and gives
            // it 500 ms to settle.
            AppHost host = AppHost.open(LoginActivity.class, new Intent()).run(500);
            host.current().findViewById(R.id.iv_login_phone).performClick();
            host.runUntil(PhoneNumberActivity.class, 3000);
            assertTrue(host.current() instanceof PhoneNumberActivity);

            // The zone is read from the screen rather than fixed, because the server keys sent
            // codes and saved mobiles by zone plus number.
            String zone = ((TextView) host.current().findViewById(R.id.tv_code)).getText().toString();
            ((EditText) host.current().findViewById(R.id.et_phone_number)).setText("5551234");
            SystemClock.sleep(600);
            host.current().findViewById(R.id.tv_next).performClick();
            host.runUntil(VerifyActivity.class, 5000).run(1000);
            assertTrue(host.current() instanceof VerifyActivity);

            // Null means the server sent no code to that full number, which the next assert
            // reports.
            String code = server.getEndpoints().smsCode(zone + "5551234");
            assertNotNull("no code was sent to " + zone + " 5551234", code);
            EditText input = host.current().findViewById(R.id.v_edit_codeNum);
            // Appended one character at a time, as typing would, rather than set at once.
            for (char c : code.toCharArray()) {
                input.append(String.valueOf(c));
            }
            host.current().findViewById(R.id.tv_verify).performClick();
            host.runUntil(HomeActivity.class, 8000).run(1000);

            assertNotNull("home did not open", host.find(HomeActivity.class));
            // The login, phone and verify screens must all have finished once home is up.
            assertNull(host.find(LoginActivity.class));
            assertNull(host.find(PhoneNumberActivity.class));
            assertNull(host.find(VerifyActivity.class));
            RegisterBean register = UserStore.getRegister(RuntimeEnvironment.getApplication());
            assertNotNull(register.token);
            assertEquals(zone + "5551234", server.getState().user(register.userInfo.userId).mobile);
        } finally {
            AppHost.end();
            server.stop();
        }
    }
}
