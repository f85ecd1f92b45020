package com.zalrono.sdk;

public final class R {
    private R() {
    }
}
