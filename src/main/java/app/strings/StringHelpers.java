/*
 * Static helpers with no shared state: each method works only on its arguments. Most of the string
 * helpers append to a caller-supplied StringBuilder or StringBuffer and return its whole text, so
 * the caller's builder keeps everything appended. Several helpers register entries on a
 * ConfigurableProvider, using keys or values built from builder text. Others serialize request
 * objects to JSON with Gson, adjust Android views, or combine digest-round and elliptic-curve
 * field values.
 */
package app.strings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.JsonReader;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.login.ui.HomeFragment;
import app.garsarex.listeners.PageSelectRunnable;
import sdk.dispatch.DispatchRequest;
import sdk.dispatch.Dispatcher;
import core.util.ListValidator;
import core.model.EntryKind;

import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;
import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import platform.time.TimedInstance;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.digests.MD4Digest;
import org.spongycastle.crypto.digests.MD5Digest;
import org.spongycastle.crypto.digests.RIPEMD160Digest;
import org.spongycastle.crypto.digests.RIPEMD320Digest;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;
import org.spongycastle.math.ec.ECFieldElement;
import org.xmlpull.v1.XmlPullParser;

public class StringHelpers {
   /**
    * The sum wraps silently on int overflow. Example: Integer.MAX_VALUE, 1, 0, 0 gives
    * Integer.MIN_VALUE.
    */
   public static int sumFourInts(int i, int i2, int i3, int i4) {
      return (i + i2) + i3 + i4;
   }

   /**
    * The product is evaluated before the additions and wraps on long overflow. Example: 3, 4, 5, 6
    * gives 12 + 5 + 6 = 23.
    */
   public static long multiplyAndAdd(long j, long j2, long j3, long j4) {
      return j * j2 + j3 + j4;
   }

   /**
    * initCause returns the same new error with the lookup failure attached as its cause, which
    * keeps the original stack trace reachable from the error.
    */
   public static Throwable wrapClassNotFound(ClassNotFoundException classNotFoundException) {
      return new NoClassDefFoundError().initCause(classNotFoundException);
   }

   /**
    * Whitespace-only text counts as not empty here. getTrimmedText followed by isEmpty treats it
    * as empty.
    */
   public static boolean isTextEmpty(EditText editText) {
      return editText.getText().toString().isEmpty();
   }

   /**
    * Rotates the sum left and then adds i4. Only the low five bits of i3 count, so 36 acts as 4.
    * Example: 1, 0, 4, 2 gives 16 + 2 = 18.
    */
   public static int digestOffsetRipemd160Short(int i, int partialSum, RIPEMD160Digest ripemd160Digest, int i3, int i4) {
      return Integer.rotateLeft(i + partialSum, i3) + i4;
   }

   /**
    * The result includes any text already in sb, and sb keeps all three pieces. A null piece is
    * appended as the four characters null.
    */
   public static String buildThreeStrings(StringBuilder sb, String str, String str2, String str3) {
      sb.append(str);
      sb.append(str2);
      sb.append(str3);
      return sb.toString();
   }

   /**
    * The key is the builder's existing text followed by the identifier, read only after the
    * append. The caller's builder keeps that key text, and the returned builder is a fresh one
    * holding only prefix.
    */
   public static StringBuilder appendIdentifierRegister(StringBuilder sb, ASN1ObjectIdentifier aSN1ObjectIdentifier, ConfigurableProvider configurableProvider, String value, String prefix) {
      sb.append(aSN1ObjectIdentifier);
      configurableProvider.addAlgorithm(sb.toString(), value);
      return new StringBuilder().append(prefix);
   }

   /**
    * The returned buffer is a fresh synchronized StringBuffer holding only str.
    */
   public static StringBuffer newStringBufferWith(String str) {
      return new StringBuffer().append(str);
   }

   /**
    * getMessage can be null, in which case the text null is appended.
    */
   public static String appendSecurityMessage(GeneralSecurityException generalSecurityException, StringBuilder sb) {
      sb.append(generalSecurityException.getMessage());
      return sb.toString();
   }

