/*
 * Lets the user pick a sleep start and end time on scrolling wheels, then either hands back the
 * setting it started with or saves, stores and sends the edited times. initData loads the
 * SleepEntity from the "time" intent extra or the current user. initViews then inflates either the
 * two-wheel layouts (24-hour) or the three-wheel layouts (12-hour) and wires each wheel. The wheel
 * listeners keep startHour, startMinute, endHour and endMinute in 24-hour form in shared fields.
 * onProgress repositions the wheels when the device reports attribute 36. The left icon and Back
 * return originalEntity, while the right icon goes through saveSleep, which sends the four time
 * bytes with command 33.
 */
package com.syveria.smartmirror.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.customview.wheelview.WheelView;
import com.syveria.smartmirror.entity.Entity;
import com.syveria.smartmirror.entity.SleepEntity;

import app.resources.ids.AttrIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityStack;
import app.core.DeviceManager;

import app.wheel.ListWheelAdapter;
import app.wheel.NumericWheelAdapter;
import app.wheel.OnWheelScrollListener;

import app.util.ActivityUtils;
import app.util.Logger;
import app.util.ViewUtils;

/**
 * 起床/睡眠 时间
 *
 */
public class SleepTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up in initViews and read by bindListeners, so bindListeners only works after
     * initViews has run.
     */
    private View titleBar;

    /**
     * AM/PM wheels exist only in 12-hour mode. In 24-hour mode no period layout is inflated and
     * these stay null.
     */
    private WheelView startPeriodWheel;
    /**
     * In 24-hour mode an hour wheel's item index equals the hour. In 12-hour mode the index is
     * startHourIndex or endHourIndex, not the hour.
     */
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;

    private WheelView endPeriodWheel;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;

    private int startPeriod;// AM 0; PM 1;
    private int endPeriod;

    /**
     * Index into the 12-hour hour wheel, 0 to 11, where index i shows hour i+1, so index 11 is the
     * "12" item. startHour itself is kept as a 24-hour value, since that is what saveSleep stores
     * and sends.
     */
    private int startHourIndex;
    private int startHour;
    private int startMinute;

    private int endHourIndex;
    private int endHour;
    private int endMinute;

    /**
     * Shared by the start and end minute wheels in 12-hour mode, so it only mirrors the minute
     * wheel that changed last. startMinute and endMinute are the values that get saved.
     */
    private int minuteIndex;

    private int timeType;// 12:0,24:1

    private Context context;
	/**
	 * 创建activity时,从其他界面传递过来的值
	 */
	private SleepEntity sleepEntity;
	/**
	 * Set to the same object as sleepEntity. saveSleep builds a new SleepEntity instead of
	 * changing this one, so cancel and Back can hand back the setting as it was when loaded.
	 */
	private SleepEntity originalEntity;

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_sleep_time;
    }

    @Override
    int getTitleBarId() {
        return ViewIds.sleep_time_root;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        // Kept for resource strings and for the ActivityUtils result calls.
        context = this;
        // Pushed here and popped in onDestroy, so each screen instance has exactly one entry while
        // it lives.
        ActivityStack.getInstance().push(this);

        // The caller may pass the setting wrapped in an Entity under the key "time".
        Entity<SleepEntity> entity = (Entity<SleepEntity>) getIntent().getSerializableExtra("time");
        if (entity != null) {
            sleepEntity = entity.getVar();
        }
        // If the extra is missing or wraps null, the current user's stored sleep setting is used
        // instead.
        if (sleepEntity == null) {
            sleepEntity = DeviceManager.getInstance().getCurrentUser().getSleep();
        }
        originalEntity = sleepEntity;
        startHour = sleepEntity.getStartH();
        startMinute = sleepEntity.getStartM();
        endHour = sleepEntity.getEndH();
        endMinute = sleepEntity.getEndM();

        // Decides the layout: initViews treats 1 as 24-hour and any other value as 12-hour.
        timeType = DeviceManager.getInstance().getCurrentUser().getHour_24();

    }

    @Override
    void bindListeners() {

        // The left icon cancels and the right icon saves; both are handled in onClick.
        titleBar.findViewById(ViewIds.title_lefticon).setOnClickListener(this);
        titleBar.findViewById(ViewIds.title_righticon).setOnClickListener(this);

    }

    @Override
    void initViews() {

        titleBar = findViewById(ViewIds.title_bar);

        TextView title = titleBar.findViewById(ViewIds.textview);
        title.setText(getResources().getString(StringIds.sleep_time));

        if (timeType == 1)
        {
            // 24
            ViewStub startStub = findViewById(ViewIds.time_two_start);
            ViewStub endStub = findViewById(ViewIds.time_two_end);
            // The layouts inside the stubs only exist after inflate, so the findViewById calls
            // below depend on this order.
            startStub.inflate();
            endStub.inflate();

            LinearLayout startLayout = findViewById(ViewIds.time_two_start_layout);
            // The start and end layouts contain the same child ids, so each wheel is looked up
            // inside its own LinearLayout rather than through the activity.
            startHourWheel = startLayout.findViewById(ViewIds.hour_view);
            startHourWheel.setVisibleItems(5);
            startHourWheel.setCyclic(true);
            startHourWheel.setLeftLine(true);
            startMinuteWheel = startLayout.findViewById(ViewIds.minute_view);
            startMinuteWheel.setVisibleItems(5);
            startMinuteWheel.setCyclic(true);
            startMinuteWheel.setRightLine(true);

            LinearLayout endLayout = findViewById(ViewIds.time_two_end_layout);
            endHourWheel = endLayout.findViewById(ViewIds.hour_view);
            endHourWheel.setVisibleItems(5);
            endHourWheel.setCyclic(true);
            endHourWheel.setLeftLine(true);
            endMinuteWheel = endLayout.findViewById(ViewIds.minute_view);
            endMinuteWheel.setVisibleItems(5);
            endMinuteWheel.setCyclic(true);
            endMinuteWheel.setRightLine(true);

            initTwentyFourHourPickers();
        }
        else
        {
            // 12
            ViewStub startStub = findViewById(ViewIds.time_three_start);
            ViewStub endStub = findViewById(ViewIds.time_three_end);
            startStub.inflate();
            endStub.inflate();

            LinearLayout startLayout = findViewById(ViewIds.time_three_start_layout);
            startPeriodWheel = startLayout.findViewById(ViewIds.period_view);
            // Only two entries (AM, PM), so three visible items and no cycling.
            startPeriodWheel.setVisibleItems(3);
            startPeriodWheel.setCyclic(false);
            startPeriodWheel.setLeftLine(true);
            startHourWheel = startLayout.findViewById(ViewIds.period_hour_view);
            startHourWheel.setVisibleItems(5);
            startHourWheel.setCyclic(true);
            startMinuteWheel = startLayout.findViewById(ViewIds.period_minute_view);
            startMinuteWheel.setVisibleItems(5);
            startMinuteWheel.setCyclic(true);
            startMinuteWheel.setRightLine(true);

            LinearLayout endLayout = findViewById(ViewIds.time_three_end_layout);
            endPeriodWheel = endLayout.findViewById(ViewIds.period_view);
            endPeriodWheel.setVisibleItems(3);
            endPeriodWheel.setCyclic(false);
            endPeriodWheel.setLeftLine(true);
            endHourWheel = endLayout.findViewById(ViewIds.period_hour_view);
            endHourWheel.setVisibleItems(5);
            endHourWheel.setCyclic(true);
            endMinuteWheel = endLayout.findViewById(ViewIds.period_minute_view);
            endMinuteWheel.setVisibleItems(5);
            endMinuteWheel.setCyclic(true);
            endMinuteWheel.setRightLine(true);

            // Labels are added in index order, 0 for AM and 1 for PM, matching the values used in
            // startPeriod and endPeriod.
            String amStr = context.getResources().getString(StringIds.am);
            String pmStr = context.getResources().getString(StringIds.pm);
            List<String> periodList = new ArrayList<String>();
            periodList.add(amStr);
            periodList.add(pmStr);

            initTwelveHourPickers(sleepEntity, periodList);
        }
    }

    /**
     * 初始化12小时制的时间选择
     */
    private void initTwelveHourPickers(SleepEntity entity, List<String> periodList) {
        // Hours 12 to 23 count as PM. For example, 12 gives PM and 0 gives AM.
        if (entity.getStartH() >= 12) {
            startPeriod = 1;// PM
        }
        else {
            startPeriod = 0;// AM
        }
        ListWheelAdapter startPeriodAdapter = new ListWheelAdapter(periodList);
        startPeriodWheel.setAdapter(startPeriodAdapter);
        startPeriodWheel.setCurrentItem(startPeriod);
        startPeriodWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                startPeriod = wheel.getCurrentItem();
                if (startPeriod == 0) {
                    if (startHourIndex == 11) {
                        startHour = 0;
                    }
                    else {
                        startHour = startHourIndex + 1;
                    }
                }
                else {
                    if (startHourIndex == 11) {
                        startHour = 12;
                    }
                    else {
                        startHour = startHourIndex + 13;
                    }
                }
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        // A selection only records the period and animates the wheel to it. The 24-hour startHour
        // is derived in onScrollingFinished.
        startPeriodWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            startPeriod = index;
            startPeriodWheel.scrollToItem(index, true);
        });

        // Reverse of the mapping in the listeners: 13 to 23 give hour−13, 1 to 12 give hour−1, and
        // 0 gives 11. For example, 15 gives 2 (shows 3, with PM), and both 12 and 0 give 11. A
        // negative hour matches no branch and leaves the index at its current value.
        if (startHour > 12) {
            startHourIndex = startHour - 13;
        }
        else if (startHour > 0) {
            startHourIndex = startHour - 1;
        }
        else if (startHour == 0) {
            startHourIndex = 11;
        }

        // The hour wheel covers 1 to 12, so item index i shows i+1.
        NumericWheelAdapter startHourAdapter = new NumericWheelAdapter(1, 12, null, 1);
        startHourWheel.setAdapter(startHourAdapter);
        startHourWheel.setCurrentItem(startHourIndex);
        startHourWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {

                // Same conversion as the period listener, using the new index and the current
                // period. Both listeners do it because either wheel can change the resulting hour.
                startHourIndex = wheel.getCurrentItem();
                if (startPeriod == 0) {
                    if (startHourIndex == 11) {
                        startHour = 0;
                    }
                    else {
                        startHour = startHourIndex + 1;
                    }
                }
                else {
                    if (startHourIndex == 11) {
                        startHour = 12;
                    }
                    else {
                        startHour = startHourIndex + 13;
                    }
                }
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        startHourWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            startHourIndex = index;
            startHourWheel.scrollToItem(index, true);
        });

        // The minute wheel runs 0 to 59, so the index equals the minute, e.g. 7 is index 7.
        minuteIndex = startMinute;
        NumericWheelAdapter startMinuteAdapter = new NumericWheelAdapter(0, 59);
        startMinuteWheel.setAdapter(startMinuteAdapter);
        startMinuteWheel.setCurrentItem(minuteIndex);
        startMinuteWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                minuteIndex = wheel.getCurrentItem();
                // Only a finished scroll writes startMinute, which is the value saveSleep uses.
                startMinute = minuteIndex;
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        // A selection updates minuteIndex and animates the wheel. startMinute changes when
        // scrolling finishes.
        startMinuteWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            minuteIndex = index;
            startMinuteWheel.scrollToItem(index, true);
        });

        // The end time repeats the start logic on the end fields with the same rule, 12 and above
        // meaning PM.
        if (entity.getEndH() >= 12) {
            endPeriod = 1;
        }
        else {
            endPeriod = 0;
        }
        ListWheelAdapter endPeriodAdapter = new ListWheelAdapter(periodList);
        endPeriodWheel.setAdapter(endPeriodAdapter);
        endPeriodWheel.setCurrentItem(endPeriod);
        endPeriodWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Same conversion as for the start time. For example, AM with index 11 gives
                // endHour 0 (midnight), and AM with index 5 gives 6.
                endPeriod = wheel.getCurrentItem();
                if (endPeriod == 0) {
                    if (endHourIndex == 11) {
                        endHour = 0;
                    }
                    else {
                        endHour = endHourIndex + 1;
                    }
                }
                else {
                    if (endHourIndex == 11) {
                        endHour = 12;
                    }
                    else {
                        endHour = endHourIndex + 13;
                    }
                }
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        });
        endPeriodWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            endPeriod = index;
            endPeriodWheel.scrollToItem(index, true);
        });

        // Same reverse mapping as for the start hour. For example, endHour 6 gives index 5, and 0
        // or 12 give 11.
        if (endHour > 12) {
            endHourIndex = endHour - 13;
        }
        else if (endHour > 0) {
            endHourIndex = endHour - 1;
        }
        else if (endHour == 0) {
            endHourIndex = 11;
        }

        // The end hour wheel also shows 1 to 12, so the index computed above selects the matching
        // item.
        NumericWheelAdapter endHourAdapter = new NumericWheelAdapter(1, 12, null, 1);
        endHourWheel.setAdapter(endHourAdapter);
        endHourWheel.setCurrentItem(endHourIndex);
        endHourWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                endHourIndex = wheel.getCurrentItem();
                if (endPeriod == 0) {
                    if (endHourIndex == 11) {
                        endHour = 0;
                    }
                    else {
                        endHour = endHourIndex + 1;
                    }
                }
                else {
                    if (endHourIndex == 11) {
                        endHour = 12;
                    }
                    else {
                        endHour = endHourIndex + 13;
                    }
                }
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        endHourWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            endHourIndex = index;
            endHourWheel.scrollToItem(index, true);
        });

        // minuteIndex now follows the end wheel. The start minute is already held in startMinute.
        minuteIndex = endMinute;
        NumericWheelAdapter endMinuteAdapter = new NumericWheelAdapter(0, 59);
        endMinuteWheel.setAdapter(endMinuteAdapter);
        endMinuteWheel.setCurrentItem(minuteIndex);
        endMinuteWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                minuteIndex = wheel.getCurrentItem();
                endMinute = minuteIndex;
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        endMinuteWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            minuteIndex = index;
            endMinuteWheel.scrollToItem(index, true);
        });
    }

    /**
     * 初始化24小时制的时间选择
     */
    private void initTwentyFourHourPickers() {
        // In 24-hour mode each wheel's index is the value itself (hours 0 to 23, minutes 0 to 59).
        // The listeners therefore write the fields directly, with no period or index conversion.
        NumericWheelAdapter startHourAdapter = new NumericWheelAdapter(0, 23);
        startHourWheel.setAdapter(startHourAdapter);
        startHourWheel.setCurrentItem(startHour);
        startHourWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                startHour = wheel.getCurrentItem();
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        // A selection records the hour and animates the wheel to it. A finished scroll sets the
        // same field from the wheel's current item.
        startHourWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            startHour = index;
            startHourWheel.scrollToItem(index, true);
        });

        NumericWheelAdapter startMinuteAdapter = new NumericWheelAdapter(0, 59);
        startMinuteWheel.setAdapter(startMinuteAdapter);
        startMinuteWheel.setCurrentItem(startMinute);
        startMinuteWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                startMinute = wheel.getCurrentItem();
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        startMinuteWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            startMinute = index;
            startMinuteWheel.scrollToItem(index, true);
        });

        NumericWheelAdapter endHourAdapter = new NumericWheelAdapter(0, 23);
        endHourWheel.setAdapter(endHourAdapter);
        endHourWheel.setCurrentItem(endHour);
        endHourWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                endHour = wheel.getCurrentItem();
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        endHourWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            endHour = index;
            endHourWheel.scrollToItem(index, true);
        });

        NumericWheelAdapter endMinuteAdapter = new NumericWheelAdapter(0, 59);
        endMinuteWheel.setAdapter(endMinuteAdapter);
        endMinuteWheel.setCurrentItem(endMinute);
        endMinuteWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                endMinute = wheel.getCurrentItem();
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        endMinuteWheel.setOnItemSelectedListener((wheelView, position, index) -> {
            endMinute = index;
            endMinuteWheel.scrollToItem(index, true);
        });
    }

    @Override
    public void onProgress(int whichAttr) {
        // Only attribute 36 with a current user present reloads the times; any other attribute is
        // ignored. The reload also replaces originalEntity, so a later cancel returns the reloaded
        // setting.
        if (whichAttr == 36 && DeviceManager.getInstance().getCurrentUser() != null) {
            sleepEntity = DeviceManager.getInstance().getCurrentUser().getSleep();
            originalEntity = sleepEntity;
            startHour = sleepEntity.getStartH();
            startMinute = sleepEntity.getStartM();
            endHour = sleepEntity.getEndH();
            endMinute = sleepEntity.getEndM();
            // timeType stays the mode whose layout initViews inflated, so the 12-hour branch below
            // finds the period wheels.

            if (timeType == 0) {
                // Above 11 is the same split as the 12-and-above rule used when the wheels were
                // built.
                if (startHour > 11) {
                    startPeriod = 1;
                }
                else {
                    startPeriod = 0;
                }
                // toHourIndex gives the same index as the setup mapping, e.g. 18 gives 5 (shows 6,
                // with PM).
                startHourIndex = toHourIndex(startHour);
                Logger.d("sleepTime", startHour + " " + startHourIndex);

                // The fields are assigned directly above, not through the wheel listeners, and the
                // wheels are animated to match them.
                startPeriodWheel.scrollToItem(startPeriod, true);
                startHourWheel.scrollToItem(startHourIndex, true);
                startMinuteWheel.scrollToItem(startMinute, true);

                if (endHour > 11) {
                    endPeriod = 1;
                }
                else {
                    endPeriod = 0;
                }
                endHourIndex = toHourIndex(endHour);

                endPeriodWheel.scrollToItem(endPeriod, true);
                endHourWheel.scrollToItem(endHourIndex, true);
                endMinuteWheel.scrollToItem(endMinute, true);
            }
            else {
                // In 24-hour mode the hour and minute values are used directly as wheel indexes.
                startHourWheel.scrollToItem(startHour, true);
                startMinuteWheel.scrollToItem(startMinute, true);
                endHourWheel.scrollToItem(endHour, true);
                endMinuteWheel.scrollToItem(endMinute, true);
            }
        }
    }

    @Override
    public void onError(int whichCmd) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel returns originalEntity under "time" with code 4001, using the same call as a
        // save, so the caller receives both results the same way.
        if (id == ViewIds.title_lefticon) {
			Entity<SleepEntity> entity = new Entity<SleepEntity>();
			entity.setVar(originalEntity);
			ActivityUtils.setResultWithEntityExtra(context, SleepModeActivity.class, AttrIds.enter_anim, AttrIds.exit_anim, entity, "time", 4001, true);

        }
        else if (id == ViewIds.title_righticon) {
            // Saving requires the device to be online. Otherwise nothing is stored or sent, and
            // only the device status toast is shown.
            if (DeviceSetupController.getInstance().isDeviceOnline() == 1) {
                saveSleep();
            }
            else {
                ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        }
    }

    private void saveSleep() {
        // Only the times and timeType come from this screen. The on/off flag, light, mac and name
        // are copied unchanged from sleepEntity.
        SleepEntity entity = new SleepEntity();
		entity.setIsTurnon(sleepEntity.getIsTurnon());
        entity.setTimeType(timeType);
        entity.setStartM(startMinute);
        entity.setStartH(startHour);
        entity.setEndH(endHour);
        entity.setEndM(endMinute);
        entity.setLight(sleepEntity.getLight());
        entity.setMac(sleepEntity.getMac());
		entity.setName(sleepEntity.getName());
        // The new entity is set on the current user first, then saveCurrentSleep persists it.
        DeviceManager.getInstance().getCurrentUser().setSleep(entity);
        DeviceManager.getInstance().saveCurrentSleep();

        // The payload is four bytes in 24-hour form: start hour, start minute, end hour, end
        // minute. For example, 22:30 to 06:15 becomes {22, 30, 6, 15}; values up to 59 fit in a
        // byte unchanged.
        byte[] args = new byte[4];
        args[0] = (byte) startHour;
        args[1] = (byte) startMinute;
        args[2] = (byte) endHour;
        args[3] = (byte) endMinute;

        // Sent to the current device as command 33. The new entity is then returned to the caller
        // under "time" with code 4001, just as cancel returns the original.
        DeviceSetupController.getInstance().sendCommandToCurrent(33, args, true);
		Entity<SleepEntity> resultEntity = new Entity<SleepEntity>();
		resultEntity.setVar(entity);
		ActivityUtils.setResultWithEntityExtra(context, SleepModeActivity.class, AttrIds.enter_anim, AttrIds.exit_anim, resultEntity, "time", 4001, true);
    }

    /**
     * 把24小时制的小时换算为12小时制小时滚轮的下标
     */
    private int toHourIndex(int hour) {
        // For example, 23 gives 10 (shows 11), 12 gives 11 and 0 gives 11. Unlike the inline
        // mapping in initTwelveHourPickers, a negative hour also falls to 11 here.
        if (hour > 12) {
            return hour - 13;
        }
        else if (hour > 0) {
            return hour - 1;
        }
        else {
            return 11;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns originalEntity the same way the left icon does, so leaving without saving
        // hands back the unchanged setting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			Entity<SleepEntity> entity = new Entity<SleepEntity>();
			entity.setVar(originalEntity);
			ActivityUtils.setResultWithEntityExtra(context, SleepModeActivity.class, AttrIds.enter_anim, AttrIds.exit_anim, entity, "time", 4001, true);
			return true;
        }
        // Back is consumed, so the usual finish on back does not run; other keys get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that initData pushed for this instance.
        ActivityStack.getInstance().pop(this);
    }
}
