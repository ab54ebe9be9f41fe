/*
 * Edits the e-mail addresses of one account row from OpenAccountAdapter, with one EditText and one
 * button per address. The emails list is the row's own list, so each edit's TextWatcher writes
 * straight into it: a valid trimmed address is stored, and anything else leaves an empty string.
 * The button on row 0 acts as add and on other rows as remove; both only post messages to the
 * handler with the account's position, and neither changes the list here. Rows are locked when the
 * account status equals the fixed opened value; otherwise they follow the parent row's apply
 * checkbox.
 */
package app.radio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.velrilio.capitalmobiwizard.R;

import java.util.ArrayList;

import app.http.CommonUtils;
import app.strings.StringHelpers;

public class EmailListAdapter extends BaseAdapter {
    public Context context = null;
    public ArrayList<String> emails;
    public String accountStatus;
    public Handler handler;
    public int accountPosition;
    public OpenAccountAdapter.AccountViewHolder parentHolder;

    public EmailListAdapter(Context context, ArrayList<String> emails, String accountStatus,
            Handler handler, int accountPosition, OpenAccountAdapter.AccountViewHolder holder) {
        this.context = context;
        this.emails = emails;
        this.handler = handler;
        this.accountStatus = accountStatus;
        this.accountPosition = accountPosition;
        this.parentHolder = holder;
    }

    @Override
    public int getCount() {
        return emails.size();
    }

    @Override
    public Object getItem(int position) {
        return emails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EmailViewHolder viewHolder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_electonic_openaccount_email_listitem, null);
            viewHolder = new EmailViewHolder();
            viewHolder.emailEdit = (EditText) convertView.findViewById(R.id.electronic_openAccount_edit_email);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_electronicOpen_add);
            // Kept so that a recycled view which last served row 0, and so wore the add image, can
            // get its remove background back.
            viewHolder.deleteBackground = viewHolder.deleteButton.getBackground();

            viewHolder.deleteButton.setTag(1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmailViewHolder) convertView.getTag();
        }
        // The old watcher is detached before setText; otherwise it would fire and write this row's
        // text into the position it was made for.
        viewHolder.emailEdit.removeTextChangedListener(viewHolder.emailWatcher);
        viewHolder.emailEdit.setText(emails.get(position));

        // the first row's button adds an address, the others remove theirs
        if (position == 0) {
            viewHolder.deleteButton.setTag(0);
            viewHolder.deleteButton.setBackgroundResource(R.drawable.img_add);
        } else {
            viewHolder.deleteButton.setTag(1);
            viewHolder.deleteButton.setBackgroundDrawable(viewHolder.deleteBackground);
        }

        // Opened accounts hide the button and lock the field. Other accounts enable both only
        // while the parent row's apply box is checked.
        if (accountStatus.equals("已開立")) {
            viewHolder.emailEdit.setEnabled(false);
            viewHolder.deleteButton.setEnabled(false);
            viewHolder.deleteButton.setVisibility(View.GONE);
        } else {
            if (parentHolder.applyCheck.isChecked()) {
                viewHolder.emailEdit.setEnabled(true);
                viewHolder.deleteButton.setEnabled(true);
            } else {
                viewHolder.emailEdit.setEnabled(false);
                viewHolder.deleteButton.setEnabled(false);
            }
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        viewHolder.emailWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty() && CommonUtils.isValidEmail(s.toString().trim())) {
                    emails.set(position, s.toString().trim());
                } else {
                    emails.set(position, "");
                }
            }
        };
        viewHolder.emailEdit.addTextChangedListener(viewHolder.emailWatcher);

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tag 0 marks the add button and tag 1 the remove button, as set above for row 0
                // and for the rest.
                if (v.getTag().equals(0)) {
                    // Adding goes ahead only if the last address in the list is valid. Otherwise
                    // the handler gets message 2001 with a fixed error text.
                    if (CommonUtils.isValidEmail(emails.get(emails.size() - 1))) {
                        if (position == 0) {
                            notifyDataSetChanged();
                            StringHelpers.sendIntMessage(accountPosition, handler, 9002);
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(2001, "Email格式有誤，請重新輸入。"));
                    }
                } else {
                    // Removing needs at least two addresses and never applies to row 0. Message
                    // 9003 carries the account position in arg1 and the e-mail row in arg2.
                    if (emails.size() >= 2) {
                        if (position != 0) {
                            handler.sendMessage(
                                    handler.obtainMessage(9003, accountPosition, position));
                        }
                    }
                }
            }
        });
        return convertView;

    }

    /**
     * Holds the row's views plus the watcher currently attached, so the next bind can detach it.
     */
    public class EmailViewHolder {
        public EditText emailEdit;
        public ImageButton deleteButton;
        public Drawable deleteBackground;
        public TextWatcher emailWatcher;

    }
}
