// Stand-in for kpermissions (com.fondesa.kpermissions, not served): the activity's entry point.
package com.fondesa.kpermissions.extension

import androidx.fragment.app.FragmentActivity
import com.fondesa.kpermissions.builder.PermissionRequestBuilder

fun FragmentActivity.permissionsBuilder(firstPermission: String, vararg otherPermissions: String) =
    PermissionRequestBuilder(this, listOf(firstPermission, *otherPermissions))
