/*
 * Merges a terminal ID broadcast by another app with the locally saved ID, using selectTermId's
 * smaller-wins rule.
 */
package jp.ne.telrabex.atadkit.tool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import jp.ne.telrabex.atadkit.tool.TermIdManager;

public final class TearmIdReceiver extends BroadcastReceiver {
    /**
     * The action is this class's full name plus ".TERM_ID"; sendTermIdBroadcast uses it too.
     */
    public static final String ACTION_TERM_ID = new StringBuilder(
            TearmIdReceiver.class.getName()).append(".TERM_ID").toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_TERM_ID.equals(action)) {
            HashMap<String, String> receiveParams = TermIdManager.parseTermIdIntent(intent);
            String receiveTermId = receiveParams.get("termid");
            String receivePackage = receiveParams.get("package");
            String validTermId;
            String prefTermId = TermIdManager.loadTermId(context);
            String validHashTermId = null;
            // Empty fields, which include undecryptable IDs, and an ID equal to the local one are
            // ignored.
            if ((receiveTermId.length() != 0) && (receivePackage.length() != 0) && (receiveTermId.equals(prefTermId) != true)) {
                // If the received ID wins, it is saved, and the external file is rewritten only
                // when the sender is this app. If the local ID wins, it is broadcast back naming
                // the sender's package.
                validTermId = TermIdManager.selectTermId(prefTermId, receiveTermId);
                if (validTermId.equals(prefTermId) != true) {
                    validHashTermId = TermIdManager.saveTermId(context, validTermId, validHashTermId);
                    if (context.getApplicationInfo().packageName.equals(receivePackage) == true) {
                        TermIdManager.writeExternalTermId(validTermId, validHashTermId);
                    }
                } else {
                    TermIdManager.sendTermIdBroadcast(context, prefTermId, validHashTermId, receivePackage);
                }
            }
        }
    }
}
