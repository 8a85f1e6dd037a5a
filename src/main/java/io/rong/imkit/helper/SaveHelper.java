package io.rong.imkit.helper;

import android.text.TextUtils;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.PrefUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers, per install, which conversations a non-VIP user has opened from the conversation
 * list; the list stops opening new ones past the configured limit.
 */
public class SaveHelper {

    private static final String KEY_CLICKED_USERS = "had_click_rong_item_users";
    private static final String SEPARATOR = ",";

    public static int getHadClickRongItemSize() {
        return load().size();
    }

    public static boolean hadContainUser(String targetId) {
        return !TextUtils.isEmpty(targetId) && load().contains(targetId);
    }

    /**
     * Records an opened conversation; a target already recorded is not counted again.
     */
    public static synchronized void saveClickUser(String targetId) {
        if (TextUtils.isEmpty(targetId) || targetId.contains(SEPARATOR)) {
            return;
        }
        Set<String> users = load();
        if (users.add(targetId)) {
            PrefUtils.putString(AppContextHolder.getContext(), KEY_CLICKED_USERS, TextUtils.join(SEPARATOR, users));
        }
    }

    private static Set<String> load() {
        String saved = PrefUtils.getString(AppContextHolder.getContext(), KEY_CLICKED_USERS, "");
        Set<String> users = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(saved)) {
            users.addAll(Arrays.asList(saved.split(SEPARATOR)));
        }
        return users;
    }
}
