/*
 * Forwards a tap on one message row to the adapter's listener, passing the message fields and the
 * row position captured when the row was bound. The listener is read at click time, so the click
 * does nothing while the adapter has no listener.
 */
package app.notification.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.notification.MessageData;

/**
 * Handles item click events for notification message list items.
 */
public class MessageClickListener implements View.OnClickListener {

    private final MessageListAdapter adapter;
    private final MessageData message;
    private final int position;

    public MessageClickListener(MessageListAdapter adapter, MessageData message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onMessageClick(message.msgGUID, message.subject,
                    message.sDate, message.contentText, position);
        }
    }
}
