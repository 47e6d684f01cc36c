package com.norneno.stub.server

import app.common.data.prefs.AppPreferences
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norneno.data.dto.Client
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.Gender
import com.norneno.data.dto.Notification
import com.norneno.data.dto.PromoCode
import com.norneno.data.dto.TextData
import com.norneno.data.dto.about.About
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.dto.foods.SpecialOffer
import com.norneno.data.dto.history.BonusOperation
import com.norneno.data.dto.history.CartOrder
import com.norneno.data.dto.history.CartOrderBonuses
import com.norneno.data.dto.history.CartOrderDiscount
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.dto.history.CartOrderModifier
import com.norneno.data.dto.history.CourierPosition
import com.norneno.data.dto.history.HistoryOffer
import com.norneno.data.dto.history.HistoryOfferType
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderAction
import com.norneno.data.dto.history.OrderStatus
import com.norneno.data.dto.history.OrderStatus.STATUS_ACCEPTED
import com.norneno.data.dto.history.OrderStatus.STATUS_COOKING
import com.norneno.data.dto.history.OrderStatus.STATUS_DONE
import com.norneno.data.dto.history.OrderStatus.STATUS_IN_TRANSIT
import com.norneno.data.dto.history.OrderStatus.STATUS_NOT_PROCESSED
import com.norneno.data.dto.history.OrderStatus.STATUS_READY
import com.norneno.data.dto.history.PickupDiscount
import com.norneno.data.dto.payment.PaymentType
import com.norneno.data.dto.settings.Settings
import com.norneno.data.dto.settings.discountOn
import com.norneno.data.ws.response.AuthResponse
import com.norneno.data.ws.response.ClientBonusesResponse
import com.norneno.data.ws.response.Document
import com.norneno.data.ws.response.DocumentsResponse
import com.norneno.data.ws.response.ErrorResponse
import com.norneno.data.ws.response.ListResponse
import com.norneno.data.ws.response.MenuResponse
import com.norneno.data.ws.response.SuccessResponse
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.BonusCalculator
import com.norneno.domain.managers.foods.FoodsHelper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.Date
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Stands in for the shop's server, which this repository does not have: an okhttp3 MockWebServer
 * dispatcher that serves every call of com.norneno.domain.request from shop.json and its own state
 * (captchas, sign-in codes, sessions, clients, addresses, orders, bonuses). Sign-in codes and captcha
 * texts are printed to the log (standard output); images are plain placeholders.
 * ShopServer.start() runs it on a free port of localhost and points the app's api_url setting at it.
 */
class ShopServer : Dispatcher() {
    /** The server's clock: orders move one status a minute along it. */
    var clock: () -> Long = System::currentTimeMillis

