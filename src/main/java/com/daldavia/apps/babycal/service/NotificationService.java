/*
 * Counts today's entries across the stored records and, when the total is nonzero, posts one
 * notification that opens LoginActivity. onCreate does the whole job and then stops the service.
 * getAllChildAlert walks each child's hospital, vaccination, lesson and anniversary records, and
 * getMomAlert adds the mother's appointments, so per-category counts come back as decimal strings.
 * An entry counts when its registered date-time string contains today's date formatted as
 * yyyy-MM-dd.
 */
package com.daldavia.apps.babycal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.daldavia.apps.babycal.LoginActivity;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.cake.AnnivDao;
import com.daldavia.apps.babycal.cake.AnnivEvent;
import com.daldavia.apps.babycal.doctor.HospitalAppointDao;
import com.daldavia.apps.babycal.doctor.HospitalAppointEvent;
import com.daldavia.apps.babycal.lesson.LessonDao;
import com.daldavia.apps.babycal.lesson.LessonEvent;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppoint;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointDao;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointEvent;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateDao;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateEvent;
import com.daldavia.apps.babycal.vaccinate.VaccinateMasterReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

public class NotificationService extends Service {
	

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null so clients cannot bind; all work happens when the service is created.
		return null;
	}

	@Override
	public void onCreate() {
		Log.e("service","service log!!!!");
		String ns = Context.NOTIFICATION_SERVICE;
		// Each element is a count written as a decimal string. The list is empty when there are no
		// children and the mother has nothing today.
		List<String> alertList = getAllChildAlert();
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int count = 0;
		 if(alertList.size() != 0){
			 for (int i=0; i<alertList.size(); ++i) {
	        		// parseInt throws on text that is not a decimal number. Every element built by
	        		// getAllChildAlert comes from String.valueOf(int) or getMomAlert, both of
	        		// which are decimal.
	        		int tempCount = Integer.parseInt(alertList.get(i));
	        		if (tempCount != 0){
	        			count += tempCount;
	        		}
	        	}
		 }
		
		if (count != 0){
			int icon = R.drawable.notification_icon;
	        // The title resource is formatted with the summed total. For example, 2 hospital
	        // entries and 1 lesson entry give count 3.
	        CharSequence tickerText = getString(R.string.babycal_notification_title, count);

	        long when = System.currentTimeMillis();

	        Notification notification = new Notification();
	        notification.icon = icon;
	        notification.tickerText = tickerText;
	        notification.when = when;

	        CharSequence contentTitle = getString(R.string.app_name);
	        CharSequence contentText = tickerText;
	    
	        Intent notificationIntent = new Intent(this, LoginActivity.class);
	        // Request code 0 with no flags wraps the LoginActivity intent, so tapping the
	        // notification opens that screen.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

	        // Plain assignment replaces any earlier flags. Auto-cancel removes the notification
	        // once it is tapped, and the default sound plays.
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        notification.defaults = Notification.DEFAULT_SOUND;
	        
	        // A fixed ID makes each new notification replace the previous one instead of stacking.
	        final int SIMPLE_NOTFICATION_ID = 1;
	        mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notification);
	    }
		 
		// The counting runs once in onCreate, so the service stops itself right after that single
		// pass, whether or not a notification was posted.
		stopSelf();
	}
	public void onDestroy() {
	super.onDestroy();
	}
	
	/**
	 * With at least one child, returns five counts in fixed order: hospital, vaccination, lesson,
	 * anniversary, then mother. Each child category is summed over all children. With no children,
	 * it returns only the mother count, or an empty list when that count is zero.
	 */
	public List<String> getAllChildAlert() {
	    List<String> alertList = new ArrayList<String>();
        ChildrenDao childerDao = new ChildrenDao(NotificationService.this);
        ChildrenProfile childrenAlert = childerDao.getChildrenProfile();
        if (childrenAlert.getChildrenCount() != 0){
        	Date nowTime = new Date();
			// Today's date string is built once, so all four child categories compare against the
			// same day.
			SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd");
			String nowTimeStr = sdfFormat.format(nowTime);
        	int count = 0;
        	//病院
        	for (int i=0; i<childrenAlert.getChildrenCount(); ++i) {
                Child curChildAlert = childrenAlert.getChildren().get(i);
                String path = BabyCalUtils.getBabyCalDataFolderOfChild(NotificationService.this, curChildAlert);
                HospitalAppointDao hospitalDao = new HospitalAppointDao(NotificationService.this, path);
                HospitalAppointEvent hospitalEvent = hospitalDao.getHospitalAppointEvent();
                // まだＸＭＬファイルなかったら　空を帰る
                if(hospitalEvent == null){
                  hospitalEvent = new HospitalAppointEvent();
                }
                
                for (int j=0; j<hospitalEvent.getHospitalAppointList().size(); ++j) {
                	String curTimeStr = hospitalEvent.getHospitalAppointList().get(j).getRegisteDateTime();
                	// contains is used rather than equals, so a stored value with a time after
                	// today's yyyy-MM-dd still matches. Empty strings are skipped before the
                	// check.
                	if(!"".equalsIgnoreCase(curTimeStr) && curTimeStr.contains(nowTimeStr)){
                    	count = count+1;
    				}
        		}
            }
        	alertList.add(String.valueOf(count));
        	// Resetting count before each category keeps the five list entries separate.
        	count = 0;
        	// 予防接種
        	for (int i=0; i<childrenAlert.getChildrenCount(); ++i) {
                Child curChildAlert = childrenAlert.getChildren().get(i);
                String path = BabyCalUtils.getBabyCalDataFolderOfChild(NotificationService.this, curChildAlert);
                NewVaccinateDao newVaccinateDao = new NewVaccinateDao(NotificationService.this, path);
                NewVaccinateEvent newVaccinateEvent = newVaccinateDao.getNewVaccinateEvent();
                // ＸＭＬファイルなかったら　生成して
                VaccinateMasterReader vaccinateMasterReader = new VaccinateMasterReader(NotificationService.this);
                if(newVaccinateEvent == null){
                   // Unlike the other categories, a missing vaccination file is replaced by an
                   // event built from the master reader and the child's baby ID, not by an empty
                   // event.
                   newVaccinateEvent = new NewVaccinateEvent(NotificationService.this, vaccinateMasterReader, curChildAlert.getBabyId());
                }
                for (int j=0; j<newVaccinateEvent.getNewVaccinateList().size(); ++j) {
                	String curTimeStr = newVaccinateEvent.getNewVaccinateList().get(j).getRegisteDateTime();
                	if(!"".equalsIgnoreCase(curTimeStr) && curTimeStr.contains(nowTimeStr)){
                    	count = count + 1;
                    	
    				}
        		}
        	}
        	alertList.add(String.valueOf(count));
        	count = 0;
        	//教室
        	for (int i=0; i<childrenAlert.getChildrenCount(); ++i) {
                Child curChildAlert = childrenAlert.getChildren().get(i);
                String path = BabyCalUtils.getBabyCalDataFolderOfChild(NotificationService.this, curChildAlert);
                LessonDao lessonDao = new LessonDao(NotificationService.this, path);
                LessonEvent lessonEvent = lessonDao.getLessonEvent();
                // ＸＭＬファイルなかったら　生成して
                if(lessonEvent == null){
                  lessonEvent = new LessonEvent();
                }
                for (int j=0; j<lessonEvent.getLessonList().size(); ++j) {
                	String curTimeStr = lessonEvent.getLessonList().get(j).getRegisteDateTime();
                	if(!"".equalsIgnoreCase(curTimeStr) && curTimeStr.contains(nowTimeStr)){
                    	count = count + 1;
    				}
        		}
            }
        	alertList.add(String.valueOf(count));
        	count = 0;
        	//誕生日
        	for (int i=0; i<childrenAlert.getChildrenCount(); ++i) {
                Child curChildAlert = childrenAlert.getChildren().get(i);
                String path = BabyCalUtils.getBabyCalDataFolderOfChild(NotificationService.this, curChildAlert);
                AnnivDao annivDao = new AnnivDao(NotificationService.this, path);
                AnnivEvent annivEvent = annivDao.getAnnivEvent();
                if(annivEvent == null){
                  annivEvent = new AnnivEvent();
                }
                for (int j=0; j<annivEvent.getCakeList().size(); ++j) {
                	String curTimeStr = annivEvent.getCakeList().get(j).getRegisteDateTime();
                	if(!"".equalsIgnoreCase(curTimeStr) && curTimeStr.contains(nowTimeStr)){
                    	count = count + 1;
    				}
        		}
            }
        	alertList.add(String.valueOf(count));
        	
        	// ママ検診のアラート
			String tempMom = getMomAlert();
			// The mother count is appended even when it is "0"; onCreate adds nothing for zero
			// entries anyway.
			alertList.add(tempMom);
    	
        	return alertList;
        }else{
        	String tempMom = getMomAlert();
			// With no children, a zero mother count is left out, so the returned list is empty and
			// no notification follows.
			if(!"0".equalsIgnoreCase(tempMom)){
				alertList.add(tempMom);
			}
        	return alertList;
        }
	}
	
	/**
	 * Counts the mother's hospital appointments whose registered date-time contains today's
	 * yyyy-MM-dd date. Returns the total as a decimal string, which is "0" when none match.
	 */
	public String getMomAlert(){
		int count = 0;
		Date nowTime = new Date();
		SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowTimeStr = sdfFormat.format(nowTime);
		
		// Mother data is read from a single folder of its own, not from any child's folder.
		String path = BabyCalUtils.getMomFolder(NotificationService.this);
		HospitalMamaAppointDao momDao = new HospitalMamaAppointDao(NotificationService.this, path);
		HospitalMamaAppointEvent momEvent = momDao.getHospitalAppointEvent();
		// ＸＭＬファイルなかったら　生成して
		if(momEvent == null){
		   momEvent = new HospitalMamaAppointEvent();
		}
		
        for (int i=0; i<momEvent.getHospitalAppointList().size(); ++i) {
        	HospitalMamaAppoint momAppoint = momEvent.getHospitalAppointList().get(i);
        	String curTimeStr = momAppoint.getRegisteDateTime();
        	if(!"".equalsIgnoreCase(curTimeStr) && curTimeStr.contains(nowTimeStr)){
            	count = count + 1;
			}
		}
        
        String total = String.valueOf(count);
		return total;
	}
}
