/*
 * Top-level helpers shared across the SDK: view visibility toggles, Rx and coroutine adapters
 * around network and sign-in calls, string and date helpers, and dialog handling on a
 * FragmentActivity's support fragment manager. The dialog helpers share five fragment tags
 * ("Auth", "Pay", "Server", "Actions", "Inform"). closeAllDialogs looks each one up and dismisses
 * it, and showPayDialog and showActionsDialog call it before adding their own dialog, so the new
 * dialog replaces any of those already shown. Session checks and localization read the
 * PrefSession, PrefGame and PrefLocales preference objects rather than keeping state here. The
 * inline request helpers fill in API call arguments from those preferences when callers leave them
 * out.
 */
@file:JvmName("AuthUtils")

package util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.helper.api.ThenApiBlock
import app.helper.api.ThenBlock
import app.helper.dialog.NoListener
import app.helper.dialog.YesListener
import app.network.LocalizedMapType
import app.network.MenuButtonClickListener
import app.network.NullableCallback
import app.error2.CodedIOException
import app.network2.TortaFenApi
import a.c.n.c.billing.BillingSessionRequest
import a.c.n.c.player.LevelUpRequest
import app.network.locale.LocalesResponse
import app.sdk.ui.ConfirmDialog
import app.ui.actions.ActionsDialog
import app.sdk.ui.auth.AuthDialog
import app.ui.pay.PayDialog
import app.dialog.server.ServerDialogFragment
import tortafen.authsocial.core.model.AuthResult2
import tortafen.authsocial.core.model.AuthSource
import app.auth.rx.FirebaseSignInSource
import app.auth.rx.FuelResponseSource
import app.auth.rx.WeakRefDelegate
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.result.Result
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import org.json.JSONObject

/**
 * The delegate holds value only through a WeakReference, so it does not keep the value from being
 * garbage collected.
 */
internal fun <T : Any> wrapWeak(value: T): WeakRefDelegate<T> = WeakRefDelegate(WeakReference(value))

internal fun beVisible(view: View) {
    view.visibility = View.VISIBLE
}

internal fun beGone(view: View) {
    view.visibility = View.GONE
}

/**
 * Each subscription runs FuelResponseSource for this request, with a StringDeserializer using the
 * given charset (UTF-8 unless stated).
 */
internal fun toResultObservable(request: Request, charset: Charset = Charsets.UTF_8): Single<Result<String, FuelError>> {
    return Single.create(FuelResponseSource(request, StringDeserializer(charset)))
}

/**
 * android.R.id.content is the frame that holds the activity's content view; isKeyboardOpen
 * measures this view.
 */
internal fun getRootView(activity: Activity): View = activity.findViewById(android.R.id.content)

internal fun getCode(url: String) : String {
    val codeString = url.substring(url.lastIndexOf("?code") + 1)
    return codeString.split("=")[1].split("&")[0]
}

/**
 * Uses the system display density, not a specific context's, and truncates toward zero; for
 * example, 50 dp at density 2.625 is 131.25, which gives 131 px.
 */
internal fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

internal fun beGoneIf(view: View, goneIf: Boolean) = beVisibleIf(view, !goneIf)

@JvmOverloads
internal fun JSONObject.getJSONString(name: String, def: String = ""): String = try {
    this.getString(name)
} catch (e: Exception) {
    def
}

internal fun beVisibleIf(view: View, visibleIf: Boolean) { if (visibleIf) beVisible(view) else beGone(view) }

internal fun View.setVisibleIf(visibleIf: Boolean) = beVisibleIf(this, visibleIf)

/**
 * Observable.create runs a new FirebaseSignInSource with these arguments for each subscriber.
 */
internal fun signInWithCredential(auth: FirebaseAuth, credential: AuthCredential, activity: Activity, platformType: AuthSource): Observable<AuthResult2> =
    Observable.create(FirebaseSignInSource(auth, credential, activity, platformType))

internal fun getAppVersionNumber(context: Context): Long {
    return try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists only from API 28 (P), so older devices fall back to the int
        // versionCode; a package that cannot be found yields 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        0L
    }
}

