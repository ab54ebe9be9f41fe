package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a test reads and does on the app's screens as a user would: its dialogs, the certificate's activation, the camera's part. */
public final class Screens {

    private Screens() {
    }

    /** The texts of the dialogs on screen, joined by '|'. */
    public static String dialogs() {
        return dialogs(false);
    }

    /** The texts of the dialogs on screen, or of every dialog shown so far (closed too), joined by '|'. */
    public static String dialogs(boolean closedToo) {
        StringBuilder texts = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (closedToo ? dialog.getWindow() != null : dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The message of the dialog shown last, or null. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The intent the activity started for the target (other intents, e.g. permission requests, passed over), or null. */
    public static Intent startedBy(Activity activity, Class<?> target) {
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Opens the activity the app starts next, which must be of this type, as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Broker.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The activation dialog of the member's new certificate when it is the dialog on screen, or null. */
    public static AlertDialog activation() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.certstartup_edit_Year) != null
                ? (AlertDialog) dialog : null;
    }

    /** Waits for the certificate's activation dialog, then the birthday (yyyy, m, d) and the first account, confirmed. */
    public static void activate(String year, String month, String day) {
        Broker.await(() -> activation() != null);
        AlertDialog dialog = activation();
        ((EditText) dialog.findViewById(R.id.certstartup_edit_Year)).setText(year);
        ((EditText) dialog.findViewById(R.id.certstartup_edit_Month)).setText(month);
        ((EditText) dialog.findViewById(R.id.certstartup_edit_day)).setText(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A small JPEG, as the camera writes it. */
    public static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * The camera's part after a photo button: the source dialog's first item, the photo file the
     * app asked for, then its result to the fragment. Whether the app asked the camera for it (the
     * activities started so far are used up).
     */
    public static boolean camera(Fragment fragment, String file) throws Exception {
        Dialog source = ShadowDialog.getLatestDialog();
        ListView items = source instanceof AlertDialog ? ((AlertDialog) source).getListView()
                : ((androidx.appcompat.app.AlertDialog) source).getListView();
        items.performItemClick(null, 0, 0);
        boolean asked = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            asked |= MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction());
        }
        Files.write(new File(file).toPath(), jpeg());
        fragment.onActivityResult(0, Activity.RESULT_OK, null);
        return asked;
    }
}
