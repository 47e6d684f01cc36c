// Stand-in for kpermissions (com.fondesa.kpermissions, not served): a request of runtime permissions, checked and
// asked through the platform.
package com.fondesa.kpermissions.request

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.fondesa.kpermissions.PermissionStatus

class PermissionRequest internal constructor(private val activity: FragmentActivity, private val permissions: List<String>) {
    private val listeners = ArrayList<Listener>()

    fun interface Listener {
        fun onPermissionsResult(result: List<PermissionStatus>)
    }

    /** The permissions' statuses now, without asking. */
    fun checkStatus() = permissions.map { status(it, asked = false) }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    /** Asks the user for the permissions; the listeners get the statuses after the answer. */
    fun send() {
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register("kpermissions#${nextKey++}", RequestMultiplePermissions()) {
            launcher.unregister()
            val result = permissions.map { status(it, asked = true) }
            listeners.forEach { it.onPermissionsResult(result) }
        }
        launcher.launch(permissions.toTypedArray())
    }

    /**
     * When asked is false, a denied permission whose rationale flag is set comes out here as
     * ShouldShowRationale; kpermissions' own checkStatus reports every permission that is not
     * granted as RequestRequired.
     */
    private fun status(permission: String, asked: Boolean) = when {
        activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED -> PermissionStatus.Granted(permission)
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ->
            PermissionStatus.Denied.ShouldShowRationale(permission)
        asked -> PermissionStatus.Denied.Permanently(permission)
        else -> PermissionStatus.RequestRequired(permission)
    }

    private companion object {
        var nextKey = 0
    }
}