/**
 * Parses the JSON map stored in PrefLocales on every call, then picks the field for
 * PrefGame.currentLang. The key itself is returned when no map is stored, the key is absent, the
 * language is not one of the eight listed, or that language's field is null. Example: with
 * currentLang "de", the de field of the key's entry is returned; with "en", the key comes back
 * unchanged.
 */
internal fun localized(key: String): String {
    val localesMap = PrefLocales.localesMap
    if (localesMap.isNullOrBlank()) return key

    val locRes: Map<String, LocalesResponse> = Gson().fromJson(localesMap, LocalizedMapType().type)
    if (locRes.containsKey(key)) {
        val value = locRes[key]
        return when (PrefGame.currentLang) {
            "es" -> value?.es
            "pl" -> value?.pl
            "ro" -> value?.ro
            "cs" -> value?.cs
            "fr" -> value?.fr
            "ru" -> value?.ru
            "de" -> value?.de
            "it" -> value?.it
            else -> null
        } ?: key
    }
    return key
}

/**
 * All three checks must pass (non-blank auth token, positive game user id, non-blank session key);
 * if any one fails, the user counts as logged out.
 */
internal fun isLoggedIn(): Boolean =
    !PrefSession.authToken.isNullOrBlank()
            && PrefSession.gameUserId > 0L
            && !PrefSession.gameSessionKey.isNullOrBlank()

@Suppress("SameParameterValue")
internal fun currentDateString(format: String? = "yyyy-MM-dd HH:mm:ss"): String {
    val currentTime = System.currentTimeMillis()
    val dateTime = Date(currentTime)
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    return dateFormat.format(dateTime)
}

internal fun isKeyboardOpen(activity: Activity) : Boolean {
    val r = Rect()
    val activityRoot = getRootView(activity)

    activityRoot.getWindowVisibleDisplayFrame(r)

    // The visible frame shrinks when something covers the bottom of the window, so this difference
    // is the covered height in px. Example at density 3: the threshold is 150 px, so a 900 px gap
    // returns true and a 100 px gap returns false.
    val heightDiff = activityRoot.height - r.height()

    // if more than 50dp, its probably a keyboard...
    val dpi = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, activity.resources.displayMetrics)
    val threshold = Math.round(dpi)

    return  heightDiff > threshold
}

/**
 * On API 17+ a non-Activity context is swapped for one created from a freshly constructed
 * Configuration; Activities and older versions get the input back unchanged.
 */
internal fun createConfigContext(context: Context): Context
{
    var inContext = context
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context !is Activity) {
        val config = Configuration()
        inContext = context.createConfigurationContext(config)
    }
    return inContext
}

/**
 * Returns null when the fragment has no context (not attached); otherwise returns the result of
 * the Context overload.
 */
internal fun browse(fragment: Fragment, url: String, forceNewTask: Boolean): Boolean? {
    return fragment.context?.let { browse(it, url, forceNewTask) }
}

/**
 * Each character is drawn from the 62 digits and letters using SecureRandom; a length of 0 gives
 * an empty string.
 */
internal fun randomString(length: Int): String {
    val PASSWORD_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
    val random = SecureRandom()
    val sb = StringBuilder(length)
    for (i in 0 until length) {
        sb.append(PASSWORD_CHARS[random.nextInt(PASSWORD_CHARS.length)])
    }
    return sb.toString()
}

internal fun drawMenuButton(rootLayout: ViewGroup) {
    // Nothing is drawn unless PrefGame.showFloatingButton is set.
    if (!PrefGame.showFloatingButton) return
    // Set before inflation so any vector drawable resources in the layout resolve through
    // AppCompat.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

    val inflater = rootLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Inflated with no parent, so its layout params are assigned explicitly below before it is
    // added to rootLayout.
    val popupView: View = inflater.inflate(R.layout.menu_button, null)

    val wm = rootLayout.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)

    val width = size.x
    val height = size.y

    val widthPercent = PrefGame.fbXPercent
    val heightPercent = PrefGame.fbYPercent

    val widthDP = PrefGame.fbWidth
    val heightDP = PrefGame.fbHeight

    popupView.layoutParams = ViewGroup.LayoutParams(widthDP.dpToPx(), heightDP.dpToPx())
    // Position is a percentage of the default display size minus the button's own size, so the
    // percentage marks the button's right and bottom edges. Example: width 1080 px, fbXPercent 90,
    // fbWidth 50 dp at density 2 gives 972 − 100 = 872.
    popupView.x = (((width * widthPercent) / 100) - widthDP.dpToPx()).toFloat()
    popupView.y = (((height * heightPercent) / 100) - heightDP.dpToPx()).toFloat()

    popupView.setOnClickListener(MenuButtonClickListener)

    // add the layout on main layout
    rootLayout.addView(popupView)
}

