/*
 * Every call to get reads its detail fresh from Android or the JVM, and nothing is cached, so
 * memory, disk, network and clock values reflect the moment of the call. get maps each key to one
 * source. The private helpers hold the connectivity, network interface, memory and storage reads
 * that several keys share. Each helper builds its system object anew on each use.
 */
package app.device.info

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import app.device.info.DeviceInfoKey.*
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.hypot

/**
 * The device's details, read from Android when asked. A detail the device does not give is "".
 */
@Suppress("DEPRECATION")
object DeviceInfo {

    /**
     * The when has no else branch, so a new DeviceInfoKey will not compile until it gets a branch
     * here.
     */
    fun get(application: Application, key: DeviceInfoKey): String = when (key) {
        DEVICE_SYSTEM_NAME -> System.getProperty("os.name") ?: ""
        // This is the API level as a number, e.g. "33", while DEVICE_SYSTEM_VERSION gives the
        // release text.
        DEVICE_VERSION -> Build.VERSION.SDK_INT.toString()
        DEVICE_SYSTEM_VERSION -> Build.VERSION.RELEASE ?: ""
        DEVICE_TOKEN -> ""
        DEVICE_NAME -> Build.DEVICE ?: ""
        DEVICE_UUID -> Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        DEVICE_MANUFACTURE -> Build.MANUFACTURER ?: ""
        DEVICE_LANGUAGE -> Locale.getDefault().language
        DEVICE_LOCAL_COUNTRY_CODE -> Locale.getDefault().country
        DEVICE_TIME_ZONE -> TimeZone.getDefault().id
        DEVICE_CURRENT_YEAR -> Calendar.getInstance().get(Calendar.YEAR).toString()
        // The time is in the device's default time zone.
        DEVICE_CURRENT_DATE_TIME -> dateFormat().format(Date())
        // The formatter is a fresh instance, so setting GMT here never changes the local-time
        // branch above.
        DEVICE_CURRENT_DATE_TIME_ZERO_GMT -> dateFormat().apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
        DEVICE_HARDWARE_MODEL -> Build.MODEL ?: ""
        DEVICE_NUMBER_OF_PROCESSORS -> Runtime.getRuntime().availableProcessors().toString()
        // activeNetworkInfo is null when no network is active, which gives "" here and for the
        // subtype.
        DEVICE_NETWORK -> network(application)?.typeName ?: ""
        DEVICE_NETWORK_TYPE -> network(application)?.subtypeName ?: ""
        // This is the first address of the wanted family, taken from the non-loopback interfaces
        // in the order the system lists them.
        DEVICE_IP_ADDRESS_IPV4 -> address { it is Inet4Address }
        DEVICE_IP_ADDRESS_IPV6 -> address { it is Inet6Address }
        // The first interface that reports a hardware address wins; its bytes become two-digit hex
        // joined by colons, e.g. bytes 10 and 27 give "0A:1B".
        DEVICE_MAC_ADDRESS -> interfaces().mapNotNull { it.hardwareAddress }.firstOrNull()
            ?.joinToString(":") { "%02X".format(it) } ?: ""
        // All memory figures are in bytes.
        DEVICE_TOTAL_MEMORY -> memory(application).totalMem.toString()
        DEVICE_FREE_MEMORY -> memory(application).availMem.toString()
        // Both figures come from one MemoryInfo read, so they belong together, e.g. 4,000,000,000
        // − 1,500,000,000 = 2,500,000,000.
        DEVICE_USED_MEMORY -> memory(application).let { it.totalMem - it.availMem }.toString()
        // Pixels divided by dots per inch give inches per side, and hypot gives the diagonal, e.g.
        // 1080/400 = 2.7 and 2340/400 = 5.85 give "6.4". Locale.US keeps the decimal point a dot.
        DEVICE_IN_INCH -> application.resources.displayMetrics.let {
            "%.1f".format(Locale.US, hypot(it.widthPixels / it.xdpi, it.heightPixels / it.ydpi))
        }
        // The sizes are in bytes, for the storage that holds the data directory.
        DEVICE_TOTAL_DISK_SIZE -> disk().totalBytes.toString()
        DEVICE_FREE_DISK_SIZE -> disk().availableBytes.toString()
        DEVICE_USED_DISK_SIZE -> disk().let { it.totalBytes - it.availableBytes }.toString()
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device's locale.
     */
    private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private fun network(application: Application) =
        (application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    /**
     * A null interface list becomes empty, so the address keys give "".
     */
    private fun interfaces() = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().filter { !it.isLoopback }

    private fun address(kind: (InetAddress) -> Boolean) =
        interfaces().flatMap { it.inetAddresses.toList() }.firstOrNull(kind)?.hostAddress ?: ""

    private fun memory(application: Application) = ActivityManager.MemoryInfo().also {
        (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }

    private fun disk() = StatFs(Environment.getDataDirectory().path)
}