   /**
    * The warning holds the builder's full text, including anything appended before this call, and
    * sb is left holding it.
    */
   public static void appendAndLogWarning(StringBuilder sb, String str, String str2, String str3, String tag) {
      sb.append(str);
      sb.append(str2);
      sb.append(str3);
      Log.w(tag, sb.toString());
   }

   /**
    * getPositionDescription reflects where the parser is now, so call this before advancing the
    * parser to report the failing spot.
    */
   public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder sb, String suffix) {
      sb.append(xmlPullParser.getPositionDescription());
      sb.append(suffix);
      return sb.toString();
   }

   /**
    * The registered key is the builder's earlier text plus str, read after the append. The
    * returned builder is new and holds only prefix.
    */
   public static StringBuilder appendRegisterStart(StringBuilder sb, String str, ConfigurableProvider configurableProvider, String value, String prefix) {
      sb.append(str);
      configurableProvider.addAlgorithm(sb.toString(), value);
      return new StringBuilder().append(prefix);
   }

   /**
    * Same pattern as buildTwoStrings, but on a synchronized StringBuffer.
    */
   public static String appendTwoToBuffer(StringBuffer stringBuffer, String str, String str2) {
      stringBuffer.append(str);
      stringBuffer.append(str2);
      return stringBuffer.toString();
   }

   /**
    * Appends the account's getOOID value, then suffix, and returns the builder's full text.
    */
   public static String appendAccountId(GarsaRexAccount garsaRexAccount, StringBuilder sb, String suffix) {
      sb.append(garsaRexAccount.getOOID());
      sb.append(suffix);
      return sb.toString();
   }

   /**
    * The payload is boxed into the message's obj field. obtainMessage also sets the handler as
    * target, so the message is handled on that handler's looper thread.
    */
   public static void sendIntMessage(int payload, Handler handler, int what) {
      handler.sendMessage(handler.obtainMessage(what, Integer.valueOf(payload)));
   }

   /**
    * Uses the runtime class, so a subclass instance yields the subclass name. A null obj throws
    * NullPointerException.
    */
   public static String appendObjectClassName(Object obj, StringBuilder sb) {
      sb.append(obj.getClass().getName());
      return sb.toString();
   }

   /**
    * Two-piece form of appendAndLogWarning. The whole builder text is logged at warn level.
    */
   public static void logWarningAppended(StringBuilder sb, String str, String str2, String tag) {
      sb.append(str);
      sb.append(str2);
      Log.w(tag, sb.toString());
   }

   /**
    * Same as digestOffsetRipemd160Short, but with two partial sums added before the rotation.
    */
   public static int digestOffsetRipemd160(int i, int partialSum, int partialSum2, RIPEMD160Digest ripemd160Digest, int i4, int i5) {
      return Integer.rotateLeft(i + partialSum + partialSum2, i4) + i5;
   }

   /**
    * Each part is rendered through string concatenation. A missing adapter or layout manager
    * appears as null rather than throwing.
    */
   public static String appendViewValue(RecyclerView recyclerView, StringBuilder sb) {
      sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
      return sb.toString();
   }

   /**
    * Empties the caller's list in place. The returned map is new and empty, unrelated to the
    * list's former contents.
    */
   public static HashMap clearToNewMap(ArrayList arrayList) {
      arrayList.clear();
      return new HashMap();
   }

   /**
    * The validator receives i, but the element read is at i2, and the two indices may differ. get
    * throws IndexOutOfBoundsException when i2 is outside the list.
    */
   public static Object getListItemLogged(EntryKind kind, int i, List list, int i2) {
      ListValidator.validate(kind.name(), i, list);
      return list.get(i2);
   }

   /**
    * The element count is appended in decimal.
    */
   public static String appendSequenceSize(ASN1Sequence aSN1Sequence, StringBuilder sb) {
      sb.append(aSN1Sequence.size());
      return sb.toString();
   }

   /**
    * getContext is null while the fragment is not attached, so call this only while it is
    * attached.
    */
   public static void showToast(HomeFragment homeFragment, String text, int duration) {
      // duration is the toast duration passed to makeText.
      Toast.makeText(homeFragment.getContext(), text, duration).show();
   }

   /**
    * MD4 form: the sum is rotated with no constant added afterwards.
    */
   public static int digestOffsetMd4(int i, int partialSum, int partialSum2, MD4Digest mD4Digest, int i4) {
      return Integer.rotateLeft(i + partialSum + partialSum2, i4);
   }

   /**
    * Only the field text is trimmed, not expected. Example: field "  abc " matches "abc" but not "
    * abc".
    */
   public static boolean textEqualsTrimmed(EditText editText, String expected) {
      return editText.getText().toString().trim().equals(expected);
   }

   /**
    * The target width is the button's current width, which is 0 before layout. Calling this after
    * the button has been laid out gives a real size.
    */
   public static void setScaledButtonBitmap(ImageButton imageButton, Bitmap bitmap, boolean preserveOriginal) {
      imageButton.setImageBitmap(CommonUtils.scaleBitmap(bitmap, imageButton.getWidth(), preserveOriginal));
   }

   /**
    * Both entries are registered in argument order. The returned builder starts empty for building
    * the next key.
    */
   public static StringBuilder registerTwoAndReset(ConfigurableProvider configurableProvider, String key, String value, String key2, String value2) {
      configurableProvider.addAlgorithm(key, value);
      configurableProvider.addAlgorithm(key2, value2);
      return new StringBuilder();
   }

   /**
    * toString gives the class name and message. Example: java.io.IOException: boom.
    * appendExceptionMessage adds only the message.
    */
   public static String appendExceptionString(Exception exc, StringBuilder sb) {
      sb.append(exc.toString());
      return sb.toString();
   }

   public static TimedInstance createTimestampedInstance() {
      TimedInstance instance = new TimedInstance();
      System.currentTimeMillis();
      return instance;
   }

   /**
    * Unlike appendRegisterStart, the accumulated builder text is passed as the second argument and
    * key as the first.
    */
   public static StringBuilder appendRegisterSecond(StringBuilder sb, String str, ConfigurableProvider configurableProvider, String key, String prefix) {
      sb.append(str);
      configurableProvider.addAlgorithm(key, sb.toString());
      return new StringBuilder().append(prefix);
   }

   /**
    * The fragment is appended through its toString and the full builder text is logged at debug
    * level.
    */
   public static void logFragment(StringBuilder sb, Fragment fragment, String tag) {
      sb.append(fragment);
      Log.d(tag, sb.toString());
   }

   /**
    * A new Gson with default settings is used per call, so null fields are left out of the JSON.
    */
   public static String eddaDataToJson(EddaInputData eddaInputData) {
      return new Gson().toJson(eddaInputData);
   }

   /**
    * The request is created only after logInfo returns, so the log entry always comes first.
    */
   public static HttpRequest createItemAfterCall(LogCenter logCenter, String className, String method, String message, String tag) {
      logCenter.logInfo(className, method, message);
      return new HttpRequest(tag);
   }

   /**
    * post queues the runnable, so navigateTo runs first. When called on the UI thread, page
    * selection happens only after the current message finishes.
    */
   public static void postToPager(OnlineOpeningActivity onlineOpeningActivity, String pageKey, ViewPager viewPager, String page) {
      viewPager.post(new PageSelectRunnable(onlineOpeningActivity, pageKey));
      onlineOpeningActivity.navigateTo(page);
   }

   /**
    * RIPEMD-320 twin of digestOffsetRipemd160Short, with the same rotate-then-add arithmetic.
    */
   public static int digestOffsetRipemd320(int i, int partialSum, RIPEMD320Digest rIPEMD320Digest, int i3, int i4) {
      return Integer.rotateLeft(i + partialSum, i3) + i4;
   }

   public static String buildTwoStrings(StringBuilder sb, String str, String str2) {
      sb.append(str);
      sb.append(str2);
      return sb.toString();
   }

   /**
    * Example: 5, 2, 1.5, 1 gives (3 × 1.5) + 1 = 5.5.
    */
   public static float scaleDifference(float f2, float f3, float scale, float offset) {
      return ((f2 - f3) * scale) + offset;
   }

   /**
    * getName gives the binary name, such as Outer$Inner for a nested class or [Ljava.lang.String;
    * for an array.
    */
   public static String appendClassName(Class cls, StringBuilder sb) {
      sb.append(cls.getName());
      return sb.toString();
   }

   /**
    * Arrays.asList returns a fixed-size list backed by the resource array, so add and remove throw
    * UnsupportedOperationException.
    */
   public static List getStringArrayList(Fragment fragment, int arrayResId) {
      return Arrays.asList(fragment.getResources().getStringArray(arrayResId));
   }

   public static ASN1ObjectIdentifier newObjectIdentifier(ASN1ObjectIdentifier aSN1ObjectIdentifier, ASN1ObjectIdentifier aSN1ObjectIdentifier2, String branchId) {
      // Only the first identifier is null-checked, which throws NullPointerException on null. The
      // result is the branch branchId under the second identifier. Example: parent 1.2.840 with branch
      // 113549 gives 1.2.840.113549.
      Objects.requireNonNull(aSN1ObjectIdentifier);
      return aSN1ObjectIdentifier2.branch(branchId);
   }

   /**
    * A null argument becomes the text null.
    */
   public static String concatTwo(String str, String str2) {
      return str + str2;
   }

   /**
    * The error entry carries the builder's full text, including earlier appends.
    */
   public static void appendAndSend(StringBuilder sb, String str, LogCenter logCenter, String className, String method) {
      sb.append(str);
      logCenter.logError(className, method, sb.toString());
   }

   /**
    * The builder text is registered as the value under key, and the caller's builder is not
    * reset. Only the returned builder starts empty.
    */
   public static StringBuilder appendRegisterAndReset(StringBuilder sb, String str, String str2, ConfigurableProvider configurableProvider, String key) {
      sb.append(str);
      sb.append(str2);
      configurableProvider.addAlgorithm(key, sb.toString());
      return new StringBuilder();
   }

   /**
    * Registration happens first. The returned text is unrelated to the registered pair.
    */
   public static String registerAndConcat(ConfigurableProvider configurableProvider, String key, String value, String str3, String str4) {
      configurableProvider.addAlgorithm(key, value);
      return str3 + str4;
   }

   public static ASN1ObjectIdentifier parseObjectIdentifier(String identifier) {
      // intern returns a shared instance for equal identifiers, so repeated parses of one string
      // can reuse a single object.
      return new ASN1ObjectIdentifier(identifier).intern();
   }

   /**
    * BigInteger.mod never returns a negative value and throws ArithmeticException when modulus is zero
    * or negative. Example: -7 mod 5 gives 3, not -2. intValue keeps only the low 32 bits when modulus
    * exceeds the int range.
    */
   public static int bigIntegerModInt(long modulus, BigInteger bigInteger) {
      return bigInteger.mod(BigInteger.valueOf(modulus)).intValue();
   }

   /**
    * Only the message is appended, as the text null when the exception has none.
    */
   public static String appendExceptionMessage(Exception exc, StringBuilder sb) {
      sb.append(exc.getMessage());
      return sb.toString();
   }

   public static String concatThree(String str, String str2, String str3) {
      return str + str2 + str3;
   }

   /**
    * Logs before serializing, so the log entry is written even if toJson throws.
    */
   public static String requestDataToJson(LogCenter logCenter, String className, String method, String message, RequestSendData requestSendData) {
      logCenter.logInfo(className, method, message);
      return new Gson().toJson(requestSendData);
   }

   public static String appendFieldValue(AppConfig appConfig, StringBuilder sb, String suffix) {
      // Builds text from the configured base URL followed by suffix, after whatever sb already
      // holds.
      sb.append(appConfig.getGoPlusBaseUrl());
      sb.append(suffix);
      return sb.toString();
   }

   /**
    * Returns nothing: the result is visible only through the caller's builder.
    */
   public static void appendFourStrings(StringBuilder sb, String str, String str2, String str3, String str4) {
      sb.append(str);
      sb.append(str2);
      sb.append(str3);
      sb.append(str4);
   }

   /**
    * Each call builds a fresh Gson, so serialization uses default settings.
    */
   public static String sendDataToJson(SendData sendData) {
      return new Gson().toJson(sendData);
   }

   public static String inputDataToJson(InputData inputData) {
      return new Gson().toJson(inputData);
   }

   public static StringBuilder newBuilderWith(String str) {
      return new StringBuilder().append(str);
   }

   /**
    * The runtime class name is used, so a wrapper parameter type reports itself, not the type it
    * wraps.
    */
   public static String appendParamsClassName(CipherParameters cipherParameters, StringBuilder sb) {
      sb.append(cipherParameters.getClass().getName());
      return sb.toString();
   }

   public static String loanDataToJson(LoanSendData loanSendData) {
      return new Gson().toJson(loanSendData);
   }

   public static void dispatchRequest(String name, int[] codes, byte[] data, String first, String second) {
      // All five arguments go unchanged into one DispatchRequest.
      Dispatcher.dispatch(new DispatchRequest(name, codes, data, first, second));
   }

   /**
    * Example: item, 3, x gives item3x.
    */
   public static String joinWithNumber(String str, int i, String str2) {
      return str + i + str2;
   }

   public static StringBuilder newBuilderWithTriple(String str, String str2, String str3) {
      return new StringBuilder().append(str).append(str2).append(str3);
   }

   /**
    * tag goes to the constructor, url to url and postData to postData.
    */
   public static HttpRequest buildRecord(String tag, String url, String postData) {
      HttpRequest httpRequest = new HttpRequest(tag);
      httpRequest.url = url;
      httpRequest.postData = postData;
      httpRequest.requestType = 1;
      return httpRequest;
   }

   public static String concatBuffer(String arg1, String arg2) {
		// Gives the same text as arg1 + arg2, built through a temporary StringBuffer.
		return new StringBuffer().append(arg1).append(arg2).toString();
   }

   public static String concatFragment(String prefix, Fragment fragment, String suffix) {
      // The fragment is rendered through its toString, or as null when absent.
      return prefix + fragment + suffix;
   }

   public static ECFieldElement fieldElementChain(ECFieldElement eCFieldElement, ECFieldElement eCFieldElement2, ECFieldElement eCFieldElement3) {
      // Computes x² + y + z in the field, squaring before either addition.
      return eCFieldElement.square().add(eCFieldElement2).add(eCFieldElement3);
   }

   public static StringBuilder newBuilderWithPair(String str, String str2) {
      return new StringBuilder().append(str).append(str2);
   }

   public static String readJsonName(JsonReader jsonReader) throws IOException {
      // nextName throws IllegalStateException when the next token is not a property name.
      String name = jsonReader.nextName();
      name.hashCode();
      return name;
   }

   /**
    * Same as appendRegisterAndReset, except no new builder is returned.
    */
   public static void appendAndRegister(StringBuilder sb, String str, String str2, ConfigurableProvider configurableProvider, String key) {
      sb.append(str);
      sb.append(str2);
      configurableProvider.addAlgorithm(key, sb.toString());
   }

   /**
    * The value is prefix followed by i in decimal. An existing entry under key is replaced.
    */
   public static void putConcatenated(String prefix, int i, HashMap hashMap, String key) {
      hashMap.put(key, prefix + i);
   }

   /**
    * Example: page and 2 gives page2.
    */
   public static String concatWithInt(String str, int i) {
      return str + i;
   }

   /**
    * The lookup key is the builder's whole text, and sb keeps str. A second call therefore looks
    * up a longer key. get returns null when no entry matches.
    */
   public static Object lookupMapEntry(StringBuilder sb, String str, HashMap hashMap) {
      sb.append(str);
      return hashMap.get(sb.toString());
   }

   /**
    * trim removes only characters up to U+0020, so other Unicode spaces stay.
    */
   public static String getTrimmedText(EditText editText) {
      return editText.getText().toString().trim();
   }

   /**
    * Multiplying before dividing keeps precision, but i * i2 can wrap past the int range. Division
    * truncates toward zero and throws when divisor is 0. Example: (7 * 3) / 2 + 1 = 11.
    */
   public static int scaleAndOffset(int i, int i2, int divisor, int offset) {
      return ((i * i2) / divisor) + offset;
   }

   public static void registerConcatenatedId(String str, String str2, ConfigurableProvider configurableProvider, String type, ASN1ObjectIdentifier aSN1ObjectIdentifier) {
      // The class-name argument is str followed by str2.
      configurableProvider.addAlgorithm(type, aSN1ObjectIdentifier, str + str2);
   }

   public static int digestOffsetMd5(int i, int partialSum, int partialSum2, MD5Digest mD5Digest, int i4, int i5) {
      // MD5 form: rotate the three-part sum, then add i5.
      return Integer.rotateLeft(i + partialSum + partialSum2, i4) + i5;
   }

   /**
    * The tab goes at the end. TabLayout selects the tab automatically only when the layout had no
    * tabs before.
    */
   public static void addTab(TabLayout tabLayout, String text) {
      TabLayout.Tab tab = tabLayout.newTab();
      tab.setText(text);
      tabLayout.addTab(tab);
   }

   public static ECFieldElement fieldElementChainWide(ECFieldElement eCFieldElement, ECFieldElement eCFieldElement2, ECFieldElement eCFieldElement3, ECFieldElement eCFieldElement4, ECFieldElement eCFieldElement5) {
      // Computes (a + b) × c + d + e, with the multiplication applied before both additions.
      return eCFieldElement3.multiply(eCFieldElement.add(eCFieldElement2)).add(eCFieldElement4).add(eCFieldElement5);
   }

   /**
    * When ch is absent, indexOf returns -1 and the cut starts at offset - 1. Example: "key=val" with
    * '=' and 1 gives "val", while a string without '=' comes back whole. A start past the end
    * throws StringIndexOutOfBoundsException.
    */
   public static String substringAfterIndex(String str, int ch, int offset) {
      return str.substring(str.indexOf(ch) + offset);
   }

   /**
    * i is appended in decimal before str.
    */
   public static String appendIntAndString(StringBuilder sb, int i, String str) {
      sb.append(i);
      sb.append(str);
      return sb.toString();
   }

   public static boolean textEquals(EditText editText, String expected) {
      // Exact comparison with no trimming, unlike textEqualsTrimmed. A null expected gives false.
      return editText.getText().toString().equals(expected);
   }

   public static Bundle createIntBundle(String key, int value) {
      Bundle bundle = new Bundle();
      bundle.putInt(key, value);
      return bundle;
   }

   public static String getUpperTrimmedText(TextInputEditText textInputEditText) {
      // toUpperCase uses the default locale. Under a Turkish locale, i becomes dotted capital İ.
      return textInputEditText.getText().toString().trim().toUpperCase();
   }

   public static StringBuilder printStackTraceAndStart(Exception exc, String prefix) {
      // The stack trace goes to standard error before the new builder is made.
      exc.printStackTrace();
      return new StringBuilder().append(prefix);
   }

   public static StringBuilder registerIdentifier(ConfigurableProvider configurableProvider, String type, ASN1ObjectIdentifier aSN1ObjectIdentifier, String className, String prefix) {
      // Registers with the object identifier, then returns a fresh builder seeded with prefix.
      configurableProvider.addAlgorithm(type, aSN1ObjectIdentifier, className);
      return new StringBuilder().append(prefix);
   }

   public static String appendIoMessage(IOException iOException, StringBuilder sb) {
      sb.append(iOException.getMessage());
      return sb.toString();
   }

   /**
    * Four-piece form of buildThreeStrings. The result includes earlier builder text.
    */
   public static String buildFourStrings(StringBuilder sb, String str, String str2, String str3, String str4) {
      sb.append(str);
      sb.append(str2);
      sb.append(str3);
      sb.append(str4);
      return sb.toString();
   }

   public static String describeIOException(String prefix, IOException iOException) {
      // The exception is rendered through toString, so the class name precedes the message.
      return prefix + iOException;
   }

   public static int digestOffsetRipemd320Alt(int i, int partialSum, int partialSum2, RIPEMD320Digest rIPEMD320Digest, int i4, int i5) {
      // Same arithmetic as digestOffsetRipemd160, applied for RIPEMD-320.
      return Integer.rotateLeft(i + partialSum + partialSum2, i4) + i5;
   }
}
