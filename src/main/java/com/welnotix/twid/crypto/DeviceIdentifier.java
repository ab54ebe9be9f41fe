/*
 * Derives device-bound and software-only identifiers and key material from the two values a
 * NativeCrypto source supplies. The key side is computed once in the constructor from the primary
 * and secondary values alone. The identity side is built lazily on the first call to deviceEncode
 * or getDeviceBoundPwdCipherKey, mixing the telephony device ID and Build.SERIAL with the primary
 * value. Each encode method returns the stored Base64 hash when salt is null; otherwise it returns
 * a fresh CryptoUtil.xorSha256Bytes mix of the stored bytes with the salt, encoded as Base64.
 */
package com.welnotix.twid.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.core.R;
import com.welnotix.twid.util.ExceptionUtil;

public final class DeviceIdentifier implements CertKeyStore {
    private Context context;
    private NativeCrypto nativeSource;

    private byte[] idBytes;
    private byte[] keyBytes;
    private String idHash;
    private String keyHash;

    private String apiUrl;

    /**
     * 建構子，由依賴注入工廠建立
     * @param context 用於取得系統資訊
     * @param nativeSource  本地驗證源
     */
    public DeviceIdentifier(Context context, NativeCrypto nativeSource) {

        this.context = context;
        this.nativeSource = nativeSource;

        try {
            // Key material depends only on the native values, not on device hardware, so it is
            // ready before any identity is built.
            this.keyBytes = CryptoUtil.xorSha256Strings(nativeSource.getPrimaryValue(), this.nativeSource.getSecondaryValue());

            this.keyHash = Codecs.toBase64(this.keyBytes);

            this.apiUrl = context.getString(R.string.setting_twid_api_url_v2);

        }catch (CryptoException e){
            ExceptionUtil.rethrow(e);
        }
    }

    @SuppressLint("HardwareIds")
    private void buildIdentity() {
        StringBuilder sb = new StringBuilder();

        // Stays null on devices without telephony. The check below then leaves it out, because
        // appending a null String would add the text "null".
        String isn = null;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            isn = tManager.getDeviceId();
        }

        if (null != isn) {
            sb.append(isn);
        }

        String sn;
        if ((sn = Build.SERIAL) != null) {
            sb.append(sn);
        }

        // The primary value is both appended to the mixed input and used as the other argument, so
        // the input is never empty even when neither hardware value is available.
        String primary = nativeSource.getPrimaryValue();

        sb.append(primary);

        try {
            this.idBytes = CryptoUtil.xorSha256Strings(primary, sb.toString());
            this.idHash = Codecs.toBase64(this.idBytes);
        }catch (CryptoException ex){
            ExceptionUtil.rethrow(ex);
        }
    }

    /**
     * 衍生用戶 ID
     * @param salt 衍生用的資訊, 為 null 時回傳未衍生的 ID
     * @return 用戶 ID (裝置衍生相關資訊)
     */
    @Override
    public final String deviceEncode(String salt) {

        // Builds the identity on first use; later calls reuse idBytes and idHash.
        if (null == idBytes) {
            buildIdentity();
        }

        // A null salt returns the cached underived hash, which is how deviceDefault gets its
        // value.
        if (null == salt) {
            return idHash;
        }

        try {
            return Codecs.toBase64(CryptoUtil.xorSha256Bytes(idBytes, salt));
        } catch (CryptoException e) {
            ExceptionUtil.rethrow(e);
            return null;
        }
    }

    @Override
    public final byte[] getDeviceBoundPwdCipherKey() {
        if (null == idBytes) {
            buildIdentity();
        }
        // Returns the stored array itself, so a caller that changes it also changes later salted
        // derivations.
        return idBytes;
    }

    @Override
    public final String deviceDefault() {
        return deviceEncode(null);
    }

    /**
     * 衍生金鑰的雜湊值
     * @param salt 衍生用的資訊, 為 null 時回傳未衍生的雜湊值
     * @return 金鑰的雜湊值 (裝置衍生相關資訊)
     */
    @Override
    public final String softEncode(String salt) {
        // No lazy step is needed here because keyBytes is set in the constructor.
        if (null == salt) {
            return keyHash;
        }

        try {
            return Codecs.toBase64(CryptoUtil.xorSha256Bytes(keyBytes, salt));
        } catch (CryptoException e) {
            ExceptionUtil.rethrow(e);
            return null;
        }
    }

    @Override
    public final byte[] getPwdCipherKey() {
        // Returns the stored array itself, not a copy.
        return keyBytes;
    }

    @Override
    public final String softDefault() {
        return softEncode(null);
    }
}
