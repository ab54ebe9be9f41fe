/*
 * Builds flat JSON objects as string-keyed maps. Each builder keeps its entries in the values map
 * and renders them through org.json's JSONObject in toString. The nested subclasses add fluent
 * setters that store values under fixed short keys, and the static factory methods hand out fresh
 * instances. CertBuilder uses a self type parameter so its setters return the concrete subclass,
 * which lets ComBuilder, Pkcs7Builder and SignatureBuilder chain inherited and own setters in one
 * expression.
 */
package com.welnotix.twid.client;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.welnotix.twid.util.CommonUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBuilder<B extends JsonBuilder, V> {
    /**
     * Converts a value to something org.json accepts, recursing into collections, arrays and
     * string-keyed maps. null becomes JSONObject.NULL, and JSON values and JSONObject.NULL pass
     * through. Boxed primitives and strings are kept, other java.* types become their toString()
     * text (e.g. a BigDecimal 1.50 gives "1.50"), and any other type becomes JSONObject.NULL.
     */
    private static Object toJsonValue(Object obj) {
        if (obj == null) {
            return JSONObject.NULL;
        }
        if (obj instanceof JSONArray) {
            return obj;
        }
        if (obj instanceof JSONObject) {
            return obj;
        }
        if (obj.equals(JSONObject.NULL)) {
            return obj;
        }
        try {
            // Nested elements go through recursive calls that catch their own failures, so a bad
            // element becomes NULL on its own. A problem at this level, such as a null or
            // non-String map key, turns the whole map into JSONObject.NULL through the catch
            // below.
            if (obj instanceof Collection) {
                JSONArray jSONArray = new JSONArray();
                for (Object obj2 : (Collection) obj) {
                    jSONArray.put(toJsonValue(obj2));
                }
                return jSONArray;
            } else if (obj.getClass().isArray()) {
                JSONArray jSONArray2 = new JSONArray();
                int length = Array.getLength(obj);
                for (int i = 0; i < length; i++) {
                    jSONArray2.put(toJsonValue(Array.get(obj, i)));
                }
                return jSONArray2;
            } else if (obj instanceof Map) {
                JSONObject jSONObject = new JSONObject();
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    String str = (String) entry.getKey();
                    if (str != null) {
                        jSONObject.put(str, toJsonValue(entry.getValue()));
                    } else {
                        throw new NullPointerException("key == null");
                    }
                }
                return jSONObject;
            } else if ((obj instanceof Boolean) || (obj instanceof Byte) || (obj instanceof Character) || (obj instanceof Double) || (obj instanceof Float) || (obj instanceof Integer) || (obj instanceof Long) || (obj instanceof Short) || (obj instanceof String)) {
                return obj;
            } else {
                // getPackage() can return null for some classes; the resulting
                // NullPointerException is caught below and gives JSONObject.NULL.
                if (obj.getClass().getPackage().getName().startsWith("java.")) {
                    return obj.toString();
                }
                return JSONObject.NULL;
            }
        } catch (Exception e) {
            return JSONObject.NULL;
        }
    }

    /**
     * Wraps the caller's map without copying it, so later changes to that map show up in toString.
     */
    private JsonBuilder(Map<String, V> map) {
        this.values = map;
    }

    public JsonBuilder() {
        this.values = new HashMap();
    }

    /**
     * Shared entry map: every setter writes here and toString reads it, so setting a key twice
     * keeps only the last value.
     */
    public Map<String, V> values;

    @Override
    public String toString() {
        // Each call renders the map's current contents, so the same builder can print differently
        // after more setters run.
        return new JSONObject(this.values).toString();
    }

    public static class CertBuilder<C extends CertBuilder> extends JsonBuilder<C, String> {
        private CertBuilder() {
        }

        /**
         * The byte argument is not used; this constructor only delegates to the private
         * no-argument one, as do the other byte constructors below.
         */
        public CertBuilder(byte b) {
            this();
        }

        public final C setCommonName(String str) {
            this.values.put("cn", str);
            // The unchecked cast to C lets a subclass such as ComBuilder keep chaining its own
            // setters after this one.
            return (C) this;
        }

        public final C setIssuerDn(String str) {
            this.values.put("issdn", str);
            return (C) this;
        }

        public final C setSubjectDn(String str) {
            this.values.put("subdn", str);
            return (C) this;
        }

        public final C setSerialNumber(String str) {
            this.values.put("sn", str);
            return (C) this;
        }

        public final C setNotBefore(Date date) {
            // Dates are stored as the text from CommonUtil.formatTimestamp, not as Date objects.
            this.values.put("ntb", CommonUtil.formatTimestamp(date));
            return (C) this;
        }

        public final C setNotAfter(Date date) {
            this.values.put("nta", CommonUtil.formatTimestamp(date));
            return (C) this;
        }

        /**
         * Numbers are stored as decimal strings because the values hold only strings, e.g.
         * setState(2) puts "2" under state.
         */
        public final C setState(int i) {
            this.values.put("state", String.valueOf(i));
            return (C) this;
        }

        public final C setErrTry(int i) {
            this.values.put("errTry", String.valueOf(i));
            return (C) this;
        }

        public final C setCertFingerprint(String str) {
            this.values.put("certfinger", str);
            return (C) this;
        }

        public final C setCertBase64(String str) {
            this.values.put("certb64", str);
            return (C) this;
        }

        public final C setCertName(String str) {
            this.values.put("certname", str);
            return (C) this;
        }

        public final C setCertType(int i) {
            this.values.put("certtype", String.valueOf(i));
            return (C) this;
        }

        /**
         * Stored as lower-case hex with no prefix, e.g. 192 becomes "c0". Long.toHexString treats
         * negative values as unsigned, so -1 becomes sixteen f characters.
         */
        public final C setKeyUsage(long l) {
            this.values.put("keyusage", Long.toHexString(l));
            return (C) this;
        }

        public final C setKeyId(String str) {
            this.values.put("keyid", str);
            return (C) this;
        }
    }

    public static final class ComBuilder extends CertBuilder<ComBuilder> {
        public ComBuilder() {
            super((byte) 0);
        }

        public final ComBuilder setCom(String str) {
            this.values.put("com", str);
            return this;
        }
    }

    public static final class Pkcs7Builder extends CertBuilder<Pkcs7Builder> {
        private Pkcs7Builder() {
            super((byte) 0);
        }

        public Pkcs7Builder(byte b) {
            this();
        }
    }

    public static final class SignatureBuilder extends CertBuilder<SignatureBuilder> {
        private SignatureBuilder() {
            super((byte) 0);
        }

        public SignatureBuilder(byte b) {
            this();
        }

        public final SignatureBuilder setSignature(String str) {
            this.values.put("signature", str);
            return this;
        }
    }

    public static final class CertListBuilder<V> extends JsonBuilder<CertListBuilder<V>, List<Map<String, V>>> {
        /**
         * Entries added to certList after construction still appear in the output, because the map
         * holds this same list object.
         */
        public List<Map<String, V>> certList = new ArrayList();

        {
            // This initializer must stay after the certList field. Initializers run in source
            // order after JsonBuilder() has created the map, so moving it above the field would
            // store null under certs.
            this.values.put("certs", this.certList);
        }
    }

    public static final class LongMapBuilder<B extends LongMapBuilder> extends JsonBuilder<B, Long> {
        private LongMapBuilder() {
        }

        public LongMapBuilder(byte b) {
            this();
        }
    }

    public static final class ObjectMapBuilder<C extends ObjectMapBuilder> extends JsonBuilder<C, Object> {
        private ObjectMapBuilder() {
        }

        public ObjectMapBuilder(byte b) {
            this();
        }
    }

    public static final class PlainJsonBuilderN extends JsonBuilder<PlainJsonBuilderN, String> {
        private PlainJsonBuilderN() {
        }

        public PlainJsonBuilderN(byte b) {
            this();
        }
    }

    public static final class PlainJsonBuilderJ extends JsonBuilder<PlainJsonBuilderJ, String> {
        private PlainJsonBuilderJ() {
        }

        public PlainJsonBuilderJ(byte b) {
            this();
        }
    }

    public static final class PlainJsonBuilderM extends JsonBuilder<PlainJsonBuilderM, String> {
        private PlainJsonBuilderM() {
        }

        public PlainJsonBuilderM(byte b) {
            this();
        }
    }

    public static final class PlainJsonBuilderH extends JsonBuilder<PlainJsonBuilderH, String> {
        private PlainJsonBuilderH() {
        }

        public PlainJsonBuilderH(byte b) {
            this();
        }
    }

    public static final class PlainJsonBuilderL extends JsonBuilder<PlainJsonBuilderL, String> {
        private PlainJsonBuilderL() {
        }

        public PlainJsonBuilderL(byte b) {
            this();
        }
    }

    public static final class DeviceInfoBuilder extends JsonBuilder<DeviceInfoBuilder, String> {
        private DeviceInfoBuilder() {
        }

        public DeviceInfoBuilder(byte b) {
            this();
        }

        /**
         * Each setter writes one fixed key, and the key can differ from the method name, as
         * setBrandId writes brdId; renaming a key changes the emitted JSON.
         */
        public final DeviceInfoBuilder setDeviceType(String str) {
            this.values.put("deviceType", str);
            return this;
        }

        public final DeviceInfoBuilder setVendor(String str) {
            this.values.put("vendor", str);
            return this;
        }

        public final DeviceInfoBuilder setDeviceId(String str) {
            this.values.put("deviceId", str);
            return this;
        }

        public final DeviceInfoBuilder setAppVersion(String str) {
            this.values.put("appVersion", str);
            return this;
        }

        public final DeviceInfoBuilder setOsVersion(String str) {
            this.values.put("osVersion", str);
            return this;
        }

        public final DeviceInfoBuilder setBrandId(String str) {
            this.values.put("brdId", str);
            return this;
        }

        public final DeviceInfoBuilder setBundleId(String str) {
            this.values.put("bundleId", str);
            return this;
        }

        public final DeviceInfoBuilder setComponentVersion(String str) {
            this.values.put("componentVersion", str);
            return this;
        }

        public final DeviceInfoBuilder setDeviceModel(String str) {
            this.values.put("deviceModel", str);
            return this;
        }

        public final DeviceInfoBuilder setDeviceKey(String str) {
            this.values.put("deviceKey", str);
            return this;
        }

        public final DeviceInfoBuilder setToken(String str) {
            this.values.put("token", str);
            return this;
        }

        public final DeviceInfoBuilder setDeviceSerial(String str) {
            this.values.put("deviceSerial", str);
            return this;
        }

        public final DeviceInfoBuilder setAppId(String str) {
            this.values.put("appId", str);
            return this;
        }
    }

    public static final class CsrBuilder extends JsonBuilder<CsrBuilder, String> {
        private CsrBuilder() {
        }

        public CsrBuilder(byte b) {
            this();
        }

        public final CsrBuilder setCsr(String str) {
            this.values.put("csr", str);
            return this;
        }
    }

    public static final class DataBuilder extends JsonBuilder<DataBuilder, String> {
        private DataBuilder() {
        }

        public DataBuilder(byte b) {
            this();
        }

        public final DataBuilder setData(String str) {
            this.values.put("data", str);
            return this;
        }
    }

    /**
     * Each of these factory methods returns a new builder with its own empty HashMap.
     */
    public static CertBuilder<CertBuilder> certBuilder() {
        return new CertBuilder<>((byte) 0);
    }

    public static DeviceInfoBuilder deviceInfoBuilder() {
        return new DeviceInfoBuilder((byte) 0);
    }

    public static DataBuilder dataBuilder() {
        return new DataBuilder((byte) 0);
    }

    public static CsrBuilder csrBuilder() {
        return new CsrBuilder((byte) 0);
    }

    public static SignatureBuilder signatureBuilder() {
        return new SignatureBuilder((byte) 0);
    }

    public static <V> JsonBuilder<JsonBuilder, V> of(Map<String, V> map) {
        return new JsonBuilder<>(map);
    }
}
