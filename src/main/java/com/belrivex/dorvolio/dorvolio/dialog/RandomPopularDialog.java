/*
 * Shows a dismissable popup that displays three profile pictures picked at random and offers a
 * "chat now" button that leads to the recommend page. On construction, four parallel lists of
 * thirty names, ages, countries and image resources are filled and zipped by index into profiles,
 * and three distinct profiles are then drawn into three image slots. Showing the dialog first
 * updates a per-day display counter in preferences and then asks DorvolioService whether it may
 * appear at all. Showing and dismissing both play 200 ms scale and fade animations, and the real
 * dismissal waits for the fade-out to end.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.home.data.ItemViewHolder;
import com.belrivex.dorvolio.dorvolio.home.data.UserProfile;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 随机进入热门弹窗
 */
public class RandomPopularDialog extends Dialog implements View.OnClickListener {
    /**
     * Root view inflated in init; the fade animations run on it.
     */
    private View mContentView;

    /**
     * Host screen used by the chat-now handler to choose where to navigate; it is set only by the
     * Activity constructor.
     */
    private Activity activity;

    /**
     * Parallel lists: entry i of names, ages, countries and imageResIds together describe one
     * profile, so their order must stay aligned.
     */
    List<String> names = new ArrayList<>();
    List<String> ages = new ArrayList<>();
    List<String> countries = new ArrayList<>();
    List<Integer> imageResIds = new ArrayList<>();
    /**
     * Profiles built by index from the four parallel lists, thirty in total.
     */
    List<UserProfile> users = new ArrayList<>();
    /**
     * Three holders for the three ImageViews, in on-screen order, filled by initView.
     */
    List<ItemViewHolder> imageSlots = new ArrayList<>();
    /**
     * Inner panel that gets the scale animations, while mContentView gets the fades.
     */
    private View dialogLayout;

