package com.norneno.domain.base.handler

import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.base.view.ProgressView2

/** Receives a request's outcome on the main thread. */
interface ResponseHandler<T> {
    /** The view that shows progress while the request runs. */
    fun attachView(view: ProgressView2?)

    fun onSuccess(action: (T) -> Unit)

    fun onError(action: (Throwable) -> Unit)

    /** Called by NorneNoController when it sends the request. */
    fun handleStart()

    /** Called by NorneNoController with the server's answer. */
    fun handleSuccess(result: T)

    /** Called by NorneNoController with NoInternetException, SessionNotFountException or ServerException. */
    fun handleError(error: Throwable)
}

/** Shows progress on the attached view while the request runs, logs errors, then calls the actions set. */
open class DefaultResponseHandler<T> : ResponseHandler<T> {
    private var view: ProgressView2? = null
    private var successAction: ((T) -> Unit)? = null
    private var errorAction: ((Throwable) -> Unit)? = null

    override fun attachView(view: ProgressView2?) {
        this.view = view
    }

    /**
     * One action only: a later call replaces the earlier one. The same holds for onError.
     */
    override fun onSuccess(action: (T) -> Unit) {
        successAction = action
    }

    override fun onError(action: (Throwable) -> Unit) {
        errorAction = action
    }

    override fun handleStart() {
        // With no view attached nothing is shown, but the request still runs.
        view?.showProgress()
    }

    override fun handleSuccess(result: T) {
        // Progress hides before the action runs, so an action that shows progress again is not
        // undone.
        view?.hideProgress()
        successAction?.invoke(result)
    }

    override fun handleError(error: Throwable) {
        view?.hideProgress()
        // Every error is logged, even when no error action is set.
        ErrorLogger.log(error)
        errorAction?.invoke(error)
    }
}
