package com.daldavia.apps.babycal.service;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.LoginActivity;
import com.daldavia.apps.babycal.doctor.HospitalAppoint;
import com.daldavia.apps.babycal.doctor.HospitalAppointDao;
import com.daldavia.apps.babycal.doctor.HospitalAppointEvent;
import com.daldavia.apps.babycal.util.BabyCalUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The daily reminder: the home menu sets a repeating 08:00 alarm; at 08:00 the receiver starts
 * the service, which counts today's items and posts a notification that opens the app. The
 * service package is instrumented so that its System.currentTimeMillis() reads Robolectric's
 * clock, which the test sets to 08:00 of the day the records are made (the clock only goes
 * forward, hence one test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.daldavia.apps.babycal.service")
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void atEightTheNotificationCountsTodaysItemsAndOpensTheApp() {
		firstRun(true, "hana2026", "Hana");
		dailyAlarm();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// nothing planned for today: the service runs but posts nothing
		fireAt(8, 500);
		Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create();
		assertEquals(0, shadowOf(notifications).size());

		addAppointment("2001-01-01 09:00");
		addAppointment(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 10:30");
		fireAt(8, 1500);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, start).create();
		Notification posted = shadowOf(notifications).getNotification(1);
		assertEquals(app.getString(jp.co.daldavia.fw.R.string.babycal_notification_title, 1),
				posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// an alarm that comes at once because 08:00 had passed when it was set: no reminder
		fireAt(9, 0);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The alarm the home menu set: daily, at 08:00 of today. */
	private void dailyAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd 08:00:00.000").format(new Date()),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(at.getTime()));
	}

	/** A hospital visit of the child, as DoctorEdit keeps it. */
	private void addAppointment(String dateTime) {
		HospitalAppoint visit = new HospitalAppoint();
		visit.setRegisteDateTime(dateTime);
		visit.setHospitalName("Sakura Clinic");
		HospitalAppointDao dao = new HospitalAppointDao(app, BabyCalUtils.getBabyCalDataFolderOfChild(app,
				((BabyCalApplication) app).getCurrentChild()));
		HospitalAppointEvent visits = dao.getHospitalAppointEvent();
		if (visits == null) {
			visits = new HospitalAppointEvent();
		}
		visits.addHospitalAppoint(visit);
		dao.saveHospitalAppointEvent(visits);
	}

	/** Robolectric's clock to the hour of today and some milliseconds, then the alarm goes off. */
	private void fireAt(int hour, int millis) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, millis);
		SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
	}
}
