package com.dream.sports.events;

public final class R {

    private R() {
    }

}
