/*
 * Marks the shared Centers object as verified on any button click, then dismisses the dialog.
 */
package app.cert;

import android.content.DialogInterface;

import com.velrilio.capitalmobiwizard.main.Centers;

public class AgreementDismissListener implements DialogInterface.OnClickListener
{
    public final Centers centers;

    public AgreementDismissListener(Centers centers)
    {
        this.centers = centers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        centers.verified = true;
        dialog.dismiss();
    }
}
