/*
 * Builds an "about" screen as a custom RelativeLayout. showAbout clears the content group and
 * refills it with a phone row and with cards for pickup addresses, schedule, social networks and
 * an HTML text shown in a WebView. The pickup addresses passed to showAbout are cached and decide
 * whether the map container is visible. showPickupAddresses must come after showAbout, because it
 * checks that cache before it creates the embedded map and adds markers. Map lifecycle calls
 * arrive through onAnyLifecycleEvent once the map has been created. Location permission is
 * requested on demand from the host activity.
 */
package com.norneno.presentation.feature.about.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.base.view.NestedMapView
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.utils.IntentLauncher
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.anyRequestRequired
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.norneno.config.settings.map.mapStyle
import app.core.extensions.accentColor
import app.core.extensions.childViews
import app.core.extensions.hide
import app.core.extensions.isDisplayed
import app.core.extensions.isEmptyOrNull
import app.core.extensions.makeInvisible
import app.core.extensions.openLocationSettings
import app.core.extensions.refreshLayout
import app.core.extensions.resolveColor
import app.core.extensions.setVisible
import app.core.extensions.show
import app.core.extensions.showDialog
import app.core.extensions.stringFromRes
import app.core.extensions.toHexColor
import app.core.extensions.viewById
import app.common.ui.base.activity.BaseActivity
import app.core.ui.dialog.builder.negativeButton
import app.core.ui.dialog.builder.positiveButton
import com.norneno.presentation.feature.map.markers.MapMarkers

class AboutViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), AboutView {
    private val progressView by viewById<ProgressView>(R.id.progress_view)
    private val aboutMap by viewById<NestedMapView>(R.id.about_map)
    private val aboutMapContainer by viewById<View>(R.id.about_map_container)
    private val myLocation by viewById<View>(R.id.about_my_location)
    /**
     * Markers currently on the map; setupMapContent removes them before adding new ones, so
     * repeated calls do not stack duplicate markers.
     */
    private var mapMarkers: List<Marker> = emptyList()
    private val aboutGroup by viewById<ViewGroup>(R.id.about_group)
    private val swipeRefresh by viewById<SwipeRefreshLayout>(R.id.about_view_refresh)
    private val scrollView by viewById<NestedScrollView>(R.id.about_view)
    private var googleMap: GoogleMap? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Cached by showAbout and read by hasMappablePickupAddress, so map visibility follows this
     * list rather than the argument of showPickupAddresses.
     */
    private var pickupAddresses: List<PickupAddress>? = null

    // -1 until the first orientation has been applied
    private var orientation = -1
    /**
     * Delayed scroll posted by scrollToSchedule, kept so that ON_DESTROY can cancel it if it has
     * not run yet.
     */
    private var pendingScroll: Runnable? = null
    /**
     * True once the map view has received onCreate; it gates the forwarding of lifecycle events
     * and keeps onDestroy from being sent twice.
     */
    private var mapInitialized = false

    override fun setOnRefreshListener(listener: () -> Unit) {
        swipeRefresh.setOnRefreshListener(RefreshListener(listener))
    }

    /**
     * Each call rebuilds every card from scratch, so calling it again after a refresh replaces the
     * content instead of appending to it. The order of the add calls below is the order of the
     * cards on screen.
     */
    override fun showAbout(about: About, phone: String?, days: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?) {
        aboutGroup.removeAllViews()
        this.pickupAddresses = pickupAddresses
        // Syncs the stored orientation with the current configuration; the first call always
        // passes because the field starts at -1.
        applyOrientation(resources.configuration.orientation)
        addPhone(phone)
        addPickupAddresses(pickupAddresses)
        // Hidden when no address has usable coordinates, for example when every address has
        // latitude 0 or a null longitude.
        aboutMapContainer.setVisible(hasMappablePickupAddress())
        addSchedule(days)
        addSocialNetworks(about.socialNetwork)
        addAboutText(about.information)
    }

