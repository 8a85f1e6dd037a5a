/*
 * Builds a pop-up where the user picks one content language or "ALL", and stores that choice in
 * preferences. afterInject wires the views and the enter and exit animations. It then loads the
 * language list from the "language" config value as JSON, or falls back to a built-in list of six,
 * and restores the saved acronym as the starting selection. Each click on a label or on the all
 * text updates the shared lang and acronym fields and then calls saveLanguage, which writes both
 * to preferences after the base class handling.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.home.data.LanguageBean;
import com.belrivex.dorvolio.common.widget.BasePopView;
import com.belrivex.dorvolio.dorvolio.widget.LabelsView;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectPopView extends BasePopView {

    private LabelsView labelsView;
    private TextView allTextView;
    /**
     * Holds the chosen language id, or "ALL", and is written to preferences by saveLanguage.
     */
    private String lang;
    /**
     * Holds the acronym that goes with lang; when the view opens, this value, not lang, decides
     * which label is selected.
     */
    private String acronym;

    @Override
    protected int getLayoutId() {
        return R.layout.popview_language_select;
    }

    public LanguageSelectPopView(Context context) {
        super(context);
    }

    @Override
    protected void afterInject(View contentView) {
        super.afterInject(contentView);

        labelsView = contentView.findViewById(R.id.labelview);
        allTextView = contentView.findViewById(R.id.tv_all);

        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.popview_enter); // 显示动画
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.popview_exit); // 隐藏动画
        // The exit animation's end calls dismiss(), so the view is removed only after the hide
        // animation has finished.
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setAnimations(inAnim, outAnim);


        List<LanguageBean> locations = new ArrayList<>();
        String config = AppConfigs.getConfigValue("language");
        if (!TextUtils.isEmpty(config)) {
            Gson gson = new Gson();
            // A non-empty config replaces the list entirely; Gson throws here if the text is not
            // valid JSON for a list of LanguageBean.
            locations = gson.fromJson(config, new TypeToken<ArrayList<LanguageBean>>() {
            }.getType());
        } else {
            // Each fallback entry carries a display name, an id and a two-letter acronym, in that
            // order.
            locations.add(new LanguageBean("English", "English", "EN"));
            locations.add(new LanguageBean("Hindi(हिंदी)", "Hindi", "HI"));
            locations.add(new LanguageBean("Arabic(بالعربية)", "Arabic", "AR"));
            locations.add(new LanguageBean("Tamil(தமிழ்)", "Tamil", "TA"));
            locations.add(new LanguageBean("Malayalam(മലയാളം)", "Malayalam", "MA"));
            locations.add(new LanguageBean("Telugu(తెలుగు)", "Telugu", "TE"));
        }

        labelsView.setLabels(locations, new LabelsView.LabelTextProvider<LanguageBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, LanguageBean locations) {
                // Labels show only getName(); the click listener reads the bean's id and acronym.
                return locations.getName();
            }
        });

        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every label first means the all text and a specific language are never
                // both selected.
                labelsView.clearAllSelect();
                allTextView.setSelected(true);
                lang = "ALL";
                acronym = "ALL";
                saveLanguage(true);
            }
        });

        labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // A label that reports selected picks its language; one that is now unselected
                // falls back to ALL and highlights the all text, so one choice always shows.
                if (label.isSelected()) {
                    allTextView.setSelected(false);
                    LanguageBean languageBean = (LanguageBean) data;
                    lang = languageBean.getId();
                    acronym = languageBean.getAcronym();
                } else {
                    allTextView.setSelected(true);
                    lang = "ALL";
                    acronym = "ALL";
                }
                // Both branches save at once, so the choice is stored even if the pop-up is then
                // closed.
                saveLanguage(true);
            }
        });

        labelsView.clearAllSelect();
        // "ALL" is the default when nothing has been stored yet.
        lang = PrefUtils.getString(mContext, PreferenceKeys.listLanguageKey, "ALL");
        acronym = PrefUtils.getString(mContext, PreferenceKeys.listLanguageAcronymKey, "ALL");
        // For example, a stored "ALL" selects the all text and skips the label loop.
        if (acronym.equals("ALL")) {
            allTextView.setSelected(true);
            return;
        }
        allTextView.setSelected(false);
        // For example, a stored "TA" against the fallback list matches index 3 and selects that
        // label; an acronym not in the list leaves nothing selected, not even the all text.
        for (int i = 0; i < locations.size(); i++) {
            if (acronym.equals(locations.get(i).getAcronym())) {
                labelsView.setSelects(i);
            }
        }
    }

    @Override
    public void saveLanguage(boolean reset) {
        super.saveLanguage(reset);
        PrefUtils.putString(mContext, PreferenceKeys.listLanguageKey, lang);
        PrefUtils.putString(mContext, PreferenceKeys.listLanguageAcronymKey, acronym);
    }
}
