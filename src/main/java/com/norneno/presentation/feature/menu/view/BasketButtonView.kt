/*
 * Shows a label plus a formatted cost on an inner primary button, and reports this view's own
 * visibility to a listener. bindBasket and setLabelAndCost each set the label first and then pass
 * a cost to CostFormatter. The setCost and setRoundedCost overrides format the number and write
 * label plus number to the button. Click listeners and the cost tag go to the inner button, not to
 * this view.
 */
package com.norneno.presentation.feature.menu.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.domain.Basket
import com.norneno.domain.managers.BonusCalculator
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.costView.CostDisplay
import app.core.data.config.AppConfig.AppSettings
import com.norneno.presentation.base.view.costView.CostDisplay.CostFormatter
import app.core.extensions.PriceFormatter
import app.core.extensions.ResourceUtils
import app.core.extensions.bindView
import app.core.extensions.setVisible

class BasketButtonView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	@AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), CostDisplay {

	// Prefix shown in front of the formatted cost
	private var label: String? = null

	/**
	 * Receives true only for VISIBLE, so INVISIBLE and GONE both give false.
	 */
	var visibleListener: ((visible: Boolean) -> Unit)? = null

	private val buttonView by bindView<PrimaryButtonView>(R.id.custom_menu_basket_button)

	init {
		// Adds the layout holding the button that buttonView looks up by id.
		inflate(context, R.layout.custom_basket_menu_button, this)
	}

	@SuppressLint("SetTextI18n")
	private fun setText(text: String) {
		val localLabel = label
		// With no label set yet, the button text stays unchanged and the cost is dropped.
		if (localLabel != null) getButton().text = localLabel + text
	}

	override fun setRoundedCost(cost: Double, fraction: Int) {
		super.setRoundedCost(cost, fraction)
		setText(PriceFormatter.formatRounded(cost, fraction, false))
	}

	fun bindBasket(basket: Basket) {
		// Shown only for a non-empty basket while the app is not a catalogue only.
		setVisible(!basket.isEmpty() && !AppSettings.isCatalogOnly())
		// Reports the visibility set just above, also when it has not changed.
		visibleListener?.invoke(visibility == VISIBLE)

		val dishesCountStr = ResourceUtils.getPluralString(
			R.string.plurals_product_count_few, basket.count, basket.count)
		// The trailing space separates the count text from the cost appended in setText.
		label = String.format(context.resources.getString(R.string.menu_in_basket), dishesCountStr) + " "

		CostFormatter.setCost(this, BonusCalculator.calculateCost(basket))
	}

	fun setLabelAndCost(buttonText: String, cost: Double) {
		label = "$buttonText "
		// Runs after the label is set, so the cost text gets the new prefix.
		CostFormatter.setCost(this, cost)
	}

	override fun getCostTag(): Any? = getButton().tag

	override fun setCost(cost: Int) {
		super.setCost(cost)
		setText(PriceFormatter.format(cost))
	}

	override fun setCostTag(tag: Any?) {
		getButton().tag = tag
	}

	override fun setOnClickListener(listener: OnClickListener?) {
		getButton().setOnClickListener(listener)
	}

	override fun setVisibility(visibility: Int) {
		super.setVisibility(visibility)
		// Fires on every call, even when the visibility has not changed.
		visibleListener?.invoke(visibility == VISIBLE)
	}

	private fun getButton(): PrimaryButtonView = buttonView
}
