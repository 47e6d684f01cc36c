/*
 * Exercises the shared custom views inside a BaseActivity built by Robolectric. Each test puts one
 * view on screen with show and drives it as a screen would: with clicks, text changes, touch
 * events and layout passes. The tests cover the counter's top value and basket mode, TextInputView
 * in its edit, click, checkbox and spinner types, the bottom dialog the spinner opens, IME actions
 * chaining the fields of a form, the paging adapter's loading row, and the date wheel picker. The
 * activity is a field, and JUnit makes a new test instance per method, so every test starts on a
 * fresh activity.
 */
package com.norneno.presentation.base

import android.os.Looper
import android.text.InputType as AndroidInputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.common.ui.base.activity.BaseActivity
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.adapter.paging.PagingAdapter
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.BottomPicker
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.inputView.InputSpinnerListener
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.wheelPicker.DateTimeWheelPicker
import com.norneno.presentation.base.view.wheelPicker.WheelPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The base views in the app theme, driven as the screens drive them. */
@RunWith(AndroidJUnit4::class)
class BaseViewsTest {
    /**
     * setup() takes the activity through create, start and resume before get() returns it.
     */
    private val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    /**
     * Replaces the activity's content with the view and returns that same view, so construction
     * and showing fit in one expression.
     */
    private fun <T : View> show(view: T) = view.also { activity.setContentView(it) }

