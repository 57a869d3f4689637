/*
 * Sets up the Zendesk support client once from stored credentials, then keeps polling the user's
 * support requests on the main handler. initZendesk encodes the stored values, initializes
 * Zendesk, sets an anonymous identity, initializes Support on top of Zendesk and posts
 * pollRunnable.
 */
package app.support.report

import android.app.Application
import app.common.encode
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support

object ZendeskSupport {

	val pollRunnable: Runnable = RequestPoller()

	/**
	 * Does nothing unless the URL, the application id and the secret are present and non-blank. The
	 * later !! on those three values relies on these checks.
	 */
	fun initZendesk(application: Application) {
		PrefSupport.zendeskUrl()?.also {
			if (it.isBlank())
				return
		} ?: return
		PrefSupport.applicationId()?.also {
			if (it.isBlank())
				return
		} ?: return
		PrefSupport.secret?.also {
			if (it.isBlank())
				return
		} ?: return
		// The guard stops repeated calls from re-initializing or starting a second poll loop.
		if (!Zendesk.INSTANCE.isInitialized) {
			Zendesk.INSTANCE.init(application,
				PrefSupport.zendeskUrl()!!.encode(), PrefSupport.applicationId()!!.encode(), PrefSupport.secret!!.encode())
			val identity = AnonymousIdentity.Builder()
				.withNameIdentifier("${PrefUser.username} - ${PrefUser.nickname} - ${PrefUser.socialNickname}")
				.withEmailIdentifier(PrefUser.email)
				.build()
			Zendesk.INSTANCE.setIdentity(identity)
			Support.INSTANCE.init(Zendesk.INSTANCE)

			TortaFen.instance.mainHandler.post(pollRunnable)
		}
	}

	class RequestPoller: Runnable {

		override fun run() {
			Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(RequestListCallback())
			// Reposts itself every 60 * 1000 = 60,000 ms, even when the provider was null, so
			// polling never stops once started.
			TortaFen.instance.mainHandler.postDelayed(this, 60 * 1000L)
		}

	}

}
