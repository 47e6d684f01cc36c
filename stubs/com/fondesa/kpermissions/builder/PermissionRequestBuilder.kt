// Stand-in for kpermissions (com.fondesa.kpermissions, not served): builds a PermissionRequest.
package com.fondesa.kpermissions.builder

import androidx.fragment.app.FragmentActivity
import com.fondesa.kpermissions.request.PermissionRequest

class PermissionRequestBuilder internal constructor(private val activity: FragmentActivity, private val permissions: List<String>) {
    fun build() = PermissionRequest(activity, permissions)
}
