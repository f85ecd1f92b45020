package compat

import android.content.pm.PackageInstaller

object InstallerCompat {
    /** Lets the system update this app, its own installer, without asking the user again (API 31+). */
    fun configureSessionParams(params: PackageInstaller.SessionParams) {
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
    }
}
