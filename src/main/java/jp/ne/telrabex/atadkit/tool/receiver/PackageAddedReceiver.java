/*
 * Marks a known client record as installed when its package is added, and if the record was
 * clicked, also flags it for tracking and starts a send.
 */
package jp.ne.telrabex.atadkit.tool.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import jp.ne.telrabex.atadkit.tool.ClientSchemeSync;
import jp.ne.telrabex.atadkit.tool.DebugLog;
import jp.ne.telrabex.atadkit.tool.TrackingSender;

public final class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        DebugLog.log(PackageAddedReceiver.class, "onReceive()");
        try {
            // Data arrives as "package:<name>"; stripping the scheme leaves the record key.
            String packageName = intent.getDataString().replaceFirst("^package:", "");
            ContentValues prvValues = ClientSchemeSync.findClientRecord(context, packageName);
            if (prvValues != null) {
                int prvInstall = prvValues.getAsInteger("install");
                int prvClick = prvValues.getAsInteger("click");
                // Only a known record still at install 0 changes; unknown packages are ignored.
                if (prvInstall == 0) {
                    ContentValues newValues = new ContentValues();
                    newValues.put("package", packageName);
                    newValues.put("install", 1);
                    if (prvClick == 1) {
                        newValues.put("tracking", 10);
                        ClientSchemeSync.updatePackageFlags2(
                                context,
                                newValues
                        );
                        // callerType 0 matches no delay bit, so no package sync runs first.
                        TrackingSender.startTrackingAsync(context, 0);
                    } else {
                        ClientSchemeSync.updatePackageFlags2(
                                context,
                                newValues
                        );
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
