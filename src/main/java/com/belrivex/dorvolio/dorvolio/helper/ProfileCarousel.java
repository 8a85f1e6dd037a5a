/*
 * Drives a looping showcase of six profile cards picked at random from thirty built-in profiles.
 * The constructor pairs four parallel lists into profiles, binds the six card slots in the layout
 * and installs an attach listener. start() then runs the cycle on a main-looper Handler: cards pop
 * in one after another, all six pulse, then they shrink away in reverse and a fresh random six is
 * shown. Each step after the first is a delayed Runnable on that one Handler, so clearing its
 * queue on detach halts the cycle, and re-attaching starts a new one.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.home.data.ItemViewHolder;
import com.belrivex.dorvolio.dorvolio.home.data.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProfileCarousel {
    /**
     * Position in cardViews of the card being revealed, from 0 to 5; reset to 0 at each new round.
     */
    int currentIndex = 0;

    /**
     * Parallel lists: entry i of names, ages, areas and imageResIds together make profile i, so
     * all four must keep the same order and length.
     */
    List<String> names = new ArrayList<>();
    List<String> ages = new ArrayList<>();
    List<String> areas = new ArrayList<>();
    List<Integer> imageResIds = new ArrayList<>();
    /**
     * Built once in the constructor; showRandomProfiles draws indices 0 to 29 from it, so it must
     * hold at least thirty entries.
     */
    List<UserProfile> profiles = new ArrayList<>();
    /**
     * Six holders in reveal order, which bindCardViews fixes as layout slots 0, 2, 4, 5, 3, 1.
     */
    List<ItemViewHolder> cardViews = new ArrayList<>();
    View view;
    /**
     * Position in cardViews of the card being hidden, counting down from 5 to 0.
     */
    int end = 5;
    /**
     * One running pulse per card, in cardViews order, so the cancel loop can index both lists with
     * the same i.
     */
    List<AnimatorSet> pulseAnimators = new ArrayList<>();
    /**
     * True once start() has been called.
     */
    boolean started = false;
    /**
     * True when the cycle was halted because the view left the window; it restarts on re-attach.
     */
    boolean stoppedOnDetach = false;

    public ProfileCarousel(View view) {
        this.view = view;
        fillNames();
        fillAreas();
        fillAges();
        fillImageIds();
        // The count comes from ages, so the other three lists need at least as many entries.
        for (int i = 0; i < ages.size(); i++) {
            profiles.add(new UserProfile(names.get(i), ages.get(i), areas.get(i), imageResIds.get(i)));
        }

        // Card views must be bound before start(), since each round writes into and animates
        // cardViews.
        bindCardViews();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Only a cycle halted by detach restarts here; a carousel whose start() was never
                // called stays idle.
                if (stoppedOnDetach) {
                    stoppedOnDetach = false;
                    // Begins a fresh round from the first card rather than resuming where the
                    // halted one stopped.
                    showRandomProfiles();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (started) {
                    // A null token removes every pending Runnable, which breaks the delayed chain
                    // at whatever step it was in. The pulse sets are cancelled too because they
                    // repeat without end.
                    handler.removeCallbacksAndMessages(null);
                    for (int i = 0; i < pulseAnimators.size(); i++) {
                        pulseAnimators.get(i).cancel();
                    }
                    pulseAnimators.clear();
                    stoppedOnDetach = true;
                }
            }
        });
    }

    /**
     * Thirty drawables whose order must match the name, age and area lists.
     */
    private void fillImageIds() {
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
     * Ages are stored as text and shown as-is in each card's firstText.
     */
    private void fillAges() {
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
     * Shown in each card's secondText; order matches the other lists.
     */
    private void fillAreas() {
        areas.add("India");
        areas.add("India");
        areas.add("Philippines");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("Philippines");
        areas.add("India");
        areas.add("Philippines");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("Vietnam");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("India");
        areas.add("Vietnam");
        areas.add("Vietnam");
        areas.add("India");
        areas.add("India");
    }

    /**
     * Display names, some with emoji written as escapes; position i belongs with age, area and
     * image i.
     */
    private void fillNames() {
        names.add("Lumi\uD83D\uDE0D");
        names.add("Orla");
        names.add("\uD83C\uDF41Wren");
        names.add("honeybee");
        names.add("Selka");
        names.add("Tova");
        names.add("Yareli");
        names.add("Ebba");
        names.add("Ula");
        names.add("Zelda");
        names.add("Starla\u2764\uFE0F");
        names.add("brisa");
        names.add("Kessa\uD83D\uDC45");
        names.add("Veda");
        names.add("lirae\uD83C\uDF3A");
        names.add("fennic\uD83D\uDC8B");
        names.add("\uD83D\uDD25Blaze\uD83D\uDD25");
        names.add("\uD83D\uDC83Dancy\uD83D\uDC83");
        names.add("Sola\u2728\u2728\u2728");
        names.add("Mirela");
        names.add("bright Ilsa");
        names.add("Pella\uD83D\uDC97\uD83D\uDC97");
        names.add("Corinne");
        names.add("Tavi Marsh\uD83D\uDC40\uD83D\uDC40");
        names.add("Halona");
        names.add("Quinna");
        names.add("Rilla\u2764\uFE0F");
        names.add("Fern");
        names.add("Ysolde");
        names.add("Nerys");
    }

    /**
     * Entry point for the cycle; the flag lets a later detach know there is a running cycle to
     * halt.
     */
    public void start() {
        started = true;
        showRandomProfiles();
    }

    /**
     * One round: choose six profiles, fill the cards, then reveal them one by one. Timeline: card
     * 0 at 0 ms, then one card every 100 ms up to card 5 at 500 ms, pulsing at 1100 ms, and hiding
     * 300000 ms after that.
     */
    private void showRandomProfiles() {
        currentIndex = 0;
        List<UserProfile> profileList = new ArrayList<>();
        // Rejection sampling: draw any of the 30 indices and keep it only if not already chosen,
        // so the six are distinct; the loop needs six distinct profiles to end.
        while (profileList.size() < 6) {
            Random random = new Random();
            int randomIndex = random.nextInt(30);
            UserProfile userProfile = profiles.get(randomIndex);
            if (!profileList.contains(userProfile)) {
                profileList.add(userProfile);
            }
        }

        // Card i in reveal order gets profile i of the drawn six; age goes to firstText and area
        // to secondText.
        for (int i = 0; i < profileList.size(); i++) {
            UserProfile userProfile = profileList.get(i);
            ItemViewHolder cardView = cardViews.get(i);
            cardView.tvName.setText(userProfile.name);
            cardView.secondText.setText(userProfile.area);
            cardView.icon.setImageResource(userProfile.rank);
            cardView.firstText.setText(userProfile.age);
        }

        // All six are hidden first, including cards left visible by a cycle halted mid-way; then
        // only the first is made visible and scaled up from zero.
        for (int i = 0; i < cardViews.size(); i++) {
            cardViews.get(i).container.setVisibility(View.INVISIBLE);
        }
        cardViews.get(currentIndex).container.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(cardViews.get(currentIndex).container, "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cardViews.get(currentIndex).container, "scaleY", 0f, 1f);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
        // Each tick advances currentIndex and scales the next card in over 600 ms, rescheduling
        // itself every 100 ms until card 5 is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentIndex++;
                cardViews.get(currentIndex).container.setVisibility(View.VISIBLE);
                AnimatorSet a = new AnimatorSet();
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(cardViews.get(currentIndex).container, "scaleX", 0f, 1f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cardViews.get(currentIndex).container, "scaleY", 0f, 1f);
                a.setDuration(600);
                a.setInterpolator(new DecelerateInterpolator());
                a.play(scaleXAnimator).with(scaleYAnimator);
                a.start();
                // currentIndex reaches 5 on the fifth tick, which stops the chain; the pulse waits
                // 600 ms so the last card's grow-in can finish.
                if (currentIndex < 5) {
                    handler.postDelayed(this, 100);
                } else if (currentIndex == 5) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPulseAnimations();

                            // After 300000 ms the pulses are cancelled and the cards shrink away,
                            // which leads into the next round.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < cardViews.size(); i++) {
                                        // Indexes pulseAnimators with the cardViews count, relying
                                        // on startPulseAnimations having added exactly one per
                                        // card.
                                        pulseAnimators.get(i).cancel();
                                        cardViews.get(i).container.clearAnimation();
                                    }

                                    pulseAnimators.clear();
                                    hideCards();
                                }
                            }, 300000);
                        }
                    }, 600);
                }

            }
        }, 100);
    }

    /**
     * Mirror of the reveal: shrinks cards from position 5 down to 0, 100 ms apart, so the last
     * card shown goes first. A new round begins 600 ms after position 0 starts shrinking.
     */
    private void hideCards() {
        // animate all textview and iv view to invisible
        end = 5;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(cardViews.get(end).container, "scaleX", 1f, 0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cardViews.get(end).container, "scaleY", 1f, 0f);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                end--;
                AnimatorSet a = new AnimatorSet();
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(cardViews.get(end).container, "scaleX", 1f, 0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cardViews.get(end).container, "scaleY", 1f, 0f);
                a.setDuration(600);
                a.setInterpolator(new DecelerateInterpolator());
                a.play(scaleXAnimator).with(scaleYAnimator);
                a.start();
                // end hits 0 on the fifth tick: position 5 shrinks at 0 ms, 4 at 100 ms, and 0 at
                // 500 ms.
                if (end > 0) {
                    handler.postDelayed(this, 100);
                } else if (end == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < cardViews.size(); i++) {
                                cardViews.get(i).container.clearAnimation();
                            }
                            // Starting a new round here keeps the cycle going until a detach
                            // clears the Handler.
                            showRandomProfiles();
                        }
                    }, 600);
                }
            }
        }, 100);


    }

    /**
     * Instance field initializers run before the constructor body, so this Handler exists when the
     * attach listener uses it, even though it is declared down here. The main looper keeps every
     * step on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Makes every card visible and starts each one scaling from 1.0 to 1.1 and back. The set's
     * 1600 ms duration is applied to both child animators, which repeat until cancelled.
     */
    private void startPulseAnimations() {
        for (int i = 0; i < cardViews.size(); i++) {
            ItemViewHolder cardView = cardViews.get(i);

            cardView.container.setVisibility(View.VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(cardView.container, "scaleX", 1.0f, 1.1f, 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cardView.container, "scaleY", 1.0f, 1.1f, 1.0f);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);

            animatorSet.setDuration(1600);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
            // Kept so the timed hide and the detach handler can cancel them.
            pulseAnimators.add(animatorSet);
        }
    }


    /**
     * Looks up the six slots and their name, age and area views by id, and wraps each in an
     * ItemViewHolder.
     */
    private void bindCardViews() {
        ConstraintLayout cl_0 = view.findViewById(R.id.constraintLayout_0);
        ConstraintLayout cl_1 = view.findViewById(R.id.constraintLayout_1);
        ConstraintLayout cl_2 = view.findViewById(R.id.constraintLayout_2);
        ConstraintLayout cl_3 = view.findViewById(R.id.constraintLayout_3);
        ConstraintLayout cl_4 = view.findViewById(R.id.constraintLayout_4);
        ConstraintLayout cl_5 = view.findViewById(R.id.constraintLayout_5);

        ImageView iv_0 = view.findViewById(R.id.iv_0);
        ImageView iv_1 = view.findViewById(R.id.iv_1);
        ImageView iv_2 = view.findViewById(R.id.iv_2);
        ImageView iv_3 = view.findViewById(R.id.iv_3);
        ImageView iv_4 = view.findViewById(R.id.iv_4);
        ImageView iv_5 = view.findViewById(R.id.iv_5);

        TextView tv_0_name = view.findViewById(R.id.tv_0_name);
        TextView tv_1_name = view.findViewById(R.id.tv_1_name);
        TextView tv_2_name = view.findViewById(R.id.tv_2_name);
        TextView tv_3_name = view.findViewById(R.id.tv_3_name);
        TextView tv_4_name = view.findViewById(R.id.tv_4_name);
        TextView tv_5_name = view.findViewById(R.id.tv_5_name);

        TextView tv_0_age = view.findViewById(R.id.tv_0_age);
        TextView tv_1_age = view.findViewById(R.id.tv_1_age);
        TextView tv_2_age = view.findViewById(R.id.tv_2_age);
        TextView tv_3_age = view.findViewById(R.id.tv_3_age);
        TextView tv_4_age = view.findViewById(R.id.tv_4_age);
        TextView tv_5_age = view.findViewById(R.id.tv_5_age);

        TextView tv_0_area = view.findViewById(R.id.tv_0_area);
        TextView tv_1_area = view.findViewById(R.id.tv_1_area);
        TextView tv_2_area = view.findViewById(R.id.tv_2_area);
        TextView tv_3_area = view.findViewById(R.id.tv_3_area);
        TextView tv_4_area = view.findViewById(R.id.tv_4_area);
        TextView tv_5_area = view.findViewById(R.id.tv_5_area);

        ItemViewHolder itemViewHolder0 = new ItemViewHolder();
        itemViewHolder0.container = cl_0;
        itemViewHolder0.icon = iv_0;
        itemViewHolder0.firstText = tv_0_age;
        itemViewHolder0.secondText = tv_0_area;
        itemViewHolder0.tvName = tv_0_name;

        ItemViewHolder itemViewHolder1 = new ItemViewHolder();
        itemViewHolder1.container = cl_1;
        itemViewHolder1.icon = iv_1;
        itemViewHolder1.firstText = tv_1_age;
        itemViewHolder1.secondText = tv_1_area;
        itemViewHolder1.tvName = tv_1_name;

        ItemViewHolder itemViewHolder2 = new ItemViewHolder();
        itemViewHolder2.container = cl_2;
        itemViewHolder2.icon = iv_2;
        itemViewHolder2.firstText = tv_2_age;
        itemViewHolder2.secondText = tv_2_area;
        itemViewHolder2.tvName = tv_2_name;

        ItemViewHolder itemViewHolder3 = new ItemViewHolder();
        itemViewHolder3.container = cl_3;
        itemViewHolder3.icon = iv_3;
        itemViewHolder3.firstText = tv_3_age;
        itemViewHolder3.secondText = tv_3_area;
        itemViewHolder3.tvName = tv_3_name;

        ItemViewHolder itemViewHolder4 = new ItemViewHolder();
        itemViewHolder4.container = cl_4;
        itemViewHolder4.icon = iv_4;
        itemViewHolder4.firstText = tv_4_age;
        itemViewHolder4.secondText = tv_4_area;
        itemViewHolder4.tvName = tv_4_name;

        ItemViewHolder itemViewHolder5 = new ItemViewHolder();
        itemViewHolder5.container = cl_5;
        itemViewHolder5.icon = iv_5;
        itemViewHolder5.firstText = tv_5_age;
        itemViewHolder5.secondText = tv_5_area;
        itemViewHolder5.tvName = tv_5_name;

        // The add order, not the slot number, sets the reveal order: the second card to appear is
        // slot 2 and the last is slot 1.
        cardViews.add(itemViewHolder0);
        cardViews.add(itemViewHolder2);
        cardViews.add(itemViewHolder4);
        cardViews.add(itemViewHolder5);
        cardViews.add(itemViewHolder3);
        cardViews.add(itemViewHolder1);


    }
}