    public RandomPopularDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RandomPopularDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The activity is stored before init runs because the chat-now listener reads it to decide
     * where to navigate.
     */
    public RandomPopularDialog(@NonNull Activity activity) {
        super(activity);
        try {
            this.activity = activity;
            init();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the same dialog for chaining; the argument is not stored.
     */
    public RandomPopularDialog setStatSource(String source) {
        return this;
    }

    public RandomPopularDialog setStatTag(String tag) {
        return this;
    }

    /**
     * Builds the view, fills the data lists, creates the profiles and wires the two buttons; it
     * must run before show or dismiss, which use mContentView and dialogLayout.
     */
    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_random2popular, null, false);
        setContentView(mContentView);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        dialogLayout = mContentView.findViewById(R.id.ll_dialog);

        // The four lists must be filled before the loop below, which reads all of them at the same
        // index.
        addNames();
        addCountries();
        addAges();
        addImageResources();

        // The loop bound is ages.size(), so each of the other three lists must hold at least as
        // many entries (all hold thirty).
        for (int i = 0; i < ages.size(); i++) {
            UserProfile userProfile = new UserProfile(names.get(i), ages.get(i), countries.get(i), imageResIds.get(i));
            users.add(userProfile);
        }
        // Runs after users is filled, because initView draws from it.
        initView();
        // chat now: go to the recommend page
        mContentView.findViewById(R.id.tv_chat_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the animated dismiss before navigating; the navigation below does not
                // wait for the fade-out to finish.
                RandomPopularDialog.this.dismiss();
                // On the home screen, tab 1 is selected directly; on a screen whose class simple
                // name is "LiveActivity", goRecommend2 and then goRecommend are posted on the
                // default EventBus; on any other screen the host is finished and only goRecommend
                // is posted.
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).switchTab(1);
                } else if (activity.getClass().getSimpleName().equals("LiveActivity")) {
                    EventBusBaseData eventBusBaseData = new EventBusBaseData();
                    eventBusBaseData.KEY = EventBusBaseData.goRecommend2;
                    EventBus.getDefault().post(eventBusBaseData);

                    EventBusBaseData eventBusBaseData1 = new EventBusBaseData();
                    eventBusBaseData1.KEY = EventBusBaseData.goRecommend;
                    EventBus.getDefault().post(eventBusBaseData1);
                } else {
                    activity.finish();
                    EventBusBaseData eventBusBaseData = new EventBusBaseData();
                    eventBusBaseData.KEY = EventBusBaseData.goRecommend;
                    EventBus.getDefault().post(eventBusBaseData);
                }
            }
        });
        mContentView.findViewById(R.id.iv_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RandomPopularDialog.this.dismiss();
            }
        });

    }

    /**
     * Binds the three ImageViews to holders and shows a different random profile image in each.
     */
    private void initView() {
        ImageView iv0 = (ImageView) mContentView.findViewById(R.id.iv_0);
        ImageView iv1 = (ImageView) mContentView.findViewById(R.id.iv_1);
        ImageView iv2 = (ImageView) mContentView.findViewById(R.id.iv_2);
        ItemViewHolder slot0 = new ItemViewHolder();
        slot0.icon = iv0;
        ItemViewHolder slot1 = new ItemViewHolder();
        slot1.icon = iv1;
        ItemViewHolder slot2 = new ItemViewHolder();
        slot2.icon = iv2;
        imageSlots.add(slot0);
        imageSlots.add(slot1);
        imageSlots.add(slot2);

        List<UserProfile> randomUsers = new ArrayList<>();
        // Keeps drawing indexes from 0 to 29 until three distinct profiles are collected; entries
        // already chosen are skipped by contains, so for example draws of 4, 4 and 17 give two
        // profiles and another draw follows.
        while (randomUsers.size() < 3) {
            int index = new Random().nextInt(30);
            UserProfile randomUser = users.get(index);
            if (!randomUsers.contains(randomUser)) {
                randomUsers.add(randomUser);
            }
        }

        // Slot i gets profile i, so the order of the draws decides which image appears in which
        // position.
        for (int i = 0; i < randomUsers.size(); i++) {
            UserProfile randomUser = randomUsers.get(i);
            ItemViewHolder item = imageSlots.get(i);
            item.icon.setImageResource(randomUser.rank);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

    }

    /**
     * Returns without showing if the dialog is already visible or the host is gone; any exception
     * during the checks or the show is caught.
     */
    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }

            // Resets this shared counter on each call that gets past the two checks above, even
            // when the service check below then stops the dialog.
            UserSessionState.pendingRequestCount = 0;
            // The saved date and today's date are compared as "yyyy-MM-dd" strings, so the count
            // resets at the first call on a new local calendar day.
            String saveDate = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.everyDayShowRandomDayKey, "");
            Date nowdate = new Date();
            String nDate = new SimpleDateFormat("yyyy-MM-dd").format(nowdate);
            if (saveDate.equals(nDate)) {
                //同一天,弹窗次数+1
                int times = PrefUtils.getInt(AppContextHolder.getContext(), PreferenceKeys.everyDayShowRandomPopularTimeKey, 1);
                times = times + 1;
                PrefUtils.putInt(AppContextHolder.getContext(), PreferenceKeys.everyDayShowRandomPopularTimeKey, times);
            } else {
                //不同一天，弹窗次数重置为1
                PrefUtils.putInt(AppContextHolder.getContext(), PreferenceKeys.everyDayShowRandomPopularTimeKey, 1);
            }
            // Today's date is saved after every counted call, so the next call sees the same day
            // until the date changes.
            PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.everyDayShowRandomDayKey, nDate);

            // The counter is written before this check, so calls that DorvolioService declines are
            // counted too.
            if (!ServiceLocator.getService(DorvolioService.class).needShowRandomTopPopularDialog()) {
                return;
            }

            super.show();

            // Grows the panel from 80% to full size around its centre while the whole content
            // fades in, both over 200 ms.
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);

            dialogLayout.startAnimation(animation);

            //init dialog view fade-in
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(200);

            mContentView.startAnimation(alpha);
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        // Every plain dismiss goes through the animated version with no follow-up action.
        dismiss(null);
    }

    /**
     * True while the exit animation runs, so repeated dismiss calls are ignored until the window
     * has really closed.
     */
    private boolean isDismissing = false;

    public void dismiss(final Runnable r) {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        //dialog view scale-outt
        ScaleAnimation disappearAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        disappearAnimation.setDuration(200);
        dialogLayout.startAnimation(disappearAnimation);

        //init dialog view fade-out
        AlphaAnimation exitAlpha = new AlphaAnimation(1, 0);
        exitAlpha.setDuration(200);
        mContentView.startAnimation(exitAlpha);
        // The listener is attached to the fade only, so the window closes when the fade ends; the
        // scale runs for the same 200 ms.
        exitAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is cleared before the real dismiss so that a later dismiss can animate
                // again.
                isDismissing = false;
                RandomPopularDialog.super.dismiss();
                if (r != null) {
                    // The callback runs only after the window has been dismissed.
                    r.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Thirty image resources, one per profile, in the same order as names, ages and countries.
     */
    private void addImageResources() {
        imageResIds.add(R.drawable.iv1);
        imageResIds.add(R.drawable.iv2);
        imageResIds.add(R.drawable.iv3);
        imageResIds.add(R.drawable.iv4);
        imageResIds.add(R.drawable.iv5);
        imageResIds.add(R.drawable.iv6);
        imageResIds.add(R.drawable.iv7);
        imageResIds.add(R.drawable.iv8);
        imageResIds.add(R.drawable.iv9);
        imageResIds.add(R.drawable.iv10);
        imageResIds.add(R.drawable.iv11);
        imageResIds.add(R.drawable.iv12);
        imageResIds.add(R.drawable.iv13);
        imageResIds.add(R.drawable.iv14);
        imageResIds.add(R.drawable.iv15);
        imageResIds.add(R.drawable.iv16);
        imageResIds.add(R.drawable.iv17);
        imageResIds.add(R.drawable.iv18);
        imageResIds.add(R.drawable.iv19);
        imageResIds.add(R.drawable.iv20);
        imageResIds.add(R.drawable.iv21);
        imageResIds.add(R.drawable.iv22);
        imageResIds.add(R.drawable.iv23);
        imageResIds.add(R.drawable.iv24);
        imageResIds.add(R.drawable.iv25);
        imageResIds.add(R.drawable.iv26);
        imageResIds.add(R.drawable.iv27);
        imageResIds.add(R.drawable.iv28);
        imageResIds.add(R.drawable.iv29);
        imageResIds.add(R.drawable.iv30);
    }

    /**
     * Thirty ages stored as strings; entry i belongs to the profile at index i.
     */
    private void addAges() {
        ages.add("30");
        ages.add("24");
        ages.add("20");
        ages.add("27");
        ages.add("31");
        ages.add("27");
        ages.add("30");
        ages.add("26");
        ages.add("27");
        ages.add("23");

        ages.add("26");
        ages.add("31");
        ages.add("24");
        ages.add("25");
        ages.add("25");
        ages.add("23");
        ages.add("31");
        ages.add("29");
        ages.add("22");
        ages.add("28");

        ages.add("23");
        ages.add("30");
        ages.add("28");
        ages.add("26");
        ages.add("23");
        ages.add("27");
        ages.add("23");
        ages.add("22");
        ages.add("26");
        ages.add("27");
    }

    /**
     * Thirty countries; entry i belongs to the profile at index i.
     */
    private void addCountries() {
        countries.add("India");
        countries.add("India");
        countries.add("Philippines");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("Philippines");
        countries.add("India");
        countries.add("Philippines");

        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("Vietnam");
        countries.add("India");

        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("India");
        countries.add("Vietnam");
        countries.add("Vietnam");
        countries.add("India");
        countries.add("India");
    }

    /**
     * Thirty display names, some holding escaped Unicode characters; entry i belongs to the
     * profile at index i.
     */
    private void addNames() {
        names.add("Lunara\uD83D\uDE0D");
        names.add("Mevika");
        names.add("\uD83C\uDF41Soriel");
        names.add("honeybee");
        names.add("Tarvina");
        names.add("Elvani");
        names.add("Parisette");
        names.add("Ovani");
        names.add("Zia");
        names.add("Meloni");

        names.add("Dreamy\u2764\uFE0F");
        names.add("velisha");
        names.add("Oralie" + "\uD83D\uDC45");
        names.add("Tanvira");
        names.add("sunny\uD83C\uDF3A");
        names.add("lolly\uD83D\uDC8B");
        names.add("\uD83D\uDD25Tigress\uD83D\uDD25");
        names.add("\uD83D\uDC83Dancer\uD83D\uDC83");
        names.add("Starla\u2728\u2728\u2728");
        names.add("Ravina");

        names.add("hot Zenya");
        names.add("Lovina\uD83D\uDC97\uD83D\uDC97");
        names.add("Celestine");
        names.add("Gulabo Bee\uD83D\uDC40\uD83D\uDC40");
        names.add("Sahira");
        names.add("Ivanna");
        names.add("Suri\u2764\uFE0F");
        names.add("Lily");
        names.add("Tarini");
        names.add("Mahika");
    }
}
