package app.update

import app.splash.ResourceDownloadTask
import app.splash.ShellUpdateDownloader
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.network.http.VersionCheckResponse
import com.lorvevel.club.ui.SplashActivity
import kotlinx.coroutines.coroutineScope

/** The splash screen's resource package download with its progress dialog; a failure is thrown. */
suspend fun UpdateProxyClient.downloadResourcePackage(activity: SplashActivity, response: VersionCheckResponse, cancellable: Boolean) =
    coroutineScope { ResourceDownloadTask(this@downloadResourcePackage, response, activity, cancellable)(this).getOrThrow() }

/** The splash screen's shell package download and install with its progress dialog; a failure is thrown. */
suspend fun UpdateProxyClient.downloadShellPackage(activity: SplashActivity, response: ShellVersionCheckResponse, cancellable: Boolean) =
    coroutineScope { ShellUpdateDownloader(response, this@downloadShellPackage, activity, cancellable).run(this).getOrThrow() }
