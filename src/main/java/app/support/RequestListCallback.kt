/*
 * Receives the user's Zendesk support requests and posts a diagnostic comment to each one that is
 * not yet marked as having one. The list arrives in onSuccess. Each unmarked request then runs in
 * its own coroutine, which gets an API client, builds a text block of SDK, user, game and device
 * values, and submits it as a ticket update. A shared set in PrefSupport records which request ids
 * already carry the comment. An id is added only after a successful submission, so failed requests
 * are tried again on a later list.
 */
package app.support

import app.device.info.DeviceInfoType
import app.device.info.getDeviceInfo
import app.network2.TortaFenApi
import a.c.n.c.support.ZendeskTicketUpdateRequest
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.util.Locale
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import util.then
import util.thenApi
import zendesk.support.Request

/**
 * Attaches SDK, user and device diagnostics to every support request
 * that has not received them yet.
 */
class RequestListCallback : ZendeskCallback<List<Request>>() {
    /**
     * A null list does nothing, and so does an empty one. Each request is handled on its own, so
     * one failure does not stop the others.
     */
    override fun onSuccess(o: List<Request>?) {
        // The membership check uses req.id as it stands, before any null check on it.
        o?.forEach { req ->
            if (!PrefSupport.zendeskReqsIDsWithSysComment.contains(req.id)) {

                // The id is copied into a local value so the smart cast to non-null holds inside
                // the coroutine and the success lambda. A request with a null id is skipped and
                // never marked.
                val id: String? = req.id
                if (id != null) {
                    // Each request gets its own coroutine in GlobalScope, not tied to any screen
                    // or lifecycle. The empty trailing lambda passed to then discards the result,
                    // so completion is not reported here.
                    then(GlobalScope.async {
                        // The text is built only once an API client for this base is available.
                        // The device and preference values are therefore read at submission time,
                        // not when the list callback fired.
                        TortaFenApi.factory.fetchApi("https://misc.") { tortaFenApi ->
                            val application = TortaFen.getInstance().application
                            // Any Exception thrown while reading a preference or device value
                            // replaces the whole block with a fixed fallback text. One failing
                            // lookup loses every field, not just its own, and the submission still
                            // goes ahead with the fallback.
                            val sdkInfo = try {
                                """
Platform Name = Android
BundleID = ${application.packageName}
SDK version = 1.2.10
Publish type = ${PrefGame.publishType.name}

User email = ${PrefUser.email}
User game current nikname = ${PrefUser.userNikName}
Current server ID = ${TortaFen.getInstance().getServerID()}
Internal Client ID = ${PrefUser.internalClientId}

Auth type = ${PrefUser.platform}
User social id = ${PrefUser.userIdSocial}
User social nikname = ${PrefUser.userNikNameSocial}
User social profile picture = ${PrefUser.profilePicture}
User social age = ${PrefUser.age}
User social gender = ${PrefUser.gender}
User social birthday = ${PrefUser.birthday}

Advertising Id = ${PrefUser.adverstingClientId}

System Language = ${Locale.getDefault().displayLanguage}
User selected language = ${PrefGame.currentLang}

DEVICE_SYSTEM_NAME = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_SYSTEM_NAME
                                )}
DEVICE_VERSION = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_VERSION
                                )}
DEVICE_SYSTEM_VERSION = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_SYSTEM_VERSION
                                )}
DEVICE_TOKEN = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_TOKEN
                                )}
DEVICE_NAME = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_NAME
                                )}
DEVICE_UUID = ${getDeviceInfo(application, DeviceInfoType.DEVICE_UUID)}
DEVICE_MANUFACTURE = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_MANUFACTURE
                                )}
DEVICE_LANGUAGE = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_LANGUAGE
                                )}
DEVICE_LOCAL_COUNTRY_CODE = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_LOCAL_COUNTRY_CODE
                                )}

DEVICE_TIME_ZONE = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_TIME_ZONE
                                )}
DEVICE_CURRENT_YEAR = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_CURRENT_YEAR
                                )}
DEVICE_CURRENT_DATE_TIME = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_CURRENT_DATE_TIME
                                )}
DEVICE_CURRENT_DATE_TIME_ZERO_GM = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_CURRENT_DATE_TIME_ZERO_GMT
                                )}
DEVICE_HARDWARE_MODEL = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_HARDWARE_MODEL
                                )}
DEVICE_NUMBER_OF_PROCESSORS = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_NUMBER_OF_PROCESSORS
                                )}
    
DEVICE_NETWORK = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_NETWORK
                                )}
DEVICE_NETWORK_TYPE = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_NETWORK_TYPE
                                )}
DEVICE_IP_ADDRESS_IPV4 = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_IP_ADDRESS_IPV4
                                )}
DEVICE_IP_ADDRESS_IPV6 = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_IP_ADDRESS_IPV6
                                )}
DEVICE_MAC_ADDRESS = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_MAC_ADDRESS
                                )}

DEVICE_TOTAL_MEMORY = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_TOTAL_MEMORY
                                )}
DEVICE_FREE_MEMORY = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_FREE_MEMORY
                                )}
DEVICE_USED_MEMORY = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_USED_MEMORY
                                )}

DEVICE_IN_INCH = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_IN_INCH
                                )}
DEVICE_TOTAL_DISK_SIZE = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_TOTAL_DISK_SIZE
                                )}
DEVICE_FREE_DISK_SIZE = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_FREE_DISK_SIZE
                                )}
DEVICE_USED_DISK_SIZE = ${getDeviceInfo(
                                    application,
                                    DeviceInfoType.DEVICE_USED_DISK_SIZE
                                )}


"""
                            } catch (err: Exception) {
                                "something goes wrong"
                            }

                            // Sends the request id and the text as a ticket update. On success the
                            // id is marked. On failure the error goes to PrintStackTraceHandler
                            // and the id stays unmarked. Marking waits for the server, so an id
                            // whose submission is still pending passes the check again if another
                            // list arrives in the meantime.
                            thenApi(tortaFenApi.submitSupportTicket(ZendeskTicketUpdateRequest(id, sdkInfo)), {
                                // Marking here is what makes later lists skip this request, so
                                // each request normally gets the diagnostic comment once.
                                PrefSupport.zendeskReqsIDsWithSysComment.add(id)
                            }, PrintStackTraceHandler)
                        }
                    }) { }
                }
            }
        }
    }

    /**
     * Errors fetching the request list are ignored. No id is marked, so the next successful list
     * retries every unmarked request.
     */
    override fun onError(error: ErrorResponse?) {
    }
}
