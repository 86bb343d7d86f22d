// Stand-in for Google Play services' GcmListenerService, which no registry serves: the GCM host
// starts the service with each push's payload as the start intent's extras; this hands them, with
// their "from", to onMessageReceived on a worker thread, as GCM does, then stops.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle data = intent.getExtras();
                String from = data.getString("from");
                data.remove("from");
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
