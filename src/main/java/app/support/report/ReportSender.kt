/*
 * Assembles a plain-text diagnostic report about the app, the user and the device, then submits it
 * as a support request titled with the constructor's title. send launches a coroutine in the
 * caller's scope, waits for TortaFenApi.refreshApi to hand over an api, builds the body from
 * PrefGame, PrefUser, the TortaFen instance, the default Locale and DeviceInfo lookups, and passes
 * it to sendSupportRequest.
 */
package app.support.report

import app.utils.launch
import app.device.info.DeviceInfo
import app.device.info.DeviceInfoKey.*
import network.api.TortaFenApi
import app.net.model.feedback.FeedbackRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import java.util.Locale

class ReportSender(private val scope: CoroutineScope, private val title: String) {

	/**
	 * Returns at once; the report is built and sent asynchronously, and no result reaches the
	 * caller.
	 */
	fun send() {
		scope.launch {
			TortaFenApi.refreshApi("https://misc.") { api ->
				val application = TortaFen.instance.application
				// Declared outside the try so the catch can assign the fallback and the send below
				// sees one value either way.
				var textDest: String
				try {
					// Each entry is a label followed by its value, with blank lines between
					// groups. The values are joined with plus, so a null preference appears as the
					// text null rather than failing.
					textDest = "\nPlatform Name = Android" + "\nBundleID = " + application.packageName + "\nSDK version = 1.2.7" + "\nPublish type = " + PrefGame.publishType().name + "\n\n" + "User email = " + PrefUser.email + "\nUser game current nikname = " + PrefUser.nickname + "\nCurrent server ID = " + TortaFen.instance.serverID + "\nInternal Client ID = " + PrefUser.internalClientId() + "\n\n" + "Auth type = " + PrefUser.authType + "\nUser social id = " + PrefUser.socialId + "\nUser social nikname = " + PrefUser.socialNickname + "\nUser social profile picture = " + PrefUser.socialPicture + "\nUser social age = " + PrefUser.socialAge + "\nUser social gender = " + PrefUser.socialGender + "\nUser social birthday = " + PrefUser.socialBirthday + "\n\n" + "Advertising Id = " + PrefUser.advertisingId() + "\n\n" + "System Language = " + Locale.getDefault().displayLanguage + "\nUser selected language = " + PrefGame.selectedLanguage() + "\n\n" + "DEVICE_SYSTEM_NAME = " + DeviceInfo.get(application, DEVICE_SYSTEM_NAME) + "\nDEVICE_VERSION = " + DeviceInfo.get(application, DEVICE_VERSION) + "\nDEVICE_SYSTEM_VERSION = " + DeviceInfo.get(application, DEVICE_SYSTEM_VERSION) + "\nDEVICE_TOKEN = " + DeviceInfo.get(application, DEVICE_TOKEN) + "\nDEVICE_NAME = " + DeviceInfo.get(application, DEVICE_NAME) + "\nDEVICE_UUID = " + DeviceInfo.get(application, DEVICE_UUID) + "\nDEVICE_MANUFACTURE = " + DeviceInfo.get(application, DEVICE_MANUFACTURE) + "\nDEVICE_LANGUAGE = " + DeviceInfo.get(application, DEVICE_LANGUAGE) + "\nDEVICE_LOCAL_COUNTRY_CODE = " + DeviceInfo.get(application, DEVICE_LOCAL_COUNTRY_CODE) + "\n\n" + "DEVICE_TIME_ZONE = " + DeviceInfo.get(application, DEVICE_TIME_ZONE) + "\nDEVICE_CURRENT_YEAR = " + DeviceInfo.get(application, DEVICE_CURRENT_YEAR) + "\nDEVICE_CURRENT_DATE_TIME = " + DeviceInfo.get(application, DEVICE_CURRENT_DATE_TIME) + "\nDEVICE_CURRENT_DATE_TIME_ZERO_GM = " + DeviceInfo.get(application, DEVICE_CURRENT_DATE_TIME_ZERO_GMT) + "\nDEVICE_HARDWARE_MODEL = " + DeviceInfo.get(application, DEVICE_HARDWARE_MODEL) + "\nDEVICE_NUMBER_OF_PROCESSORS = " + DeviceInfo.get(application, DEVICE_NUMBER_OF_PROCESSORS) + "\n    \n" + "DEVICE_NETWORK = " + DeviceInfo.get(application, DEVICE_NETWORK) + "\nDEVICE_NETWORK_TYPE = " + DeviceInfo.get(application, DEVICE_NETWORK_TYPE) + "\nDEVICE_IP_ADDRESS_IPV4 = " + DeviceInfo.get(application, DEVICE_IP_ADDRESS_IPV4) + "\nDEVICE_IP_ADDRESS_IPV6 = " + DeviceInfo.get(application, DEVICE_IP_ADDRESS_IPV6) + "\nDEVICE_MAC_ADDRESS = " + DeviceInfo.get(application, DEVICE_MAC_ADDRESS) + "\n\n" + "DEVICE_TOTAL_MEMORY = " + DeviceInfo.get(application, DEVICE_TOTAL_MEMORY) + "\nDEVICE_FREE_MEMORY = " + DeviceInfo.get(application, DEVICE_FREE_MEMORY) + "\nDEVICE_USED_MEMORY = " + DeviceInfo.get(application, DEVICE_USED_MEMORY) + "\n\n" + "DEVICE_IN_INCH = " + DeviceInfo.get(application, DEVICE_IN_INCH) + "\nDEVICE_TOTAL_DISK_SIZE = " + DeviceInfo.get(application, DEVICE_TOTAL_DISK_SIZE) + "\nDEVICE_FREE_DISK_SIZE = " + DeviceInfo.get(application, DEVICE_FREE_DISK_SIZE) + "\nDEVICE_USED_DISK_SIZE = " + DeviceInfo.get(application, DEVICE_USED_DISK_SIZE) + "\n\n\n"
				} catch (e: Exception) {
					// An exception from any lookup discards the whole body, so the request still
					// goes out, carrying only this fixed text.
					textDest = "something goes wrong"
				}
				// Both callbacks given to launch are empty, so neither success nor failure has any
				// effect here.
				api.sendSupportRequest(FeedbackRequest(title, textDest)).launch({ }, { })
			}
		}
	}

}
