package com.norneno.domain.request

import app.core.data.config.AppConfig
import app.core.data.session.AuthState
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.norneno.data.dto.Client
import com.norneno.data.dto.Notification
import com.norneno.data.dto.PromoCode
import com.norneno.data.dto.about.About
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.foods.SpecialOffer
import com.norneno.data.dto.history.CourierPosition
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.settings.Settings
import com.norneno.data.ws.response.AuthResponse
import com.norneno.data.ws.response.ClientBonusesResponse
import com.norneno.data.ws.response.DocumentsResponse
import com.norneno.data.ws.response.ListResponse
import com.norneno.data.ws.response.MenuResponse
import com.norneno.data.ws.response.SuccessResponse
import java.lang.reflect.Type
import java.net.URLEncoder

/** One call to the shop's server: path (relative to api_url), method, JSON body and the answer's type. */
abstract class Request<T>(val path: String, val type: Type, val method: String = "GET", val body: Any? = null) {
    /** Runs on the main thread with the answer, before the handler gets it. */
    open fun onLoaded(result: T) {}
}

/**
 * Gson needs the full generic type ListResponse<item>; a class literal alone cannot carry the item
 * type.
 */
private fun listType(item: Class<*>): Type = TypeToken.getParameterized(ListResponse::class.java, item).type

/**
 * URLEncoder in UTF-8 turns a space into "+"; a null lastId is sent as an empty "lastId=".
 */
private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

/** The shop's settings; they fill AppConfig (and with it AppSettings, CurrencyConfig, ApiSettingsHolder, DeliveryModeHelper). */
class SettingsRequest : Request<Settings>("settings", Settings::class.java) {
    // Runs before the handler, so by the time the handler gets the answer, AppConfig and
    // everything read through it already hold the new settings.
    override fun onLoaded(result: Settings) = AppConfig.update(result)
}

/** The menu: categories with foods, and labels. */
class MenuRequest : Request<MenuResponse>("menu", MenuResponse::class.java)

/** The special offers. */
class SpecialOffersRequest : Request<ListResponse<SpecialOffer>>("offers", listType(SpecialOffer::class.java))

/** The contacts page: about text, social networks, phone, working hours, pickup points. */
class AboutRequest : Request<About>("about", About::class.java)

/** The shop's documents. */
class LoadDocumentsRequest : Request<DocumentsResponse>("documents", DocumentsResponse::class.java)

/** Asks the server to mail the signed-in client's data. */
class DownloadUserDataRequest(email: String) :
    Request<SuccessResponse>("client/data", SuccessResponse::class.java, "POST", mapOf("email" to email))

/** Deletes the signed-in client's data and account. */
class DeleteUserDataRequest : Request<SuccessResponse>("client", SuccessResponse::class.java, "DELETE")

/** Phone, captcha text and referral code: the server checks the captcha and calls with a code. */
class LoginRequest(authDto: AuthDto) : Request<SuccessResponse>("auth/login", SuccessResponse::class.java, "POST", authDto)

/**
 * Without a code: sends a new code by authDto.type. With the code: signs in, or for a new client
 * answers the fields to fill and, sent again with them, registers. A session is kept in AuthState.
 */
class AuthRequest(authDto: AuthDto) : Request<AuthResponse>("auth", AuthResponse::class.java, "POST", authDto) {
    /**
     * Only an answer with a session signs the client in. The answer that asks a new client for
     * fields has no session and leaves AuthState unchanged, so the request must be sent again with
     * them.
     */
    override fun onLoaded(result: AuthResponse) {
        result.session?.let {
            AuthState.session = it
            // The client is stored together with the session, whether the answer holds one or
            // null.
            AuthState.client = result.client
        }
    }
}

/** The signed-in client. */
class ClientRequest : Request<Client>("client", Client::class.java) {
    /**
     * The answer replaces the kept client, so screens reading AuthState.client see the server's
     * copy.
     */
    override fun onLoaded(result: Client) {
        AuthState.client = result
    }
}

/** Saves the client's name, birthday and gender. */
class UpdateClientRequest(client: Client) : Request<Client>("client", Client::class.java, "PUT", client) {
    /**
     * The server's answer, not the sent client, becomes the kept client, so anything the server
     * changed or refused shows up everywhere.
     */
    override fun onLoaded(result: Client) {
        AuthState.client = result
    }
}

/** The page of bonus operations after lastId (null = the first page). */
class ClientBonusesRequest(lastId: String?) :
    Request<ClientBonusesResponse>("client/bonuses?lastId=${encode(lastId.orEmpty())}", ClientBonusesResponse::class.java)

/** The client's addresses. */
class AddressesRequest : Request<ListResponse<Address>>("client/addresses", listType(Address::class.java))

/** Adds or updates an address, as its action says. */
class SaveAddressRequest(address: Address) : Request<Address>("client/addresses", Address::class.java, "POST", address)

/**
 * Sends an order: {"items": [{"foodId", "parameterId", "count", "modifiers": [{"id", "count"}]}], "pickup",
 * "pickupAddressId", "paymentId", "time" (yyyy-MM-ddTHH:mm:ss), "bonuses", "promoCodes": [...], "fields": {name: value}}.
 */
class CreateOrderRequest(order: JsonObject) : Request<Order>("orders", Order::class.java, "POST", order)

/** The client's orders, newest first, count of them from offset. */
class OrderHistoryRequest(offset: Int, count: Int) :
    Request<ListResponse<Order>>("orders?offset=$offset&count=$count", listType(Order::class.java))

/** One order with its current status. */
class OrderDetailsRequest(id: String) : Request<Order>("orders/${encode(id)}", Order::class.java)

/** Where the courier of an order is. */
class CourierPositionRequest(orderId: String) :
    Request<CourierPosition>("orders/${encode(orderId)}/courier", CourierPosition::class.java)

/** Checks a promo code; an unknown one fails with the server's message. */
class PromoCodeRequest(code: String) : Request<PromoCode>("promo?code=${encode(code)}", PromoCode::class.java)

/** The shop's notifications, newest first, count of them from offset. */
class NotificationsRequest(offset: Int, count: Int) :
    Request<ListResponse<Notification>>("notifications?offset=$offset&count=$count", listType(Notification::class.java))
