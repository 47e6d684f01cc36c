/*
 * Renders one Food item as a card, either in a menu list or in a modifiers list, showing its name,
 * description, labels, parameters, prices, image, favorite toggle and basket counter. bind stores
 * the food, listener, basket and favorite flag, then refreshViews runs every update step from that
 * shared state. Counter, favorite and parameter clicks change the bound Food (modifierCount,
 * chosenParameter, chosenParameterPosition) and then notify listener or changeListener. The
 * configuration's orientation sets the inner container's orientation, and that orientation is read
 * back to pick the landscape or portrait image URL. applyType must run before bind, because bind's
 * modifier-count clamp and every update step branch on type.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.domain.Basket
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ParameterView
import com.norneno.presentation.base.view.SpacingItemDecoration
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.costView.CostDisplay
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import shared.app.common.analytics.Analytics
import app.core.extensions.dpToPx
import app.core.extensions.getAttrColor
import app.core.extensions.getDeviceType
import app.core.extensions.getDimen
import app.core.extensions.getDimenPixels
import app.core.extensions.getPrimaryColor
import app.core.extensions.hide
import app.core.extensions.lazyFind
import app.core.extensions.setShadow
import app.core.extensions.setVisible
import app.common.ui.base.activity.BaseActivity
import shared.app.ui.cost.CostAnimator
import shared.app.ui.feature.menu.adapter.LabelAdapter
import shared.app.ui.feature.menu.dialog.FullImageDialog
import shared.app.ui.feature.menu.display.metrics.ScreenScale
import shared.icons.vector.drawable.PathVectorDrawable

class FoodItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {
    /**
     * MENU reads counts from the basket and shows the favorite icon; MODIFIERS counts through
     * food.modifierCount and hides the favorite icon.
     */
    enum class DisplayMode {MENU, MODIFIERS}

    private val containerLazy = lazyFind<LinearLayout>(R.id.food_item_menu_container)
    private val imageContainerLazy = lazyFind<FrameLayout>(R.id.food_item_menu_image_container)
    private val nameLazy = lazyFind<TextView>(R.id.food_item_menu_name)
    private val descriptionLazy = lazyFind<TextView>(R.id.food_item_menu_description)
    private val labelContainerLazy = lazyFind<RecyclerView>(R.id.food_item_menu_label_container)
    private val parameterAloneLazy = lazyFind<BaseTextView>(R.id.food_item_menu_parameter_alone)
    private val parameterLazy = lazyFind<ParameterView>(R.id.food_item_menu_parameter)
    private val priceLazy = lazyFind<CostTextView>(R.id.food_item_menu_price)
    private val oldPriceLazy = lazyFind<CostTextView>(R.id.food_item_menu_old_price)
    private val imageLazy = lazyFind<WebImageView>(R.id.food_item_menu_image)
    private val counterLazy = lazyFind<CounterView>(R.id.food_item_counter)
    private val favoriteLazy = lazyFind<ImageView>(R.id.food_item_favorite)
    /**
     * Used as the right and bottom spacing of the label item decoration.
     */
    private var padding: Int = getDimen(R.dimen.padding_little)
    private val backgroundColor: Int = context.getAttrColor(R.attr.colorBackground)
    /**
     * Tint for the heart path when the item is not a favorite.
     */
    private val inactiveColor: Int = Color.parseColor("#B2BBBD")

    private val container by containerLazy
    private val imageContainer by imageContainerLazy
    private val nameTextView by nameLazy
    private val descriptionTextView by descriptionLazy
    private val labelRecycler by labelContainerLazy
    private val parameterAloneView by parameterAloneLazy
    private val parameterView by parameterLazy
    private val priceTextView by priceLazy
    private val oldPriceTextView by oldPriceLazy
    private val counterView by counterLazy
    private val imageView by imageLazy
    private val favorite by favoriteLazy

    private val spacingBig = context.getDimenPixels(R.dimen.spacing_big)
    private val halfMargin = context.getDimenPixels(R.dimen.half_margin)

    /**
     * Receives counter, favorite and modifier events in both display modes.
     */
    var listener: Listener? = null
    /**
     * Fired only in MODIFIERS mode, after the modifier count or the chosen parameter changes.
     */
    var changeListener: (() -> Unit)? = null
    /**
     * Fired only in MODIFIERS mode, after a parameter is chosen.
     */
    var needRedrawParametersListener: (() -> Unit)? = null

    private var food: Food? = null
    var type = DisplayMode.MENU
    private var basket: Basket? = null
    private var isFavorite = false
    private var labelAdapter: LabelAdapter? = null

    /**
     * Both icons come from the same drawable and differ only in the tint of path_favorite; being
     * lazy, each is built on its first use.
     */
    private val iconFavoriteSelected by lazy {
        PathVectorDrawable(context, R.drawable.ic_favorite).apply {
            findPath("path_favorite")?.setColor(context.getPrimaryColor())
            findPath("path_favorite_background")?.setColor(backgroundColor)
        }
    }

    private val iconFavoriteUnselected by lazy {
        PathVectorDrawable(context, R.drawable.ic_favorite).apply {
            findPath("path_favorite")?.setColor(inactiveColor)
            findPath("path_favorite_background")?.setColor(backgroundColor)
        }
    }

    /**
     * In MODIFIERS mode a modifierCount below 1 is raised to 1, so a count of 0 becomes 1 and the
     * counter then shows 1 instead of the basket button. Passing no listener clears any listener
     * set before.
     */
    fun bind(food: Food, listener: Listener? = null, isFavorite: Boolean = false, basket: Basket? = null) {
        this.food = food
        if (type == DisplayMode.MODIFIERS && food.modifierCount < 1) food.modifierCount = 1
        this.listener = listener
        this.basket = basket
        this.isFavorite = isFavorite
        refreshViews()
    }

    /**
     * Only the padding is changed here. MENU pads left and bottom with spacingBig and leaves top
     * and right at 0, while MODIFIERS pads both sides with spacingBig and top and bottom with
     * halfMargin.
     */
    fun applyType(viewType: DisplayMode) {
        type = viewType
        when (viewType) {
            DisplayMode.MENU -> setContentPadding(spacingBig, 0, 0, spacingBig)
            DisplayMode.MODIFIERS ->  setContentPadding(spacingBig, halfMargin, spacingBig, halfMargin)
        }
    }

    /**
     * With no food bound, the texts are cleared and the steps that need a food return early.
     */
    fun refreshViews() {
        descriptionTextView.text = food?.description
        nameTextView.text = food?.name
        updateFavoriteIcon()
        updateCounter()
        updateParameters()
        updatePrices()
        updateLabels()
        updateImage()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The configuration may have changed while the view was detached; applyOrientation skips
        // the work when the container already has the matching orientation.
        applyOrientation(container.resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig?.orientation)
    }

    /**
     * Listeners are wired here because the child views can only be found once inflation has
     * finished.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // The full-image dialog opens only when an original image URL exists and the context is a
        // BaseActivity that can supply a fragment manager.
        imageView.setOnClickListener {
            food
                ?: return@setOnClickListener
            val imageUrl = food?.image?.originalImage
            val activity = context as? BaseActivity
            if (imageUrl != null && activity != null) {
                Analytics.logImageOpen()
                FullImageDialog(activity.supportFragmentManager, imageUrl).show()
            }
        }
        // In MODIFIERS mode the count changes locally before the listener is told: minus never
        // goes below 1, so 1 stays 1, while plus has no upper bound.
        counterView.listener = object: CounterView.CounterListener {
            override fun onMinusClick() {
                if (type == DisplayMode.MODIFIERS) {
                    val food = this@FoodItemView.food ?: return
                    if (food.modifierCount > 1) food.modifierCount--
                    updateCounter()
                    changeListener?.invoke()
                }
                // Outside the if block, food is the view's own property, so in MENU mode the
                // listener may get null.
                listener?.onDecrement(food)
            }
            override fun onPlusClick() {
                if (type == DisplayMode.MODIFIERS) {
                    val food = this@FoodItemView.food ?: return
                    food.modifierCount++
                    updateCounter()
                    changeListener?.invoke()
                }
                listener?.onIncrement(food)
            } }
        favorite.setShadow(context.dpToPx(360), context.dpToPx(8), color = backgroundColor)
        // The state flips only when the listener reports success; a missing listener yields null,
        // which leaves the icon unchanged.
        favorite.setOnClickListener {
            food?.let {
                val listenerFlag = if (isFavorite) listener?.onRemoveFavorite(it.id) else listener?.onAddFavorite(it)
                if (listenerFlag == true) {
                    isFavorite = !isFavorite
                    updateFavoriteIcon()
                }
            }
        }
        parameterView.listener = ::handleParameterClick
        parameterView.modifierListener = { listener?.onModifiersClick(food) }
        // forceApply is needed because the orientation from the layout may already match, which
        // would otherwise skip sizing the image container.
        applyOrientation(context.resources.configuration.orientation, true)
        oldPriceTextView.paintFlags = oldPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    /**
     * Landscape maps to HORIZONTAL. A square image of fixed size is used only in landscape when
     * deviceType is 1 or the mode is MODIFIERS. Otherwise the container goes vertical with a
     * full-width image 0.4 × ScreenScale.getFactor() tall, so a factor of 1000 gives 400 px. The
     * check compares against the mapped value, not the one applied, so a landscape layout that
     * falls back to vertical is rebuilt on every call.
     */
    private fun applyOrientation(orientation: Int?, forceApply: Boolean = false) {
        if (orientation == null) return

        val orientationValue = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.HORIZONTAL
        } else {
            LinearLayout.VERTICAL
        }
        val deviceType = context.getDeviceType()
        if (previousOrientation != orientationValue || forceApply) {
            val lp = if (
                orientationValue == LinearLayout.HORIZONTAL && (
                        deviceType == 1 || type == DisplayMode.MODIFIERS
                        )
            ) {
                val imageSize = context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
                container.orientation = LinearLayout.HORIZONTAL
                LinearLayout.LayoutParams(imageSize, imageSize)
            } else {
                val imageSize = (0.4f * ScreenScale.getFactor()).toInt()
                container.orientation = LinearLayout.VERTICAL
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize)
            }
            imageContainer.layoutParams = lp
            updateImage()
            updateParameters()
        }
    }

    /**
     * Reflects the layout that was last applied to the container, not the current configuration.
     */
    private val previousOrientation: Int
        get() = container.orientation

    private fun updateFavoriteIcon() {
        when (type) {
            DisplayMode.MODIFIERS -> {
                favorite.hide()
            }
            DisplayMode.MENU -> {
                when {
                    isFavorite -> favorite.setImageDrawable(iconFavoriteSelected)
                    !isFavorite -> favorite.setImageDrawable(iconFavoriteUnselected)
                }
            }
        }
    }

    /**
     * Logs the selection, re-reads the basket count for the new parameter and animates the price
     * change.
     */
    private fun refreshFoodState() {
        Analytics.logParameterSelected()
        updateCounter()
        updatePrices(true)
    }

    /**
     * MODIFIERS stores the parameter object and notifies both callbacks; MENU stores its index
     * within food.parameters, or 0 when parameters is null.
     */
    private fun handleParameterClick(parameter: FoodParameter) {
        val food = this.food
            ?: return
        when (type) {
            DisplayMode.MODIFIERS -> {
                food.chosenParameter = parameter
                updatePrices(true)
                changeListener?.invoke()
                needRedrawParametersListener?.invoke()
            }
            DisplayMode.MENU -> {
                food.chosenParameterPosition = food.parameters?.indexOf(parameter) ?: 0
                refreshFoodState()
            }
        }
    }

    /**
     * In MENU mode the cached parameterCount is used unless it is 0 or some parameter has
     * modifiers. In that case the count comes from the basket for chosenParameterId, or 0 with no
     * basket, and is written back to the food. For example, a cache of 0 with 2 in the basket
     * stores and shows 2 and hides the basket button. A count of 0 shows the basket button and
     * leaves the counter's number as it was.
     */
    private fun updateCounter() {
        val food = this.food ?: return
        when (type) {
            DisplayMode.MENU -> {
                val isAnyParameterHaveModifier = food.isAnyParameterHaveModifier
                var count = food.parameterCount
                if (count == 0 || isAnyParameterHaveModifier) {
                    count = basket?.countForParameter(food.chosenParameterId) ?: 0
                    food.parameterCount = count
                }
                counterView.setBasketVisible(count == 0)
                if (count > 0) counterView.count = count

            }
            DisplayMode.MODIFIERS -> {
                val count: Int = food.modifierCount
                counterView.setBasketVisible(count == 0)
                if (count > 0) counterView.count = count
            }
        }
    }

    /**
     * The URL follows the container's current orientation, which is why applyOrientation calls
     * this after changing the layout.
     */
    private fun updateImage() {
        val url = if (previousOrientation == LinearLayout.HORIZONTAL) {
            food?.image?.landscape
        } else {
            food?.image?.portrait
        }
        imageView.loadImage(url, true, scaleType = ImageView.ScaleType.CENTER_CROP)
    }

    /**
     * Null labels return without touching visibility. The adapter, layout manager and decoration
     * are created once, on the first non-empty list, so binding again does not stack decorations.
     */
    private fun updateLabels() {
        val labels = food?.labels ?: return

        labelRecycler.setVisible(labels.isNotEmpty())

        if (labels.isNotEmpty()) {
            if (labelAdapter == null) {
                labelAdapter = LabelAdapter()
                labelRecycler.adapter = labelAdapter
                labelRecycler.layoutManager = FlowLayoutManager().apply {
                    isAutoMeasureEnabled = true
                }
                labelRecycler.addItemDecoration(
                    SpacingItemDecoration(
                        padding,
                        0,
                        0,
                        padding
                    )
                )
            }
            labelAdapter?.setLabels(labels)
        }
    }

    /**
     * In MODIFIERS mode the modifier flag is forced to false. A single parameter without modifiers
     * shows as plain text; otherwise the parameter view is used, so in MENU one parameter with
     * modifiers still gets the full parameter view.
     */
    private fun updateParameters() {
        val food = this.food
        val isAnyParameterHaveModifier = food?.isAnyParameterHaveModifier == true && type != DisplayMode.MODIFIERS
        val parameters = food?.parameters ?: return
        val single = parameters.size == 1 && !isAnyParameterHaveModifier
        parameterAloneView.setVisible(single)
        parameterView.setVisible(!single)
        if (single) {
            parameterAloneView.text = parameters.getOrNull(0)?.fullDescription.orEmpty()
        } else {
            parameterView.setParameters(parameters, food?.chosenParameter, isAnyParameterHaveModifier)
        }
    }

    /**
     * The old price shows only when it is strictly higher: 300 with an old price of 350 shows
     * both, while an old price of 300 is hidden. Animation is requested on user-driven parameter
     * changes.
     */
    private fun updatePrices(animate: Boolean = false) {
        val food = this.food
            ?: return
        val price = food.chosenParameter.getCalculatedPrice(false)
        val oldPrice = food.chosenParameter.getCalculatedOldPrice(false)

        val isOldPriceAvailable = oldPrice > price

        oldPriceTextView.setVisible(isOldPriceAvailable)

        if (animate) {
            CostAnimator.animateCost(priceTextView, price)
            if (isOldPriceAvailable) {
                CostAnimator.animateCost(oldPriceTextView, oldPrice)
            }
        } else {
            CostDisplay.setCost(priceTextView, price)
            if (isOldPriceAvailable) {
                CostDisplay.setCost(oldPriceTextView, oldPrice)
            }
        }
    }

    /**
     * The favorite callbacks return whether the change succeeded, and the view flips its icon only
     * on true.
     */
    interface Listener {
        fun onIncrement(food: Food?)
        fun onDecrement(food: Food?)
        fun onAddFavorite(food: Food): Boolean
        fun onRemoveFavorite(foodId: Int): Boolean
        fun onModifiersClick(food: Food?)
    }
}