    @Test
    fun counterAddsBelow99AndInBasketMode() {
        val counter = show(CounterView(activity))
        var plus = 0
        counter.listener = object : CounterView.CounterListener {
            override fun onMinusClick() {}
            override fun onPlusClick() { plus++ }
        }
        // At 98 the plus click reaches the listener; at 99 it does not, so 99 is the top. Setting
        // count is never itself reported as a click.
        counter.count = 98
        counter.plusViewContainer.performClick()
        counter.count = 99
        counter.plusViewContainer.performClick()
        assertEquals(1, plus)
        assertEquals("99", counter.countView.text.toString())

        val group = counter.findViewById<View>(R.id.counterGroupHorizontalLinear)
        val basket = counter.findViewById<View>(R.id.counterBasket)
        // Basket mode swaps the horizontal counter for the basket button. A basket click counts as
        // a plus, which takes plus from 1 to 2.
        counter.setBasketVisible(true)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(group.visibility, basket.visibility))
        basket.performClick()
        assertEquals(2, plus)
        counter.setBasketVisible(false)
        // On leaving basket mode the basket becomes INVISIBLE, not GONE, so it keeps its space in
        // the layout.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(group.visibility, basket.visibility))
    }

    @Test
    fun textInputViewEditClickAndCheckbox() {
        val input = show(TextInputView(activity))
        val title = input.findViewById<TextView>(R.id.text_input_title)
        input.setInputViewType(InputType.EDIT)
        input.setTitleHint("Comment")
        input.setRequired(true)
        assertEquals("Comment*", title.text.toString())
        input.setRequired(false)
        var typed = ""
        input.valueListener = { typed = it }
        // With a limit of 10, typing "abc " leaves 6. The counter in the title counts the trailing
        // space, while the value passed on is trimmed to "abc".
        input.setMaxCount(10, true)
        input.performClick()
        input.editView.setText("abc ")
        assertEquals(listOf("abc", "abc", "Comment - 6"), listOf(typed, input.getTextValue(), title.text.toString()))

        var clicks = 0
        // In CLICK type a click goes to the click listener, and the text is set from outside with
        // setTextValue.
        input.setInputViewType(InputType.CLICK)
        input.setClickListener { clicks++ }
        input.performClick()
        assertEquals(1, clicks)
        input.setTextValue("Main street 1")
        assertEquals("Main street 1", input.getTextValue())

        var checked = false
        // In CHECKBOX type each click flips the state. The focus listener gets the new Boolean,
        // and getTextValue gives it as the string "true" or "false".
        input.setInputViewType(InputType.CHECKBOX)
        input.setFocusListener { checked = it }
        input.performClick()
        assertEquals(listOf(true, "true"), listOf(checked, input.getTextValue()))
        input.performClick()
        assertEquals(listOf(false, "false"), listOf(checked, input.getTextValue()))
    }

    @Test
    fun spinnerTakesTheItemPickedInBottomDialog() {
        val input = show(TextInputView(activity))
        var picked = ""
        input.setInputViewType(InputType.SPINNER)
        input.setItems(listOf("Home", "Work", "Other"), object : InputSpinnerListener {
            override fun onItemSelected(item: String, position: Int) { picked = "$item $position" }
        }, false)
        // Setting a text that is one of the items selects it and calls the listener with the item
        // and its index, here Work at 1.
        input.setTextValue("Work")
        assertEquals(listOf("Work 1", "Work"), listOf(picked, input.getTextValue()))

        input.performClick()
        // Idling lets the fragment transaction that shows the BottomDialog run, so
        // findFragmentByTag finds it with its view made.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (activity.supportFragmentManager.findFragmentByTag("BottomDialog") as BottomDialog).requireView()
        val wheel = sheet.findViewById<View>(R.id.picker_wheel)
        // Drags the wheel up by twice its text size, from y 300 to 300 minus that distance. As the
        // assert shows, this moves the selection one item on, from Work to Other.
        val up = activity.resources.getDimension(R.dimen.wheel_text_size) * 2
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f - up, MotionEvent.ACTION_UP to 300f - up)) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
        // The select button confirms the wheel's item, which reaches both the listener and the
        // shown text.
        sheet.findViewById<View>(R.id.picker_select).performClick()
        assertEquals(listOf("Other 2", "Other"), listOf(picked, input.getTextValue()))

        val picker = BottomPicker(activity)
        // The second call sets Home as the selection, and select then delivers Home rather than
        // the earlier Work.
        picker.showSimplePicker(listOf("Home", "Work"), "Work", {}) { picked = it }
        picker.showSimplePicker(listOf("Home", "Work"), "Home", {}) { picked = it }
        picker.findViewById<View>(R.id.picker_select).performClick()
        assertEquals("Home", picked)
    }

    @Test
    fun imeNextGoesToTheFollowingFieldAndOnlyPasswordsToggle() {
        val form = show(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL })
        val fields = List(3) { TextInputView(activity).also { form.addView(it); it.setInputViewType(InputType.EDIT) } }
        // Each field is given the form as its container for IME actions, which lets NEXT move on
        // to the following field.
        fields.forEach { it.setInputTypeEdit(AndroidInputType.TYPE_CLASS_TEXT); it.configureImeAction(form) }
        val editorInfo = EditorInfo() // what the keyboard is told: the action its enter key sends
        // onCreateInputConnection writes the field's IME options into editorInfo; the action bits
        // are then performed as if the enter key were pressed.
        fields[0].editView.onCreateInputConnection(editorInfo)
        fields[0].editView.onEditorAction(editorInfo.imeOptions and EditorInfo.IME_MASK_ACTION)
        assertTrue(fields[1].editView.hasFocus())
        fields[1].editView.imeOptions = EditorInfo.IME_ACTION_NEXT // as a layout may give it
        // Without a container the field's action becomes DONE, replacing the NEXT that was set
        // before.
        fields[1].configureImeAction(null)
        assertEquals(EditorInfo.IME_ACTION_DONE, fields[1].editView.imeOptions)

        val uri = AndroidInputType.TYPE_CLASS_TEXT or AndroidInputType.TYPE_TEXT_VARIATION_URI
        fields[2].setInputTypeEdit(uri)
        // The icon click leaves a URI input type unchanged, because only password fields toggle.
        fields[2].findViewById<View>(R.id.text_input_icon).performClick()
        assertEquals(uri, fields[2].editView.inputType)
    }

    @Test
    fun pagingLoadingRowStaysLast() {
        val adapter = object : PagingAdapter<Int, RecyclerView.ViewHolder>() {
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context)) {}

            override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int) {
                (viewHolder.itemView as TextView).text = getItem(position).toString()
            }
        }
        val list = show(RecyclerView(activity))
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        // Measures and lays out the list 50000 px tall so that every row up to the loading row
        // gets a view holder. findViewHolderForAdapterPosition only finds rows that have been laid
        // out.
        fun row(position: Int): String {
            list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 500, 50000)
            val holder = list.findViewHolderForAdapterPosition(position)
            return if (holder is PagingAdapter.LoadingViewHolder) "loading" else (holder?.itemView as TextView).text.toString()
        }
        adapter.setItems((0 until 20).toList())
        // With 20 items the loading row is position 20, right after them.
        assertEquals("loading", row(20))
        val footer = list.findViewHolderForAdapterPosition(20)!!
        adapter.addItems((20 until 40).toList())
        // The same footer holder is kept and shifted to 40 without a layout pass. So the new rows
        // were inserted ahead of it; a full data-set change would not leave it at 40.
        assertEquals(40, footer.bindingAdapterPosition)
        // 41 is 40 items plus the loading row.
        assertEquals(listOf("20", "loading", 41), listOf(row(20), row(40), adapter.itemCount))
        adapter.addItems(listOf(40))
        // After a batch of one item the count stays 41 with item 40 last, so the loading row is
        // gone.
        assertEquals(listOf("40", 41), listOf(row(40), adapter.itemCount))
    }

    @Test
    fun dateWheelPickerGivesThePickedDate() {
        val picker = DateTimeWheelPicker(activity)
        // setDate takes year-month-day; getFormattedDate gives month/day/year.
        picker.setDate("1990-03-31")
        assertEquals(listOf("1990-03-31", "03/31/1990"), listOf(picker.getDate(), picker.getFormattedDate()))
        picker.setDate("2000-02-29")
        assertEquals(listOf("2000-02-29", "02/29/2000"), listOf(picker.getDate(), picker.getFormattedDate()))
        assertEquals("02/29/2000", picker.formatDate("2000-02-29"))
        val years = picker.findViewById<WheelPicker>(R.id.whWheelPickerYear)
        // One year back from 2000-02-29 gives 1999, which has no 29 February, so the day drops to
        // 28.
        years.setSelectedItemPosition(years.currentItemPosition - 1, false)
        assertEquals("1999-02-28", picker.getDate())
        // Month position 12 gives December, and the day 28 stays.
        picker.findViewById<WheelPicker>(R.id.whWheelPickerMonth).setSelectedItemPosition(12, false)
        assertEquals("1999-12-28", picker.getDate())
    }
}