internal fun <T> then(
    deferred: Deferred<T>,
    block: suspend (T) -> Unit
): Job {
    // Starts in a new CoroutineScope on the main dispatcher that is tied to no lifecycle; the
    // returned Job is the only handle for cancelling the ThenBlock run.
    return CoroutineScope(Dispatchers.Main).launch(
        block = ThenBlock(deferred, block)
    )
}

internal fun <T> thenApi(
    deferred: Deferred<T>,
    block: suspend (T) -> Unit,
    errorBack: (CodedIOException) -> Unit
): Job {
    // Same as then, but runs ThenApiBlock, which also receives errorBack for CodedIOException
    // failures.
    return CoroutineScope(Dispatchers.Main).launch(
        block = ThenApiBlock(deferred, block, errorBack)
    )
}

/**
 * Shows three localized sentences in a ConfirmDialog tagged "Inform" and passes the user's choice
 * to retDelete through YesListener and NoListener. Unlike the pay and actions dialogs, it does not
 * close other dialogs first.
 */
internal fun showUserMergeConflictDialog(
    activity: FragmentActivity,
    retDelete: (Boolean) -> Unit
) {
    val TAG_INFORM = "Inform"
    val message = localized("The account you are trying to link already has progress data for this game.") +
        " \n " + localized("If you proceed, you will lose your current progress.") +
        " \n " + localized("Are you sure you want to delete your current progress data?")

    try {
        val actionsDialog : ConfirmDialog = ConfirmDialog.newInstance(
            "",
            message)
        actionsDialog.onConfirm = YesListener(retDelete)
        actionsDialog.onCancel = NoListener(retDelete)
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(actionsDialog, TAG_INFORM)
        // commitAllowingStateLoss avoids the exception that commit() throws after the activity has
        // saved its state, at the cost that the dialog may be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss()
    } catch (e: IllegalStateException) {
        // DialogFragment could not be shown.
    }
}

internal fun showPayDialog(
    activity: FragmentActivity,
    data: BillingTransitData?,
    skuId: String?,
    callback: (id: String, billingTransaction: tortafen.octomobsdk.features.billing.Transaction?) -> Unit,
    failureCallback: (errorCode: Int, error: Throwable?) -> Unit
) {
    // Any auth, pay, server, actions or inform dialog still showing is dismissed before the new
    // PayDialog is added under "Pay".
    closeAllDialogs(activity)
    val TAG_PAY = "Pay"

    try {
        val payDialog = PayDialog()
        // A pack picked in the billing window starts its transaction.
        payDialog.payListener = TortaFen.getInstance().pay::initBillingTransaction
        payDialog.transitData = data
        // The sku goes to the payment session as its externalPackId.
        payDialog.sessionExtra = skuId
        // Closing the dialog ends a payment that has not completed (user cancel, code 1).
        payDialog.callBack = NullableCallback { failureCallback(1, app.error2.PaymentException("Payment cancelled")) }
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.add(payDialog, TAG_PAY)
        transaction.commitAllowingStateLoss()
    } catch (e: IllegalStateException) {
        // DialogFragment could not be shown.
    }
}

internal fun showActionsDialog(activity: FragmentActivity) {
    val TAG_ACTIONS = "Actions"
    // If an ActionsDialog already holds the "Actions" tag, the function logs and returns, so
    // calling it again while one is shown adds no second copy.
    val prevActionsTag = activity.supportFragmentManager.findFragmentByTag(TAG_ACTIONS)
    if (prevActionsTag is ActionsDialog) {
        Log.e("TortaFen.Auth", "Actions dialog is already showing.")
        return
    }
    closeAllDialogs(activity)

    try {
        val actionsDialog = ActionsDialog()
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(actionsDialog, TAG_ACTIONS)
        fragmentTransaction.commitAllowingStateLoss()
    } catch (e: IllegalStateException) {
        // DialogFragment could not be shown.
    }
}

