package com.welnotix.twid.util;

import android.util.Log;

import e.a.a.c_2;
import e.a.a.d_2;
import e.a.a.j_2;
import e.a.a.l;

import java.util.List;
import java.util.Map;

/**
 * Holds a single event bus and registers, unregisters and posts through it.
 */
public final class EventBusHelper {
   
   /**
    * A single bus is shared by every caller of this class.
    */
   private static final c_2 bus;

   static {
      // Reads the bus class's static state before the builder is made
      Map busStatic = c_2.p;
      d_2 builder = new d_2();
      builder.a = false;
      builder.b = false;
      builder.c = false;
      bus = new c_2(builder);
   }
   
   public static void register(Object o) {
      // Registering an object that is already registered does nothing.
      boolean registered;
      synchronized (bus) {
         registered = bus.b.containsKey(o);
      }
      if (!registered) {
         synchronized (bus) {
            // Every subscriber method found for the object's class is subscribed while the bus is
            // locked.
            for (j_2 subscriberMethod : bus.h.b(o.getClass())) {
               bus.i(o, subscriberMethod, false, 0);
            }
         }
      }
   }
   
   public static void unregister(Object o) {
      synchronized (bus) {
         List eventTypes = bus.b.get(o);
         if (eventTypes != null) {
            for (Class eventType : (List<Class>) eventTypes) {
               List subscriptions = bus.a.get(eventType);
               if (subscriptions != null) {
                  int size = subscriptions.size();
                  for (int i = 0; i < size; i++) {
                     l subscription = (l) subscriptions.get(i);
                     if (subscription.a == o) {
                        subscription.d = false;
                        // Decrementing i and size keeps the element that shifted into slot i from
                        // being skipped.
                        subscriptions.remove(i);
                        i--;
                        size--;
                     }
                  }
               }
            }
            // The object's entry is dropped only after all of its event types are handled.
            bus.b.remove(o);
         } else {
            // Unregistering an unknown object only logs a warning.
            Log.w("Event", "Subscriber to unregister was not registered before: " + String.valueOf(o.getClass()));
         }
      }
   }
   
   public static void post(Object event) {
      bus.e(event);
   }
}
