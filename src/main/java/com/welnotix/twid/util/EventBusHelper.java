/*
 * Wraps one process-wide EventBus, built with subscriber-exception logging, no-subscriber logging
 * and exception events turned off, and makes registration idempotent.
 */
package com.welnotix.twid.util;

import android.util.Log;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusBuilder;

/**
 * Holds a single event bus and registers, unregisters and posts through it.
 */
public final class EventBusHelper {
   
   private static final EventBus bus;

   static {
      EventBusBuilder builder = EventBus.builder();
      builder.logSubscriberExceptions(false);
      builder.logNoSubscriberMessages(false);
      builder.sendSubscriberExceptionEvent(false);
      bus = builder.build();
   }
   
   public static void register(Object o) {
      boolean registered;
      // Checked once, then again inside the second lock, so two threads racing to register the
      // same object register it only once and a repeat call does nothing.
      synchronized (bus) {
         registered = bus.isRegistered(o);
      }
      if (!registered) {
         synchronized (bus) {
            if (!bus.isRegistered(o)) {
               bus.register(o);
            }
         }
      }
   }
   
   public static void unregister(Object o) {
      synchronized (bus) {
         if (bus.isRegistered(o)) {
            bus.unregister(o);
         } else {
            // An object that is not registered is only logged and otherwise ignored.
            Log.w("Event", "Subscriber to unregister was not registered before: " + String.valueOf(o.getClass()));
         }
      }
   }
   
   public static void post(Object event) {
      // Posting takes no lock.
      bus.post(event);
   }
}
