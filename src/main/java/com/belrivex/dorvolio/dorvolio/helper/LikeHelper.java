/*
 * Keeps the liked ids as a JSON array in preferences under the key "saveLike". saveLike adds an id
 * only when isLiked, which re-reads and parses that array, does not find it. Nothing is cached, so
 * every call parses the stored string again.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.dynamicload.framework.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class LikeHelper {

    //点赞
    public static void saveLike(String id) {
        if (!isLiked(id)) {
            List<String> ids ;
            String result = PrefUtils.get(AppContextHolder.getContext(), "saveLike", "");
            if (TextUtils.isEmpty(result)){
                ids = new ArrayList<>();
            }else {
                // Gson with the raw List.class gives back whatever values the JSON holds, and a
                // null result falls back to an empty list before the append.
                ids = new Gson().fromJson(result, List.class);
                if (ids == null)
                    ids = new ArrayList<>();
            }
            ids.add(id);
            PrefUtils.put(AppContextHolder.getContext(), "saveLike", new Gson().toJson(ids));
        }
    }

    public static boolean isLiked(String id) {
        String result = PrefUtils.get(AppContextHolder.getContext(), "saveLike", "");
        if (TextUtils.isEmpty(result)){
            return false;
        }else {
            List<String> list = new Gson().fromJson(result, List.class);
            // A missing, empty or null-parsing value counts as not liked.
            return list != null && list.contains(id);
        }
    }
}
