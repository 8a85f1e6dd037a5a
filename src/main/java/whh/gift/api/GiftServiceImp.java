package whh.gift.api;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.service.gift.GiftFileInfo;
import com.belrivex.service.gift.IGiftService;
import com.dynamicload.framework.context.AppContextHolder;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import whh.gift.GiftMap;
import whh.gift.GiftPopView;

/**
 * The gift panel (GiftPopView over the current screen, with the gift list from the server) and the
 * effect of a received gift, played on the view the caller gives.
 */
public class GiftServiceImp implements IGiftService {

    private static final String TAG = "GiftServiceImp";
    private static final long EFFECT_MS = 4000;

    /**
     * The last gift list received, used to find a received gift's effect.
     */
    private final List<GiftMap> gifts = new ArrayList<>();

    /**
     * The hide task of the effect now showing on each view.
     */
    private final Map<SVGAImageView, Runnable> pendingHides = new WeakHashMap<>();

    /**
     * Arguments in use: receiver nickname, userId, appId, numeric id, where the panel is opened
     * from, and the call channel.
     */
    @Override
    public void showGiftView(final String nickName, final String userId, final String appId,
                             final String id, final String from, final String cname) {
        GiftApi.queryGiftList(UserStore.getUserId(), new RetrofitCallback<List<GiftMap>>() {
            @Override
            public void onSuccess(List<GiftMap> data) {
                synchronized (gifts) {
                    gifts.clear();
                    if (data != null) {
                        gifts.addAll(data);
                    }
                }
                Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                if (!(activity instanceof FragmentActivity) || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                List<GiftMap> shown = data == null ? new ArrayList<GiftMap>() : new ArrayList<>(data);
                new GiftPopView(shown, nickName, userId, appId, id, from, cname)
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), "GiftPopView");
            }

            @Override
            public void onError(int code, String message) {
                Logger.logWithTag(TAG, "queryGiftList " + code + " " + message);
            }
        });
    }

    /**
     * fileInfo carries the gift id in filePath. The gift's url plays as an SVGA movie when it is
     * one, else its picture is shown; either way the view hides again after a few seconds. A gift
     * not in the last list loaded reloads the list first.
     */
    @Override
    public void showEffectGift(final View root, GiftFileInfo fileInfo) {
        final SVGAImageView svgaView = findSvgaView(root);
        if (svgaView == null || fileInfo == null) {
            return;
        }
        final String giftId = fileInfo.filePath;
        String url = giftUrl(giftId);
        if (!TextUtils.isEmpty(url)) {
            playEffect(root, svgaView, url);
            return;
        }
        GiftApi.queryGiftList(UserStore.getUserId(), new RetrofitCallback<List<GiftMap>>() {
            @Override
            public void onSuccess(List<GiftMap> data) {
                synchronized (gifts) {
                    gifts.clear();
                    if (data != null) {
                        gifts.addAll(data);
                    }
                }
                String loaded = giftUrl(giftId);
                if (!TextUtils.isEmpty(loaded)) {
                    playEffect(root, svgaView, loaded);
                }
            }
        });
    }

    private void playEffect(View root, final SVGAImageView svgaView, String url) {
        root.setVisibility(View.VISIBLE);
        svgaView.setVisibility(View.VISIBLE);
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                if (pendingHides.get(svgaView) != this) {
                    return;
                }
                pendingHides.remove(svgaView);
                svgaView.clearAnimation();
                svgaView.setImageDrawable(null);
                svgaView.setVisibility(View.GONE);
            }
        };
        Runnable previous = pendingHides.put(svgaView, hide);
        if (previous != null) {
            svgaView.removeCallbacks(previous);
        }
        if (url.toLowerCase().endsWith(".svga")) {
            svgaView.setCallback(new SVGACallback() {
                @Override
                public void onFinished() {
                    svgaView.post(hide);
                }
            });
            SvgaLoader.loadSvgaFromUrl(AppContextHolder.getContext(), url, svgaView);
        } else {
            ImageLoader.loadImage(svgaView, url);
        }
        svgaView.postDelayed(hide, EFFECT_MS);
    }

    private String giftUrl(String giftId) {
        synchronized (gifts) {
            for (GiftMap gift : gifts) {
                if (gift != null && gift.goodsDto != null && TextUtils.equals(gift.goodsDto.id, giftId)) {
                    return gift.goodsDto.url;
                }
            }
        }
        return null;
    }

    private SVGAImageView findSvgaView(View view) {
        if (view instanceof SVGAImageView) {
            return (SVGAImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SVGAImageView found = findSvgaView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
