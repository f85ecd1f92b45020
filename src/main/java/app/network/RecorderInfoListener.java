/*
 * Ends a voice recording when its MediaRecorder reports that the maximum duration was reached.
 * Bound to one SessionKey, it posts a stop to the UI thread. The stop runs only if that session is
 * still current in the activity's sessionHolder.
 */
package app.network;

import android.media.MediaRecorder;

import app.bridge.SessionKey;

import com.lorvevel.club.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/** 錄音達到時間上限自動停止回呼。 */
public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final MainActivity activity;
    public final SessionKey session;

    public RecorderInfoListener(MainActivity activity, SessionKey session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onInfo(MediaRecorder recorder, int what, int extra) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        SessionKey session = this.session;
        Intrinsics.checkNotNullParameter(session, "$session");
        // Only MAX_DURATION_REACHED is acted on; every other info code is ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(session, "$session");
                    if (activity.sessionHolder.isCurrentSession(session)) {
                        // Reaching the limit ends the session through stopVoiceRecording with
                        // true, not through cancelVoice as the error path does.
                        activity.stopVoiceRecording(session.clientId, true);
                    }
                }
            });
        }
    }
}
