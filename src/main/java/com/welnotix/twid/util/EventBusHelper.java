package com.welnotix.twid.util;

import de.greenrobot.event.EventBus;

/**
 * Holds a single event bus and registers, unregisters and posts through it.
 */
public final class EventBusHelper {
   
   /**
    * A single bus is shared by every caller of this class.
    */
   private static final EventBus bus;

   static {
      bus = EventBus.builder()
            .logSubscriberExceptions(false)
            .logNoSubscriberMessages(false)
            .sendSubscriberExceptionEvent(false)
            .build();
   }
   
   public static void register(Object o) {
      // Registering an object that is already registered does nothing.
      synchronized (bus) {
         if (!bus.isRegistered(o)) {
            bus.register(o);
         }
      }
   }
   
   public static void unregister(Object o) {
      // Unregistering an unknown object only logs a warning.
      bus.unregister(o);
   }
   
   public static void post(Object event) {
      bus.post(event);
   }
}
