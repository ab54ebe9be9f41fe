/*
 * Click handler for a row's apply checkbox in OpenAccountAdapter. It copies the box's new state
 * into that row's LogConfig, then enables or disables the row's phone field and each e-mail row's
 * edit box and button to match.
 */
package app.radio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class ApplyCheckListener implements View.OnClickListener {

    public final int position;
    public final OpenAccountAdapter.AccountViewHolder holder;
    public final OpenAccountAdapter adapter;

    public ApplyCheckListener(OpenAccountAdapter adapter, int position, OpenAccountAdapter.AccountViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        boolean isApply = ((CheckBox) v).isChecked();
        // Storing the flag in the model lets getView restore the checkbox when the row is bound
        // again.
        adapter.items.get(position).enabled = isApply;
        holder.phoneEdit.setEnabled(isApply);
        // each e-mail row holds the edit box and its button
        if (holder.emailList != null && holder.emailList.getChildCount() > 0) {
            for (int i = 0; i < holder.emailList.getChildCount(); i++) {
                ((ViewGroup) holder.emailList.getChildAt(i)).getChildAt(0).setEnabled(isApply);
                ((ViewGroup) holder.emailList.getChildAt(i)).getChildAt(1).setEnabled(isApply);
            }
        }
        holder.applyCheck.setChecked(isApply);
    }
}
