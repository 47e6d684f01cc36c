/*
 * Drives the request controller against a stub shop server that is started before each test and
 * stopped after it. Every request goes through send, which turns the handler's success or error
 * callback into a Result. The tests check four things: the settings request fills the shared
 * config objects, the menu arrives as named categories with foods, each sign-in step fails or
 * succeeds as expected, and a created order appears in the history with its total. Config and auth
 * state are read from those shared objects after the requests, not from the responses.
 */
package com.norneno.domain

import android.os.Looper.getMainLooper
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.data.config.AppConfig
import app.core.data.config.CurrencyConfig
import app.core.data.session.AuthState
import com.google.gson.JsonParser
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.settings.isEnable
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.managers.ApiSettingsHolder
import com.norneno.domain.managers.DeliveryModeHelper
import com.norneno.domain.managers.foods.FoodsHelper
import com.norneno.domain.request.AuthRequest
import com.norneno.domain.request.ClientRequest
import com.norneno.domain.request.CreateOrderRequest
import com.norneno.domain.request.LoginRequest
import com.norneno.domain.request.MenuRequest
import com.norneno.domain.request.OrderHistoryRequest
import com.norneno.domain.request.Request
import com.norneno.domain.request.SettingsRequest
import com.norneno.stub.server.ShopServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The controller against the stub shop server: settings, menu, sign-in, an order in the history, no server. */
@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    /**
     * Set in start before every test; the sign-in test reads captcha texts and codes from it.
     */
    private lateinit var shop: ShopServer
    private val controller = NorneNoController()

    @Before
    fun start() {
        shop = ShopServer.start()
    }

    @After
    fun stop() = ShopServer.stop()

    /**
     * Blocks for up to 10 seconds. Each 10 ms it idles the Robolectric main looper, which runs
     * anything posted there, including the handler's callbacks.
     */
    private fun <T> send(request: Request<T>): Result<T> {
        // Stays null until one of the two callbacks fires; whichever fires sets it.
        var result: Result<T>? = null
        val handler = DefaultResponseHandler<T>()
        handler.onSuccess { result = Result.success(it) }
        handler.onError { result = Result.failure(it) }
        controller.executeRequest(request, handler)
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }
        // If neither callback came before the deadline, result is still null and the !! fails the
        // test with a NullPointerException.
        return result!!
    }

    @Test
    fun settingsFillTheConfigAndTheMenuComesAsCategoriesWithFoods() {
        // getOrThrow rethrows the request's error, so a failed settings load fails the test here
        // and not at the asserts.
        send(SettingsRequest()).getOrThrow()
        assertEquals("₽", CurrencyConfig.symbol())
        assertEquals(150.0, DeliveryModeHelper.deliveryCost, 0.0)
        assertEquals(2, AppConfig.AppSettings.regionalSettings?.pickupSettings?.addresses?.size)
        assertTrue(ApiSettingsHolder.preOrderSettings().isEnable())

        val menu = send(MenuRequest()).getOrThrow()
        assertEquals(listOf("Pizza", "Rolls", "Drinks"), menu.categories.map { it.name })
        // Six foods in all from the three categories.
        assertEquals(6, FoodsHelper.getFoods(menu.categories).size)
    }

    @Test
    fun signInWithTheLoggedCodeThenAnOrderIsListedWithItsTotal() {
        // Before any sign-in, asking for the client fails with SessionNotFountException.
        assertTrue(send(ClientRequest()).exceptionOrNull() is SessionNotFountException)
        // A plain OkHttp call outside the controller makes the stub issue a captcha for timestamp
        // 7, which captchaText("7") then reads back.
        OkHttpClient().newCall(okhttp3.Request.Builder().url(AppConfig.apiUrl() + "captcha/?timestamp=7").build()).execute().close()
        val dto = AuthDto().apply { phone = "+7 900 123-45-67"; captcha = "1" }
        assertTrue(send(LoginRequest(dto)).exceptionOrNull() is ServerException)
        dto.captcha = shop.captchaText("7")
        assertTrue(send(LoginRequest(dto)).getOrThrow().isSuccess)
        dto.code = "000000"
        assertTrue(send(AuthRequest(dto)).exceptionOrNull() is ServerException)
        // The phone was sent with spaces and dashes, but the code is looked up under the
        // digits-only form.
        dto.code = shop.codeFor("+79001234567")
        assertEquals("Anna", send(AuthRequest(dto)).getOrThrow().client?.name)
        assertTrue(AuthState.isAuthorized())

        // 2 x (590 + olives 50) = 1280, SALE10 takes 128, delivery 150 below 1500
        val order = JsonParser.parseString(
            """{"items": [{"foodId": 1, "parameterId": 12, "count": 2, "modifiers": [{"id": 1002, "count": 1}]}],
                "paymentId": "cash", "promoCodes": ["sale10"]}"""
        ).asJsonObject
        // The promo code goes out lowercase as sale10 and is still applied, since the total
        // includes SALE10's 128 off.
        val sent = send(CreateOrderRequest(order)).getOrThrow()
        assertEquals(1302.0, sent.total, 0.0)
        // The history holds only this order, with the id and total the creation response gave.
        assertEquals(listOf(sent.id to 1302.0), send(OrderHistoryRequest(0, 10)).getOrThrow().data.map { it.id to it.total })
    }

    @Test
    fun withoutAServerARequestFailsWithNoInternet() {
        // With nothing listening, the controller reports NoInternetException rather than a
        // ServerException.
        ShopServer.stop()
        assertTrue(send(MenuRequest()).exceptionOrNull() is NoInternetException)
    }
}
