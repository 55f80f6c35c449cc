/*
 * Declares the Retrofit endpoints of the SDK's backend, plus a holder that builds a fresh Retrofit
 * client for each call. Callers pass a subdomain prefix and a callback to fetchApi. It checks the
 * stored auth token and game session against their expiry and refreshes them first when they are
 * about to lapse. Only then does it hand the callback an API bound to the requested host. The HTTP
 * client adds identification headers, error handling, signing and, when a token is stored, a
 * bearer Authorization header, and endpoints return Deferred values for coroutine callers to
 * await.
 */
package app.network2

import app.auth.flow.GameDataFetcher
import app.network.auth.AuthDataResponse
import app.network.billing.BillingSessionResponse
import app.network.interceptor.ResponseErrorInterceptor
import app.network.interceptor.SignatureInterceptor
import app.network.locale.LangsResponse
import app.network.locale.LocalesResponse
import app.network.request.RegisterRequest
import app.network.request.SendLangRequest
import app.network.request.SocialLoginRequest
import app.network.request.SwitchLangRequest
import a.c.n.c.billing.BillingPingVerificationRequest
import a.c.n.c.billing.BillingSessionRequest
import a.c.n.c.billing.BillingTransactionRequest
import a.c.n.c.billing.BillingTransactionResponse
import a.c.n.c.player.EntranceRequest
import a.c.n.c.player.LevelUpRequest
import a.c.n.c.support.ZendeskTicketUpdateRequest
import app.network.server.ServerSelectRequest
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import util.requestWithDefaultsByToken
import util.thenApi
import java.util.Date
import java.util.concurrent.TimeUnit

interface TortaFenApi {
    object RetrofitHolder {

        /**
         * Volatile, so a client written by a callback on one thread is seen by readers on another.
         */
        @Volatile
        var retrofit: Retrofit = buildRetrofit("https://auth.")

        // Refreshes an expired auth token or game session first, then hands out an API bound to the final URL
        @Synchronized
        fun fetchApi(baseUrl: String = "https://auth.", api: (TortaFenApi) -> Unit) {
            val hostUrl = baseUrl + TortaFen.getInstance().baseUrl

            // Checked only when a refresh token is stored; with none, the token counts as valid.
            // The token is treated as expired 60 seconds early: with exp 3600 and the last refresh
            // at second 1000, a call at second 4541 gives 3541 > 3540 and triggers a refresh.
            val isAuthDataInvalid = PrefSession.refreshToken?.let {
                (Date().time/1000) - PrefSession.lastAuthTokenRefreshedInSecs > PrefSession.exp - 60
            } ?: false

            // Same rule for the game session: with no stored session key there is no refresh,
            // otherwise it is refreshed once the time since its last refresh passes gameExp minus
            // 60 seconds.
            val isGameDataInvalid = PrefSession.gameSessionKey?.let {
                (Date().time/1000) - PrefSession.lastGameSessionRefreshedInSecs > PrefSession.gameExp - 60
            } ?: false

            if (isAuthDataInvalid) {
                // The token refresh must go to the auth host, whatever prefix the caller asked
                // for.
                retrofit = buildRetrofit("https://auth." + TortaFen.getInstance().baseUrl)
                val authApi = retrofit.create(TortaFenApi::class.java)
                // The new tokens are saved before the game data fetch, so the client built inside
                // that fetch picks up the fresh token. The caller's callback runs only after both
                // steps succeed; the second handler is empty, so on that path the callback gets no
                // API.
                thenApi(requestWithDefaultsByToken(authApi, refreshToken = PrefSession.refreshToken!!), {
                    it.saveToPref()
                    TortaFenApi.factory.fetchApi("https://core.", GameDataFetcher(null, success = {
                        retrofit = buildRetrofit(hostUrl)
                        api(retrofit.create(TortaFenApi::class.java))
                    }))
                }, { })
                // Returning here defers the caller until the refresh chain has rebuilt the client
                // for hostUrl.
                return
            }

            // A game data request is itself the refresh, so it goes out at once.
            if (isGameDataInvalid && api !is GameDataFetcher) {
                // The session is refreshed through the core host, and the fetcher's success
                // handler then binds the client to the caller's host and runs the original
                // callback.
                TortaFenApi.factory.fetchApi("https://core.", GameDataFetcher(null, success = {
                    retrofit = buildRetrofit(hostUrl)
                    api(retrofit.create(TortaFenApi::class.java))
                }))
                return
            }

            // Both sessions are still valid, so a client for the requested host is handed over at
            // once.
            retrofit = buildRetrofit(hostUrl)
            api(retrofit.create(TortaFenApi::class.java))
        }

        /**
         * Built anew for every Retrofit instance, so whether the Authorization interceptor is
         * present depends on the token stored at build time.
         */
        private fun buildHttpClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
            // OkHttp runs application interceptors in the order they are added. The identification
            // headers are on the request before error handling and signing see it, and the
            // Authorization header is added after signing.
            builder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(ResponseErrorInterceptor())
            builder.addInterceptor(SignatureInterceptor())

            if (!PrefSession.authToken.isNullOrBlank()) {
                builder.addInterceptor(AuthHeaderInterceptor())
            }

            return builder.build()
        }

        /**
         * The endpoint paths start with a slash, so Retrofit resolves them against the root of the
         * host and drops any path after the host in baseUrl.
         */
        internal fun buildRetrofit(baseUrl: String): Retrofit {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(buildHttpClient())
                .build()
        }

