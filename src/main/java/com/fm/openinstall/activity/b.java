package com.fm.openinstall.activity;

import com.fm.openinstall.model.AppData;

// Forwards wake-up callbacks to the owning activity.
class b extends com.fm.openinstall.listener.a {

    /**
     * Strong reference to the activity; the activity drops its adapter in onDestroy.
     */
    final OpenInstallFragmentActivity a;
    b(OpenInstallFragmentActivity activity){
        this.a = activity;
    }

    @Override
    public void a(AppData data) {
        a.wakeup(data);
    }

}
