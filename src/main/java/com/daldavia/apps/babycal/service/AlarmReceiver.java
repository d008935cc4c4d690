/*
 * Handles a broadcast by starting NotificationService only when it arrives within the two seconds
 * after 08:00:00.000 local time today. A broadcast at any other moment is ignored.
 */
package com.daldavia.apps.babycal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("alarmReceiver","alarmReceiver log!!!!");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		// Both bounds are strict. A broadcast at 08:00:01.500 passes, but one at exactly
		// 08:00:00.000 or at 08:00:02.000 fails.
		if (System.currentTimeMillis() > c.getTimeInMillis() && System.currentTimeMillis() < c.getTimeInMillis() + 2000){
			Log.e("System",System.currentTimeMillis() +"    Calendar"+ c.getTimeInMillis());
			Intent service = new Intent(context,  NotificationService.class);
			context.startService(service);
		}
		

}
}
