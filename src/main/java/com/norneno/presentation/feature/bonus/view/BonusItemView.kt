/*
 * Shows one bonus report as a card and keeps its availability and expiry labels up to date.
 * bindBonus stores the report and fills every field. updateAvailableText and updateExpireText then
 * choose each label from the days left: a date for three or more, a time for one or two, a live
 * countdown on the day itself, and a fixed string for past days. Each countdown is a
 * BonusCountDownTimer held in its own field. Every update cancels the old timer first, detaching
 * cancels both, attaching rebuilds both labels, and a finished countdown binds the stored report
 * again so colour and labels follow the new state.
 */
package com.norneno.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.domain.managers.BonusIconProvider
import com.norneno.domain.date.CalendarProvider
import com.norneno.domain.format.DateFormatter
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.utils.DateUtils
import app.core.data.config.AppConfig.AppSettings
import app.core.extensions.PriceFormatter
import app.core.extensions.ResourceUtils
import app.core.extensions.getColorCompat
import app.core.extensions.hide
import app.core.extensions.show
import app.core.ui.feature.bonus.BonusCountDownTimer
import kotlinx.android.synthetic.main.item_bonus.view.*

class BonusItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    // Hour:minute format is used when the date is one or two days away, while dateFormat renders
    // dates three or more days away.
    private val timeFormat: DateFormatter = DateFormatter("HH:mm")
    private val dateFormat: DateFormatter = DateFormatter.create()

    // Last report given to bindBonus; while it is null both update methods only cancel their timer
    // and return.
    private var bonus: BonusReport? = null

    // One timer per label, so each update can cancel its own countdown without touching the other.
    private var expireTimer: BonusCountDownTimer? = null
    private var availableTimer: BonusCountDownTimer? = null

    // Rebuilds both labels, which restarts any countdown that onDetachedFromWindow cancelled.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        updateAvailableText()
        updateExpireText()
    }

    // Cancelling both timers stops ticks from writing into this view while it is off the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        expireTimer?.cancel()
        availableTimer?.cancel()
    }

    fun bindBonus(bonusReport: BonusReport) {
        this.bonus = bonusReport

        itemBonusDate.setDate(bonusReport.date)

        // Remaining balance, e.g. sum 100 and sumExpended 30 gives 70, while 100 and 100 gives 0.
        val bonusCost = bonusReport.sum - bonusReport.sumExpended
        itemBonusCost.text = PriceFormatter.format(bonusCost)
        // Red when nothing is left or the expiry moment has passed, green otherwise; isExpired
        // reads the bonus field, so the assignment above must come first.
        itemBonusCost.setTextColor(if (bonusCost <= 0 || isExpired()) {
            context.getColorCompat(R.color.pinkish_red)
        } else {
            context.getColorCompat(R.color.pea_green)
        })

        updateAvailableText()

        itemBonusDescription.setIcon(BonusIconProvider.iconFor(bonusReport.type, AppSettings.current()))
        itemBonusDescription.setText(bonusReport.description)
        itemBonusSum.text = PriceFormatter.format(bonusReport.sum)
        itemBonusSumExpended.text = PriceFormatter.format(bonusReport.sumExpended)

        updateExpireText()
    }


    private fun updateExpireText() {
        // A countdown of the bonus shown before stops; the label is rebuilt for this one.
        expireTimer?.cancel()
        val bonus = bonus ?: return

        val dateExpire = bonus.dateExpire
        // No expiry date means the bonus never expires, so no day count or timer is needed.
        if (dateExpire == null) {
            itemBonusDateExpire.setText(R.string.bonus_indefinitely)
            return
        }

        // A spent bonus shows "spent" even if its expiry is today, so no countdown starts for it.
        if (bonus.sum - bonus.sumExpended <= 0) {
            itemBonusDateExpire.setText(R.string.bonus_spent)
            return
        }

        // number of days until the date, reported through the callback
        var expireDays = 0
        // expireDays starts at 0, so if the callback has not set it before the when runs, the
        // countdown branch is taken.
        DateUtils.daysBetween(dateExpire) { days ->
            expireDays = days
        }
        // E.g. 5 days gives the full date, 2 gives the after-tomorrow text with the time, 0 starts
        // a countdown, and -1 gives the fixed expired text.
        when (expireDays) {
            in 3 until Int.MAX_VALUE ->
                itemBonusDateExpire.text = String.format(ResourceUtils.getString(R.string.bonus_expire_in), dateFormat.format(dateExpire))
            2 ->
                itemBonusDateExpire.text = String.format(ResourceUtils.getString(R.string.bonus_expire_after_tomorrow_in), timeFormat.format(dateExpire))
            1 ->
                itemBonusDateExpire.text = String.format(ResourceUtils.getString(R.string.bonus_expire_tomorrow_in), timeFormat.format(dateExpire))
            0 ->
                startExpireTimer()
            else ->
                itemBonusDateExpire.setText(R.string.bonus_expire)
        }
    }

    private fun updateAvailableText() {
        availableTimer?.cancel()
        val bonus = bonus ?: return

        val dateAvailable = bonus.dateAvailable

        if (dateAvailable == null) {
            itemBonusDateAvailable.hide()
            return
        }

        // The label is shown again here because an earlier bind of this view may have hidden it.
        if (isAvailableNow()) {
            itemBonusDateAvailable.hide()
            return
        } else {
            itemBonusDateAvailable.show()
        }

        // number of days until the date, reported through the callback
        var availableDays = 0
        DateUtils.daysBetween(dateAvailable) { days ->
            availableDays = days
        }
        // Same day mapping as the expiry label: 3 or more gives a date, 2 or 1 gives a time, 0
        // gives a countdown, and a negative count gives fixed text.
        when (availableDays) {
            in 3 until Int.MAX_VALUE ->
                itemBonusDateAvailable.text = String.format(ResourceUtils.getString(R.string.bonus_available_in), dateFormat.format(dateAvailable))
            2 ->
                itemBonusDateAvailable.text = String.format(ResourceUtils.getString(R.string.bonus_available_after_tomorrow_in), timeFormat.format(dateAvailable))
            1 ->
                itemBonusDateAvailable.text = String.format(ResourceUtils.getString(R.string.bonus_available_tomorrow_in), timeFormat.format(dateAvailable))
            0 ->
                startAvailableTimer()
            else ->
                itemBonusDateAvailable.setText(R.string.bonus_available)
        }
    }

    // A missing date counts as available, and a date equal to now counts as reached.
    private fun isAvailableNow(): Boolean {
        val dateAvailable = bonus?.dateAvailable ?: return true
        return CalendarProvider.calendarOf(dateAvailable).timeInMillis <= CalendarProvider.now().timeInMillis
    }

    // A missing date counts as never expired, and a date equal to now counts as expired.
    private fun isExpired(): Boolean {
        val dateExpire = bonus?.dateExpire ?: return false
        return CalendarProvider.calendarOf(dateExpire).timeInMillis <= CalendarProvider.now().timeInMillis
    }

    private fun startAvailableTimer() {
        availableTimer?.cancel()

        val dateAvailable = bonus?.dateAvailable
        // Checked again because the moment may pass between the day count and this call; the label
        // is then hidden instead of running a timer.
        if (dateAvailable == null || isAvailableNow()) {
            itemBonusDateAvailable.hide()
            return
        }

        availableTimer = BonusCountDownTimer(dateAvailable).apply {
            setPrefix(ResourceUtils.getString(R.string.bonus_available_from_timer))
            setOnTick { formattedTime ->
                itemBonusDateAvailable.text = formattedTime
            }
            // Binding again reruns both updates; by then isAvailableNow is true, so the label
            // hides.
            setOnFinish {
                bonus?.let { bindBonus(it) }
            }
        }.also { timer ->
            timer.start()
        }
    }

    private fun startExpireTimer() {
        expireTimer?.cancel()

        val dateExpire = bonus?.dateExpire
        // An expiry already reached shows the fixed expired text rather than a zero countdown.
        if (dateExpire == null || isExpired()) {
            itemBonusDateExpire.setText(R.string.bonus_expire)
            return
        }

        expireTimer = BonusCountDownTimer(dateExpire).apply {
            setPrefix(ResourceUtils.getString(R.string.bonus_expire_from_timer))
            setOnTick { formattedTime ->
                itemBonusDateExpire.text = formattedTime
            }
            // Binding again recolours the cost red, because isExpired is now true, and reruns the
            // expiry label.
            setOnFinish {
                bonus?.let { bindBonus(it) }
            }
        }.also { timer ->
            timer.start()
        }
    }
}
