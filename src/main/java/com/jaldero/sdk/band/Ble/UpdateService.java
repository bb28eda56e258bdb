/*
 * IntentService that handles each queued intent on its worker thread by action. The two known
 * actions read the same two string extras and pass them to their own handler, while null intents
 * and any other action are ignored.
 */
package com.jaldero.sdk.band.Ble;

import android.app.IntentService;
import android.content.Intent;

public class UpdateService extends IntentService {
    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Comparing with equals on the constant lets a null action fall through to no handler.
            final String action = intent.getAction();
            if ("com.jaldero.upgrade.upgrad.action.FOO".equals(action)) {
                final String param1 = intent.getStringExtra("com.jaldero.upgrade.upgrad.extra.PARAM1");
                final String param2 = intent.getStringExtra("com.jaldero.upgrade.upgrad.extra.PARAM2");
                handleFooAction(param1, param2);
            } else if ("com.jaldero.upgrade.upgrad.action.BAZ".equals(action)) {
                final String param1 = intent.getStringExtra("com.jaldero.upgrade.upgrad.extra.PARAM1");
                final String param2 = intent.getStringExtra("com.jaldero.upgrade.upgrad.extra.PARAM2");
                handleBazAction(param1, param2);
            }
        }
    }

    /**
     * Both handlers can receive null for an extra the sender omitted, since getStringExtra returns
     * null then.
     */
    private void handleFooAction(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleBazAction(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
