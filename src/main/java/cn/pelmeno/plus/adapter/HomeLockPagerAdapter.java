/*
 * Pages over at most two door-lock fragments. The titles list gets one entry for each non-null
 * fragment, outer first and then inside, and its size is the page count. getItem maps a position
 * back to a fragment using that same order, so one page always means whichever fragment was given.
 */
package cn.pelmeno.plus.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.lock.OuterDoorLockFragment;

import java.util.ArrayList;

public class HomeLockPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles = new ArrayList<>();

    private OuterDoorLockFragment outerDoorFragment, insideDoorFragment;

    public HomeLockPagerAdapter(FragmentManager fm,
                                Context context,
                                OuterDoorLockFragment outerDoor,
                                OuterDoorLockFragment insideDoor) {
        super(fm);
        // A null fragment adds no title, so it never becomes a page.
        if (outerDoor != null) {
            titles.add(context.getResources().getString(R.string.home_outer_door_lock));
            outerDoorFragment = outerDoor;
        }
        if (insideDoor != null) {
            titles.add(context.getResources().getString(R.string.home_inside_door_lock));
            insideDoorFragment = insideDoor;
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {

        // With one page, the one non-null fragment is returned for position 0. With two, position
        // 0 is the outer fragment and 1 is the inside one. With both null the count is zero.
        if (titles.size() == 1) {
            return outerDoorFragment != null ? outerDoorFragment : insideDoorFragment;
        } else {
            return position == 1 ? insideDoorFragment : outerDoorFragment;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);

    }
}
