/*
 * Binds a list of MessageData to rows that show subject and date, and tints unread rows. The
 * adapter holds the list object it is given. The fragment replaces that list through the
 * package-private messages field and then calls notifyDataSetChanged. Each bind attaches a new
 * MessageClickListener holding that row's message and position, and that listener reports back
 * through the package-private listener field.
 */
package app.notification.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.notification.MessageData;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the notification message list.
 * Displays message subject, date, and read/unread visual indicator.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    private final Context context;
    /**
     * Left null until the owning fragment assigns it; MessageClickListener checks it at every
     * click.
     */
    MessageItemListener listener;
    ArrayList<MessageData> messages;

    public MessageListAdapter(Context context, ArrayList<MessageData> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_messagelist_item,
                viewGroup, false);
        MessageViewHolder viewHolder = new MessageViewHolder(rootView);
        // The child views are looked up once per holder, so binding a recycled row needs no
        // further findViewById calls.
        viewHolder.layout = rootView.findViewById(R.id.message_list_item_layout);
        viewHolder.titleView = rootView.findViewById(R.id.message_list_item_title_textView);
        viewHolder.timeView = rootView.findViewById(R.id.message_list_item_time_textView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int i) {
        MessageData messageData = messages.get(i);
        // A null isRead marks the row unread and gives it the pink rgb(247, 201, 205) background.
        // Any non-null value, whatever it holds, counts as read and gets -1, which as an ARGB int
        // is opaque white.
        if (messageData.isRead == null) {
            messageViewHolder.layout.setBackgroundColor(Color.rgb(247, 201, 205));
        } else {
            messageViewHolder.layout.setBackgroundColor(-1);
        }
        messageViewHolder.titleView.setText(messageData.subject);
        messageViewHolder.timeView.setText(messageData.sDate);
        // The click listener is replaced on every bind, so a recycled row reports the message and
        // position it currently shows.
        messageViewHolder.layout.setOnClickListener(
                new MessageClickListener(this, messageData, i));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView timeView;
        TextView titleView;

        MessageViewHolder(View view) {
            super(view);
        }
    }

    /**
     * createDate receives the message's sDate, the same text shown in the row's time view.
     */
    interface MessageItemListener {
        void onMessageClick(String msgGuid, String subject, String createDate, String contentText, int position);
    }
}
