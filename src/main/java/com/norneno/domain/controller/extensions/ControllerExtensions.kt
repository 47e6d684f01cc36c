package com.norneno.domain.controller.extensions

import com.norneno.domain.base.handler.ResponseHandler
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.request.Request

/** Sends the request; the handler gets the answer on the main thread. */
fun <T> NorneNoController.executeRequest(request: Request<T>, handler: ResponseHandler<T>) = execute(request, handler)
