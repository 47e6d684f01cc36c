/*
 * Sends each Request over OkHttp without blocking and returns its outcome to the handler on the
 * main thread: first handleStart, then handleSuccess or handleError. execute resolves the
 * request's path against the API URL, turns any body into JSON with the shared Gson and adds the
 * session header. read turns the response into the request's type, or into one of the app's
 * exceptions. deliver posts to the main looper, where request.onLoaded runs before the handler.
 * setIsDeleted works from the session that the latest execute sent.
 */
package com.norneno.domain.controller

import android.os.Handler
import android.os.Looper
import app.core.data.config.AppConfig
import app.core.data.session.AuthState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norneno.data.ws.response.ErrorResponse
import com.norneno.domain.base.handler.ResponseHandler
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.request.Request
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Sends requests to the shop's server (AppConfig.apiUrl()) with OkHttp off the main thread, with the
 * session token AuthState keeps, and hands each answer to its handler on the main thread.
 */
class NorneNoController(private val client: OkHttpClient = OkHttpClient()) {
    private val main = Handler(Looper.getMainLooper())
    private var lastSession: String? = null
    private var deletedSession: String? = null

    /** After the account is deleted, its session is never sent again; a new sign-in's session is. */
    fun setIsDeleted(deleted: Boolean) {
        // Stores the session that the most recent execute sent. Before any request this is null,
        // and then nothing is blocked.
        deletedSession = if (deleted) lastSession else null
    }

    fun <T> execute(request: Request<T>, handler: ResponseHandler<T>) {
        handler.handleStart()
        // A session equal to the deleted one is sent as none. A new sign-in produces a different
        // token, which passes.
        val session = AuthState.session?.takeUnless { it == deletedSession }
        lastSession = session
        val body = request.body?.let { gson.toJson(it).toRequestBody(JSON) }
        val httpRequest = okhttp3.Request.Builder()
            .url(AppConfig.apiUrl().toHttpUrl().resolve(request.path)!!)
            .method(request.method, body)
            .apply { session?.let { header(SESSION_HEADER, it) } }
            .build()
        client.newCall(httpRequest).enqueue(object : Callback {
            // Runs on OkHttp's thread. A transport failure reaches the handler as
            // NoInternetException.
            override fun onFailure(call: Call, e: IOException) =
                deliver(request, handler, Result.failure(NoInternetException(e)))

            override fun onResponse(call: Call, response: Response) =
                deliver(request, handler, runCatching { read(request, response) })
        })
    }

    /**
     * use closes the response. A 401 is checked first, so it becomes SessionNotFountException even
     * though it is not a success. Any other failing code becomes a ServerException, with the
     * message taken from the body when it parses as ErrorResponse, otherwise from the HTTP reason
     * phrase. Gson errors on a successful body are caught by runCatching in onResponse and go to
     * handleError.
     */
    private fun <T> read(request: Request<T>, response: Response): T = response.use {
        val text = try {
            it.body?.string().orEmpty()
        } catch (e: IOException) {
            throw NoInternetException(e)
        }
        when {
            it.code == 401 -> throw SessionNotFountException()
            !it.isSuccessful -> throw ServerException(
                runCatching { gson.fromJson(text, ErrorResponse::class.java)?.message }.getOrNull() ?: it.message, it.code
            )
            else -> gson.fromJson<T>(text, request.type)
        }
    }

    private fun <T> deliver(request: Request<T>, handler: ResponseHandler<T>, result: Result<T>) {
        // Posting to the main looper lets handlers and onLoaded touch views safely.
        main.post {
            result.onSuccess {
                request.onLoaded(it)
                handler.handleSuccess(it)
            }.onFailure(handler::handleError)
        }
    }

    companion object {
        const val SESSION_HEADER = "Session"
        const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * Shared by request bodies and responses, so dates are written and read with one pattern.
         */
        val gson: Gson = GsonBuilder().setDateFormat(DATE_FORMAT).create()
    }
}
