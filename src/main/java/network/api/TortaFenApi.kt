/*
 * Declares the backend HTTP API as a Retrofit service whose methods return coroutine Deferred
 * results, plus a companion that owns one shared Retrofit client. Callers get a service through
 * refreshApi. It first checks the stored token and game-session expiry, may renew them on the auth
 * or core host, then builds a client for the requested host and passes the service to a callback.
 * Each client gets a fresh OkHttp stack that adds identity headers, passes through
 * ErrorInterceptor and SignatureInterceptor, and adds a bearer token when one is stored.
 */
package network.api

import app.net.interceptor.ErrorInterceptor
import app.net.interceptor.SignatureInterceptor
import app.net.model.RegisterRequest
import app.net.model.SendLangRequest
import app.net.model.SocialLoginRequest
import app.net.model.SwitchLangRequest
import app.net.model.body.LevelBody
import app.net.model.body.NicknameBody
import app.net.model.billing.BillingPingVerificationRequest
import app.net.model.billing.BillingSessionRequest
import app.net.model.billing.BillingTransactionRequest
import app.net.model.billing.BillingTransactionResponse
import app.net.model.feedback.FeedbackRequest
import app.net.response.keys.AppKeysResponse
import app.net.response.payment.PaymentSessionResponse
import app.net.response.server.SelectServerBody
import app.net.response.translation.LanguageResponse
import app.net.response.translation.TranslationEntry
import app.game.restart.RestartAction
import app.utils.launch
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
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

interface TortaFenApi {

    companion object ApiProvider {

        @Volatile
        var retrofit = buildRetrofit2("https://auth.")

        /**
         * Rebuilds the shared Retrofit instance for host baseUrl + TortaFen.instance.baseUrl and
         * hands api a new service. If the auth token or game session is within a minute of expiry,
         * it is renewed first.
         */
        fun refreshApi(baseUrl: String = "https://auth.", api: (TortaFenApi) -> Unit) {
            // Locks on the companion object, so two callers cannot run the expiry checks and swap
            // retrofit at the same time.
            synchronized(this) {
                // This is captured before any renewal, so after any detour through the auth and
                // core hosts the final client still targets the caller's host.
                val basicBaseUrl = baseUrl + TortaFen.instance.baseUrl
                val token = PrefSession.getRefreshToken()
                // Timestamps and lifetimes are in seconds; refresh one minute before expiry
                val needRefreshToken = token != null && (System.currentTimeMillis() / 1000 - PrefSession.tokenTimestamp) > PrefSession.tokenLifetime.toLong() - 60
                // For example, tokenTimestamp 1000, tokenLifetime 3600 and a current time of 4550
                // give 3550 > 3540, so the token is renewed; at 4500 the difference is 3500 and no
                // renewal happens. A null refresh token skips straight to the session check.
                if (needRefreshToken) {
                    retrofit = buildRetrofit2("https://auth.${TortaFen.instance.baseUrl}")
                    retrofit.create(TortaFenApi::class.java)
                        .refreshToken(
                            platform = PrefGame.getPlatform(),
                            bundle = ApplicationProxy.packageName,
                            refreshToken = PrefSession.getRefreshToken()!!,
                        ).launch({ user ->
                            user.saveSession()
                            // Once the new session is saved, refreshApi runs again for the core
                            // host with a RestartAction as its callback, so the expiry checks are
                            // redone on the saved values. When that nested call needs no further
                            // token renewal, it hands a core-host service to the RestartAction,
                            // whose callback builds the caller's client from the outer
                            // basicBaseUrl.
                            refreshApi(baseUrl = "https://core.", api = RestartAction(background = null, { _ ->
                                retrofit = buildRetrofit2(basicBaseUrl)
                                api(retrofit.create(TortaFenApi::class.java))
                            }))
                        }, {
                            // A failed refresh still hands the caller its service, so its own call
                            // goes out and its error handler hears of a failure.
                            retrofit = buildRetrofit2(basicBaseUrl)
                            api(retrofit.create(TortaFenApi::class.java))
                        })
                } else {
                    // The game session is checked only when the token needs no renewal, with the
                    // same one-minute margin: sessionTimestamp 2000 and sessionLifetime 600
                    // trigger a reload once the current time passes 2540.
                    val needRefreshGame = PrefSession.getSessionKey() != null && (System.currentTimeMillis() / 1000 - PrefSession.sessionTimestamp) > PrefSession.sessionLifetime - 60
                    if (needRefreshGame) {
                        // The game is reloaded on the core host, which saves a new game session,
                        // before the client for the requested host is built.
                        retrofit = buildRetrofit2("https://core.${TortaFen.instance.baseUrl}")
                        // RestartAction is used as a function taking a TortaFenApi. It is built
                        // with the callback, then invoked at once with a service from the
                        // core-host client just assigned.
                        RestartAction(background = null, { _ ->
                            retrofit = buildRetrofit2(basicBaseUrl)
                            api(retrofit.create(TortaFenApi::class.java))
                        })(retrofit.create(TortaFenApi::class.java))
                    } else {
                        // With nothing to renew, the caller's callback runs synchronously while
                        // the lock is still held.
                        retrofit = buildRetrofit2(basicBaseUrl)
                        api(retrofit.create(TortaFenApi::class.java))
                    }
                }
            }
        }

        /**
         * A new OkHttp client is built for each Retrofit instance. Interceptors run in the order
         * added, so SignatureInterceptor sees the identity headers but not the Authorization
         * header that BearerInterceptor adds after it.
         */
        private fun createHttpClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .apply {
                    this.addInterceptor(AuthHeaderInterceptor())
                    this.addInterceptor(ErrorInterceptor())
                    this.addInterceptor(SignatureInterceptor())
                    // Whether to add the bearer interceptor is decided once per client, so a token
                    // saved later gets no Authorization header until refreshApi builds the next
                    // client. The token value itself is read on every request.
                    if (!PrefSession.getAccessToken().isNullOrBlank()) {
                        addInterceptor(BearerInterceptor())
                    }
                }
            return builder.build()

        }

