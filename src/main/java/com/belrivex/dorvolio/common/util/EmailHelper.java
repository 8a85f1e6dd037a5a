/*
 * Starts a mailto: SENDTO intent whose subject carries the user's id, so only mail apps answer it;
 * when no mail app exists the error is logged and nothing else happens.
 */
package com.belrivex.dorvolio.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belrivex.dorvolio.common.user.UserStore;

/**
 * Opens the mail app for a message to support, naming the user.
 */
public class EmailHelper {

    public static void sendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // getRegister never yields a null userInfo, so this chain needs no null check.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from user " + UserStore.getRegister(activity).userInfo.userId);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no mail app", e);
        }
    }
}
