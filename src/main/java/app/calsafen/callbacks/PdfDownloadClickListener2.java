package app.calsafen.callbacks;

import android.Manifest;
import android.view.View;

import app.http.ServiceData;
import app.http.UserAccount;
import com.velrilio.capitalmobiwizard.R;

/**
 * Checks storage permission before starting the CRS download. Without it, a toast explains the
 * request when s_2 is non-null and its l check returns true. Permission is then requested with
 * code 6001, whose result handler in the fragment starts the download.
 */
public class PdfDownloadClickListener2 implements View.OnClickListener {
    public final ElectronicDataConfirmFragment fragment;

    public PdfDownloadClickListener2(ElectronicDataConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (b.j.c.a_2.a(fragment.n(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0){
            if (fragment.s_2 != null ? fragment.s_2.l(Manifest.permission.WRITE_EXTERNAL_STORAGE) : false)
                fragment.handler.sendMessage(fragment.handler.obtainMessage(
                        2002, 1, 0, fragment.w().getString(R.string.ask_permission_storage_pdf)));
            fragment.n0(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    6001);
            return;
        }
        UserAccount user = ServiceData.getInstance();
        String msg = user.getID() + ":FUTURE_PDF:Do_Androids_Dream_of_Electric_Sheep";
        fragment.downloadPdf(msg);
    }
}