    private val gson = NorneNoController.gson
    private val data = javaClass.getResourceAsStream("shop.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    /** The settings it serves; a test may change them before the app asks. */
    var settings: Settings = gson.fromJson(data["settings"], Settings::class.java)
    /** The contacts page's about text and social networks it serves; a test may change them before the app asks. */
    var about: About = gson.fromJson(data["about"], About::class.java)
    private val menu = gson.fromJson(data["menu"], MenuResponse::class.java)
    private val foods = FoodsHelper.getFoods(menu.categories).associateBy { it.id }
    private val offers = data["offers"].asJsonArray.map { gson.fromJson(it, SpecialOffer::class.java) }
    private val promoCodes = data["promoCodes"].asJsonObject.entrySet().associate { it.key to it.value.asDouble }
    private val notifications = data["notifications"].asJsonArray.mapIndexed { i, it ->
        gson.fromJson(it, Notification::class.java).copy(date = Date(clock() - i * HOUR * 20))
    }
    private val clients = data["clients"].asJsonArray.map { gson.fromJson(it, Client::class.java) }
        .associateByTo(mutableMapOf()) { it.phone!! }
    private val bonuses = clients.keys.associateWithTo(mutableMapOf()) { phone ->
        MutableList(12) { i ->
            val date = Date(clock() - (i + 1) * DAY * 3)
            BonusReport("$phone-$i", date, 20.0 + i * 5, if (i % 3 == 0) 10.0 else 0.0, "ORDER", "Order N-${900 + i}",
                Date(date.time + DAY * 90), Date(date.time + DAY))
        }
    }
    private val captchas = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, String>()
    /** The referral code each phone gave at sign-in, read when it signs up. */
    private val referralCodes = mutableMapOf<String, String?>()
    private val sessions = mutableMapOf<String, String>()
    private val addresses = mutableMapOf<String, MutableList<Address>>()
    private val orders = mutableListOf<Pair<String, Order>>()
    private var nextUserId = 2001

    /** The captcha text the image of this timestamp shows (also printed to the log). */
    fun captchaText(timestamp: String): String? = synchronized(this) { captchas[timestamp] }

    /** The sign-in code last sent to this phone (also printed to the log). */
    fun codeFor(phone: String): String? = synchronized(this) { codes[normalize(phone)] }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val base = url.newBuilder().encodedPath("/").query(null).build().toString()
        val path = url.pathSegments.filter { it.isNotEmpty() }
        return try {
            val body = request.body.readUtf8().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject }
            val answer = route(request.method!!, path, url.queryParameter("offset")?.toInt() ?: 0,
                url.queryParameter("count")?.toInt() ?: 10, { url.queryParameter(it) }, body, base) { sessionPhone(request) }
            answer as? MockResponse ?: MockResponse().setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(answer).replace("{base}", base))
        } catch (e: Exception) {
            MockResponse().setResponseCode((e as? Refusal)?.code ?: 500).setBody(gson.toJson(ErrorResponse(e.message)))
        }
    }

    private fun route(
        method: String, path: List<String>, offset: Int, count: Int, query: (String) -> String?,
        body: JsonObject?, base: String, phone: () -> String
    ): Any = when ("$method " + path.mapIndexed { i, it -> if (i == 1 && path[0] in ID_PATHS) "#" else it }.joinToString("/")) {
        "GET settings" -> settings
        "GET menu" -> menu
        "GET offers" -> ListResponse(offers)
        "GET about" -> about.copy(phone = settings.district?.phone,
            days = settings.regional?.days, pickupAddresses = settings.regional?.pickupSettings?.addresses)
        "GET documents" -> DocumentsResponse(data["documents"].asJsonArray.mapIndexed { i, it ->
            Document(it.asJsonObject["name"].asString, "${base}documents/$i")
        })
        "GET documents/#" -> html(data["documents"].asJsonArray[path[1].toInt()].asJsonObject["text"].asString)
        "GET captcha" -> {
            val text = Random.nextInt(1000, 10000).toString()
            captchas[query("timestamp").orEmpty()] = text
            println("ShopServer: captcha ${query("timestamp")} reads $text")
            image(0xEEEEEE)
        }
        "GET images/#" -> image(path[1].hashCode() and 0xFFFFFF)
        "GET pay/#" -> html("Payment page of order ${path[1]}")
        "POST auth/login" -> {
            val number = normalize(body.string("phone") ?: refuse(400, "Enter the phone"))
            val captcha = captchas.entries.firstOrNull { it.value == body.string("captcha") }
                ?: refuse(400, "The captcha text is wrong")
            captchas.remove(captcha.key)
            referralCodes[number] = body.string("referralCode")
            sendCode(number, "CALL")
            SuccessResponse(true)
        }
        "POST auth" -> signIn(body!!)
        "GET client" -> clients[phone()]!!
        "PUT client" -> phone().let { number ->
            val change = gson.fromJson(body, Client::class.java)
            val client = clients.getValue(number)
            client.copy(name = change.name ?: client.name, dateOfBirth = change.dateOfBirth ?: client.dateOfBirth,
                gender = change.gender ?: client.gender).also { clients[number] = it }
        }
        "GET client/bonuses" -> bonuses.getValue(phone()).let { list ->
            val from = list.indexOfFirst { it.id == query("lastId") } + 1
            ClientBonusesResponse(list.drop(from).take(10))
        }
        "GET client/addresses" -> ListResponse(addresses[phone()].orEmpty())
        "POST client/addresses" -> saveAddress(phone(), body!!)
        "POST client/data" -> SuccessResponse(true).also { println("ShopServer: data of ${phone()} mailed to ${body.string("email")}") }
        "DELETE client" -> phone().let { number ->
            clients.remove(number)
            bonuses.remove(number)
            addresses.remove(number)
            orders.removeAll { it.first == number }
            sessions.values.removeAll { it == number }
            SuccessResponse(true)
        }
        "POST orders" -> current(createOrder(phone(), body!!, base))
        "GET orders" -> phone().let { number ->
            ListResponse(orders.filter { it.first == number }.reversed().drop(offset).take(count).map { current(it.second) })
        }
        "GET orders/#" -> current(order(phone(), path[1]))
        "GET orders/#/courier" -> current(order(phone(), path[1])).let { CourierPosition(it.latitude, it.longitude) }
        "GET promo" -> query("code").orEmpty().uppercase().let { code ->
            PromoCode(code, promoCodes[code] ?: refuse(404, "There is no promo code $code"))
        }
        "GET notifications" -> ListResponse(notifications.drop(offset).take(count))
        else -> refuse(404, "No such call: $method ${path.joinToString("/")}")
    }

    private fun sessionPhone(request: RecordedRequest): String =
        sessions[request.getHeader(NorneNoController.SESSION_HEADER)] ?: refuse(401, "Session not found")

    private fun sendCode(phone: String, type: String?) {
        val code = Random.nextInt(100000, 1000000).toString()
        codes[phone] = code
        println("ShopServer: sign-in code for $phone by ${type ?: "CALL"}: $code")
    }

    /** Without a code sends one; a right code signs in a known client, or registers one once the name is given. */
    private fun signIn(body: JsonObject): AuthResponse {
        val phone = normalize(body.string("phone") ?: refuse(400, "Enter the phone"))
        val code = body.string("code") ?: return AuthResponse().also { sendCode(phone, body.string("type")) }
        if (code != codes[phone]) refuse(400, "The code is wrong")
        val client = clients[phone] ?: run {
            val name = body.string("name")
            if (name.isNullOrBlank()) return AuthResponse(fieldError = FieldError("", ""))
            val accrual = settings.bonuses?.ruleSettings?.accrual
            val registration = accrual?.registrationBalance ?: 0.0
            val userId = "${nextUserId++}"
            bonuses[phone] = mutableListOf(BonusReport("$phone-r", Date(clock()), registration, 0.0, "REGISTRATION", "Sign-up gift"))
            // A referral code that is some client's promo code gives both clients the settings' referral bonuses.
            val inviter = referralCodes[phone]?.let { referralCode -> clients.values.firstOrNull { it.promoCode == referralCode } }
            val invited = inviter?.let { accrual?.referral?.invited } ?: 0.0
            if (inviter != null) {
                val reward = accrual?.referral?.inviter ?: 0.0
                clients[inviter.phone!!] = inviter.copy(balance = (inviter.balance ?: 0.0) + reward)
                bonuses.getOrPut(inviter.phone) { mutableListOf() }.add(0, BonusReport("${inviter.phone}-i$phone", Date(clock()), reward, 0.0,
                    "REFERRAL", "Invited $name"))
                bonuses.getValue(phone).add(0, BonusReport("$phone-i", Date(clock()), invited, 0.0, "REFERRAL", "Invited by ${inviter.name}"))
            }
            Client(userId, phone, name, body.string("birthday"), body.string("gender")?.let(Gender::valueOf), registration + invited,
                "REF" + userId.padStart(5, '0')).also { clients[phone] = it }
        }
        codes.remove(phone)
        val session = UUID.randomUUID().toString()
        sessions[session] = phone
        return AuthResponse(session, client)
    }

    private fun saveAddress(phone: String, body: JsonObject): Address {
        val list = addresses.getOrPut(phone) { mutableListOf() }
        val address = gson.fromJson(body, Address::class.java)
        if (body.string("action") == "update") {
            val index = list.indexOfFirst { it.id == address.id }
            if (index < 0) refuse(404, "No such address")
            list[index] = address
        } else {
            address.setAddressId((list.size + 1).toString())
            list.add(address)
        }
        return address
    }

    /** Prices the order from the menu and the settings: discounts, bonuses, delivery, gift offers. */
    private fun createOrder(phone: String, body: JsonObject, base: String): Order {
        val client = clients.getValue(phone)
        val regional = settings.regional!!
        var sum = 0.0
        val items = body["items"].asJsonArray.map { it.asJsonObject }.map { item ->
            val food = foods[item["foodId"].asInt] ?: refuse(400, "No such food")
            val parameter = food.parameters.orEmpty().firstOrNull { it.id == item["parameterId"].asInt } ?: refuse(400, "No such size")
            val all = parameter.modifiers.orEmpty().flatMap { it.modifiers }
            val modifiers = item["modifiers"]?.asJsonArray?.map { it.asJsonObject }.orEmpty().map { chosen ->
                val modifier = all.firstOrNull { it.id == chosen["id"].asInt } ?: refuse(400, "No such modifier")
                CartOrderModifier(modifier.name, modifier.getCalculatedPrice(parameter), chosen["count"].asInt, modifier.id)
            }
            val count = item["count"].asInt
            sum += (parameter.price + modifiers.sumOf { it.cost * it.count }) * count
            val sale = parameter.oldPrice?.minus(parameter.price)?.takeIf { it > 0 }
            CartOrderItem(food.image?.originalImage, "${food.name} - ${parameter.name}", count, parameter.price, modifiers,
                listOfNotNull(sale?.let { HistoryOffer(HistoryOfferType.DISCOUNT, "Sale", it) }), food.id, parameter.id)
        }
        if (items.isEmpty()) refuse(400, "The basket is empty")
        val pickup = body["pickup"]?.asBoolean == true
        val minSum = if (pickup) regional.pickupSettings?.minSum ?: 0.0 else regional.deliverySettings?.minSum ?: 0.0
        if (sum < minSum) refuse(400, "The smallest order is ${minSum.toLong()}")
        val payment = regional.payments.orEmpty().firstOrNull { it.id == body.string("paymentId") } ?: refuse(400, "Choose a payment")
        val percent = body["promoCodes"]?.asJsonArray?.sumOf { promoCodes[it.asString.uppercase()] ?: 0.0 } ?: 0.0
        val promo = sum * percent / 100
        val pickupSettings = regional.pickupSettings?.takeIf { pickup }
        val discount = BonusCalculator.round(min(sum, promo + pickupSettings.discountOn(sum)))
        val rules = settings.bonuses?.ruleSettings
        val withdraw = min(body["bonuses"]?.asDouble ?: 0.0,
            floor(min(client.balance ?: 0.0, (sum - discount) * (rules?.maxWithdrawPercent ?: 0.0) / 100)))
        val paid = max(0.0, sum - discount - withdraw)
        val delivery = regional.deliverySettings
        val deliveryCost = if (pickup || delivery == null || delivery.freeFrom > 0 && paid >= delivery.freeFrom) 0.0 else delivery.cost
        val accrual = floor(paid * (rules?.accrual?.percent ?: 0.0) / 100)
        val id = "${orders.size + 1}"
        val gift = offers.firstOrNull { it.giftFoodId != null && sum >= (it.minSum ?: 0.0) }?.let { offer ->
            foods[offer.giftFoodId]?.let { CartOrderItem(it.image?.originalImage, "${it.name} - ${it.parameters?.first()?.name}", 1, 0.0,
                offers = listOf(HistoryOffer(HistoryOfferType.FREE_ITEM, offer.name))) }
        }
        val now = Date(clock())
        clients[phone] = client.copy(balance = (client.balance ?: 0.0) - withdraw)
        bonuses.getOrPut(phone) { mutableListOf() }.add(0, BonusReport("$phone-o$id", now, accrual, 0.0, "ORDER",
            "Order N-${1000 + orders.size}", Date(now.time + DAY * 90), Date(now.time + DAY)))
        val groups = regional.fields.orEmpty().associate { it.name to it.fields }
        val order = Order(id, "N-${1000 + orders.size}", now, STATUS_NOT_PROCESSED, payment.type == PaymentType.URL, paid + deliveryCost,
            regional.pickupSettings?.addresses?.firstOrNull { it.id == body["pickupAddressId"]?.asInt }?.takeIf { pickup },
            !pickup, haveFeedback = false, fields = body["fields"]?.asJsonObject?.entrySet()?.map { TextData(it.key, false, groups[it.key], it.value.asString) },
            cartOrder = CartOrder(items + listOfNotNull(gift), CartOrderDiscount(percent,
                PickupDiscount(pickupSettings?.discount?.toString(), pickupSettings?.discountType)),
                CartOrderBonuses(BonusOperation(accrual), BonusOperation(withdraw)), deliveryCost),
            paymentUrl = "${base}pay/$id".takeIf { payment.type == PaymentType.URL })
        orders.add(phone to order)
        return order
    }

    private fun order(phone: String, id: String): Order =
        orders.firstOrNull { it.first == phone && it.second.id == id }?.second ?: refuse(404, "No such order")

    /** The order as it stands now: a status a minute; in transit the courier goes from the first point towards the client. */
    private fun current(order: Order): Order {
        val handOver = if (order.courier == true) STATUS_IN_TRANSIT else STATUS_READY
        val steps = listOf(STATUS_NOT_PROCESSED, STATUS_ACCEPTED, STATUS_COOKING, handOver, STATUS_DONE)
        val elapsed = clock() - order.date.time
        val step = min(elapsed / MINUTE, steps.size - 1L).toInt()
        val start = settings.regional?.pickupSettings?.addresses?.firstOrNull()
        val driven = ((elapsed - 3 * MINUTE).toDouble() / MINUTE).takeIf { steps[step] == STATUS_IN_TRANSIT }
        return order.copy(status = steps[step],
            minutesToDone = ((steps.size - 1) * MINUTE - elapsed).takeIf { it > 0 }?.let { (it / MINUTE + 1).toInt() },
            actions = steps.take(step + 1).mapIndexed { i, status -> OrderAction(title(status), Date(order.date.time + i * MINUTE)) },
            latitude = driven?.let { (start?.latitude ?: 0f) + 0.02 * it }, longitude = driven?.let { (start?.longitude ?: 0f) + 0.03 * it })
    }

    private fun title(status: OrderStatus) = status.name.removePrefix("STATUS_").replace('_', ' ').lowercase()
        .replaceFirstChar(Char::uppercase)

    private fun image(color: Int): MockResponse {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, 64, 64, IntArray(64 * 64) { color }, 0, 64)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png.toByteArray()))
    }

    private fun html(text: String) = MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>$text</body></html>")

    private fun JsonObject?.string(name: String): String? = this?.get(name)?.takeUnless(JsonElement::isJsonNull)?.asString

    private fun normalize(phone: String) = "+" + phone.filter(Char::isDigit)

    private fun refuse(code: Int, message: String): Nothing = throw Refusal(code, message)

    private class Refusal(val code: Int, message: String) : Exception(message)

    companion object {
        private const val MINUTE = 60_000L
        private const val HOUR = 60 * MINUTE
        private const val DAY = 24 * HOUR
        private val ID_PATHS = setOf("documents", "images", "pay", "orders")
        private var server: MockWebServer? = null

        /** Starts the shop on a free port of localhost and points the app's api_url setting at it. */
        fun start(): ShopServer {
            stop()
            val shop = ShopServer()
            server = MockWebServer().apply {
                dispatcher = shop
                start(InetAddress.getByName("localhost"), 0)
                AppPreferences.setApiUrl(url("/").toString())
            }
            return shop
        }

        fun stop() {
            server?.shutdown()
            server = null
        }
    }
}