    /**
     * A null or empty list adds no card, so the pickup address title never appears on its own.
     */
    private fun addPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        if (pickupAddresses.isEmptyOrNull()) {
            return
        }
        val cardView = createCard(R.string.about_pickup_address)
        for (pickupAddress in pickupAddresses!!) {
            val pickupAddressesView = inflater.inflate(
                R.layout.about_pickup_address, cardView.groupView, false
            ) as PickupAddressesView
            pickupAddressesView.bind(
                pickupAddress.name,
                pickupAddress.address,
                pickupAddress.latitude,
                pickupAddress.longitude
            )
            // Each row gets its own listener, which holds that row's address, this view and the
            // card the row sits in.
            pickupAddressesView.addressListener = (
                PickupAddressClickListener(
                    pickupAddress,
                    this,
                    cardView
                )
            )
            cardView.addContent(pickupAddressesView)
        }
        cardView.refreshLastChild()
        aboutGroup.addView(cardView)
    }

    private fun addSocialNetworks(socialNetworks: SocialNetwork?) {
        // A missing SocialNetwork object and a missing map both end here without adding a card.
        val map = socialNetworks?.socialNetworks ?: return
        if (map.isEmpty()) {
            return
        }
        val cardView = createCard(R.string.about_social_networks)
        for ((key, value) in map) {
            // Entries with an empty value are skipped; if every value is empty, the card is still
            // added with only its title.
            if (value.isEmpty()) {
                continue
            }
            val socialNetworkView = inflater.inflate(
                R.layout.about_social_network, aboutGroup, false
            ) as SocialNetworkView
            socialNetworkView.bind(key, value)
            cardView.addContent(socialNetworkView)
        }
        cardView.refreshLastChild()
        aboutGroup.addView(cardView)
    }

    /**
     * Null or empty text adds neither a card nor a WebView.
     */
    private fun addAboutText(info: String?) {
        if (info == null || info.isEmpty()) {
            return
        }
        val cardView = createCard(R.string.title_about)
        val webView = inflater.inflate(
            R.layout.about_text, aboutGroup, false
        ) as WebView
        // Splits once at the first closing brace, giving the text up to the end of the first style
        // rule and everything after it. For "p{margin:0}<p>Hi</p>" the parts are "p{margin:0" and
        // "<p>Hi</p>".
        val splitted = info.split("}", limit = 2)
        if (splitted.isEmptyOrNull()) {
            return
        }
        val textColor = context.resolveColor(R.attr.colorMainText)
        val textColorString = textColor.toHexColor()
        val backgroundColor = context.resolveColor(R.attr.colorBackground)
        val backgroundColorString = backgroundColor.toHexColor()
        // Theme colors are added to the first style rule right before its closing brace
        val commonPart = "${splitted.getOrNull(0)} color: $textColorString; background-color: $backgroundColorString;}"
        // With the example above, the result is the viewport head, then "p{margin:0" followed by
        // the two theme colors and a closing brace, then "<p>Hi</p>". The first rule therefore
        // also carries the theme's text and background colors.
        val htmlContent =
            "<head><meta name='viewport' content='target-densityDpi=device-dpi'/></head>" + commonPart + splitted.getOrNull(1)
        // A null base URL and a null history URL load the string as a standalone UTF-8 document.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)
        cardView.addContent(webView)
        aboutGroup.addView(cardView)
    }

    /**
     * A null orientation and an unchanged value are both ignored, so the map container is re-laid
     * out only when the orientation actually changes.
     */
    private fun applyOrientation(orientation: Int?) {
        if (orientation == null) {
            return
        }
        if (this.orientation == orientation) {
            return
        }
        this.orientation = orientation
        aboutMapContainer.refreshLayout()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onAnyLifecycleEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        // Map lifecycle calls are forwarded only after showPickupAddresses has created the map;
        // before that every event but destroy is ignored, so the map never receives onStart or
        // onResume without a prior onCreate.
        if (!mapInitialized && event != Lifecycle.Event.ON_DESTROY) return
        when (event) {
            Lifecycle.Event.ON_CREATE -> aboutMap.onCreate(null)
            Lifecycle.Event.ON_START -> aboutMap.onStart()
            // On resume the container is shown again, and on pause it is made invisible, in both
            // cases only when there is something to map.
            Lifecycle.Event.ON_RESUME -> {
                if (hasMappablePickupAddress()) {
                    aboutMapContainer.show()
                }
                aboutMap.onResume()
            }
            Lifecycle.Event.ON_PAUSE -> {
                if (hasMappablePickupAddress()) {
                    aboutMapContainer.makeInvisible()
                }
                aboutMap.onPause()
            }
            Lifecycle.Event.ON_STOP -> aboutMap.onStop()
            Lifecycle.Event.ON_DESTROY -> {
                // ON_DESTROY passes the gate even when the map was never created; this check then
                // skips the map call, and only the pending scroll is cancelled.
                if (mapInitialized) {
                    aboutMap.onDestroy()
                    mapInitialized = false
                }
                pendingScroll?.let { removeCallbacks(it) }
            }

            else -> {}
        }
    }

    /**
     * Runs from the getMapAsync callback each time showPickupAddresses is called. It turns off the
     * map toolbar, enables buildings and applies the configured style before it places the
     * markers.
     */
    private fun setupMapContent(googleMap: GoogleMap, pickupAddresses: List<PickupAddress>?) {
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.isBuildingsEnabled = true
        googleMap.setMapStyle(MapStyleOptions(mapStyle()))
        mapMarkers.forEach { it.remove() }
        mapMarkers = MapMarkers.addMarkers(context, googleMap, pickupAddresses)

        // Tapping a marker's info window closes the window and opens a route to the marker's
        // position, passing along the marker's snippet and title.
        googleMap.setOnInfoWindowClickListener { marker ->
            marker.hideInfoWindow()
            openRoute(marker.snippet, marker.title, marker.position.latitude, marker.position.longitude)
        }

        // Without fine location permission, the custom my-location button is shown and starts the
        // permission flow on tap. With the permission, the map's own location layer and button are
        // enabled directly.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            myLocation.show()
            myLocation.setOnClickListener { checkLocationPermission() }
        } else {
            enableMyLocation()
        }
    }

    /**
     * If no app can handle the route intent, the exception is logged and a dialog is shown instead
     * of crashing.
     */
    internal fun openRoute(title: String, address: String, latitude: Double, longitude: Double) {
        try {
            IntentLauncher.openRoute(context, title, address, latitude, longitude)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            context.showDialog(R.string.about_route_error) { }
        }
    }

    /**
     * Requires the context to be a BaseActivity, since the cast throws otherwise. A permission
     * that is already granted enables the location layer without sending a request.
     */
    private fun checkLocationPermission() {
        val builder = (context as BaseActivity).permissionsBuilder(Manifest.permission.ACCESS_FINE_LOCATION)
        val request = builder.build()
        if (request.checkStatus().allGranted()) {
            enableMyLocation()
            return
        }
        // Permanent denial or a still-required request leads to the settings dialog. The rationale
        // case shows an explanation whose positive button runs this method again with a new
        // request and whose negative button falls back to the settings dialog.
        request.addListener { statuses ->
            if (statuses.allGranted()) {
                enableMyLocation()
            } else if (statuses.anyPermanentlyDenied() || statuses.anyRequestRequired()) {
                requestLocationSettings()
            } else if (statuses.anyShouldShowRationale()) {
                context.showDialog(R.string.permission_access_location) {
                    positiveButton {
                        checkLocationPermission()
                    }
                    negativeButton {
                        requestLocationSettings()
                    }
                }
            }
        }
        request.send()
    }

    /**
     * The positive button opens the system location settings; the negative button only closes the
     * dialog.
     */
    private fun requestLocationSettings() {
        context.showDialog(R.string.permission_access_location_settings) {
            positiveButton { context.openLocationSettings() }
            negativeButton { }
        }
    }

    /**
     * Every caller reaches this only after the fine location permission has been confirmed as
     * granted. If the map is not ready yet, googleMap is null and only the custom button is
     * hidden.
     */
    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {
        myLocation.hide()
        googleMap?.isMyLocationEnabled = true
        googleMap?.uiSettings?.isMyLocationButtonEnabled = true
    }

    /**
     * Returns the difference between the two views' top edges, each measured in its own parent's
     * coordinates.
     */
    private fun calculateViewOffset(view: View, relativeView: View): Int {
        val viewRect = Rect()
        val relativeViewRect = Rect()
        view.getGlobalVisibleRect(viewRect)
        relativeView.getGlobalVisibleRect(relativeViewRect)
        return view.top - relativeView.top
    }

    /**
     * While the pull-to-refresh spinner is active the progress view stays hidden, so only one
     * loading indicator shows at a time.
     */
    override fun showLoading() {
        if (swipeRefresh.isRefreshing()) {
            return
        }
        progressView.showLoading()
    }

    /**
     * The early exit depends on the list cached by showAbout, so showAbout must run first. With no
     * cached mappable address the container stays hidden even if addresses has coordinates.
     */
    override fun showPickupAddresses(addresses: List<PickupAddress>?) {
        if (addresses.isNullOrEmpty() || !hasMappablePickupAddress()) {
            aboutMapContainer.hide()
            return
        }

        // Lifecycle events that arrived before this point were dropped, so the map is brought to
        // the resumed state by hand, once.
        if (!mapInitialized) {
            aboutMap.onCreate(null)
            aboutMap.onStart()
            aboutMap.onResume()
            mapInitialized = true
        }

        aboutMapContainer.show()
        // Posting defers getMapAsync until the view's message queue runs, after the container has
        // been shown. Each call sets up the map content again with the new addresses.
        aboutMap.post {
            aboutMap.getMapAsync { googleMap: GoogleMap ->
                this.googleMap = googleMap
                setupMapContent(googleMap, addresses)
            }
        }

    }

    /**
     * Needs both coordinates to be non-null and non-zero on at least one address, and a null list
     * gives false. For example, (55.8, 0) does not count, while (55.8, 49.1) does.
     */
    private fun hasMappablePickupAddress(): Boolean {
        return pickupAddresses?.any {
            it.latitude != null && it.latitude != 0f && it.longitude != null && it.longitude != 0f
        } ?: false
    }

    private fun addSchedule(days: List<TimePeriod>?) {
        if (days.isEmptyOrNull()) {
            return
        }
        val cardView = createCard(R.string.about_schedule)
        if (days != null)
            for ((i, schedule) in days.withIndex()) {
                val scheduleView = inflater.inflate(R.layout.about_schedule, aboutGroup, false) as ScheduleView
                // Each row receives its zero-based position in the list along with its period.
                scheduleView.bind(i, schedule)
                cardView.addContent(scheduleView)
            }
        cardView.refreshLastChild()
        aboutGroup.addView(cardView)
    }

    /**
     * A null or empty phone adds nothing; otherwise the phone view goes straight into the group,
     * not inside a card.
     */
    private fun addPhone(phone: String?) {
        if (phone.isNullOrEmpty()) {
            return
        }
        val phoneView = inflater.inflate(R.layout.about_phone, aboutGroup, false) as PhoneView
        phoneView.setPhone(phone)
        aboutGroup.addView(phoneView)
    }

    /**
     * Inflated without being attached; callers add the content and then attach the card to the
     * group themselves.
     */
    private fun createCard(@StringRes titleResId: Int): AboutCardView {
        val cardView = inflater.inflate(
            R.layout.about_card_group, aboutGroup, false
        ) as AboutCardView
        cardView.title = stringFromRes(titleResId)
        return cardView
    }

    /**
     * Finds the schedule card by comparing its title with the same string resource that
     * addSchedule passed to createCard. When showAbout added no schedule, nothing matches and the
     * method returns.
     */
    override fun scrollToSchedule() {
        val cardViews = aboutGroup.childViews().toList()
        val scheduleTitle = stringFromRes(R.string.about_schedule)

        val cardView = cardViews.firstOrNull {
            it is AboutCardView &&
                    it.title == scheduleTitle
        } ?: return

        // The target is computed when the runnable runs, 500 ms later, not now. When the map
        // container is displayed its height is added to the card's offset: a card top of 800 px
        // with a 600 px map gives a scroll of 1400 px.
        val runnable = Runnable {
            val anchorViewTop = calculateViewOffset(cardView, scrollView)
            val newScrollY = if (aboutMapContainer.isDisplayed())
                anchorViewTop + aboutMapContainer.height else anchorViewTop
            scrollView.scrollTo(0, newScrollY)
            pendingScroll = null
        }.also {
            pendingScroll = it
        }
        postDelayed(runnable, 500L)
    }

    /**
     * Wraps a Kotlin lambda as the SwipeRefreshLayout listener.
     */
    inner class RefreshListener(
        private val listener: () -> Unit
    ) : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            listener()
        }
    }

    /**
     * Stops the swipe spinner if it is running and always hides the progress view.
     */
    override fun hideLoading() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false)
        }
        progressView.hideLoading()
    }

    /**
     * The child views are only available after inflation, so the accent color of the refresh
     * spinner is set here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        swipeRefresh.setColorSchemeColors(context.accentColor())
    }

    /**
     * Forwards orientation changes so the map container is re-laid out when the orientation
     * differs from the stored one.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig?.orientation)
    }
}
