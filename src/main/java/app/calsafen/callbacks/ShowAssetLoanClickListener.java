/*
 * Shows the fragment's asset-loan field and its label textView44 together, undoing
 * HideAssetLoanClickListener.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class ShowAssetLoanClickListener implements View.OnClickListener {

	public final CalsaFenFragment fragment;

	public ShowAssetLoanClickListener(CalsaFenFragment sender) {
		this.fragment = sender;
	}
	@Override
	public void onClick(View v) {
		fragment.assetLoanEdit.setVisibility(View.VISIBLE);
		// rootView must be inflated and contain textView44, or setVisibility throws.
		TextView txtv = (TextView) fragment.rootView.findViewById(R.id.textView44);
		txtv.setVisibility(View.VISIBLE);
	}
}
