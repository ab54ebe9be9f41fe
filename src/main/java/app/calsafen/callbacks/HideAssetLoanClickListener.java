package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class HideAssetLoanClickListener implements View.OnClickListener {

	public final CalsaFenFragment fragment;

	public HideAssetLoanClickListener(CalsaFenFragment sender) {
		this.fragment = sender;
	}
	@Override
	public void onClick(View v) {
		// Hides the asset-loan field and its label textView44 together. ShowAssetLoanClickListener
		// shows both again.
		fragment.assetLoanEdit.setVisibility(View.GONE);
		TextView txtv = (TextView) fragment.rootView.findViewById(R.id.textView44);
		txtv.setVisibility(View.GONE);
	}
}
