/*
 * Keeps static ad state for the game, namely ad unit id strings, a shared banner view and load
 * flags, plus a lazily created instance that getInstance returns.
 */
package org.brinetro.sudoku.wxapi;

import android.view.View;

public class ab_manager {

    private static String AdmobBannerId = "YOUR_ADMOB_BANNER_ID";
    private static String AdmobRewardId = "YOUR_ADMOB_REWARD_ID";
    public static String func;
    public static View bannerView;
    public static boolean curAdmobBannerIsLoaded;
    public static boolean curAdmobRewardIsLoaded;
    private static String curShowBanner = "";
    private static ab_manager instance = null;


    public static ab_manager getInstance (){
        if(instance == null)
            instance = new ab_manager();
        return instance;
    }


}
