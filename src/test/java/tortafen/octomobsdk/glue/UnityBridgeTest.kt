/*
 * Drives the game's SDK subclass the way the host does. Each test starts from onActivityCreate
 * with a new SDKUnityContext, calls the bridge's entry points, and then checks three things: the
 * callbacks queued on that context, the protocols passed to executeProtocol and the Robolectric
 * log lines. The anonymous subclass records each protocol before it hands it on to the real
 * executeProtocol, so a test can assert which protocol ran and with which params. Callbacks are
 * read as name and payload pairs, in the order they were sent.
 */
package tortafen.octomobsdk.glue

import com.cydemex.rpg.legacy.of.destiny2.SDK
import org.botoco.sdk.SDKBase
import org.botoco.sdk.SDKProtocol
import org.botoco.sdk.SDKUnityContext
import org.botoco.sdk.model.PayParams
import org.botoco.sdk.model.UserExtraData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import tortafen.octomobsdk.testing.SdkTest

/** The game's Unity bridge (SDK.java) driven as the host SDK drives it. */
class UnityBridgeTest : SdkTest() {

    /**
     * Only the overriding executeProtocol adds to this list. JUnit makes a new test-class instance
     * for each test, so every test starts with it empty.
     */
    private val protocols = mutableListOf<SDKProtocol>()
    private val game = object : SDK() {
        // The protocol is recorded before super runs, so the record does not depend on what the
        // real execution then does.
        override fun executeProtocol(protocol: SDKProtocol, listener: SDKBase.ProtocolExecutionListener) {
            protocols += protocol
            super.executeProtocol(protocol, listener)
        }
    }
    private lateinit var unity: SDKUnityContext
    /**
     * Keeps only the first two entries of each sent callback array, the callback name and its JSON
     * payload. The payload is null for OnInitSuc.
     */
    private val sent get() = unity.sentCallbacks.map { it[0] to it[1] }
    /**
     * A complete login payload. The failure test builds its variants from it by blanking sig or by
     * dropping session_key.
     */
    private val login = mapOf("game_user_id" to "42", "game_server_id" to "7", "session_key" to "sk-1",
        "is_adult" to "1", "ts" to "1700000000", "sig" to "abc")

    @Before
    fun createActivity() {
        // Every test calls the bridge only after this context has been created and
        // onActivityCreate has run.
        unity = SDKUnityContext(activity)
        game.onActivityCreate(unity, null)
    }

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    private fun roleData(level: String) = UserExtraData().apply { serverName = "Asgard"; roleLevel = level }
    /**
     * Reads the private strServerName field by reflection, because the tests check the stored
     * server name there.
     */
    private fun serverName() = SDK::class.java.getDeclaredField("strServerName").apply { isAccessible = true }.get(game)

    @Test
    fun activityCreateAndInitSendOnInitSuc() {
        game.init()
        // Two OnInitSuc entries, both without a payload. One comes from onActivityCreate in the
        // @Before and one from init().
        assertEquals(listOf("OnInitSuc" to null, "OnInitSuc" to null), sent)
    }

    @Test
    fun userLoginSuccessRunsProtocol10005AndSendsOnLoginSuc() {
        game.UserLoginSuccess(JSONObject(login).toString())
        // The protocol carries the login JSON's own keys plus an added extra key, which is empty
        // here.
        assertEquals("10005", protocols.single().id)
        assertEquals(login + ("extra" to ""), protocols.single().params)
        val (name, json) = sent.last()
        assertEquals("OnLoginSuc", name)
        val resp = JSONObject(json!!)
        // The success payload has exactly these seven keys. Only isSuc, isSwitchAccount, userID
        // and a non-blank token are checked by value.
        assertEquals(setOf("isSuc", "isSwitchAccount", "userID", "sdkUserID", "username", "sdkUsername", "token"),
            resp.keys().asSequence().toSet())
        assertTrue(resp.getBoolean("isSuc"))
        assertFalse(resp.getBoolean("isSwitchAccount"))
        assertEquals("42", resp.getString("userID"))
        assertTrue(resp.getString("token").isNotBlank())
    }

    @Test
    fun roleDataPayLogoutSupportAndCdn() {
        game.submitExtraData(roleData("12"))
        assertEquals("Asgard", serverName())

        game.pay(PayParams().apply { productId = "gems_100"; diamonds = "100" })
        // pay logs the product id under the productId tag and the diamonds value under the
        // productName tag.
        assertEquals(listOf("gems_100"), logged("productId-------------:"))
        assertEquals(listOf("100"), logged("productName-----------:"))

        game.logout("r1", "Hero", "12", "7")
        game.login()
        game.switchLogin()
        game.login()
        // The sequence logout, login, switchLogin, login logs exactly two LOGIN lines. So
        // switchLogin itself does not log that line.
        assertEquals(2, logged("INFO").count { it == "Button pressed LOGIN" })

        assertFalse(game.isSupportExit)
        assertTrue(game.isSupportLogout)
        assertFalse(game.isSupportAccountCenter)

        // Each CDN hook logs once under its own tag. Launch and complete log the URL, while error
        // logs only the message.
        game.cdnResourcesRequestFlowLaunch("https://cdn.example/a")
        game.cdnResourcesRequestFlowComplete("https://cdn.example/a")
        game.cdnResourcesRequestFlowError("https://cdn.example/a", "timeout")
        assertEquals(listOf("cdnURL地址:https://cdn.example/a"), logged("CDN启动"))
        assertEquals(listOf("cdnURL地址:https://cdn.example/a"), logged("CDN成功"))
        assertEquals(listOf("报错信息:timeout"), logged("CDN失败"))
    }

    @Test
    fun failedLoginMissingKeyAndBadLevel() {
        // A blank sig still runs the protocol, which is why one protocol is counted below. The
        // answer is OnLoginSuc with isSuc false and no other keys.
        game.UserLoginSuccess(JSONObject(login + ("sig" to "")).toString())
        assertEquals("OnLoginSuc" to """{"isSuc":false,"isSwitchAccount":false}""", sent.last())

        val before = sent.size
        // Without session_key no protocol runs, yet exactly one failure callback is still sent.
        game.UserLoginSuccess(JSONObject(login - "session_key").toString())
        assertEquals(1, protocols.size)
        assertEquals(before + 1, sent.size)
        assertEquals("OnLoginSuc" to """{"isSuc":false,"isSwitchAccount":false}""", sent.last())

        // An empty role level does not stop submitExtraData from storing the server name.
        game.submitExtraData(roleData(""))
        assertEquals("Asgard", serverName())
    }
}
