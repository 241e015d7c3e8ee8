package com.hihonor.eventbus;

public final class R {
    private R() {}
}
