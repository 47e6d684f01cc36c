/*
 * Lists the form and order-summary fields as enum constants, each tying a field to the string
 * resource that serves as its hint. Checkout and address rows (PersonalInfoModel) and order
 * summary rows (OrderTitleModel) name their field by one of these constants.
 */
package com.norneno.data.dto.textdata

import androidx.annotation.StringRes
import com.NorneNo.KazanKamin.R

/** The fields the app knows; the name is the server's field key. */
enum class TextDataModelName(@StringRes val hintResId: Int) {
    /**
     * Renaming a constant changes the key it matches, because the constant's name is the key
     * itself. The hint resource can be changed freely.
     */
    CLIENT_USER_ID(R.string.field_client_user_id),
    CLIENT_PHONE(R.string.field_client_phone),
    CLIENT_NAME(R.string.field_client_name),
    CLIENT_BIRTHDAY(R.string.field_client_birthday),
    CLIENT_GENDER(R.string.field_client_gender),
    CLIENT_BALANCE_BONUSES(R.string.field_client_balance_bonuses),
    CLIENT_REFERRAL_CODE(R.string.field_client_referral_code),
    CLIENT_ADDRESSES(R.string.field_client_addresses),
    SENDER_PHONE(R.string.field_sender_phone),
    RECIPIENT_PHONE(R.string.field_recipient_phone),
    CANDIDATE_PHONE(R.string.field_candidate_phone),
    ADDRESS_NAME(R.string.field_address_name),
    ADDRESS_TYPE(R.string.field_address_type),
    ADDRESS_STREET(R.string.field_address_street),
    ADDRESS_HOUSE(R.string.field_address_house),
    ADDRESS_FLAT(R.string.field_address_flat),
    ORDER_COMMENT(R.string.field_order_comment),
    CHANGE(R.string.field_change),
    PAYMENT_TYPE(R.string.field_payment_type),
    PICKUP(R.string.field_pickup),
    PRE_ORDER_DELIVER_TO(R.string.field_pre_order_deliver_to),
    PRE_ORDER_PREPARE_FOR(R.string.field_pre_order_prepare_for),
    SELECT_ADDRESS(R.string.field_select_address),
    SELECT_LOCATION(R.string.field_select_location),
    /**
     * These constants label the order's money rows: discounts, total and bonuses.
     */
    ORDER_DISCOUNT(R.string.field_order_discount),
    ORDER_DISCOUNT_PICKUP(R.string.field_order_discount_pickup),
    ORDER_TOTAL(R.string.field_order_total),
    ORDER_BONUSES_ACCRUAL(R.string.field_order_bonuses_accrual),
    ORDER_BONUSES_WITHDRAW(R.string.field_order_bonuses_withdraw)
}
