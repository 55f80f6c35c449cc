/*
 * DeviceInfoType names each fact, and getDeviceInfo maps each constant to a reader. Many readers
 * are inline platform reads; the private helpers cover the network, the addresses, memory, the
 * screen and disk. Nothing is cached: every call queries the system again, so two calls can
 * disagree, for example free memory between reads. A "used" value is worked out from one snapshot
 * taken in the same call. Every result is a String, so callers format nothing.
 */
package app.device.info

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * The device facts the support diagnostics list.
 */
enum class DeviceInfoType {
    DEVICE_SYSTEM_NAME,
    DEVICE_VERSION,
    DEVICE_SYSTEM_VERSION,
    DEVICE_TOKEN,
    DEVICE_NAME,
    DEVICE_UUID,
    DEVICE_MANUFACTURE,
    DEVICE_LANGUAGE,
    DEVICE_LOCAL_COUNTRY_CODE,
    DEVICE_TIME_ZONE,
    DEVICE_CURRENT_YEAR,
    DEVICE_CURRENT_DATE_TIME,
    DEVICE_CURRENT_DATE_TIME_ZERO_GMT,
    DEVICE_HARDWARE_MODEL,
    DEVICE_NUMBER_OF_PROCESSORS,
    DEVICE_NETWORK,
    DEVICE_NETWORK_TYPE,
    DEVICE_IP_ADDRESS_IPV4,
    DEVICE_IP_ADDRESS_IPV6,
    DEVICE_MAC_ADDRESS,
    DEVICE_TOTAL_MEMORY,
    DEVICE_FREE_MEMORY,
    DEVICE_USED_MEMORY,
    DEVICE_IN_INCH,
    DEVICE_TOTAL_DISK_SIZE,
    DEVICE_FREE_DISK_SIZE,
    DEVICE_USED_DISK_SIZE,
}

/**
 * Reads one fact from the device as text. Memory and disk sizes are in bytes; a fact the device does
 * not give (no network, no address) reads as an empty string.
 */
fun getDeviceInfo(context: Context, type: DeviceInfoType): String {
    // The when is used as an expression and covers every constant, so adding a constant to
    // DeviceInfoType fails to compile until a branch is added here.
    return when (type) {
        DeviceInfoType.DEVICE_SYSTEM_NAME -> "Android"
        DeviceInfoType.DEVICE_VERSION -> Build.VERSION.SDK_INT.toString()
        DeviceInfoType.DEVICE_SYSTEM_VERSION -> Build.VERSION.RELEASE.orEmpty()
        DeviceInfoType.DEVICE_TOKEN -> androidId(context)
        DeviceInfoType.DEVICE_NAME -> Build.MODEL.orEmpty()
        // This is a name-based UUID built from the ANDROID_ID bytes, so the same id always gives
        // the same UUID.
        DeviceInfoType.DEVICE_UUID -> UUID.nameUUIDFromBytes(androidId(context).toByteArray()).toString()
        DeviceInfoType.DEVICE_MANUFACTURE -> Build.MANUFACTURER.orEmpty()
        DeviceInfoType.DEVICE_LANGUAGE -> Locale.getDefault().language
        DeviceInfoType.DEVICE_LOCAL_COUNTRY_CODE -> Locale.getDefault().country
        DeviceInfoType.DEVICE_TIME_ZONE -> TimeZone.getDefault().id
        // The year is read in the default time zone.
        DeviceInfoType.DEVICE_CURRENT_YEAR -> Calendar.getInstance().get(Calendar.YEAR).toString()
        DeviceInfoType.DEVICE_CURRENT_DATE_TIME -> dateTime(TimeZone.getDefault())
        // The same pattern as the branch above, but in GMT, so it does not depend on the device's
        // zone.
        DeviceInfoType.DEVICE_CURRENT_DATE_TIME_ZERO_GMT -> dateTime(TimeZone.getTimeZone("GMT"))
        DeviceInfoType.DEVICE_HARDWARE_MODEL -> Build.HARDWARE.orEmpty()
        DeviceInfoType.DEVICE_NUMBER_OF_PROCESSORS -> Runtime.getRuntime().availableProcessors().toString()
        // With no active network, networkInfo is null and both network facts read as an empty
        // string.
        DeviceInfoType.DEVICE_NETWORK -> networkInfo(context)?.typeName.orEmpty()
        DeviceInfoType.DEVICE_NETWORK_TYPE -> networkInfo(context)?.subtypeName.orEmpty()
        DeviceInfoType.DEVICE_IP_ADDRESS_IPV4 -> ipAddress(true)
        DeviceInfoType.DEVICE_IP_ADDRESS_IPV6 -> ipAddress(false)
        DeviceInfoType.DEVICE_MAC_ADDRESS -> macAddress()
        DeviceInfoType.DEVICE_TOTAL_MEMORY -> memoryInfo(context).totalMem.toString()
        DeviceInfoType.DEVICE_FREE_MEMORY -> memoryInfo(context).availMem.toString()
        // Total and available memory come from one MemoryInfo, so the difference is consistent
        // within this call.
        DeviceInfoType.DEVICE_USED_MEMORY -> memoryInfo(context).let { it.totalMem - it.availMem }.toString()
        DeviceInfoType.DEVICE_IN_INCH -> screenInches(context)
        DeviceInfoType.DEVICE_TOTAL_DISK_SIZE -> dataStat().totalBytes.toString()
        DeviceInfoType.DEVICE_FREE_DISK_SIZE -> dataStat().availableBytes.toString()
        // Total and available bytes come from one StatFs of the data partition, so they match each
        // other.
        DeviceInfoType.DEVICE_USED_DISK_SIZE -> dataStat().let { it.totalBytes - it.availableBytes }.toString()
    }
}

