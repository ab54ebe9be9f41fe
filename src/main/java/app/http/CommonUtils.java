/*
 * Static helpers used across screens: storage permission requests, SHA-256 hex hashing, local IP
 * lookup, bitmap scaling, keyboard hiding, and regex checks on IDs, zip codes, phone numbers,
 * email and passwords. It also builds alert, permission, contact and toast dialogs.
 * requestStoragePermission falls back to showPermissionDialog, which sends the user to the app
 * settings page. currentActivity is the only shared state; showCallDialog sets it and that
 * dialog's dismissal clears it. Every validator returns false for null or empty input, while
 * isNumeric throws on null.
 */
package app.http;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.cert.SessionManager;

import com.velrilio.capitalmobiwizard.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 共用工具函式
 */
public class CommonUtils {

    /**
     * Set by showCallDialog and reset to null when that dialog is dismissed, provided it still
     * points to the same activity.
     */
    public static Activity currentActivity;
    /**
     * Uppercase digit table that sha256Hex indexes with each 4-bit half of a byte.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static void requestStoragePermission(Activity parent) {
        int permission = ContextCompat.checkSelfPermission(parent, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Does nothing when permission is already granted. Both paths below use request code 6001,
        // so callers see that code either in the permission result or in the result from the
        // settings screen.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRationale = parent.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Android reports no rationale on the first request and after the user chose not to be
            // asked again. Both cases go straight to the system prompt; otherwise a dialog points
            // the user to settings.
            if (!shouldShowRationale) {
                parent.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6001);
            } else {
                String msg = parent.getResources().getString(R.string.ask_permission_storage_log);
                showPermissionDialog(parent, msg, 6001);
            }
        }
    }

    /**
     * 將輸入文字轉為 SHA-256 雜湊值（大寫十六進位）
     */
    public static String sha256Hex(String raw) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Hashes the UTF-8 bytes, so each 32-byte digest becomes a 64-character uppercase hex
            // string.
            byte[] hashBytes = md.digest(raw.getBytes(StandardCharsets.UTF_8));
            char[] hex = new char[hashBytes.length * 2];
            for (int i = 0; i < hashBytes.length; i++) {
                // Masking turns a negative byte into 0–255, so -1 becomes 255 and yields "FF". The
                // high 4 bits pick the first character and the low 4 bits the second.
                int val = hashBytes[i] & 0xFF;
                hex[i * 2] = HEX_DIGITS[val >>> 4];
                hex[i * 2 + 1] = HEX_DIGITS[val & 0x0F];
            }
            return new String(hex);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, including a null input, the input itself is returned unhashed.
            return raw;
        }
    }

    /**
     * 取得裝置本機 IP 位址
     */
    public static String localIpAddress() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                Enumeration<InetAddress> addrs = ifaces.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // Returns the first non-loopback address in the order the interfaces are
                    // listed, which may be IPv4 or IPv6. The method returns null when none is
                    // found or when listing the interfaces fails.
                    if (!addr.isLoopbackAddress()) {
                        return addr.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 依指定最大邊長等比縮放點陣圖片
     */
    public static Bitmap scaleBitmap(Bitmap original, int maxDim, boolean preserveOriginal) {
        int srcW = original.getWidth();
        int srcH = original.getHeight();
        int targetW = srcW;
        int targetH = srcH;

        // The longer side is scaled to maxDim and the other side keeps the ratio. For example,
        // 4000×3000 with maxDim 1000 gives targetH = 3000×1000/4000 = 750 and targetW = 1000.
        if (srcW > srcH && srcW > maxDim) {
            targetH = (int) (srcH * (float) maxDim / srcW);
            targetW = maxDim;
        }
        // When the longer side already fits within maxDim, the method returns the same bitmap and
        // never recycles it, whatever preserveOriginal is.
        if (srcW > srcH && srcW <= maxDim) {
            return original;
        }

        if (srcW < srcH && srcH > maxDim) {
            targetW = (int) (srcW * (float) maxDim / srcH);
            targetH = maxDim;
        }
        if (srcW < srcH && srcH <= maxDim) {
            return original;
        }

        // A square image larger than maxDim becomes maxDim×maxDim.
        if (srcW == srcH && srcW > maxDim) {
            targetH = maxDim;
            targetW = maxDim;
        }
        if (srcW == srcH && srcW <= maxDim) {
            return original;
        }

        srcW = original.getWidth();
        srcH = original.getHeight();

        Matrix mx = new Matrix();
        // The scale factors are target over source, so the new bitmap has exactly targetW×targetH
        // pixels.
        mx.postScale((float) targetW / srcW, (float) targetH / srcH);
        Bitmap result = Bitmap.createBitmap(original, 0, 0, srcW, srcH, mx, false);
        // The source is recycled only here, after the scaled copy exists, so a caller passing
        // false must not touch the original afterwards.
        if (!preserveOriginal) {
            original.recycle();
        }
        return result;
    }

    /**
     * 隱藏軟體鍵盤
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no focused view, getCurrentFocus returns null. The resulting exception is
                // caught, and the keyboard is left as is.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean hasOrders() {
        // True whenever SessionManager's session id is non-empty.
        return !SessionManager.getInstance().getSessionId().isEmpty();
    }

    public static boolean isNumeric(String str) {
        try {
            // Double.parseDouble trims surrounding whitespace and also accepts forms such as
            // "1e3", "NaN" and "Infinity". A null argument throws NullPointerException, which this
            // catch does not handle.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 驗證身分證字號格式
     */
    public static boolean isValidIdNumber(String id) {
        if (id == null || id.equals("")) return false;
        if (id.length() != 10) return false;
        // Only the length of 10 and the second character are checked. The first character and the
        // check digit are not examined here, unlike in isValidNationalId.
        String genderCode = id.substring(1, 2);
        return genderCode.equals("1") || genderCode.equals("2");
    }

    /**
     * 驗證郵遞區號格式（3碼或5碼）
     */
    public static boolean isValidZipCode(String zip) {
        if (zip == null || zip.isEmpty()) {
            return false;
        }
        Pattern p3 = Pattern.compile("^[0-9]{3}$");
        Matcher m3 = p3.matcher(zip);
        Pattern p5 = Pattern.compile("^[0-9]{5}$");
        Matcher m5 = p5.matcher(zip);
        // The input must be exactly 3 or 5 ASCII digits, so "1234" and "12a45" are rejected.
        return m3.matches() || m5.matches();
    }

    /**
     * 驗證6位數數字
     */
    public static boolean isValidSixDigits(String input) {
        if (input == null || input.equals("")) return false;
        // matches() must cover the whole input, so exactly six digits pass even without anchors.
        Pattern p = Pattern.compile("[0-9]{6}");
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * 驗證手機號碼（09開頭10碼）
     */
    public static boolean isValidMobileNumber(String num) {
        if (num == null || num.equals("")) return false;
        // Exactly "09" followed by eight digits, for example "0912345678".
        Pattern p = Pattern.compile("^(09)(\\d{8})$");
        return p.matcher(num).matches();
    }

    /**
     * 驗證電子郵件
     */
    public static boolean isValidEmail(String email) {
        if (email == null || email.equals("")) return false;
        Pattern p = Pattern.compile("[a-zA-Z0-9._-]+@([a-zA-Z0-9_]+\\.[a-zA-Z0-9_]+)+");
        return p.matcher(email).matches();
    }

    /**
     * 驗證市話格式
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (phone == null || phone.equals("")) return false;
        // First form: a parenthesised area code of "0", a non-zero digit and up to two more
        // digits, then 5–8 digits, as in "(02)12345678".
        Pattern p1 = Pattern.compile("^[\\(][0][1-9][0-9]{0,2}[\\)][0-9]{5,8}$");
        boolean ok = p1.matcher(phone).matches();
        if (!ok) {
            // Second form: area digits, a hyphen, then 5–8 digits, as in "02-1234567". It is tried
            // only when the first form fails.
            Pattern p2 = Pattern.compile("^[0-9][1-9][0-9]{0,2}[\\-][0-9]{5,8}$");
            ok = p2.matcher(phone).matches();
        }
        return ok;
    }

    /**
     * 驗證市話格式（較長號碼）
     */
    public static boolean isValidPhoneNumberLong(String phone) {
        if (phone == null || phone.equals("")) return false;
        // Same two forms as isValidPhoneNumber, but the local part may have up to 9 digits.
        Pattern p1 = Pattern.compile("^[\\(][0][1-9][0-9]{0,2}[\\)][0-9]{5,9}$");
        boolean ok = p1.matcher(phone).matches();
        if (!ok) {
            Pattern p2 = Pattern.compile("^[0-9][1-9][0-9]{0,2}[\\-][0-9]{5,9}$");
            ok = p2.matcher(phone).matches();
        }
        return ok;
    }

    /**
     * 驗證國民身分證號碼
     */
    public static boolean isValidNationalId(String id) {
        if (id == null || id.equals("")) return false;
        char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        int[] mapping = {1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3, 12, 30};

        id = id.toUpperCase();
        char[] chars = id.toCharArray();

        // The first character must be a letter, the second 1 or 2, then eight digits, after
        // uppercasing.
        if (id.matches("[A-Z]{1}[1-2]{1}[0-9]{8}")) {
            // binarySearch works because letters is sorted A–Z. Its index selects the starting sum
            // from mapping.
            int sum = mapping[Arrays.binarySearch(letters, chars[0])];
            int multiplier = 8;
            // The second through ninth characters are weighted 8 down to 1.
            for (int i = 1; i < 9; i++) {
                sum += Character.digit(chars[i], 10) * multiplier--;
            }
            // Tracing "A123456789": A gives 1, and the weighted digits add 8+14+18+20+20+18+14+8 =
            // 120. The sum is 121, the check digit is (10−1)%10 = 9, and this matches the last
            // digit. A sum ending in 0 requires a check digit of 0.
            int checkDigit = (10 - (sum % 10)) % 10;
            return checkDigit == Character.digit(chars[9], 10);
        }
        return false;
    }

    /**
     * 驗證可選的電話號碼
     */
    public static boolean isValidOptionalPhone(String phone, boolean required) {
        // Null or empty returns false even when required is false.
        if (phone == null || phone.isEmpty()) return false;
        if (required) {
            return Pattern.compile("\\d{10}").matcher(phone).matches();
        }
        // When not required, any non-empty string is accepted. When required, exactly ten digits
        // are needed.
        return true;
    }

    /**
     * 驗證一般密碼（英數混合，4碼以上）
     */
    public static boolean isValidPassword(String pass) {
        if (pass == null || pass.equals("")) return false;
        // Requires at least one letter or digit, no whitespace anywhere and at least 4 characters.
        // "1234" and "ab!d" pass, while "!!!!" and "ab c" fail.
        Pattern p = Pattern.compile("^(?=.*[a-zA-Z0-9])(?=\\S+$).{4,}$");
        return p.matcher(pass).matches();
    }

    /**
     * 驗證強密碼（英數混合，8碼以上）
     */
    public static boolean isValidStrongPassword(String pass) {
        if (pass == null || pass.equals("")) return false;
        // Same rules as isValidPassword but with at least 8 characters.
        Pattern p = Pattern.compile("^(?=.*[a-zA-Z0-9])(?=\\S+$).{8,}$");
        return p.matcher(pass).matches();
    }

    /**
     * 顯示聯絡客服對話框
     */
    public static void showCallDialog(Activity activity) {
        // The click handlers use the activity passed to this call, and currentActivity is cleared
        // when the dialog is dismissed. Each one dismisses the dialog before starting its intent.
        currentActivity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View root = activity.getLayoutInflater().inflate(R.layout.layout_open_call, null);
        builder.setView(root);
        AlertDialog dlg = builder.create();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only clears currentActivity if no later call has already replaced it with
                // another activity.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });

        Button btnInternal = root.findViewById(R.id.internal_btn);
        btnInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0212345678"));
                activity.startActivity(call);
            }
        });

        Button btnExternal = root.findViewById(R.id.external_btn);
        btnExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+886212345678%81"));
                activity.startActivity(call);
            }
        });

        Button btnEmail = root.findViewById(R.id.email_btn);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                try {
                    Intent mail = new Intent(Intent.ACTION_SEND);
                    // Starts the chooser in a new task. Any exception from building or starting it
                    // is swallowed after the dialog has closed.
                    mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mail.setType("message/rfc822");
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@mail.example"});
                    activity.startActivity(Intent.createChooser(mail, "Send mail using..."));
                } catch (Exception e) {
                }
            }
        });

        Button btnCancel = root.findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * 縮小點陣圖片至指定像素以內
     */
    public static Bitmap shrinkBitmap(Bitmap original) {
        float maxW = 1024.0f;
        float maxH = 1024.0f;
        // The smaller ratio keeps both sides within 1024 pixels. For example, 3000×2000 gives
        // min(0.341, 0.512) = 0.341, producing 1024×683.
        float ratio = Math.min(maxW / original.getWidth(), maxH / original.getHeight());
        // Images already within 1024×1024 come back as the same object. The original is never
        // recycled here.
        if (ratio < 1.0f) {
            int w = Math.round(original.getWidth() * ratio);
            int h = Math.round(original.getHeight() * ratio);
            return Bitmap.createScaledBitmap(original, w, h, true);
        }
        return original;
    }

    /**
     * 顯示提示對話框（含類型：警告/錯誤/成功/疑問）
     */
    public static void showAlertDialog(int iconType, String title, String message, Context ctx) {
        if (ctx == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // iconType 0–3 chooses an icon and a default title. Any other value leaves both unset
        // unless a title is passed.
        if (iconType == 0) {
            builder.setIcon(R.drawable.ic_dialog_alert);
            builder.setTitle("警告");
        } else if (iconType == 1) {
            builder.setIcon(R.drawable.ic_dialog_error);
            builder.setTitle("錯誤");
        } else if (iconType == 2) {
            builder.setIcon(R.drawable.ic_dialog_success);
            builder.setTitle("成功");
        } else if (iconType == 3) {
            builder.setIcon(R.drawable.ic_dialog_question);
            builder.setTitle("問題");
        }
        // A non-empty title overrides the default title.
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Not cancelable, so only the confirm button closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 顯示含確認動作的對話框
     */
    public static void showDialogWithListener(int iconType, String title, String message, Activity activity, DialogInterface.OnClickListener listener) {
        if (activity == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (iconType == 0) {
            builder.setIcon(R.drawable.ic_dialog_alert);
            builder.setTitle("Warning");
        } else if (iconType == 1) {
            builder.setIcon(R.drawable.ic_dialog_error);
            builder.setTitle("Error");
        } else if (iconType == 2) {
            builder.setIcon(R.drawable.ic_dialog_success);
            builder.setTitle("Success");
        } else if (iconType == 3) {
            builder.setIcon(R.drawable.ic_dialog_question);
            builder.setTitle("Question");
        }
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // The caller's listener is attached to the confirm button in the negative slot. The dialog
        // stays cancelable, so back or an outside tap closes it without calling the listener.
        builder.setNegativeButton(R.string.btn_confirm, listener);
        // Showing on a finishing activity is skipped, and the dialog is simply dropped.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * 顯示 Toast 訊息
     */
    public static void showToast(Context ctx, String text, int duration) {
        try {
            // Any exception from making or showing the toast is printed and swallowed.
            Toast.makeText(ctx, text, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 顯示權限拒絕提示對話框
     */
    public static void showPermissionDialog(Activity act, String featureName, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("請求權限");
        // The caller's text gets an instruction appended, telling the user to enable the
        // permission on the app settings page.
        featureName = featureName + "，請至\"應用程式設定頁面\"開啟權限";
        builder.setMessage(featureName);
        builder.setCancelable(false);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton("取消", cancelListener);
        DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                intent.setData(uri);
                // Opens this package's app details page. The caller's requestCode comes back to
                // act when the user returns.
                act.startActivityForResult(intent, requestCode);
            }
        };
        builder.setPositiveButton("確定", openSettingsListener);
        builder.show();
    }
}
