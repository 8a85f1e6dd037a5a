/*
 * Sets an ImageView to the level icon whose number matches the level, from 0 through 10.
 */
package com.belrivex.dorvolio.common.util;

import android.widget.ImageView;

import com.telritix.metu.R;

/**
 * 等级图标工具类
 */
public class LevelIconHelper {
    
    /**
     * 根据等级设置图标
     * @param level 等级 (0-10)
     * @param imageView ImageView 控件
     */
    public static void setLevelIcon(int level, ImageView imageView) {
        // A null view is ignored rather than causing a crash.
        if (imageView == null) {
            return;
        }
        
        // Each case maps level n to icon_level_n; for example, level 7 shows icon_level_7.
        switch (level) {
            case 0:
                imageView.setImageResource(R.drawable.icon_level_0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.icon_level_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.icon_level_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.icon_level_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.icon_level_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.icon_level_5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.icon_level_6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.icon_level_7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.icon_level_8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.icon_level_9);
                break;
            case 10:
                imageView.setImageResource(R.drawable.icon_level_10);
                break;
            // A level below 0 or above 10 matches no case and leaves the view's current image
            // unchanged.
            default:
                break;
        }
    }
}
