/*
 * Acts on the item picked, by position, in the lending menu built by LoanAreaClickListener. Index
 * 0 selects drawer entry 2 through MainActivity.instance. Index 1 opens TeldadexActivity with
 * UrlType 6. Any other index does nothing.
 */
package app.login.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

public class LoanOptionsListener implements DialogInterface.OnClickListener {

    public final HomeFragment fragment;

    public LoanOptionsListener(HomeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
            case 0: {
                MainActivity.instance.drawerAdapter.selectItem(2);
            } break;
            case 1: {
                Intent it = new Intent(fragment.getActivity(), TeldadexActivity.class);
                it.putExtra("UrlType", 6);
                fragment.startActivity(it);
            } break;
        }

    }


}
