/*
 * Shows one weekday row: the localized day name taken from a Calendar, and either the working
 * hours or a day-off label taken from a TimePeriod. The Calendar is created on first use and kept
 * across bind calls, and only its DAY_OF_WEEK field is changed on each bind.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.delivery.TimePeriod
import app.core.extensions.bindView
import app.core.extensions.hide
import app.core.extensions.stringResource
import java.util.Calendar
import java.util.Locale

class ScheduleView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), HideableDivider {

  private val dayText = bindView<TextView>(R.id.about_week_day)
  private val workTimeText = bindView<TextView>(R.id.about_work_time)
  private val divider = bindView<View>(R.id.about_divider)
  private val calendar = lazy { Calendar.getInstance() }

  override fun hideDivider() {
    getDividerView().hide()
  }

  fun bind(
    dayIndex: Int,
    day: TimePeriod
  ) {
    // The day index counts from Monday: 0 becomes Calendar.MONDAY.
    getCalendar().set(Calendar.DAY_OF_WEEK, dayIndex + Calendar.MONDAY)
    // getDisplayName may return null, which becomes an empty name; otherwise the first letter is
    // uppercased, so "monday" would show as "Monday".
    val dayName = (getCalendar()
      .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) ?: "").capitalize()

    getDayTextView().text = dayName

    // "-" означает выходной день, иначе выводится время работы
    val workTimePeriod = day.toString().trim()
    val workTime = if (workTimePeriod == "-") stringResource(R.string.about_day_off) else workTimePeriod
    getWorkTimeTextView().text = workTime
  }

  private fun getCalendar() = calendar.value

  private fun getDayTextView() = dayText.value

  private fun getDividerView() = divider.value

  private fun getWorkTimeTextView() = workTimeText.value
}
