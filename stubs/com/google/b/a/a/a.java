// Stand-in for the Play Games sign-in helper, under the name the code uses (com.google.b.a.a.a, with
// its listener a_2), written from its callers in com.b.a.social.playgames.PlayGamesService.
// a(listener) sets it up; a(activity) (on start) connects and signs one local player in, telling the
// listener j() on the main thread; c() (on stop) disconnects. It opens no sign-in screen, so it has
// no activity results to handle, and the dialog b(message) is left to the caller to show.
package com.google.b.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class a {
    /** Sign-in listener: j() when the player is signed in, k() when signing in failed. */
    public interface a_2 {
        void j();

        void k();
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final GoogleApiClient apiClient = new GoogleApiClient();
    private a_2 listener;

    public a(Activity activity, int clients) {
        // The clients mask is ignored; unlike the real helper, no choice of APIs follows from it.
        this.activity = activity;
    }

    /** Sets the helper up with its sign-in listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** On start: connects, signing the local player in. */
    public void a(Activity activity) {
        if (apiClient.isConnected()) {
            return;
        }
        apiClient.connect();
        // The listener's k() is never called here, since signing in cannot fail in this stub, and
        // no sign-in screen opens where the real helper may show one.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (apiClient.isConnected() && listener != null) {
                    listener.j();
                }
            }
        });
    }

    /** Results of screens the helper started; it starts none. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public GoogleApiClient b() {
        return apiClient;
    }

    /** A plain message dialog with an OK button. */
    public Dialog b(String message) {
        return new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create();
    }

    /** On stop: disconnects. */
    public void c() {
        apiClient.disconnect();
    }

    /** On resume: the stand-in's connection is not dropped while paused, so there is nothing to resume. */
    public void d() {
    }

    /** On pause: the stand-in keeps its connection while paused. */
    public void e() {
    }
}
