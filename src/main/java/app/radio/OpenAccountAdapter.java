/*
 * Lists accounts as LogConfig rows, each with market, account, unit name, status, an apply
 * checkbox, a phone field and a nested list of e-mail addresses. Each bind detaches the old phone
 * watcher and copies the item in. It then decides what may be edited, builds an EmailListAdapter
 * over the item's own e-mail list, and attaches a fresh ApplyCheckListener and PhoneTextWatcher
 * for this position. Those helpers write the checkbox state and valid phone numbers back into
 * items. The handler is passed on for the e-mail rows' add and remove messages.
 */
package app.radio;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import app.http.AppState;
import app.model2.LogConfig;

public class OpenAccountAdapter extends BaseAdapter {

    public Context context = null;
    public ArrayList<LogConfig> items = new ArrayList<LogConfig>();
    public String accountStatus;
    public Handler handler;

    public OpenAccountAdapter(Context context, ArrayList<LogConfig> items, String accountStatus,
            Handler handler) {
        this.context = context;
        this.items = items;
        this.accountStatus = accountStatus;
        this.handler = handler;
        Vector<Integer> vectors = new Vector<Integer>();
        HashMap<Integer, EmailListAdapter> Maps = new HashMap<Integer, EmailListAdapter>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (LogConfig) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AccountViewHolder viewHolder;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_eletronic_openaccount_listitem, null);

            TextView marketText = (TextView) convertView
                    .findViewById(R.id.electronic_openAccount_txt_Market_open);
            TextView accountText = (TextView) convertView
                    .findViewById(R.id.electronic_openAccount_txt_Account);
            TextView unitnameText = (TextView) convertView
                    .findViewById(R.id.electronic_openAccount_txt_unitName);
            CheckBox applyCheck = (CheckBox) convertView
                    .findViewById(R.id.electronic_openAccount_check_apply);
            TextView statusText = (TextView) convertView
                    .findViewById(R.id.electronic_openAccount_txt_state);
            EditText telText = (EditText) convertView
                    .findViewById(R.id.electronic_openAccount_edit_phone);
            ListView emailList = (ListView) convertView
                    .findViewById(R.id.electronic_openAccount_listview_email);

            viewHolder = new AccountViewHolder(marketText, accountText, unitnameText,
                    applyCheck, statusText, telText, emailList);
            viewHolder.emailList.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder) convertView.getTag();
        }
        // The watcher is removed before setText; otherwise it would fire and copy this row's
        // number into the item it was made for.
        if (viewHolder.phoneWatcher != null) {
            viewHolder.phoneEdit.removeTextChangedListener(viewHolder.phoneWatcher);
            viewHolder.phoneWatcher = null;
        }
        if (items.size() > position) {
            LogConfig listItem = items.get(position);
            viewHolder.marketText.setText(listItem.message);
            viewHolder.accountText.setText(listItem.code);
            viewHolder.statusText.setText(listItem.status);
            viewHolder.phoneEdit.setText(listItem.text);
            viewHolder.unitNameText.setText(listItem.info);

            // Only type "1" items show an apply box, restored from enabled. Others hide it
            // unchecked, which also keeps their e-mail rows disabled, because EmailListAdapter
            // reads this box.
            if (listItem.type.equals("1")) {
                viewHolder.applyCheck.setVisibility(View.VISIBLE);
                viewHolder.applyCheck.setEnabled(true);
                viewHolder.applyCheck.setChecked(listItem.enabled);

            } else {
                viewHolder.applyCheck.setEnabled(false);
                viewHolder.applyCheck.setVisibility(View.GONE);
                viewHolder.applyCheck.setChecked(false);
            }

            // The opened status locks the phone field first. Otherwise, at login step 1, the field
            // is locked and both the field and the item take the phone from AppState, replacing
            // the text set above.
            if (accountStatus.equals("已開立")) {
                viewHolder.phoneEdit.setEnabled(false);
            } else if (AppState.getInstance().loginStep == 1) {
                viewHolder.phoneEdit.setEnabled(false);
                viewHolder.phoneEdit.setText(AppState.getInstance().phone);
                items.get(position).text = AppState.getInstance().phone;
            } else {
                viewHolder.phoneEdit.setEnabled(true);
            }

            if (listItem.items.size() > 0) {
                // The adapter gets the item's own list, so address edits land in listItem.items.
                EmailListAdapter adapter = new EmailListAdapter(context, listItem.items, accountStatus, handler, position, viewHolder);
                // each e-mail row is 50dp high
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        context.getResources().getDisplayMetrics());
                // Each e-mail row gets 50dp, so the nested list is made tall enough for all rows.
                // At a density of 2.0 that is 100 pixels each, or 300 for three addresses.
                int heightPixels = height * listItem.items.size();
                LinearLayout.LayoutParams linearLaytoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, heightPixels, 1);
                viewHolder.emailList.setAdapter(adapter);
                viewHolder.emailList.setLayoutParams(linearLaytoutParams);
            }
            // Listeners are attached only after every setText call, so none of those calls fires
            // the new watcher.
            viewHolder.applyCheck.setOnClickListener(new ApplyCheckListener(this, position, viewHolder));
            viewHolder.phoneWatcher = new PhoneTextWatcher(this, position);
            viewHolder.phoneEdit.addTextChangedListener(viewHolder.phoneWatcher);
        }

        return convertView;

    }

    /**
     * Holds the row's views and the phone watcher now attached, so the next bind can detach it
     * before reusing the row.
     */
    public class AccountViewHolder {
        public TextView marketText;
        public TextView accountText;
        public TextView unitNameText;
        public TextView statusText;
        public CheckBox applyCheck;
        public EditText phoneEdit;
        public ListView emailList;
        public TextWatcher phoneWatcher;

        public AccountViewHolder(TextView marketText, TextView accountText, TextView unitNameText, CheckBox applyCheck,
                TextView statusText, EditText phoneEdit, ListView emailList) {
            super();
            this.marketText = marketText;
            this.accountText = accountText;
            this.unitNameText = unitNameText;
            this.applyCheck = applyCheck;
            this.statusText = statusText;
            this.phoneEdit = phoneEdit;
            this.emailList = emailList;
        }
    }

}
