/*
 * Renders the details screen for one past order, switching between a progress indicator and a
 * scrolling content area that it fills with rows. showOrder drives the work. It asks
 * OrderFieldsBuilder for titled field groups and appends one TitleListView per group, in map
 * iteration order. The basket group is followed by cart rows and a summary block, and the
 * operation group is followed by action rows. The write-feedback button's visibility is set after
 * that. Nothing here removes earlier rows, so each showOrder call appends a full new set to
 * infoGroup. Click handlers come from the caller through setRepeatClick and setWriteFeedback.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.annotation.AttrRes
import app.core.data.config.AppConfig
import app.core.extensions.bindView
import app.core.extensions.formatPrice
import app.core.extensions.formatSum
import app.core.extensions.getString
import app.core.extensions.hide
import app.core.extensions.isEmpty
import app.core.extensions.setVisible
import app.core.extensions.show
import app.core.extensions.toInt
import app.core.ui.feature.history.details.OrderFieldsBuilder
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderAction
import com.norneno.data.dto.history.OrderStatus
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.history.OrderStatusHelper
import com.norneno.presentation.base.view.ProgressView2
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.titlelist.TitleModel

class HistoryDetailsViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), HistoryDetailsView {
    private val progressView by bindView<ProgressView2>(R.id.progress_view)
    private val mainGroup by bindView<ScrollView>(R.id.history_details_group)
    private val infoGroup by bindView<LinearLayout>(R.id.history_details_info_group)
    private val reorderView by bindView<View>(R.id.history_details_reorder)
    private val writeFeedbackView by bindView<View>(R.id.history_details_write_feedback)
    private val inflater = LayoutInflater.from(context)

    /**
     * Hides the scroll content and the reorder button. The write-feedback button is not touched
     * here; only updateFeedbackVisibility changes it.
     */
    override fun showLoading() {
        progressView.show()
        mainGroup.hide()
        reorderView.hide()
    }

    /**
     * Shows the reorder button unconditionally, whatever the order's status.
     */
    override fun showContent() {
        progressView.hide()
        mainGroup.show()
        reorderView.show()
    }

    override fun showOrder(order: Order) {
        val fieldGroups = OrderFieldsBuilder.build(context, order)
        addFieldGroups(fieldGroups, order)
        updateFeedbackVisibility(order)
    }

    /**
     * The button shows only when all three conditions hold. First, the regional options enable
     * feedback; a null anywhere in that config chain counts as off. Second, haveFeedback is
     * explicitly false; null hides the button. Third, the status is neither not processed nor
     * canceled. Example: haveFeedback false but status canceled leaves the button hidden.
     */
    private fun updateFeedbackVisibility(order: Order) {
        val isFeedbackEnabled: Boolean = AppConfig.AppSettings.regionalSettings?.info?.options?.isSupportFeedback == true
        val orderNativeStatus = OrderStatusHelper.getStatus(order)
        val showWriteFeedback: Boolean =
                order.haveFeedback != null && order.haveFeedback == false
                        && orderNativeStatus != OrderStatus.STATUS_NOT_PROCESSED
                        && orderNativeStatus != OrderStatus.STATUS_CANCELED
        writeFeedbackView.setVisible(showWriteFeedback && isFeedbackEnabled)
    }

    /**
     * Groups are matched to extra content by comparing their title with two localized hint
     * strings. A group whose title differs from both gets only its own list. Each extra row is
     * appended right after its group's list, so it appears directly below that group.
     */
    private fun addFieldGroups(fieldGroups: Map<String, List<TitleModel>>, order: Order) {
        val basketHint = getString(PersonalFields.BASKET.getDescription())
        val orderHint = getString(PersonalFields.HISTORY_OPERATION.getDescription())
        for ((groupName, value) in fieldGroups) {
            val titleListView = TitleListView(context)
            titleListView.setItems(groupName, value)
            infoGroup.addView(titleListView)
            when (groupName) {
                basketHint -> addItems(order)
                orderHint -> addActions(order.actions, titleListView)
            }
        }
    }

    /**
     * When isEmpty reports no actions, the operation group's own list is hidden rather than left
     * showing a title with nothing under it.
     */
    private fun addActions(actions: List<OrderAction>?, actionView: View) {
        if (isEmpty(actions)) {
            actionView.hide()
            return
        }

        // The text style is read from config once and passed to every action row.
        val style = toInt(AppConfig.AppSettings.getActionTextStyle())
        // Inflating with infoGroup as parent and attachToRoot false gives the row the parent's
        // layout params; addView then attaches it. The cast fails at runtime unless the layout's
        // root is a HistoryActionsView.
        actions?.forEach { action ->
            val actionsView = inflater.inflate(
                R.layout.history_actions_view,
                infoGroup,
                false
            ) as HistoryActionsView
            actionsView.bind(action, style)
            infoGroup.addView(actionsView)
        }
    }

    /**
     * Adds one basket row per cart item. The summary is added right after, so it sits below the
     * last item.
     */
    private fun addItems(order: Order) {
        order.cartOrder.items.forEach { item ->
            val itemView = inflater.inflate(
                    R.layout.list_item_basket,
                    infoGroup,
                    false
            )
            CartItemHolder(itemView).bind(item)
            infoGroup.addView(itemView)
        }
        addSummary(order)
    }

    private fun addSummary(order: Order) {
        // The spacer is zero wide and spacing_normal tall, so it adds only vertical space before
        // the summary.
        val emptyDividerView = View(context)
        val padding = context.resources.getDimensionPixelSize(R.dimen.spacing_normal)
        emptyDividerView.layoutParams = LinearLayout.LayoutParams(0, padding)
        infoGroup.addView(emptyDividerView)

        // Summary rows are added in a fixed order: discount, pickup discount, total, bonus
        // accrual, bonus withdrawal. Only the total is always present.
        val titleList = TitleListView(context)
        val items = mutableListOf<OrderTitleModel>()
        // The discount row appears only for a positive value; a missing or zero discount adds no
        // row.
        order.cartOrder.discount?.items?.let { discount ->
            if (discount > 0) {
                val model = TextDataModelName.ORDER_DISCOUNT
                val discountText = String.format(
                    getString(R.string.discount_format),
                    discount
                )
                items.add(
                    OrderTitleModel(
                        model,
                        getString(model.hintResId),
                        discountText
                    )
                )
            }
        }
        order.cartOrder.discount?.pickup?.amount?.takeIf(String::isNotEmpty)?.let { pickupAmount ->
            val type = order.cartOrder.discount?.pickup?.discountType
            val pickupDiscountText = when (type) {
                DiscountType.PERCENT ->
                    String.format(
                        getString(R.string.discount_format),
                        pickupAmount
                    )
                else -> pickupAmount.toDouble().formatPrice()
            }
            val pickupDiscountModel = TextDataModelName.ORDER_DISCOUNT_PICKUP
            items.add(
                OrderTitleModel(
                    pickupDiscountModel,
                    getString(pickupDiscountModel.hintResId),
                    pickupDiscountText
                )
            )
        }
        val totalText = order.total.formatPrice()
        val totalModel = TextDataModelName.ORDER_TOTAL
        items.add(
            OrderTitleModel(
                totalModel,
                getString(totalModel.hintResId),
                totalText
            )
        )

        val status = OrderStatusHelper.getStatus(order)
        // A missing accrual counts as 0.0, which adds no row. Missing bonus settings count as not
        // hidden.
        val accrualValue: Double = order.cartOrder.bonuses?.accrual?.sum ?: 0.0
        val isAccrualHidden: Boolean =
            AppConfig.AppSettings.getBonusesSettings()?.hideAccrual ?: false
        if (accrualValue > 0 && !isAccrualHidden) {
            // Not-processed and canceled orders get their own accrual wording; every other status
            // uses the general text.
            val text = when (status) {
                OrderStatus.STATUS_NOT_PROCESSED ->
                    getString(R.string.history_details_bonuses_accrual_status_not)
                OrderStatus.STATUS_CANCELED ->
                    getString(R.string.history_details_bonuses_accrual_status_canceled)
                else ->
                    getString(R.string.history_details_bonuses_accrual)
            }
            val model = TextDataModelName.ORDER_BONUSES_ACCRUAL
            items.add(
                OrderTitleModel(
                    model,
                    text,
                    formatSum(
                        accrualValue
                    )
                )
            )
        }
        val withdrawValue: Double = order.cartOrder.bonuses?.withdraw?.sum ?: 0.0

        // Withdrawal is shown for any positive value; the hideAccrual setting does not apply to
        // it.
        if (withdrawValue > 0) {
            val text = when (status) {
                OrderStatus.STATUS_NOT_PROCESSED ->
                    getString(R.string.history_details_bonuses_withdraw_status_not)
                OrderStatus.STATUS_CANCELED ->
                    getString(R.string.history_details_bonuses_withdraw_status_canceled)
                else ->
                    getString(R.string.history_details_bonuses_withdraw)
            }
            val model = TextDataModelName.ORDER_BONUSES_WITHDRAW
            items.add(
                OrderTitleModel(
                    model,
                    text,
                    formatSum(withdrawValue)
                )
            )
        }
        // The summary list is given a null title.
        titleList.setItems(null, items)
        infoGroup.addView(titleList)
    }

    /**
     * Each call replaces the previous click listener on the reorder button.
     */
    override fun setRepeatClick(action: () -> Unit) {
        reorderView.setOnClickListener { action() }
    }

    override fun setWriteFeedback(action: () -> Unit) {
        writeFeedbackView.setOnClickListener { action() }
    }
}
