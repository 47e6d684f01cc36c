// Stand-in for kpermissions (com.fondesa.kpermissions, not served): a permission's status and the list checks the
// app calls.
package com.fondesa.kpermissions

sealed class PermissionStatus(val permission: String) {
    class Granted(permission: String) : PermissionStatus(permission)

    /** Not asked yet: a request shows the system's question. */
    class RequestRequired(permission: String) : PermissionStatus(permission)

    sealed class Denied(permission: String) : PermissionStatus(permission) {
        /** Denied; the app should tell why before asking again. */
        class ShouldShowRationale(permission: String) : Denied(permission)

        /** Denied for good: only the system settings can grant it. */
        class Permanently(permission: String) : Denied(permission)
    }
}

fun List<PermissionStatus>.allGranted() = all { it is PermissionStatus.Granted }

fun List<PermissionStatus>.anyPermanentlyDenied() = any { it is PermissionStatus.Denied.Permanently }

fun List<PermissionStatus>.anyRequestRequired() = any { it is PermissionStatus.RequestRequired }

fun List<PermissionStatus>.anyShouldShowRationale() = any { it is PermissionStatus.Denied.ShouldShowRationale }
