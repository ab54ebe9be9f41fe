/*
 * On click, opens the form's option dialog for occupations, titled with the title_occupation
 * string resource.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class OccupationClickListener implements View.OnClickListener {
    public final AccountFormFragment form;

    public OccupationClickListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onClick(View v) {
        String title = this.form.getContext().getResources().getString(R.string.title_occupation);
        // The last argument tells this dialog apart from the job position dialog, which passes 2.
        AccountFormFragment.showOptionDialog(this.form, title, 1);
    }
}
