package device.security

/** The name App and SplashActivity use for the SDK. */
typealias SecuritySdk = DeviceSecuritySdk
