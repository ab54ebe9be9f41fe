package app.calsafen.callbacks;

import android.Manifest;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.http.ServiceData;
import app.http.UserAccount;
import com.velrilio.capitalmobiwizard.R;

/**
 * Checks storage permission before starting the CRS download. Without it, a toast explains the
 * request when shouldShowRequestPermissionRationale returns true. Permission is then requested with
 * code 6001, whose result handler in the fragment starts the download.
 */
public class CrsPdfDownloadClickListener implements View.OnClickListener {
    public final ElectronicDataConfirmFragment fragment;

    public CrsPdfDownloadClickListener(ElectronicDataConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0){
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                fragment.handler.sendMessage(fragment.handler.obtainMessage(
                        2002, 1, 0, fragment.getResources().getString(R.string.ask_permission_storage_pdf)));
            fragment.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    6001);
            return;
        }
        UserAccount user = ServiceData.getInstance();
        String msg = user.getID() + ":FUTURE_PDF:Do_Androids_Dream_of_Electric_Sheep";
        fragment.downloadPdf(msg);
    }
}
