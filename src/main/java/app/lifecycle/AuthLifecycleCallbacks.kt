package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth

object AuthLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(p0: Activity, p1: Bundle?) {
    }

    override fun onActivityStarted(p0: Activity) {

    }

    override fun onActivityResumed(p0: Activity) {
        // Runs each time any activity comes to the foreground, so the login check repeats on every
        // resume; the other callbacks do nothing.
        TortaFen.instance.auth.openLoginIfNeed()
    }

    override fun onActivityPaused(p0: Activity) {
    }

    override fun onActivityStopped(p0: Activity) {
    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
    }

    override fun onActivityDestroyed(p0: Activity) {

    }
}
