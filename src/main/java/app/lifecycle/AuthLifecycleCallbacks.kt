/*
 * Registered as activity lifecycle callbacks, this object reacts only when an activity resumes,
 * where it calls the SDK auth feature's openLoginIfNeed. Every other callback is empty.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth

object AuthLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // This runs on every resume, so returning to any activity repeats the check.
        TortaFen.instance.auth.openLoginIfNeed()
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
