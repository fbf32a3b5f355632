/*
 * Backs a view pager from parallel data indexed by position: the device list, titles and BSSIDs,
 * which must match in length and order. updateData replaces all of them and the unit together.
 * getItemPosition then drops every page, so instantiateItem runs again and pushes the current
 * device and unit into the fragment, whether getItem created it just now or the fragment manager
 * kept it.
 */
package com.syveria.smartmirror.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.view.DeviceFragment;

import java.util.List;

/**
 * One DeviceFragment page per saved mirror, titled with the mirror's name and kept per BSSID.
 */
public class DeviceFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<LEDwifiAddress> devices;
    private String[] titles;
    private String[] bssids;
    private int appUnit;

    public DeviceFragmentPagerAdapter(FragmentManager fm, List<LEDwifiAddress> devices, String[] titles, String[] bssids, int appUnit) {
        super(fm);
        this.devices = devices;
        this.titles = titles;
        this.bssids = bssids;
        this.appUnit = appUnit;
    }

    public void updateData(List<LEDwifiAddress> devices, String[] titles, String[] bssids, int appUnit) {
        this.devices = devices;
        this.titles = titles;
        this.bssids = bssids;
        this.appUnit = appUnit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceFragment getItem(int position) {
        return DeviceFragment.newInstance(devices.get(position), appUnit);
    }

    @Override
    public long getItemId(int position) {
        // The id picks the fragment the manager keeps, so a page follows its BSSID rather than its
        // position; two BSSIDs with equal hashes would share one fragment.
        return bssids[position].hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Every page is rebuilt on a data change, so each shows its mirror's latest data.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DeviceFragment page = (DeviceFragment) super.instantiateItem(container, position);
        page.setDevice(devices.get(position), appUnit);
        return page;
    }
}
