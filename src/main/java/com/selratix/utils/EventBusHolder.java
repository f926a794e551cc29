/*
 * Lazily fetches and caches the process-wide default EventBus so that all callers share one bus.
 */
package com.selratix.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {


    private static EventBus bus = null;

    public static EventBus getBus() {


        if (bus == null) {
            bus = EventBus.getDefault();
        }


        return bus;
    }
}