        class HeaderInterceptor: Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                // addHeader appends rather than replaces. Missing user or advertising IDs are sent
                // as empty values, and the client version is a fixed string.
                val newRequest: Request = chain.request().newBuilder()
                    .addHeader("Octo-Unique-User-ID", PrefUser.uniqueUserId ?: "")
                    .addHeader("Octo-Advertising-ID", PrefUser.adverstingClientId ?: "")
                    .addHeader("Octo-Client-Version", "1.2.10")
                    .addHeader("Octo-Client-Platform", PrefGame.getPlatformName())
                    .addHeader("Octo-AppsFlyer-ID", PrefAnalytics.AppsFlyerUID)
                    .build()
                return chain.proceed(newRequest)
            }
        }

        class AuthHeaderInterceptor: Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                // The token is read on every request, so a token saved after the client was built
                // is still used; a null token yields only "Bearer " with nothing after it.
                val newRequest: Request = chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer " + (PrefSession.authToken ?: ""))
                    .build()
                return chain.proceed(newRequest)
            }
        }
    }

    /**
     * Runs on first access to the companion, so factory is set to the RetrofitHolder object before
     * anyone can read it; callers use TortaFenApi.factory.fetchApi.
     */
    companion object {
        lateinit var factory: RetrofitHolder
        init {
            factory = RetrofitHolder
        }
    }

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/register")
    fun register(
        @Path("platform") platform: String,
        @Body body: RegisterRequest,
        @Path("bundle") bundle: String
    ): Deferred<AuthResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/login")
    fun login(
        @Path("platform") platform: String,
        @Body body: RegisterRequest,
        @Path("bundle") bundle: String
    ): Deferred<AuthResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/guest")
    fun loginAsGuest(
        @Path("platform") platform: String,
        @Path("bundle") bundle: String,
        @Body body: SendLangRequest
    ): Deferred<AuthResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/external_auth/!secured!{game_platform}/!secured!{app_id}")
    fun externalLogin(
        @Path("platform") platform: String,
        @Body body: SocialLoginRequest,
        @Path("game_platform") gamePlatform: String,
        @Path("app_id") appId: String,
        @Path("bundle") bundle: String
    ): Deferred<AuthResponse>

    @POST("/platforms/{platform}/apps/{app_id}/switch-lang")
    fun switchLanguage(
        @Path("platform") platform: String,
        @Path("app_id") appId: String,
        @Body body: SwitchLangRequest
    ): Deferred<LangsResponse>

    @GET("/platforms/!secured!{platform}/apps/!secured!{app_id}/locale")
    fun getLocale(
        @Path("platform") platform: String,
        @Path("app_id") appId: String,
        @Query("locale") locale: String
    ): Deferred<LangsResponse>

    /**
     * If-Modified-Since lets the server report that the translations are unchanged since the given
     * time instead of resending them.
     */
    @GET("/translations")
    fun getTranslations(@Header("If-Modified-Since") ifModifiedSince: String): Deferred<Map<String, LocalesResponse>>

    /**
     * Deferred<Any> lets Gson parse the reply into generic maps or lists, with no response type
     * bound.
     */
    @POST("/")
    fun postEvent(@Query("e") event: String): Deferred<Any>

    @GET("/platforms/!secured!{platform}/apps/!secured!{bundle}/keys")
    fun getAppKeys(
        @Path("platform") platform: String,
        @Path("bundle") bundle: String
    ): Deferred<AuthDataResponse>

    @GET("/platforms/{platform}/apps/{app_id}")
    fun getGameData(@Path("platform") platform: String, @Path("app_id") appId: String): Deferred<GameDataResponse>

    @POST("/mobile/{platform}/{bundle}/token/refresh/{refresh_token}")
    fun refreshToken(
        @Path("platform") platform: String,
        @Path("refresh_token") refreshToken: String,
        @Path("bundle") bundle: String
    ): Deferred<AuthResponse>

    @POST("/platforms/{platform}/apps/{app_id}/games/{game_id}/select-server")
    fun selectServer(
        @Path("platform") platform: String,
        @Path("app_id") appId: String,
        @Path("game_id") gameId: String,
        @Body body: ServerSelectRequest
    ): Deferred<GameDataResponse>

    /**
     * Response<Void> gives the caller the status and headers without parsing a body.
     */
    @POST("/platforms/{platform}/games/{game_id}/heartbeat")
    fun sendHeartbeat(
        @Path("platform") platform: String,
        @Path("game_id") gameId: String
    ): Deferred<Response<Void>>

    @POST("/platforms/{platform}/games/{game_id}/payments/sessions")
    fun createPaymentSession(
        @Path("platform") platform: String,
        @Body body: BillingSessionRequest,
        @Path("game_id") gameId: Long
    ): Deferred<BillingSessionResponse>

    @POST("/payment-sessions/{pay_session_id}/transactions")
    fun createTransaction(
        @Body body: BillingTransactionRequest,
        @Path("pay_session_id") paySessionId: String
    ): Deferred<BillingTransactionResponse>

    @POST("/platforms/{platform}/apps/{app_id}/payments/pingback")
    fun sendPaymentPingback(
        @Path("platform") platform: String,
        @Body body: BillingPingVerificationRequest,
        @Path("app_id") appId: String
    ): Deferred<Any>

    @POST("/platforms/{platform}/game-users/{game_user_guid}/nickname")
    fun updateNickname(
        @Path("platform") platform: String,
        @Path("game_user_guid") gameUserGuid: String,
        @Body body: EntranceRequest
    ): Deferred<Response<Void>>

    @POST("/platforms/{platform}/game-users/{game_user_guid}/level")
    fun updateLevel(
        @Path("platform") platform: String,
        @Path("game_user_guid") gameUserGuid: String,
        @Query("session_key") sessionKey: String,
        @Body body: LevelUpRequest
    ): Deferred<Response<Void>>

    @POST("/support/mobile")
    fun submitSupportTicket(
        @Body body: ZendeskTicketUpdateRequest
    ): Deferred<Any>
}