        /**
         * Endpoint paths start with a slash, so they resolve against the host root of baseUrl.
         */
        private fun buildRetrofit2(baseUrl: String): Retrofit {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(createHttpClient())
                .build()
        }

        class BearerInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                val requestBuilder: Request.Builder = chain.request().newBuilder()
                // addHeader appends rather than replaces. If the stored token has become null
                // since the build, the header is sent as "Bearer " with nothing after it.
                requestBuilder.addHeader("Authorization", "Bearer ${PrefSession.getAccessToken() ?: ""}")
                return chain.proceed(requestBuilder.build())
            }
        }

        class AuthHeaderInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                var requestBuilder: Request.Builder = chain.request().newBuilder()
                // A missing user or advertising ID is sent as an empty string, so each header is
                // present on every request.
                requestBuilder = requestBuilder.addHeader("Octo-Unique-User-ID", PrefUser.getUniqueUserId() ?: "")
                requestBuilder = requestBuilder.addHeader("Octo-Advertising-ID", PrefUser.getAdvertisingId() ?: "")
                requestBuilder = requestBuilder.addHeader("Octo-Client-Version", "1.2.7")
                requestBuilder = requestBuilder.addHeader("Octo-Client-Platform", PrefGame.getPlatform())
                requestBuilder = requestBuilder.addHeader("Octo-AppsFlyer-ID", PrefAnalytics.appsFlyerId)

                return chain.proceed(requestBuilder.build())
            }
        }
    }

    /**
     * Retrofit fills in only the {name} parts; the !secured! text stays in the path as written.
     */
    @GET("/platforms/!secured!{platform}/apps/!secured!{bundle}/keys")
    fun getAppKeys(@Path("platform") platform: String, @Path("bundle") bundle: String): Deferred<AppKeysResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/login")
    fun login(@Path("platform") platform: String, @Body request: RegisterRequest,
              @Path("bundle") bundle: String): Deferred<AuthResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/guest")
    fun guestLogin(@Path("platform") platform: String, @Path("bundle") bundle: String,
                   @Body sendLocale: SendLangRequest): Deferred<AuthResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/external_auth/!secured!{game_platform}/!secured!{app_id}")
    fun externalLogin(@Path("platform") platform: String, @Body request: SocialLoginRequest,
                      @Path("game_platform") socialNetwork: String, @Path("app_id") appId: String,
                      @Path("bundle") bundle: String): Deferred<AuthResponse>

    @POST("/mobile/!secured!{platform}/!secured!{bundle}/register")
    fun register(@Path("platform") platform: String, @Body request: RegisterRequest,
                 @Path("bundle") bundle: String): Deferred<AuthResponse>

    /**
     * Returning Response<Void> lets the caller read the status with no body to parse, and Retrofit
     * does not treat a non-2xx status as an error. The session key goes in the query string.
     */
    @POST("/platforms/{platform}/game-users/{game_user_guid}/level")
    fun updateLevel(@Path("platform") platform: String, @Path("game_user_guid") gameGuid: String,
                    @Query("session_key") sessionKey: String, @Body request: LevelBody): Deferred<Response<Void>>

    @POST("/platforms/{platform}/game-users/{game_user_guid}/nickname")
    fun updateNickname(@Path("platform") platform: String, @Path("game_user_guid") gameGuid: String,
                       @Body request: NicknameBody): Deferred<Response<Void>>

    @GET("/platforms/!secured!{platform}/apps/!secured!{app_id}/locale")
    fun getLocale(@Path("platform") platform: String, @Path("app_id") app: String, @Query("locale") language: String): Deferred<LanguageResponse>

    @POST("/platforms/{platform}/apps/{app_id}/switch-lang")
    fun switchLanguage(@Path("platform") platform: String, @Path("app_id") app: String, @Body request: SwitchLangRequest): Deferred<LanguageResponse>

    @GET("/platforms/{platform}/apps/{app_id}")
    fun getApp(@Path("platform") platform: String, @Path("app_id") appId: String): Deferred<GameDataResponse>

    /**
     * The refresh token travels as a path segment, whereas login, register, guest and external
     * login send JSON bodies.
     */
    @POST("/mobile/{platform}/{bundle}/token/refresh/{refresh_token}")
    fun refreshToken(@Path("platform") platform: String, @Path("refresh_token") refreshToken: String,
                     @Path("bundle") bundle: String): Deferred<AuthResponse>

    @POST("/platforms/{platform}/apps/{app_id}/games/{game_id}/select-server")
    fun selectServer(@Path("platform") platform: String, @Path("app_id") app: String,
                     @Path("game_id") game: String, @Body body: SelectServerBody): Deferred<GameDataResponse>

    @POST("/support/mobile")
    fun sendSupportRequest(@Body request: FeedbackRequest): Deferred<Any>

    /**
     * The caller supplies the If-Modified-Since value as a preformatted string, and the body is
     * parsed directly into a map of TranslationEntry by key.
     */
    @GET("/translations")
    fun getTranslations(@Header("If-Modified-Since") time: String): Deferred<Map<String, TranslationEntry>>

    @POST("/payment-sessions/{pay_session_id}/transactions")
    fun createPaymentTransaction(@Body body: BillingTransactionRequest, @Path("pay_session_id") paySessionId: String): Deferred<BillingTransactionResponse>

    @POST("/platforms/{platform}/apps/{app_id}/payments/pingback")
    fun sendPaymentPingback(@Path("platform") platform: String, @Body body: BillingPingVerificationRequest, @Path("app_id") appId: String): Deferred<Any>

    @POST("/platforms/{platform}/games/{game_id}/heartbeat")
    fun sendHeartbeat(@Path("platform") platform: String, @Path("game_id") game: String): Deferred<Response<Void>>

    /**
     * The game id is a Long here, while the other game_id paths take a String.
     */
    @POST("/platforms/{platform}/games/{game_id}/payments/sessions")
    fun createPaymentSession(@Path("platform") platform: String, @Body body: BillingSessionRequest, @Path("game_id") game: Long): Deferred<PaymentSessionResponse>

    /**
     * Posts to the root of whichever host the current client targets, sending only the event name
     * in the e query parameter.
     */
    @POST("/")
    fun ping(@Query("e") event: String): Deferred<Any>
}
