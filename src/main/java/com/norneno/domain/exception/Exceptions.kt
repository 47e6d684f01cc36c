package com.norneno.domain.exception

/** The server could not be reached. */
class NoInternetException(cause: Throwable? = null) : Exception("No connection to the server", cause)

/** The server did not accept the session: nobody is signed in, or the session ended. */
class SessionNotFountException : Exception("Session not found")

/** The server refused a request; the message is the server's. */
class ServerException(message: String?, val code: Int) : Exception(message)
