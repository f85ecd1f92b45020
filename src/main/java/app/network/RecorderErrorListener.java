/*
 * Cancels a voice recording when its MediaRecorder reports an error. The listener is bound to one
 * SessionKey, and the error codes are ignored. The cancel is posted to the UI thread, where the
 * session is checked against the activity's sessionHolder first.
 */
package app.network;

import android.media.MediaRecorder;

import app.bridge.SessionKey;

import com.lorvevel.club.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/** 錄音錯誤時結束目前的錄音 session。 */
public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public final MainActivity activity;
    public final SessionKey session;

    public RecorderErrorListener(MainActivity activity, SessionKey session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onError(MediaRecorder recorder, int what, int extra) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        SessionKey session = this.session;
        Intrinsics.checkNotNullParameter(session, "$session");
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(session, "$session");
                // A listener left over from an earlier recording does nothing, because only the
                // current session is cancelled, by its clientId.
                if (activity.sessionHolder.isCurrentSession(session)) {
                    activity.cancelVoice(session.clientId);
                }
            }
        });
    }
}
