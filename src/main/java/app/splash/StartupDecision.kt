package app.splash

/** What the shell update check leaves to the rest of startup (SplashActivity.checkShellUpdate). */
enum class StartupDecision { CONTINUE_STARTUP, SKIP_RESOURCE_UPDATE_THIS_LAUNCH, STOP_STARTUP }

/** The answer to a failed download's dialog: try it again, or go on without it. */
enum class RetryChoice { RETRY, SKIP }
