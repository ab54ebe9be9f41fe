/*
 * Provides static helpers for logging, argument and thread checks, file download, an AES-GCM
 * cipher backed by the Android keystore, reflective layout suppression, RecyclerView scrollbar
 * math and field-by-field Parcel encoding. The Parcel writers and readers share one layout. Each
 * field starts with an int header whose low 16 bits hold the field id and whose high 16 bits hold
 * a size, or are all ones when the real size follows in a second int. Readers use that size to
 * land on the next field, and a size of 0 reads back as null. The cipher, key generation and key
 * deletion share the static keyStore field, and decryption relies on the IV that the last
 * encryption saved in AppConfig.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cert.AppConfig;
import app.strings.StringHelpers;

import androidx.recyclerview.widget.OrientationHelper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.wrappers.Wrappers;
import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.datatransport.runtime.retries.RetryStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class CommonUtils {
    public static Wrappers sharedHelper;
    /**
     * Shared by generateAesKey, getCipher and deleteKey. The first two replace it with a fresh,
     * loaded AndroidKeyStore instance on every call, while deleteKey only creates one when it is
     * still null.
     */
    public static KeyStore keyStore;

    /**
     * Formats with String.format before logging at debug level, so a format string that does not
     * match args throws IllegalFormatException.
     */
    public static void logDebugFormat(String prefix, String format, Object... args) {
        Log.d(logTag(prefix), String.format(format, args));
    }

    /**
     * Copies the response body in 1 MiB chunks. Errors, an error status among them, are printed
     * and passed on, so the caller can tell a failed download from a complete one.
     */
    public static void downloadToFile(String url, File file) throws IOException {
        try {
            HttpURLConnection ucon = (HttpURLConnection) new URL(url).openConnection();
            try {
                ucon.connect();
                try (InputStream is = ucon.getInputStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    ucon.getContentLength();
                    byte[] buffer = new byte[1024 * 1024];
                    int numReaded;
                    // Copies until read stops returning bytes. A failure mid-copy leaves the
                    // partly written file on disk.
                    while ((numReaded = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, numReaded);
                    }
                    fos.close();
                }
            } finally {
                // Runs whether or not the copy succeeded, so the connection is released on every
                // path.
                ucon.disconnect();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Logs at error level with the throwable's stack trace under the shared tag prefix.
     */
    public static void logError(String prefix, String msg, Throwable throwable) {
        Log.e(logTag(prefix), msg, throwable);
    }

    /**
     * Throws when the read position is not exactly parcelEnd, so stopping short is rejected as
     * well as reading too far. readObjectHeader returns such an end offset.
     */
    public static void enforceParcelEnd(@NonNull Parcel parcel, int parcelEnd) {
        if (parcel.dataPosition() != parcelEnd) {
            StringBuilder sb = new StringBuilder(37);
            sb.append("Overread allowed size end=");
            sb.append(parcelEnd);
            throw new SafeParcelReader.ParseException(sb.toString(), parcel);
        }
    }

    /**
     * Gives true when both are the same reference, which includes both being null. A null a with a
     * non-null b gives false; otherwise a.equals(b) decides, so b's own equals is never consulted.
     */
    public static boolean objectsEqual(Object a, Object b) {
        // 指针地址不一样
        if (a != b) {
            if (a == null) {
                return false;
            }
            if (!a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    public static ApiException createApiException(@NonNull Status status) {
        // A non-null resolution makes the exception resolvable; otherwise a plain ApiException is returned.
        int statusCode = status.getResolution() != null ? 1 : 0;
        return statusCode != 0 ? new ResolvableApiException(status)
                : new ApiException(status);
    }


    /**
     * Creates a 256-bit AES key in the Android keystore under the fixed alias that getCipher and
     * deleteKey also use. The key is limited to GCM with no padding, serves both encryption and
     * decryption, and needs user authentication before use. Lookup and init failures are rethrown
     * as RuntimeException rather than as checked exceptions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void generateAesKey() {
        KeyGenerator keyGenerator = null;

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get KeyStore instance", e);
        }
        try {
            // An AndroidKeyStore instance must be loaded before use; load(null) takes no file or
            // password.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("GO_PLUS_PW",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a decimal id by ORing the process id, shifted into the upper 32 bits, with the wake
     * lock's identity hash widened to long. For example, pid 1 and hash 5 give 4294967301.
     */
    @NonNull
    public static String createWakeLockId(@NonNull PowerManager.WakeLock wakeLock, @NonNull String s) {
        long j = (long) android.os.Process.myPid() << 32;
        String id = String.valueOf(String.valueOf(System.identityHashCode(wakeLock) | j));
        String suffix = String.valueOf(true == TextUtils.isEmpty(null) ? "" : null);
        return suffix.length() != 0 ? id.concat(suffix) : new String(id);
    }

    /**
     * Every tag from the log helpers here is built by passing the fixed string "TransportRuntime."
     * and prefix to StringHelpers.concatTwo.
     */
    public static String logTag(String prefix) {
        return StringHelpers.concatTwo("TransportRuntime.", prefix);
    }

    public static void logInfo(String prefix, String msg) {


        Log.i(logTag(prefix), msg);
    }

    /**
     * Returns an AES/GCM/NoPadding cipher bound to the keystore key, and creates the key first if
     * it is absent. In encrypt mode the cipher picks a new IV, which is saved Base64-encoded in
     * AppConfig. In decrypt mode whatever IV was saved last is read back with a 128-bit tag
     * length, so only data from the most recent encryption can be decrypted. Any other mode
     * returns the cipher uninitialized, and a permanently invalidated key yields null.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Cipher getCipher(int mode) {
        Cipher cipher = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            keyStore.load(null);

            // getKey returns null when the alias has no entry, which triggers key generation.
            // generateAesKey replaces the static keyStore with a loaded instance, from which the
            // key is then read again.
            if (keyStore.getKey("GO_PLUS_PW", null) == null) {
                generateAesKey();
            }

            SecretKey key = (SecretKey) keyStore.getKey("GO_PLUS_PW", null);

            if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, key);
                // Base64.DEFAULT matches the flags in base64Decode, so the saved IV round-trips.
                AppConfig.getInstance().setPasswordIv(Base64.encodeToString(cipher.getIV(), Base64.DEFAULT));
            } else if (mode == Cipher.DECRYPT_MODE) {
                byte[] iv = base64Decode(AppConfig.getInstance().getPasswordIv());
                // 128 is the GCM authentication tag length in bits.
                GCMParameterSpec spec = new GCMParameterSpec(128, iv);
                cipher.init(mode, key, spec);
            }
            return cipher;
        } catch (KeyPermanentlyInvalidatedException e) {
            return null;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        } catch (IOException | CertificateException | InvalidAlgorithmParameterException
                | UnrecoverableKeyException | KeyStoreException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Alternates characters, starting with first. first must be as long as second or exactly one
     * character longer; otherwise IllegalArgumentException is thrown. For example, "ace" and "bd"
     * give "abcde".
     */
    public static String interleaveStrings(String first, String second) {
        int difference = first.length() - second.length();
        if (difference < 0 || difference > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder builder = new StringBuilder(first.length() + second.length());
        for (int i = 0; i < first.length(); i++) {
            builder.append(first.charAt(i));
            // This is false only on the last step, when first is one character longer.
            if (second.length() > i) {
                builder.append(second.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * A null TypeConverter makes the animator set the PointF values sampled along path directly on
     * property.
     */
    public static <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> property, Path path) {
        return ObjectAnimator.ofObject(target, property, null, path);
    }

    /**
     * Removes the entry under the shared alias, loading a keystore only if none was set before.
     * Failures are printed and swallowed, so the caller gets no signal.
     */
    public static void deleteKey() {
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }
            keyStore.deleteEntry("GO_PLUS_PW");
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Below 1, the callable runs once with no follow-up. Otherwise it runs at most redirectCount
     * times. For example, with 3, three calls are made, and the last result is returned even if
     * the strategy still asks for a follow-up.
     */
    public static <TInput, TResult, TException extends Throwable> TResult executeWithRedirects(int redirectCount, TInput input,
                                                                               Function<TInput, TResult, TException> callable, RetryStrategy<TInput, TResult> transformer) throws TException {
        if (redirectCount < 1) {
            return (TResult) callable.apply(input);
        }

        TResult result;
        do {
            result = (TResult) callable.apply(input);
            // The strategy gives the follow-up input (for a redirect: the same request with the
            // new URL from the result), or null to stop.
            input = transformer.shouldRetry(input, result);
        } while (input != null && --redirectCount >= 1);

        return result;
    }

    /**
     * Moves the read position past a field's payload using the size encoded in header n, without
     * decoding the payload.
     */
    public static void skipField(@NonNull Parcel parcelable, int n) {
        int size = readSize(parcelable, n);
        parcelable.setDataPosition(parcelable.dataPosition() + size);
    }

    /**
     * Calls the hidden ViewGroup.suppressLayout through reflection and looks the method up only on
     * the first call. If lookup or invocation fails, the failure is logged and the call has no
     * effect.
     */
    public static void setLayoutSuppressed(ViewGroup viewGroup, boolean suppress) {
        if (!suppressLayoutResolved) {
            try {
                suppressLayoutMethod = ViewGroup.class.getDeclaredMethod("suppressLayout",
                        boolean.class);
                suppressLayoutMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("ViewUtilsApi18", "Failed to retrieve suppressLayout method", e);
            }
            // Set even when lookup failed, so a missing method is not searched for again.
            suppressLayoutResolved = true;
        }

        if (suppressLayoutMethod != null) {
            try {
                suppressLayoutMethod.invoke(viewGroup, suppress);
            } catch (IllegalAccessException e) {
                Log.i("ViewUtilsApi18", "Failed to invoke suppressLayout method", e);
            } catch (InvocationTargetException e) {
                Log.i("ViewUtilsApi18", "Error invoking suppressLayout method", e);
            }
        }
    }

    /**
     * Cached reflective handle; stays null when the lookup failed.
     */
    public static Method suppressLayoutMethod;
    /**
     * True once the lookup has been attempted, whatever its outcome.
     */
    public static boolean suppressLayoutResolved;

    /**
     * When the high 16 bits are not all ones they are the size; otherwise the size is read as the
     * next int. For example, 0x00080003 gives 8 without reading, while 0xFFFF0003 consumes and
     * returns the following int.
     */
    public static int readSize(@NonNull Parcel parcel, int n) {
        return (n & -65536) != -65536 ? (char) (n >> 16) : parcel.readInt();
    }

    /**
     * Reads an object's leading header and returns the absolute position where its data ends. The
     * header's low 16 bits must equal the expected object-header id, and the end must lie within
     * the parcel's data.
     */
    public static int readObjectHeader(@NonNull Parcel parcel) {
        int int1 = parcel.readInt();
        int size = readSize(parcel, int1);
        int dataPosition = parcel.dataPosition();
        if ((char) int1 != '\u4f45') {
            String hexString = String.valueOf(Integer.toHexString(int1));
            throw new SafeParcelReader.ParseException(hexString.length() != 0 ? "Expected object header. Got 0x".concat(hexString) : new String("Expected object header. Got 0x"), parcel);
        }
        int objectEnd = size + dataPosition;
        // objectEnd < dataPosition catches int overflow from a huge size; the other test rejects
        // sizes that run past the written data.
        if (objectEnd < dataPosition || objectEnd > parcel.dataSize()) {
            StringBuilder sb = new StringBuilder(54);
            sb.append("Size read is invalid start=");
            sb.append(dataPosition);
            sb.append(" end=");
            sb.append(objectEnd);
            throw new SafeParcelReader.ParseException(sb.toString(), parcel);
        }

        return objectEnd;
    }


    /**
     * For a null value, flag chooses between two outcomes. When set, a header with size 0 is
     * written, which the read helpers turn back into null; otherwise nothing is written and the
     * field is absent.
     */
    public static void writeBundle(@NonNull Parcel parcel, int relativeId, @NonNull Bundle value, boolean flag) {
        if (value == null) {
            if (flag) {
                parcel.writeInt(relativeId | 0);
            }
            return;
        }
        // Returns the position just after the size placeholder, which endObjectHeader then
        // overwrites with the bundle's length.
        int sizePosition = beginObjectHeader(parcel, relativeId);
        parcel.writeBundle(value);
        endObjectHeader(parcel, sizePosition);
    }


    /**
     * Same null handling as writeBundle. The binder is written between beginObjectHeader and
     * endObjectHeader, so its size is filled in afterwards.
     */
    public static void writeIBinder(@NonNull Parcel parcel, int relativeId, @NonNull IBinder value, boolean flag) {
        if (value == null) {
            if (flag) {
                parcel.writeInt(relativeId | 0);
            }
            return;
        }
        int sizePosition = beginObjectHeader(parcel, relativeId);
        parcel.writeStrongBinder(value);
        endObjectHeader(parcel, sizePosition);
    }

    /**
     * Same null handling as writeBundle. parcelableFlags is passed through to the item's own
     * writeToParcel.
     */
    public static void writeParcelable(@NonNull Parcel parcel, int relativeId, @NonNull Parcelable item, int parcelableFlags, boolean flag) {
        if (item == null) {
            if (flag) {
                parcel.writeInt(relativeId | 0);
            }
            return;
        }
        int sizePosition = beginObjectHeader(parcel, relativeId);
        item.writeToParcel(parcel, parcelableFlags);
        endObjectHeader(parcel, sizePosition);
    }

    /**
     * Writes the field id with all high bits set, which tells readSize to take the size from the
     * next int, then a 0 placeholder for that size. Returns where the payload begins; each call
     * must be paired with endObjectHeader.
     */
    public static int beginObjectHeader(Parcel parcel, int relativeId) {
        parcel.writeInt(relativeId | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Steps back 4 bytes to the placeholder, writes the payload length there and restores the
     * write position. For example, a payload from offset 8 to 20 stores 12 at offset 4.
     */
    public static void endObjectHeader(Parcel parcel, int sizePosition) {
        int afterWriteDataPosition = parcel.dataPosition();
        parcel.setDataPosition(sizePosition - 4);
        parcel.writeInt(afterWriteDataPosition - sizePosition);
        parcel.setDataPosition(afterWriteDataPosition);
    }

    /**
     * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits. Null input
     * gives an empty string, and null is returned if MD5 is unavailable.
     */
    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        String value = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            StringBuffer md5StrBuff = new StringBuffer();
            byte[] byteArray = md5.digest();
            for (byte b : byteArray) {
                // The mask keeps each nibble in 0 to 15 even for negative bytes, so every byte
                // yields exactly two digits; byte -1 gives "ff".
                md5StrBuff.append(Integer.toHexString(b >> 4 & 0xf));
                md5StrBuff.append(Integer.toHexString(b & 0xf));
            }
            value = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Same null handling and size backpatching as writeBundle, with the value written by
     * Parcel.writeString.
     */
    public static void writeString(@NonNull Parcel parcel, int n, @NonNull String s, boolean b) {
        if (s == null) {
            if (b) {
                parcel.writeInt(n | 0);
            }
            return;
        }
        int n2 = beginObjectHeader(parcel, n);
        parcel.writeString(s);
        endObjectHeader(parcel, n2);
    }


    /**
     * Uses Base64.DEFAULT, the flags getCipher uses when saving the IV.
     */
    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }

    /**
     * Writes the element count, then each element behind its own size slot, with a null element
     * written as size 0. n2 is passed as the flags to every element's writeToParcel.
     */
    public static <T extends Parcelable> void writeParcelableArray(@NonNull Parcel parcel, int n, @NonNull T[] array, int n2, boolean b) {
        if (array == null) {
            if (b) {
                parcel.writeInt(n | 0);
            }
            return;
        }
        int objectHeader = beginObjectHeader(parcel, n);
        int length = array.length;
        parcel.writeInt(length);
        for (int i = 0; i < length; ++i) {
            final T t = array[i];
            if (t == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableWithSize(parcel, t, n2);
            }
        }
        endObjectHeader(parcel, objectHeader);
    }

    /**
     * Throws IllegalArgumentException without a message when expression is false.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same layout as writeParcelableArray, but every element is written with flags 0.
     */
    public static <T extends Parcelable> void writeParcelableList(@NonNull Parcel parcel, int n, @NonNull List<T> list, boolean b) {
        if (list == null) {
            if (b) {
                parcel.writeInt(n | 0);
            }
            return;
        }
        final int n2 = beginObjectHeader(parcel, n);
        final int size = list.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; ++i) {
            final T t = list.get(i);
            if (t == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableWithSize(parcel, t, 0);
            }
        }
        endObjectHeader(parcel, n2);
    }

    /**
     * The message is String.valueOf(errorMessage), so a null message becomes "null".
     */
    public static void checkArgumentWithMessage(boolean expression, @NonNull Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Throws ParseException unless the size in header matches expectedSize exactly. The
     * fixed-width readers below rely on this to reject a mismatched field before reading it.
     */
    public static void enforceSize(Parcel parcel, int header, int expectedSize) {
        final int readSize = readSize(parcel, header);
        if (readSize != expectedSize) {
            final String hexString = Integer.toHexString(readSize);
            final int capacity = String.valueOf(hexString).length() + 46;
            final String message = StringHelpers.buildThreeStrings(new StringBuilder(capacity).append("Expected size ")
                    .append(expectedSize).append(" got ").append(readSize), " (0x", hexString, ")");
            throw new SafeParcelReader.ParseException(message, parcel);
        }
    }

    /**
     * Throws IllegalStateException unless the calling thread's looper is the handler's. The
     * message names both threads, using "null current looper" when the caller has no looper.
     */
    public static void checkHandlerLooper(@NonNull Handler handler) {
        final Looper myLooper = Looper.myLooper();
        if (myLooper != handler.getLooper()) {
            String name;
            if (myLooper != null) {
                name = myLooper.getThread().getName();
            } else {
                name = "null current looper";
            }
            final String name2 = handler.getLooper().getThread().getName();
            final StringBuilder sb = new StringBuilder(String.valueOf(name2).length() + 36 + String.valueOf(name).length());
            StringHelpers.appendFourStrings(sb, "Must be called on ", name2, " thread, but got ", name);
            sb.append(".");
            throw new IllegalStateException(sb.toString());
        }
    }

    /**
     * Compares the main looper with the current thread's, so a thread without a looper also fails.
     */
    public static void checkOnMainThread(@NonNull String errorMessage) {
        final boolean b = Looper.getMainLooper() == Looper.myLooper();
        if (!b) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Throws ParseException when min and max differ, reporting max as the expected size and min as
     * the size found.
     */
    public static void enforceSizeMatch(Parcel parcel, int header, int min, int max) {
        if (min != max) {
            final String hexString = Integer.toHexString(min);
            final int capacity = String.valueOf(hexString).length() + 46;
            final String message = StringHelpers.buildThreeStrings(new StringBuilder(capacity).append("Expected size ")
                    .append(max).append(" got ").append(min), " (0x", hexString, ")");
            throw new SafeParcelReader.ParseException(message, parcel);
        }
    }

    /**
     * Returns reference unchanged when it has at least one character; null or empty input throws.
     */
    @NonNull
    public static String checkNotEmpty(String reference) {
        if (TextUtils.isEmpty(reference)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return reference;
    }

    @NonNull
    public static String checkNotEmptyWithMessage(String ref, @NonNull Object errorMessage) {
        if (TextUtils.isEmpty(ref)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return ref;
    }

    /**
     * Writes a placeholder int, then the parcelable, then overwrites the placeholder with the
     * number of bytes written and leaves the position at the end. For example, a 16-byte value
     * replaces the placeholder with 16.
     */
    public static <T extends Parcelable> void writeParcelableWithSize(Parcel parcel, T value, int parcelableFlags) {
        final int n2 = parcel.dataPosition();
        parcel.writeInt(1);
        final int dataPosition = parcel.dataPosition();
        value.writeToParcel(parcel, parcelableFlags);
        final int dataPosition2 = parcel.dataPosition();
        parcel.setDataPosition(n2);
        parcel.writeInt(dataPosition2 - dataPosition);
        parcel.setDataPosition(dataPosition2);
    }

    /**
     * Passes on threads with no looper, since only the main looper is rejected.
     */
    public static void checkNotOnMainThread(@NonNull String errorMessage) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Returns the reference so the check can be used inline; a null value throws
     * NullPointerException with errorMessage as its text.
     */
    public static <T> T checkNotNull(@NonNull T reference, @NonNull Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static <T> T requireNonNull(T obj) {
        return Objects.requireNonNull(obj, "null reference");
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Like checkState, but the message is String.valueOf(errorMessage).
     */
    public static void checkStateWithMessage(boolean expression, @NonNull Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    // 计算ItemCount
    public static int computeItemCount(RecyclerView.State state, OrientationHelper orientation,
                                       View firstVisibleChild, View lastVisibleChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        // Returns 0 when nothing is laid out, the item count is zero or either child is null.
        // Without smooth scrolling the result counts the items from the first to the last visible
        // position, so positions 3 and 7 give 5. With smooth scrolling it is the pixel span from
        // the first child's start to the last child's end.
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || firstVisibleChild == null || lastVisibleChild == null) {
            return 0;
        }

        if (!smoothScrollbarEnabled) {
            // 获取第一个和最后一个childView 的position，再+1得出个数
            return Math.abs(layoutManager.getPosition(firstVisibleChild) - layoutManager.getPosition(lastVisibleChild)) + 1;
        }

        // 获取第一个和最后一个childView的尺寸
        final int extend = orientation.getDecoratedEnd(lastVisibleChild)
                - orientation.getDecoratedStart(firstVisibleChild);
        // 可视区的尺寸
        final int contentSize = orientation.getTotalSpace();
        // Clamped, so the result never exceeds the value from orientation.getTotalSpace().
        return Math.min(contentSize, extend);
    }

    // 计算ScrollOffset
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientation,
                                    View firstVisibleChild, View lastVisibleChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled,
                                    boolean isLayoutRtl) {
        // Without smooth scrolling the offset is the number of items before the visible range: the
        // lowest visible position normally, or the count of items after the highest position when
        // isLayoutRtl is set. For example, 100 items with highest position 20 give 79 in that
        // case.
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0
                || firstVisibleChild == null || lastVisibleChild == null) {
            return 0;
        }
        // 获取首部和尾部child的position
        final int minPosition = Math.min(layoutManager.getPosition(firstVisibleChild),
                layoutManager.getPosition(lastVisibleChild));
        final int maxPosition = Math.max(layoutManager.getPosition(firstVisibleChild),
                layoutManager.getPosition(lastVisibleChild));
        final int itemsBefore = isLayoutRtl
                ? Math.max(0, state.getItemCount() - maxPosition - 1)
                : Math.max(0, minPosition);
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        // 子view占用的尺寸
        final int laidOutArea = Math.abs(orientation.getDecoratedEnd(lastVisibleChild)
                - orientation.getDecoratedStart(firstVisibleChild));
        final int itemRange = Math.abs(layoutManager.getPosition(firstVisibleChild)
                - layoutManager.getPosition(lastVisibleChild)) + 1;
        // 比例*当前尺寸，+预留出不在范围内的部分
        final float avgSizePerRow = (float) laidOutArea / itemRange;

        // Average item size times items before, plus how far the first child starts above the
        // start padding. For example, 500 px over 5 items is 100 px each; with 10 items before,
        // zero padding and a first child at -30, the result is round(1000 + 30) = 1030.
        return Math.round(itemsBefore * avgSizePerRow + (orientation.getStartAfterPadding() - orientation.getDecoratedStart(firstVisibleChild)));
    }

    // 计算ScrollRange
    public static int computeScrollRange(RecyclerView.State state, OrientationHelper orientation,
                                   View firstVisibleChild, View lastVisibleChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0
                || firstVisibleChild == null || lastVisibleChild == null) {
            return 0;
        }
        // Returning the item count keeps the range in the same item units as the non-smooth
        // offset.
        if (!smoothScrollbarEnabled) {
            // 全量数据
            return state.getItemCount();
        }
        // Estimates the total content size as average visible item size times item count; 500 px
        // over 5 items with 100 items gives 10000.
        final int laidOutArea = orientation.getDecoratedEnd(lastVisibleChild)
                - orientation.getDecoratedStart(firstVisibleChild);
        final int itemRange = Math.abs(layoutManager.getPosition(firstVisibleChild)
                - layoutManager.getPosition(lastVisibleChild)) + 1;
        // 计算比例
        return (int) ((float) laidOutArea / itemRange * state.getItemCount());
    }

    /**
     * Linear scan; an empty array gives false.
     */
    public static boolean containsValue(@NonNull int[] array, int value) {
        for (int i : array) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static Bundle readBundle(@NonNull Parcel parcel, int n) {
        // A size of 0 means the field was written as null. Otherwise, after the value is read, the
        // position is set to start plus size, so the reader lands exactly on the next field even
        // if the value used fewer bytes.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(dataPosition + n2);
        return bundle;
    }

    @NonNull
    public static byte[] readByteArray(@NonNull Parcel parcel, int n) {
        // Same size-0 null rule and repositioning as readBundle.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final byte[] byteArray = parcel.createByteArray();
        parcel.setDataPosition(dataPosition + n2);
        return byteArray;
    }

    /**
     * Read an integer array and return it
     */
    @NonNull
    public static int[] readIntArray(@NonNull Parcel parcel, int n) {
        // Same size-0 null rule and repositioning as readBundle.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final int[] intArray = parcel.createIntArray();
        parcel.setDataPosition(dataPosition + n2);
        return intArray;
    }

    @NonNull
    public static <T extends Parcelable> T readParcelable(@NonNull Parcel parcel, int n, @NonNull Parcelable.Creator<T> creator) {
        // The creator decodes the value; the position is then reset from the header size, not from
        // how much the creator read.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final T t = creator.createFromParcel(parcel);
        parcel.setDataPosition(dataPosition + n2);
        return t;
    }

    @NonNull
    public static String readString(@NonNull Parcel parcel, int n) {
        // Same size-0 null rule and repositioning as readBundle.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final String string = parcel.readString();
        parcel.setDataPosition(dataPosition + n2);
        return string;
    }

    @NonNull
    public static ArrayList<String> readStringList(@NonNull Parcel parcel, int n) {
        // Same size-0 null rule and repositioning as readBundle.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final ArrayList<String> stringArrayList = parcel.createStringArrayList();
        parcel.setDataPosition(dataPosition + n2);
        return stringArrayList;
    }

    /**
     * Read a typed array and return it
     */
    @NonNull
    public static <T> T[] readTypedArray(@NonNull Parcel parcel, int n, @NonNull Parcelable.Creator<T> creator) {
        // Same size-0 null rule and repositioning as readBundle.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final T[] typedArray = parcel.createTypedArray(creator);
        parcel.setDataPosition(dataPosition + n2);
        return (T[]) typedArray;
    }

    @NonNull
    public static <T> ArrayList<T> readTypedList(@NonNull Parcel parcel, int n, @NonNull Parcelable.Creator<T> creator) {
        // Same size-0 null rule and repositioning as readBundle.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final ArrayList<T> typedArrayList = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(dataPosition + n2);
        return typedArrayList;
    }

    /**
     * A boolean is stored as a 4-byte int. Any nonzero value reads as true, and any other declared
     * size throws.
     */
    public static boolean readBoolean(@NonNull Parcel parcel, int n) {
        enforceSize(parcel, n, 4);
        return parcel.readInt() != 0;
    }

    @NonNull
    public static IBinder readIBinder(@NonNull Parcel parcel, int n) {
        // Same size-0 null rule and repositioning as readBundle.
        final int n2 = readSize(parcel, n);
        final int dataPosition = parcel.dataPosition();
        if (n2 == 0) {
            return null;
        }
        final IBinder strongBinder = parcel.readStrongBinder();
        parcel.setDataPosition(dataPosition + n2);
        return strongBinder;
    }

    /**
     * The header must declare exactly 4 bytes before the int is read.
     */
    public static int readInteger(@NonNull Parcel parcel, int n) {
        enforceSize(parcel, n, 4);
        return parcel.readInt();
    }

    /**
     * The header must declare exactly 8 bytes before the long is read.
     */
    public static long readLong(@NonNull Parcel parcel, int n) {
        enforceSize(parcel, n, 8);
        return parcel.readLong();
    }

    /**
     * Unlike logDebugFormat, args is one Object, so it fills a single format specifier.
     */
    public static void logDebug(String prefix, String msg, Object args) {
        Log.d(logTag(prefix), String.format(msg, args));
    }
}