private fun androidId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

/**
 * 24-hour clock. Locale.US keeps the digits ASCII whatever the device language is.
 */
private fun dateTime(zone: TimeZone): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = zone }.format(Date())

/**
 * activeNetworkInfo is deprecated, hence the suppression. It returns null when no network is
 * active.
 */
@Suppress("DEPRECATION")
private fun networkInfo(context: Context) =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

/**
 * Returns the first non-loopback address of the wanted family, in interface order. A null
 * interface list is treated as empty.
 */
private fun ipAddress(v4: Boolean): String {
    for (networkInterface in NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()) {
        for (address in networkInterface.inetAddresses.toList()) {
            if (address.isLoopbackAddress) continue
            if ((v4 && address is Inet4Address) || (!v4 && address is Inet6Address)) {
                // The zone suffix is cut off: "fe80::1%wlan0" becomes "fe80::1".
                return address.hostAddress.orEmpty().substringBefore('%')
            }
        }
    }
    return ""
}

/**
 * Takes the first interface that has a non-empty hardware address. The bytes are written as
 * uppercase hex joined by colons, for example 0x0A, 0x1B gives "0A:1B".
 */
private fun macAddress(): String {
    for (networkInterface in NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()) {
        // hardwareAddress is null for interfaces without one, such as loopback, or when it cannot
        // be read.
        val mac = networkInterface.hardwareAddress ?: continue
        if (mac.isEmpty()) continue
        return mac.joinToString(":") { String.format("%02X", it) }
    }
    return ""
}

private fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
    val memoryInfo = ActivityManager.MemoryInfo()
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
    return memoryInfo
}

/**
 * Gives the diagonal in inches from the pixel counts and the physical dpi. Example: 1080/400 = 2.7
 * and 1920/400 = 4.8, so sqrt(7.29 + 23.04) ≈ 5.507, which gives "5.5".
 */
private fun screenInches(context: Context): String {
    val metrics = context.resources.displayMetrics
    val width = metrics.widthPixels / metrics.xdpi
    val height = metrics.heightPixels / metrics.ydpi
    return String.format(Locale.US, "%.1f", Math.sqrt((width * width + height * height).toDouble()))
}

/**
 * Sizes refer to the data partition, not to external storage.
 */
private fun dataStat() = StatFs(Environment.getDataDirectory().path)
