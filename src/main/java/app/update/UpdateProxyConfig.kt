package app.update

/** UpdateProxyClient under the name the splash screen's download steps use. */
typealias UpdateProxyConfig = UpdateProxyClient
