/*
 * Shows one row per ElectronicStateListItem with its market, account, unit name, progress, phone
 * and e-mail, plus a modify button. Views are inflated only when no recycled view is given and are
 * kept in a StateViewHolder on the row's tag; each bind then copies the item's fields in.
 * Semicolon-separated e-mail lists are rewritten in the item itself to one address per line. The
 * button shows only for items whose IsModify is "Y", and pressing it asks the
 * ElectronicDataConfirmTabsFragment instance to query status when AppState holds pending data.
 */
package app.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.electronic.ElectronicDataConfirmTabsFragment;
import app.http.AppState;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.model.ElectronicStateListItem;

import java.util.ArrayList;

public class ElectronicStateAdapter extends BaseAdapter {

    public Context context = null;
    public ArrayList<ElectronicStateListItem> states = new ArrayList<ElectronicStateListItem>();

    public ElectronicStateAdapter(Context context, ArrayList<ElectronicStateListItem> states) {
        this.context = context;
        this.states = states;
    }

    @Override
    public int getCount() {
        return states.size();
    }

    @Override
    public Object getItem(int position) {
        return states.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StateViewHolder viewHolder;

        // The inflater is fetched on every call, though it is used only when a new row must be
        // inflated.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_electronic_openaccount_state_listitem, null);

            TextView marketText = (TextView) convertView
                    .findViewById(R.id.electronic_state_txt_Market_open);
            TextView accountText = (TextView) convertView
                    .findViewById(R.id.electronic_state_Account);
            Button modifyButton = (Button) convertView.findViewById(R.id.electronic_state_btn_Modify);
            TextView unitnameText = (TextView) convertView.findViewById(R.id.electronic_state_unitname);
            TextView progressText = (TextView) convertView.findViewById(R.id.electronic_state_txt_progress);
            TextView phoneText = (TextView) convertView
                    .findViewById(R.id.electronic_state_txt_phone);
            TextView emailText = (TextView) convertView
                    .findViewById(R.id.electronic_state_txt_email);

            // Arguments follow the holder constructor's order, which puts the button third rather
            // than in field order.
            viewHolder = new StateViewHolder(marketText, accountText, modifyButton, unitnameText, progressText, phoneText,
                    emailText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StateViewHolder) convertView.getTag();
        }
        if (states.size() > 0) {
            viewHolder.marketText.setText(states.get(position).MarketName);
            viewHolder.accountText.setText(states.get(position).Acno);
            viewHolder.progressText.setText(states.get(position).OnlineStatus);
            viewHolder.unitNameText.setText(states.get(position).UnitName);
            viewHolder.phoneText.setText(states.get(position).Mobile);
            if(states.get(position).Email.contains(";"))
            {
            	states.get(position).Email=states.get(position).Email.replace(";", "\n");
            }
            viewHolder.emailText.setText(states.get(position).Email);
            // Any value other than exactly "Y" hides the button with GONE, so it takes no space in
            // the row.
            if (states.get(position).IsModify.equals("Y")) {
                viewHolder.modifyButton.setEnabled(true);
                viewHolder.modifyButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.modifyButton.setEnabled(false);
                viewHolder.modifyButton.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on each bind. It does not use the row position,
            // so every row's button triggers the same status query.
            viewHolder.modifyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppState.getInstance().pendingData != null) {
                        ElectronicDataConfirmTabsFragment.instance.queryStatus();
                    }

                }
            });
        }

        return convertView;

    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    public class StateViewHolder {
        public TextView marketText;
        public TextView accountText;
        public TextView unitNameText;
        public TextView progressText;
        public Button modifyButton;
        public TextView phoneText;
        public TextView emailText;

        public StateViewHolder(TextView marketText, TextView accountText, Button modifyButton,
                TextView unitNameText, TextView progressText, TextView phoneText, TextView emailText) {
            super();
            this.marketText = marketText;
            this.accountText = accountText;
            this.modifyButton = modifyButton;
            this.unitNameText = unitNameText;
            this.progressText = progressText;
            this.phoneText = phoneText;
            this.emailText = emailText;
        }
    }
}
