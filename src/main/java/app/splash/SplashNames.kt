package app.splash

/** The update download dialog under the name the download steps use. */
typealias DownloadDialog = UpdateProgressDialog

/** The user's cancel of an optional download, as ResourceDownloadTask reports it. */
typealias InstallDelayedTask = UpdateCancelledException
