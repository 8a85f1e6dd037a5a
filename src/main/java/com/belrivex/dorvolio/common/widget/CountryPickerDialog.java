/*
 * Shows a full-screen bottom sheet that lists fifteen countries, each with a flag, a name and a
 * dialling code, and hands the chosen one back through OnCountrySelectListener. The constructor
 * does all of the setup: it sizes the window, wires the close icon and the background view to
 * dismiss, builds the fixed list and binds it to a vertical RecyclerView. show() slides the
 * content up from below the screen, and dismiss() slides it back down, removing the window only
 * when that 300 ms animation ends. isDismissing is the only state shared between dismiss calls and
 * the animation callback.
 */
package com.belrivex.dorvolio.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dynamicload.framework.context.AppContextHolder;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.bean.CountryBean;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.WindowHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerDialog extends Dialog {
    Activity activity;
     View parentView;
    public View contentView;
    private boolean isDismissing;


    public interface OnCountrySelectListener {

        /**
         * countryInfo holds the dialling code at index 0 and the country name at index 1, for
         * example {"+91", "India"}.
         */
        public void onCountrySelected(String[] countryInfo);
    }

    public CountryPickerDialog(Activity activity, final OnCountrySelectListener listener) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;

         //获取自定义Dialog布局中的控件

        contentView =  View.inflate(getContext(), R.layout.dialog_countries, null);
        setContentView(contentView);
         parentView= contentView.findViewById(R.id.parent);

        //获得窗体对象
        Window window = this.getWindow();
        //设置窗体显示位置
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor padding lets the MATCH_PARENT sizes below reach the screen edges with
        // no inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        //窗体参数
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗体宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is MATCH_PARENT as well as the width, so the window covers the whole screen
        // instead of wrapping the content at the bottom.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        //将属性设置给窗体
        window.setAttributes(lp);

        // The close icon and the background view both go through dismiss(), so either one gets the
        // slide-down exit.
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        RecyclerView recyclerView;

        // Looked up on the dialog after setContentView, so it resolves inside the inflated country
        // layout.
        recyclerView =(RecyclerView)findViewById(R.id.recyclerView);

        List<CountryBean> list = new ArrayList<>();

        CountryBean indiaBean = new CountryBean(R.drawable.icon_country_india, "India", "+91");

        CountryBean vietnamBean = new CountryBean(R.drawable.icon_country_vietnam, "Vietnam", "+84");

        CountryBean  philippinesBean = new CountryBean(R.drawable.icon_country_philippines, "Philippines", "+63");

        CountryBean  colombiaBean = new CountryBean(R.drawable.icon_country_colombia, "Colombia", "+57");

        CountryBean morocco = new CountryBean(R.drawable.icon_country_morocco, "Morocco", "+212");

        CountryBean  egypt= new CountryBean(R.drawable.icon_country_egypt, "Egypt", "+20");

        CountryBean  nepalBean = new CountryBean(R.drawable.icon_country_nepal, "Nepal", "+977");

        CountryBean brazil = new CountryBean(R.drawable.icon_country_brazil, "Brazil", "+55");

        CountryBean   venezuela= new CountryBean(R.drawable.icon_country_venezuela, "Venezuela", "+58");

        CountryBean mengjialaguo = new CountryBean(R.drawable.icon_country_mengjialaguo, "Bangladesh", "+880");

        CountryBean  ukraineBean = new CountryBean(R.drawable.icon_country_ukraine, "Ukraine", "+380");

        CountryBean pakistanBean = new CountryBean(R.drawable.icon_country_pakistan, "Pakistan", "+92");

        CountryBean  indoraclBean = new CountryBean(R.drawable.icon_country_indonesia, "Indonesia", "+62");

        CountryBean  chinaBean = new CountryBean(R.drawable.icon_country_china, "China", "+86");

        CountryBean  elsaBean = new CountryBean(R.drawable.icon_country_russia, "Russia", "+7");


        // Rows appear in the order they are added here, not sorted by name or code.
        list.add(indiaBean);

        list.add(vietnamBean);

        list.add(philippinesBean);

        list.add(colombiaBean);


        list.add(morocco);

        list.add(egypt);

        list.add(nepalBean);

        list.add(brazil);

        list.add(venezuela);

        list.add(mengjialaguo);

        list.add(ukraineBean);

        list.add(pakistanBean);

        list.add(indoraclBean);

        list.add(chinaBean);

        list.add(elsaBean);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false));

        // Each bind sets the flag, name and code from the CountryBean and attaches a row click
        // listener for that item.
        recyclerView.setAdapter(new BaseRecyclerAdapter<CountryBean>(activity,R.layout.layout_item_contry,list) {
            @Override
            public void convert(BaseViewHolder holder, int position, CountryBean item) {

                ((ImageView) holder.getView(R.id.iv)).setImageResource(item.iv_contry);
                holder.setText(R.id.tv_name,item.contryName);

                holder.setText(R.id.tv_num,item.contryNum);


                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is told first and the sheet then slides away, so the
                        // callback runs while the dialog is still showing.
                        listener.onCountrySelected(new String[]{item.contryNum,item.contryName});
                        dismiss();
                    }
                });

            }
        });




    }

    @Override
    public void show() {
        if (isShowing() || WindowHelper.isHostGone(getContext())) {
            return;
        }
        super.show();
        // The offset is one full screen height, so the content starts fully below view; on a 2000
        // px screen it moves from y 2000 to 0 over 300 ms.
        float screenHeight = ScreenUtils.getScreenHeight( AppContextHolder.getContext());
        TranslateAnimation animation = new TranslateAnimation(0, 0, screenHeight, 0);
        animation.setDuration(300);
        contentView.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable onDismissListener) {
        // A second tap on the close icon, the background or a row during the exit returns here, so
        // only one slide-down runs and only the first caller's callback is used.
        if(isDismissing){
            return;
        }
        isDismissing = true;
        float screenHeight = ScreenUtils.getScreenHeight(AppContextHolder.getContext());
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, screenHeight);
        animation.setDuration(300);
        contentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog.dismiss() directly, because this class's own dismiss() would just
                // start the slide-down again.
                CountryPickerDialog.super.dismiss();
                if (onDismissListener != null) {
                    onDismissListener.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
