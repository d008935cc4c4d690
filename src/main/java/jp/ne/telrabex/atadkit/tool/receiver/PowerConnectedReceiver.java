/*
 * Reacts to the device being plugged in by logging the event and handing the context to
 * TrackingSender with caller kind 2; onReceive does nothing else and keeps no state.
 */
package jp.ne.telrabex.atadkit.tool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ne.telrabex.atadkit.tool.DebugLog;
import jp.ne.telrabex.atadkit.tool.TrackingSender;

/**
 * ACTION_POWER_CONNECTEDを受けて、送信待ちのトラッキングを送る。
 * 呼び出し元種別2：IS_ATAD_DELAYに値2のビットが立っていれば、先にインストール済みパッケージを同期する。
 */
public final class PowerConnectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(PowerConnectedReceiver.class, "onReceive()");
        // The 2 tells TrackingSender which receiver called it, so the bit check on IS_ATAD_DELAY
        // applies to this path.
        TrackingSender.startTrackingAsync(context, 2);
    }
}
