/*
 * Builds one shared Retrofit service over OkHttp and unwraps its enveloped responses. Each request
 * reads tokenProvider at send time and adds a Bearer header only for a non-blank token. Callers
 * pass each Response to unwrap, which returns the envelope data or throws ApiError.
 */
package com.vellenex.app.api

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// 后端客户端:有令牌时附加 Bearer 头
object ApiClient {
    /**
     * A vellenex.backend system property overrides the build-config URL, so a value X becomes
     * X/si-api/v1/.
     */
    private val BASE_URL = System.getProperty("vellenex.backend")?.let { "$it/si-api/v1/" } ?: com.vellenex.app.BuildConfig.BACKEND_BASE_URL
    /**
     * Volatile so a provider set on one thread is seen by OkHttp's request threads.
     */
    @Volatile var tokenProvider: (() -> String?)? = null

    private val gson: Gson = Gson()

    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = tokenProvider?.invoke()
            val req = if (token.isNullOrBlank()) chain.request()
                      else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            val resp = chain.proceed(req)
            // The server refused the token it was given: the app goes back to login.
            if (resp.code == 401 && !token.isNullOrBlank()) com.vellenex.app.AuthInvalidation.signal()
            resp
        }
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
        .build()

    val api: VellenexApi = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttp)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(VellenexApi::class.java)

    // 拆信封:成功→body.data;失败→抛 ApiError
    suspend fun <T> unwrap(resp: retrofit2.Response<Envelope<T>>): T {
        if (!resp.isSuccessful) {
            // An unparseable error body yields null, so the code falls back to HTTP_<status>, e.g.
            // HTTP_500.
            val err = resp.errorBody()?.string()?.let { runCatching { gson.fromJson(it, ErrorBody::class.java) }.getOrNull() }?.error
            throw ApiError(err?.code ?: "HTTP_${resp.code()}", err?.message ?: resp.message())
        }
        val envelope = resp.body() ?: throw ApiError("EMPTY_BODY", "响应为空")
        // A successful response with null data is thrown as an error rather than returned.
        return envelope.data ?: throw ApiError("EMPTY_DATA", "信封 data 为空")
    }

    private data class ErrorBody(val error: Err? = null)
    private data class Err(val code: String? = null, val message: String? = null)
}