internal fun handleApiError(throwable: CodedIOException, block: (CodedIOException) -> Unit) {

    Log.w("ApiError", throwable.code.toString())
    // Routing by code: 401 rebuilds the shared Retrofit on the "auth." subdomain of the SDK base
    // url, 1229 reports session expiry to the auth component, and only other codes reach block.
    // Example: code 500 calls block with a new CodedIOException carrying the same message and
    // code, while 401 and 1229 never call block.
    when (throwable.code) {
        401 -> {
            // Unauthorized
            TortaFenApi.factory.retrofit = TortaFenApi.factory.buildRetrofit("https://auth." + TortaFen.getInstance().baseUrl)
        }

        1229 -> {
            TortaFen.getInstance().auth.onSessionExpired()
        }

        else -> {
            block.invoke(CodedIOException(throwable.localizedMessage, throwable.code))
        }
    }
}

/**
 * Looks up each tag and dismisses the fragment only if it is of the expected dialog class; tags
 * with no fragment, or with a fragment of another type, are skipped. These strings must match the
 * tags used when the dialogs were added.
 */
internal fun closeAllDialogs(activity: FragmentActivity) {
    val TAG_AUTH = "Auth"
    val TAG_PAY = "Pay"
    val TAG_SERVER = "Server"
    val TAG_ACTIONS = "Actions"
    val TAG_INFORM = "Inform"
    val supportFragmentManager = activity.supportFragmentManager
    val prevAuthTag = supportFragmentManager.findFragmentByTag(TAG_AUTH)
    val prevPayTag = supportFragmentManager.findFragmentByTag(TAG_PAY)
    val prevServerTag = supportFragmentManager.findFragmentByTag(TAG_SERVER)
    val prevActionsTag = supportFragmentManager.findFragmentByTag(TAG_ACTIONS)
    val prevInformTag = supportFragmentManager.findFragmentByTag(TAG_INFORM)

    if (prevAuthTag is AuthDialog) { prevAuthTag.dismissDialog() }
    if (prevPayTag is PayDialog) { prevPayTag.dismissDialog() }
    if (prevServerTag is ServerDialogFragment) { prevServerTag.dismissDialog() }
    if (prevActionsTag is ActionsDialog) { prevActionsTag.dismissDialog() }
    if (prevInformTag is ConfirmDialog) { prevInformTag.dismissDialog() }
}

/**
 * Opens url with ACTION_VIEW and returns false only when no activity can handle it. forceNewTask
 * adds FLAG_ACTIVITY_NEW_TASK, which is needed when starting an activity from a non-Activity
 * context.
 */
internal fun browse(context: Context, url: String, forceNewTask: Boolean): Boolean {
    try {
        val intent =
            Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (forceNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    } catch (anfe: ActivityNotFoundException) {
        anfe.printStackTrace()
    }
    return false
}

/**
 * Default arguments are evaluated at each call, so platform reflects the current PrefGame value
 * and request is a default-constructed BillingSessionRequest unless the caller passes one.
 */
internal inline fun requestWithDefaults(
    api: TortaFenApi,
    platform: String = PrefGame.getPlatformName(),
    request: BillingSessionRequest = BillingSessionRequest(),
    gameId: Long
) = api.createPaymentSession(
    platform, request, gameId = gameId
)

/**
 * Unless overridden, the platform and game bundle come from PrefGame at call time; only
 * refreshToken must be supplied.
 */
internal inline fun requestWithDefaultsByToken(
    api: TortaFenApi,
    platform: String = PrefGame.getPlatformName(),
    refreshToken: String,
    gameBundle: String = PrefGame.gameBundle
) = api.refreshToken(
    platform, refreshToken, bundle = gameBundle
)

/**
 * User id and session key default to the current PrefSession values, with a missing session key
 * passed as an empty string; only the LevelUpRequest is required.
 */
internal inline fun requestWithDefaultsAndCallback(
    api: TortaFenApi,
    platform: String = PrefGame.getPlatformName(),
    gameUserId: String = PrefSession.gameUserGUID.toString(),
    gameSessionKey: String = PrefSession.gameSessionKey.orEmpty(),
    request: LevelUpRequest
) = api.updateLevel(
    platform, gameUserId, gameSessionKey, request
)
