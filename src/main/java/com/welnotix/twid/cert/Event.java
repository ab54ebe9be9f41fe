/*
 * Event types for the event bus, grouped under BaseEvent: ArrayEvent and its subclasses carry an
 * id array, SerialEvent carries one serial number, and CertServiceImpl posts ResetEvent after
 * storing a certificate.
 */
package com.welnotix.twid.cert;

public class Event {
    public static class BaseEvent extends Event {
    }

    public static class ArrayEvent extends BaseEvent {
        public long[] ids;

        public ArrayEvent(long[] ids) {
            this.ids = ids;
        }
    }

    public static final class CertEvent extends ArrayEvent {
        public String alias;
        public String password;

        public CertEvent(String alias, String password, long[] ids) {
            super(ids);
            this.alias = alias;
            this.password = password;
        }
    }

    public static final class EmptyCertEvent extends ArrayEvent {
        public String alias;

        protected EmptyCertEvent() {
            // ids is always null for this event, so handlers must not read it; alias is set after
            // construction.
            super(null);
        }
    }

    public static final class CancelEvent extends BaseEvent {
    }

    public static final class ResetEvent extends BaseEvent {
    }

    public static final class SerialEvent extends Event {
        public long serialNo;

        public SerialEvent(long serialNo) {
            this.serialNo = serialNo;
        }
    }
}
