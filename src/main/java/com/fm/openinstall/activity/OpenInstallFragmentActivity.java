/*
 * Abstract base activity that keeps the intent it was last given and, on every onStart, passes it
 * to OpenInstall.getWakeUpYYB with an adapter of type b, which forwards the resulting AppData to
 * the subclass's wakeup method. Intents launched for a result are marked with an
 * "openinstall_intent" extra, and onStop removes that extra from this activity's own intent.
 */
package com.fm.openinstall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.model.AppData;

public abstract class OpenInstallFragmentActivity extends FragmentActivity {

    Intent openinstallIntent;
    com.fm.openinstall.listener.a openinstallWakeUpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter holds this activity and calls wakeup on it, so subclasses receive wake-up
        // data through wakeup alone.
        openinstallWakeUpAdapter = new b(this);
        openinstallIntent = getIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        openinstallIntent = null;
        openinstallWakeUpAdapter = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means the next onStart reports the new launch intent instead
        // of the one from onCreate.
        openinstallIntent = intent;
    }

    protected abstract void wakeup(AppData data);

    @Override
    protected void onStart() {
        super.onStart();
        OpenInstall.getWakeUpYYB(openinstallIntent, openinstallWakeUpAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getIntent().removeExtra("openinstall_intent");
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int code, Bundle options) {
        intent.putExtra("openinstall_intent", true);
        super.startActivityForResult(intent, code, options);
    }
}
