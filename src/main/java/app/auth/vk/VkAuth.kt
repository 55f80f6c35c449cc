/*
 * Drives VK sign-in for the social module. login checks the VK app ID, then starts VK.login with
 * wall, photos, email and offline scopes. onActivityResult turns a token into a UsersGetRequest
 * with no ids, and UsersCallback reports that request's outcome through succeed or fail. A login
 * error or an unhandled result goes straight to fail. login must run before onActivityResult, and
 * both need the current activity.
 */
package app.auth.vk

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import tortafen.authsocial.SocialModule
import tortafen.authsocial.core.error.AuthException
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject

class VkAuth(activity: FragmentActivity) : SocialModule(activity) {

    init {
        // The lazy value is never read, so its initializer never runs
        lazy { Unit }
    }

    class UsersGetRequest(uids: IntArray) : VKRequest<List<VkUser>>("users.get") {

        /**
         * Reads each element of the response array. Keys missing from an element fall back to 0,
         * an empty string or false, so a sparse entry still yields a VkUser.
         */
        override fun parse(r: JSONObject): List<VkUser> {
            val users = r.getJSONArray("response")
            val usersList = ArrayList<VkUser>()
            for (index in 0 until users.length()) {
                val user = users.getJSONObject(index)
                val userId = user.optInt("id", 0)
                val firstName = user.optString("first_name", "")
                val lastName = user.optString("last_name", "")
                val photo = user.optString("photo_200", "")
                val nickname = user.optString("nickname", "")
                val screenName = user.optString("screen_name", "")
                val birthDate = user.optString("bdate", "")
                val city = user.optString("city", "")
                val photoMax = user.optString("photo_max", "")
                val deactivated = user.optBoolean("deactivated", false)
                val vkUser = VkUser(userId, firstName, lastName, photo, nickname,
                    screenName, birthDate, city, photoMax, deactivated)
                usersList.add(vkUser)
            }
            return usersList
        }

        init {
            // With no ids the user_ids parameter is left out entirely; ids 1 and 5 would be sent
            // as "1,5".
            if (uids.isNotEmpty()) {
                addParam("user_ids", uids.joinToString(","))
            }
            addParam("fields", "photo_200")
        }
    }

    override fun login() {
        try {
            // Any exception here is logged and reported as a missing app ID, including the
            // NullPointerException raised when no activity is present. login then stops before
            // VK.login.
            VK.getAppId(this.currentActivity()?.baseContext ?: throw NullPointerException())
        } catch (ex: Exception) {
            Log.e("SocialLogin", "AppId for VK has not been configured \n <integer name=\\\"com_vk_sdk_AppId\\\">your_app_id</integer> is not found in your resources.xml\"")
            this.fail(AuthException(Exception("AppId for VK has not been configured")))
            return
        }

        VK.login(
            this.currentActivity() ?: throw TypeCastException("null cannot be cast to non-null type android.app.Activity"),
            arrayListOf(
                VKScope.WALL,
                VKScope.PHOTOS,
                VKScope.EMAIL,
                VKScope.OFFLINE)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = object : VKAuthCallback {
            override fun onLogin(token: VKAccessToken) {
                VK.execute(UsersGetRequest(intArrayOf()), UsersCallback(this@VkAuth, token))
            }

            override fun onLoginFailed(errorCode: Int) {
                fail(AuthException("Failed to get results.", Exception(errorCode.toString())))
            }
        }

        // Only request code 282 is handled. A null intent, or a result that VK.onActivityResult
        // does not claim, is reported as a cancellation. Claimed results go through the callback.
        if (requestCode == 282 && (data == null || !VK.onActivityResult(requestCode, resultCode, data, callback))) {
            fail(AuthException("User has cancelled the job."))
        }
    }
}
