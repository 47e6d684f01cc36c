package com.norneno.data.ws.response

import com.norneno.data.dto.Client
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Label

/** The shop's documents (privacy policy, terms). */
data class DocumentsResponse(val documents: List<Document> = emptyList())

/** A document and its page. */
data class Document(val name: String = "", val url: String = "")

/** Whether the server did what was asked. */
data class SuccessResponse(val isSuccess: Boolean = false)

/** A page of the client's bonus operations. */
data class ClientBonusesResponse(val data: List<BonusReport>? = null)

/** The menu: categories with their foods, and the labels search offers. */
data class MenuResponse(val categories: List<CategoryFood> = emptyList(), val labels: List<Label>? = null)

/** A page of a list. */
data class ListResponse<T>(val data: List<T> = emptyList())

/** A sign-in step's answer: a session and the client, or the fields a new client must fill. */
data class AuthResponse(val session: String? = null, val client: Client? = null, val fieldError: FieldError? = null)

/** The server's refusal. */
data class ErrorResponse(val message: String? = null)
