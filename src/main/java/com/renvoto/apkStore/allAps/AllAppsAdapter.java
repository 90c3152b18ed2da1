/*
 * Supplies the four tabs of a FragmentPagerAdapter, creating an updates, installed, downloads or
 * apk fragment for each page, with the order reversed for right-to-left layouts.
 */
package com.renvoto.apkStore.allAps;

import Utlis.Helper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AllAppsAdapter extends FragmentPagerAdapter
{
    private Context context;

    public AllAppsAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position)
    {


     // With four pages, RTL maps 0 to 3 and 1 to 2, so page 1 then shows DownloadsFragment.
     if(Helper.isRTL(context)){
         position=getCount()-1-position;
     }
        return  position == 0 ? new UpdatesAppFragment() :
                position == 1 ? new InstalledFragment() :
                        position == 2 ? new DownloadsFragment() :
                                position == 3 ? new ApkFragment() : null;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
