package com.solnelix.wanren.ad;

public final class R {
    private R() {
    }
}
