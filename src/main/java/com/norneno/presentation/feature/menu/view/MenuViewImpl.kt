/*
 * Hosts the menu screen: one recycler switches between a categorized grid from a MenuAdapter and a
 * flat, searchable food list from a FoodAdapter, beside special offers, a header, label chips,
 * toolbar actions and a basket button. Callers hand in adapters and data through setMenuAdapter,
 * setupFoods, setSpecialOffers and setCategories, and search text or label taps then refilter the
 * shared filteredFoods list in place. The mode field drives the behaviour. Expanding the search
 * view sets SEARCH, and applyMode swaps adapters and saves or restores the scroll position and app
 * bar offset. The span lookup, the scroll listener and the scroll fix in setCategories all read
 * mode, which is saved and restored through the instance state bundle.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.Basket
import com.norneno.domain.managers.ApiSettingsHolder
import com.norneno.domain.managers.DeliveryModeHelper
import com.norneno.domain.managers.foods.FoodsHelper
import com.norneno.domain.repositories.favorites.FavoriteRepository
import com.norneno.domain.search.FuzzyMatcher
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.SpacingItemDecoration
import com.norneno.presentation.base.view.expandable.listeners.LoadingStateListener
import com.norneno.presentation.base.view.layoutManager.FSGridLayoutManager
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.base.view.toolbar.ToolbarAction
import com.google.android.material.appbar.AppBarLayout
import app.core.data.config.AppConfig.AppSettings
import app.core.features.ui.menu.adapters.FoodAdapter
import app.core.features.ui.menu.adapters.LabelsAdapter
import app.core.features.ui.menu.adapters.MenuAdapter
import app.core.features.ui.menu.header.HeaderState
import app.core.features.ui.offers.adapters.SpecialOfferAdapter
import app.core.extensions.AdapterUtils
import app.core.extensions.CollectionUtils
import app.core.extensions.ContextUtils
import app.core.extensions.PriceFormatter
import app.core.extensions.ResourceUtils
import app.core.extensions.ValueUtils
import app.core.extensions.ViewUtils
import java.util.Locale
import kotlin.math.floor
import kotlin.math.roundToInt

class MenuViewImpl @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), MenuView {

    private val menuToolbarLazy = ViewUtils.findLazy<FSToolbar>(this, R.id.menu_toolbar)
    private val menuErrorLazy = ViewUtils.findLazy<View>(this, R.id.error_loading)
    private val appBarLayoutLazy = ViewUtils.findLazy<AppBarLayout>(this, R.id.menu_appbar)
    private val specialOffersLazy = ViewUtils.findLazy<RecyclerView>(this, R.id.menu_special_offers)
    private val menuHeaderLazy = ViewUtils.findLazy<HeaderMenuView>(this, R.id.menu_header)
    private val headerDividerLazy = ViewUtils.findLazy<View>(this, R.id.menu_search_divider)
    private val searchLabelsLazy = ViewUtils.findLazy<RecyclerView>(this, R.id.menu_search_labels)
    private val refreshViewLazy = ViewUtils.findLazy<SwipeRefreshLayout>(this, R.id.menu_refresh)
    private val menuRecyclerLazy = ViewUtils.findLazy<RecyclerView>(this, R.id.menu_recycler_view)
    private val basketButtonLazy = ViewUtils.findLazy<BasketButtonView>(this, R.id.menu_basket_button)
    private val searchViewLazy = ViewUtils.findLazy<SearchView>(this, R.id.menu_search)

    /**
     * Current screen mode. It is read by the span lookup, the scroll listener, setCategories and
     * onSaveInstanceState, and only applySearchMode and onRestoreInstanceState change it.
     */
    private var mode = Mode.MENU


    private var menuAdapter: MenuAdapter? = null

    private val menuToolbar get() = menuToolbarLazy.value

    private val menuRecycler get() = menuRecyclerLazy.value

    private val menuError get() = menuErrorLazy.value

    private val menuHeader get() = menuHeaderLazy.value

    private val specialOfferRecycler get() = specialOffersLazy.value

    private val refreshView get() = refreshViewLazy.value

    private val basketButton get() = basketButtonLazy.value

    private val headerDivider get() = headerDividerLazy.value

    private val searchLabelsRecycler get() = searchLabelsLazy.value

    private val appBarLayout get() = appBarLayoutLazy.value

    /**
     * App bar offset captured on entering SEARCH and written back on return to MENU, so the header
     * position survives a search.
     */
    private var savedAppBarOffset = 0

    /**
     * True while no offers adapter is set, which is the case during onFinishInflate and after
     * clear.
     */
    val isSpecialOffersEmpty get() = (specialOfferAdapter?.itemCount ?: 0) <= 0

    private val isOrderingAvailable get() = AppSettings.isDeliveryEnabled

    /**
     * False when no menu adapter has been set, so a missing adapter is not reported as an empty
     * menu.
     */
    override val isMenuEmpty get() = menuAdapter?.let { AdapterUtils.isEmpty(it) } == true

    private val searchView get() = searchViewLazy.value

    /**
     * foods holds every food flattened from the categories. filteredFoods is the same list object
     * handed to FoodAdapter in setupFoods, so it is only changed in place with clear and addAll,
     * each time followed by notifyDataSetChanged.
     */
    private val foods = mutableListOf<Food>()
    private val filteredFoods = mutableListOf<Food>()

    private var specialOfferAdapter: SpecialOfferAdapter? = null
    private var foodAdapter: FoodAdapter? = null

    /**
     * Menu position captured on entering SEARCH and scrolled back to on return to MENU.
     */
    private var savedFirstVisible = 0

    private var labelsAdapter: LabelsAdapter? = null

    private var deliveryInfoItem: ToolbarAction? = null

    private var categoryItem: ToolbarAction? = null

    private var layoutManager: FSGridLayoutManager? = null

    /**
     * Shared by every grid manager built in setupGridLayout, so it reads the current mode and
     * adapter on each call. In SEARCH mode every item takes one column, so with a span count of 2
     * the results sit two per row.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (mode == Mode.MENU) {
                // food rows take one column, every other row spans the whole grid
                when (menuAdapter?.getItemViewType(position)) {
                    MenuAdapter.FOOD -> 1
                    else -> ContextUtils.getSpanCount(
                        context
                    )
                }
            } else {
                1
            }
        }
    }

    override fun setRefresh(enable: Boolean) {
        refreshView.isRefreshing = enable
    }

    override fun setLabels(labels: List<Label>?) {
        // Null leaves the current labels untouched, while an empty list replaces them.
        if (null == labels) return
        // The adapter, layout manager and spacing decoration are created once. Later calls only
        // swap the label list and never stack decorations.
        if (labelsAdapter == null) {
            labelsAdapter = LabelsAdapter(::filterByLabel)
            searchLabelsRecycler.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            searchLabelsRecycler.adapter = labelsAdapter
            searchLabelsRecycler.itemAnimator = null
            val spacing = resources.getDimensionPixelOffset(R.dimen.spacing_big_half)
            searchLabelsRecycler.addItemDecoration(
                    SpacingItemDecoration(
                            spacing,
                            0,
                            0,
                            spacing
                    )
            )
        }
        labelsAdapter?.labels = labels
    }

    /**
     * Rebuilds the full list from categories and resets the filter. It then reapplies the current
     * search text, so an open search keeps its results after a data refresh. Before setupFoods
     * creates the adapter, the notify call does nothing.
     */
    private fun setItems(items: List<CategoryFood>) {
        foods.clear()
        foods.addAll(FoodsHelper.getFoods(items))
        filteredFoods.clear()
        filteredFoods.addAll(foods)
        foodAdapter?.notifyDataSetChanged()
        if (searchView.query.isNotEmpty()) {
            filterByQuery(searchView.query)
        }
    }

    /**
     * Queries shorter than two characters, including null and empty, show every food unfiltered.
     * For longer queries each food is scored in the default locale. For example, scores 5, 1 and 3
     * keep the first and third foods, shown in the order 5 then 3.
     */
    fun filterByQuery(query: String?) {
        filteredFoods.clear()
        if (!query.isNullOrEmpty() && query.length >= 2) {
            val list: MutableList<Food> = ArrayList()
            for (food in foods) {
                // The score is stored on each Food, so the sort below and the adapter both see
                // the value from the latest query.
                food.fuzzyScore = FuzzyMatcher.score(food.name, query, Locale.getDefault())
                // Only foods whose fuzzy score exceeds 1 are kept, and they are sorted with the
                // highest value first.
                if (food.fuzzyScore > 1) {
                    list.add(food)
                }
            }
            // sortedWith is stable, so foods with equal scores keep their menu order.
            filteredFoods.addAll(list.sortedWith(compareByDescending { it.fuzzyScore }))
        } else {
            filteredFoods.addAll(foods)
        }
        foodAdapter?.notifyDataSetChanged()
    }

    /**
     * Clears the search text first so label and query filters never combine. A null label means no
     * selection and restores the full list. Matching relies on Label equality through contains.
     */
    private fun filterByLabel(label: Label?) {
        searchView.query = ""
        filteredFoods.clear()
        if (label == null) {
            filteredFoods.addAll(foods)
        } else {
            val matching = ArrayList<Food>()
            for (food in foods) {
                if (food.labels.contains(label)) {
                    matching.add(food)
                }
            }
            filteredFoods.addAll(matching)
        }
        foodAdapter?.notifyDataSetChanged()
    }

    private fun applyMode() {
        when (this.mode) {
            // Both the app bar offset and the first visible menu position are captured before the
            // adapter swap, because afterwards the recycler reports positions in the food list.
            Mode.SEARCH -> {
                savedAppBarOffset = ViewUtils.getBehavior(appBarLayout)?.topAndBottomOffset ?: 0
                // Label chips are shown only when the label adapter already holds a non-empty
                // list.
                ViewUtils.setVisible(
                    searchLabelsRecycler,
                    labelsAdapter?.labels?.let { CollectionUtils.isNotEmpty(it) } == true
                )
                savedFirstVisible =
                        (menuRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                                ?: 0
                menuRecycler.adapter = foodAdapter
                menuRecycler.scrollToPosition(0)
                // Pull to refresh is disabled and any running spinner is stopped while searching.
                refreshView.isEnabled = false
                refreshView.isRefreshing = false
            }
            Mode.MENU -> {
                // The saved position belongs to the menu adapter, so that adapter is put back
                // before scrolling to it.
                ViewUtils.getBehavior(appBarLayout)?.topAndBottomOffset = savedAppBarOffset
                ViewUtils.hide(searchLabelsRecycler)
                menuRecycler.adapter = menuAdapter
                menuRecycler.scrollToPosition(savedFirstVisible)
                refreshView.isEnabled = true
            }
        }
        updateLayoutVisibility()
    }

    override fun hideRefresh() {
        refreshView.isRefreshing = false
    }

    override fun showMenu() {
        ViewUtils.hide(menuError)
        ViewUtils.show(menuRecycler)
    }

    override fun showError() {
        ViewUtils.hide(menuRecycler)
        ViewUtils.show(menuError)
    }

    /**
     * A null adapter is ignored. In MENU mode the adapter goes on screen at once; in SEARCH mode
     * it is only stored, and applyMode attaches it on return. The grid manager is rebuilt on each
     * call.
     */
    override fun setMenuAdapter(adapter: MenuAdapter?) {
        if (adapter == null) return
        menuAdapter = adapter
        if (mode == Mode.MENU) menuRecycler.adapter = menuAdapter
        setupGridLayout()

        menuRecycler.itemAnimator = null

        // Old listeners are removed first so repeated calls do not stack scroll listeners. The new
        // listener drops focus and hides the keyboard once the user starts dragging the search
        // results.
        menuRecycler.clearOnScrollListeners()
        menuRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (mode == Mode.SEARCH && newState == RecyclerView.SCROLL_STATE_DRAGGING && searchView.getEditView().isFocused) {
                    searchView.getEditView().clearFocus()
                    ViewUtils.hideKeyboard(searchView.getEditView())
                }
            }
        })

        // The category-collapse toolbar action follows the adapter's loading state: onShow shows
        // it and onHide hides it.
        adapter.loadingListener = object : LoadingStateListener {
            override fun onShow() {
                categoryItem?.isVisible = true
            }

            override fun onHide() {
                categoryItem?.isVisible = false
            }
        }
    }

    override fun collapseAdapter() {
        menuAdapter?.collapse()
    }

    /**
     * The adapter is stored so isSpecialOffersEmpty can read its item count, and visibility is
     * recomputed at once.
     */
    override fun setSpecialOffers(specialOfferAdapter: SpecialOfferAdapter) {
        specialOfferRecycler.adapter = specialOfferAdapter
        this.specialOfferAdapter = specialOfferAdapter
        updateLayoutVisibility()
    }

    /**
     * Keeps visible content steady when the item count changes. Before setItems it records the
     * first visible position and how far that view sits from the list's content top. Afterwards it
     * scrolls to the old position shifted by the count change, at the same offset.
     */
    override fun setCategories(items: List<CategoryFood>, updateSearchItems: Boolean) {
        val countBefore = menuAdapter?.itemCount ?: 0
        val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val firstVisibleView = layoutManager?.findViewByPosition(firstVisiblePosition)

        menuAdapter?.setItems(items)

        val countAfter = menuAdapter?.itemCount ?: 0
        val countDiff = countAfter - countBefore

        // Example: first visible position 5, its view top 40, top margin 8 and padding 16. If the
        // count grows from 10 to 11, the list scrolls to 6 with offset 40 - 24 = 16. A growth of 2
        // or more, a negative target or SEARCH mode skips the scroll.
        val scrollToPosition = firstVisiblePosition + countDiff
        val scrollOffset = (firstVisibleView?.run {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        } ?: 0) + menuRecycler.paddingTop

        val offset = (firstVisibleView?.top ?: 0) - scrollOffset

        if (scrollToPosition >= 0 && mode != Mode.SEARCH && countDiff < 2) {
            layoutManager?.scrollToPositionWithOffset(scrollToPosition, offset)
        }

        // The search list is rebuilt only on request, so callers can update the grid without
        // resetting the search results.
        if (updateSearchItems) {
            setItems(items)
        }

        // The category action shows only while the menu adapter reports more pages and search is
        // hidden.
        categoryItem?.isVisible = menuAdapter?.hasMorePages() == true && !isSearchShown
    }

    /**
     * A non-null food is updated in the menu on its own, while null refreshes the whole menu. The
     * search list is refreshed in full either way.
     */
    override fun updateFood(food: Food?) {
        if (food != null) {
            menuAdapter?.updateFood(food)
        } else {
            menuAdapter?.notifyDataSetChanged()
        }
        foodAdapter?.notifyDataSetChanged()
    }

    override fun setOnRefreshListener(listener: () -> Unit) {
        refreshView.setOnRefreshListener { listener() }
    }

    /**
     * setItems runs before the adapter exists, so filteredFoods is filled first. The FoodAdapter
     * is then built around that same list object.
     */
    override fun setupFoods(
            listener: FoodItemView.Listener,
            items: List<CategoryFood>,
            favoriteRepository: FavoriteRepository,
            basket: Basket
    ) {
        setItems(items)
        foodAdapter = FoodAdapter(listener, filteredFoods, favoriteRepository, basket)
    }

    override fun setOnBasketClick(listener: () -> Unit) {
        basketButton.setOnClickListener { listener() }
    }

    override fun setSearchExpanded(expanded: Boolean) {
        searchView.setExpanded(expanded)
    }

    /**
     * Example: with ordering available and offers loaded, the offers show and the header hides.
     * With no offers, the header shows outside search and acts as the header view. With ordering
     * unavailable, the header stays visible even during search and the offers never show.
     */
    override fun updateLayoutVisibility() {
        val isOrderingAvailable = isOrderingAvailable
        ViewUtils.setVisible(
            specialOfferRecycler,
            isOrderingAvailable && !isSpecialOffersEmpty && !isSearchShown
        )
        ViewUtils.setVisible(
            menuHeader,
            !isOrderingAvailable || (isSpecialOffersEmpty && !isSearchShown)
        )

        menuHeader.setIsHeaderView(!isOrderingAvailable || isSpecialOffersEmpty)
        // The divider shows under a visible header, or during search when label chips exist.
        val showSearchDivider =
            isSearchShown && labelsAdapter?.let { !AdapterUtils.isEmpty(it) } == true
        ViewUtils.setVisible(headerDivider, ViewUtils.isVisible(menuHeader) || showSearchDivider)

        // The delivery info action needs ordering and at least one offer, whether or not search is
        // shown.
        deliveryInfoItem?.isVisible = isOrderingAvailable && !isSpecialOffersEmpty
    }

    override val isSearchShown get() = searchView.isShown

    /**
     * Drops adapters, listeners and toolbar actions set by the caller. The menu loading listener
     * is detached before the adapter reference is dropped.
     */
    override fun clear() {
        menuAdapter?.loadingListener = null
        menuAdapter = null
        foodAdapter = null
        menuRecycler.adapter = null
        specialOfferAdapter = null
        specialOfferRecycler.adapter = null
        menuToolbar.clearActions()
        refreshView.setOnRefreshListener(null)
        basketButton.setOnClickListener(null)
        deliveryInfoItem = null
    }

    override fun dispose() {}

    /**
     * Returns the delivery time text, and up to 90 minutes it shows minutes only, so 45 gives "45"
     * plus the minute word. Above 90, a value of 3000 gives days 2 and the plural days string. A
     * value of 150 gives days 0 and falls back to 2 with the hour word, then 30 with the minute
     * word.
     */
    private fun getTimeDelivery(): String {
        val minuteString = ResourceUtils.getString(R.string.header_menu_minute)
        val minute = DeliveryModeHelper.deliveryMinutes
        return if (minute <= 90) {
            "$minute $minuteString"
        } else {
            val days = floor(minute / 1440.0).roundToInt()
            if (days > 0) {
                ResourceUtils.getQuantityString(R.string.plurals_days_few, days, days)
            } else {
                "${minute / 60} ${ResourceUtils.getString(R.string.header_menu_hour)} ${minute % 60} $minuteString"
            }
        }
    }

    /**
     * Collects the delivery figures into one HeaderState. In pickup mode the minimum sum comes
     * from the regional pickup settings, falling back to 0.0, and the minimum order label is
     * shown. Otherwise the delivery minimum is used and that label is hidden.
     */
    private fun createHeaderState(): HeaderState {
        val isPickupMode = this.pickupMode == PickupMode.PICKUP
        val regionalSettings = AppSettings.regionalSettings
        val minSumDelivery =
                if (isPickupMode) regionalSettings?.pickupSettings?.minSum
                        ?: 0.0 else
                    DeliveryModeHelper.minSum
        val skipDeliveryLabel = !ApiSettingsHolder.isDeliveryFeeShown
        val minSumFreeDelivery = DeliveryModeHelper.minSumFreeDelivery
        val formattedDeliveryCost = PriceFormatter.roundPrice(DeliveryModeHelper.deliveryCost)
        val freeDelivery = isFreeDelivery(minSumFreeDelivery, minSumDelivery)
        val minOrderLabelHidden = !isPickupMode
        val freeDeliveryLabel =
                if (freeDelivery) ResourceUtils.getString(R.string.general_free) else formattedDeliveryCost.toString()

        // The free-delivery threshold is shown only when one is set, delivery is not already free
        // and the mode is not pickup.
        val showFreeDeliveryVariable =
            minSumFreeDelivery > 0 && !freeDelivery && !isPickupMode

        return HeaderState(
            minSumDelivery,
            isPickupMode,
            getTimeDelivery(),
            skipDeliveryLabel,
            freeDeliveryLabel,
            minOrderLabelHidden,
            minSumFreeDelivery,
            showFreeDeliveryVariable
        )
    }

    // delivery is free when it is not charged at all, or when the free-delivery threshold is set and already covered by the minimum sum
    private fun isFreeDelivery(minSumFreeDelivery: Double, minSum: Double): Boolean {
        // Example with paid delivery: a threshold of 500 against a minimum of 700 counts as free,
        // 1000 against 700 does not, and a threshold of 0 never does. The && is evaluated before
        // the ||.
        return !DeliveryModeHelper.isPaidDelivery || !(minSumFreeDelivery > minSum) && minSumFreeDelivery != 0.0
    }

    /**
     * Binds the same state to the in-layout header and to a freshly inflated copy, which is
     * returned with setIsHeaderView(false). The copy is inflated without a parent, so the caller
     * must attach it.
     */
    override fun createHeader(): HeaderMenuView {
        val state = createHeaderState()
        menuHeader.bind(state)
        val view = LayoutInflater.from(context).inflate(R.layout.header_menu_view, null) as HeaderMenuView
        view.bind(state)
        view.setIsHeaderView(false)
        return view
    }

    private val pickupMode get() = AppSettings.pickupMode

    override fun setBasket(basket: Basket) {
        basketButton.bindBasket(basket)
    }

    enum class Mode {
        MENU,
        SEARCH
    }

    /**
     * Typing any text clears the label selection, so text and label filters never apply together.
     * Expanding the search switches mode and hides the toolbar, and collapsing it restores both.
     */
    private fun setupSearch() {
        searchView.onQueryTextChanged = { query ->
            if (query.isNotEmpty()) labelsAdapter?.clearSelection()
            filterByQuery(query)
        }
        searchView.setDividerVisible(false)
        searchView.onExpandedChanged = { isExpanded ->
            applySearchMode(isExpanded)
            ViewUtils.setVisible(menuToolbar, !isExpanded)
        }
    }

    private fun applySearchMode(isExpanded: Boolean) {
        mode = if (isExpanded) Mode.SEARCH else Mode.MENU
        applyMode()
    }

    override fun setOnDeliveryInfoClick(listener: () -> Unit) {
        deliveryInfoItem?.onClick = listener
    }

    override val toolbar: FSToolbar
        get() = menuToolbar

    /**
     * Each new grid manager takes the span count for the current configuration and shares the
     * single spanSizeLookup.
     */
    private fun setupGridLayout() {
        layoutManager = FSGridLayoutManager(
            context, ContextUtils.getSpanCount(context)
        ).also { it.spanSizeLookup = spanSizeLookup }
        menuRecycler.layoutManager = layoutManager
    }


    /**
     * The adapter is detached and reattached to force every row to rebind. A new grid manager then
     * takes the span count for the new configuration, and the list scrolls back to the old first
     * visible position.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val adapter = menuRecycler.adapter
        val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: 0
        menuRecycler.adapter = null
        menuRecycler.adapter = adapter
        setupGridLayout()
        menuRecycler.scrollToPosition(firstVisible)

        updateLayoutVisibility()
        specialOfferAdapter?.notifyDataSetChanged()
    }

    /**
     * Actions are added in the order delivery info, search, category collapse. When this runs from
     * onFinishInflate no offers are set yet, so the delivery info action starts hidden until
     * updateLayoutVisibility shows it.
     */
    private fun setupToolbar() {
        menuToolbar.setTitle(ValueUtils.nonNull(AppSettings.title))
        deliveryInfoItem = ToolbarAction().apply {
            icon = R.drawable.ic_delivery_info
            isVisible = false

            menuToolbar.addAction(this)
        }

        deliveryInfoItem?.isVisible = isOrderingAvailable && !isSpecialOffersEmpty

        menuToolbar.addAction(ToolbarAction().also { item ->
            item.icon = R.drawable.ic_action_search
            item.onClick = { setSearchExpanded(true) }
        })
        // Tapping the category action hides it and collapses the menu. The loading listener and
        // setCategories can show it again.
        categoryItem = ToolbarAction().apply {
            icon = R.drawable.ic_categorycut
            onClick = {
                isVisible = false
                menuAdapter?.collapse()
            }
            menuToolbar.addAction(this)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        appBarLayout.setBackgroundColor(ContextUtils.getThemeColor(context, R.attr.colorToolbar))
        // While the basket button is visible, the list gets bottom padding equal to the button
        // height with spacing, so rows are not hidden behind it. While the button is hidden the
        // padding is 0.
        basketButton.visibleListener = { isVisible ->
            val bottomPadding =
                if (isVisible) ContextUtils.getDimenPx(
                    context,
                    R.dimen.bottom_button_height_with_spacing
                ) else 0
            menuRecycler.setPadding(
                menuRecycler.paddingLeft, menuRecycler.paddingTop,
                menuRecycler.paddingRight, bottomPadding
            )
        }
        setupSearch()
        specialOfferRecycler.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        specialOfferRecycler.addItemDecoration(
            SpacingItemDecoration(
                0, 0, 0,
                ContextUtils.getDimenPx(context, R.dimen.special_offer_spacing)
            )
        )
        setupToolbar()
    }

    /**
     * Only a Bundle is unpacked. An unknown or missing mode falls back to MENU, SEARCH reopens the
     * search view, and applyMode sets up the adapters before the wrapped parent state is restored.
     * Any other Parcelable goes to the parent unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        var parcelable = state
        if (parcelable is Bundle) {
            val savedMode = parcelable.getSerializable("state")
            mode = if (savedMode is Mode) savedMode else Mode.MENU
            if (mode == Mode.SEARCH) {
                searchView.setExpanded(true)
            }
            applyMode()
            val superState = parcelable.getParcelable<Parcelable>("superState")
            if (superState != null) parcelable = superState
        }
        super.onRestoreInstanceState(parcelable)
    }

    /**
     * Wraps the parent state in a bundle next to the mode, under the same keys that
     * onRestoreInstanceState reads.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putSerializable("state", mode)
        bundle.putParcelable("superState", super.onSaveInstanceState())
        return bundle
    }
}
