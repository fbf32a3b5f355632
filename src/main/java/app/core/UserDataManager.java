/*
 * Loads and saves a user together with its alarm and sleep records through three DAOs. The work
 * runs inside tasks handed to ExecutorUtils. Each public method first creates, if missing, the
 * DAOs its worker will touch, then queues that private worker. Results go to the callback from
 * BaseController, called from inside the task. Every worker catches exceptions, prints them and
 * returns, so on failure the callback is simply not called.
 */
package app.core;

import com.syveria.smartmirror.entity.AlarmEntity;
import com.syveria.smartmirror.entity.SleepEntity;
import com.syveria.smartmirror.entity.UserEntity;

import app.database.AlarmDao;
import app.database.SleepDao;
import app.database.UserDao;
import app.util.ExecutorUtils;

public class UserDataManager extends BaseController {

    private UserDao userRepository;
    private AlarmDao alarmRepository;
    private SleepDao sleepRepository;

    public void fetchUser(String userId) {
        if (userRepository == null) {
            userRepository = new UserDao();
        }
        if (alarmRepository == null) {
            alarmRepository = new AlarmDao();
        }
        if (sleepRepository == null) {
            sleepRepository = new SleepDao();
        }

        // The DAOs are created before the task is queued, so the task finds the fields already
        // set.
        ExecutorUtils.execute(() -> loadUser(userId));
    }


    public void saveAllAsync(UserEntity user) {
        if (userRepository == null) {
            userRepository = new UserDao();
        }
        if (alarmRepository == null) {
            alarmRepository = new AlarmDao();
        }
        if (sleepRepository == null) {
            sleepRepository = new SleepDao();
        }
        ExecutorUtils.execute(() -> saveAll(user));
    }

    /**
     * Creates only the user DAO, because saveUser touches nothing else.
     */
    public void saveUserAsync(UserEntity user) {
        if (userRepository == null) {
            userRepository = new UserDao();
        }

        ExecutorUtils.execute(() -> saveUser(user));
    }

    /**
     * Creates only the sleep DAO, because saveSleep touches nothing else.
     */
    public void saveSleepAsync(UserEntity user) {
        if (sleepRepository == null) {
            sleepRepository = new SleepDao();
        }

        ExecutorUtils.execute(() -> saveSleep(user));
    }

    private void loadUser(String userId) {
        try {
            UserEntity user = userRepository.getUser(userId);
            AlarmEntity alarm = alarmRepository.getAlarm(userId);
            SleepEntity sleep = sleepRepository.getSleep(userId);

            // The alarm and sleep records are attached before the callback, so the listener
            // receives one complete object. If getUser returns null, this call throws, the catch
            // below handles it, and no result is reported.
            user.setAlarm(alarm);
            user.setSleep(sleep);

            if (getCallback() != null) {
                getCallback().onResult(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAll(UserEntity user) {
        try {
            userRepository.saveUser(user);
            // Saves run in the order user, alarm, sleep. If one throws, the later ones are skipped
            // and this method does nothing to undo the earlier ones.
            alarmRepository.saveAlarm(user.getAlarm());
            sleepRepository.saveSleep(user.getSleep());

            if (getCallback() != null) {
                getCallback().onResult(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveUser(UserEntity user) {
        try {
            userRepository.saveUser(user);
            if (getCallback() != null) {
                getCallback().onResult(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSleep(UserEntity user) {
        try {
            sleepRepository.saveSleep(user.getSleep());
            if (getCallback() != null) {
                getCallback().onResult(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
