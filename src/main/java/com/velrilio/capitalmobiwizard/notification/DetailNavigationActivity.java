/*
 * Shows one notification message at a time and pages through a list of them with the previous and
 * next toolbar arrows. onCreate reads the tapped message and its position from the launching
 * intent. It rebuilds the message list from a JSON page passed as "notificationData" and hands
 * that list to MessageHandler, which fills the text views, the page counter and the arrow
 * visibility. navigate then moves currentPosition, redraws from the list and posts a "read"
 * request for the message now shown. The handler and navigate share messages and currentPosition,
 * so navigate does nothing until the handler has stored a non-empty list.
 */
package com.velrilio.capitalmobiwizard.notification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.http.HttpRequest;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.notification.ui.DetailFinishClickListener;
import app.notification.ui.NextClickListener;
import app.notification.ui.PreviousClickListener;
import app.notification.ui.ReadMessageCallback;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.view.CapToolBar;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class DetailNavigationActivity extends AppCompatActivity {

    public AppConfig appSettings;
    public LogCenter dataStore;

    public TextView titleView;
    public TextView timeView;
    public TextView textView;
    public TextView pageNumberView;
    public CapToolBar toolBar;

    public String subject = "";
    public String createDate = "";
    public String contentText = "";
    public int currentPosition;
    public ArrayList<MessageData> messages = new ArrayList<>();

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * its messages run only after onCreate returns.
     */
    public final Handler handler = new MessageHandler(DetailNavigationActivity.this);

    public static class MessageHandler extends Handler {

        /**
         * Weak reference so a queued message does not keep a finished activity alive;
         * handleMessage returns early once the reference is cleared.
         */
        public final WeakReference<DetailNavigationActivity> activityRef;

        public MessageHandler(DetailNavigationActivity context) {
            super();
            activityRef = new WeakReference<>(context);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {

            final DetailNavigationActivity outerClass = activityRef.get();
            if(outerClass == null) {
                return;
            }

            super.handleMessage(msg);
            // What 2100 carries the rebuilt list in obj; the header text comes from the intent
            // extras rather than the list, so it shows the tapped message.
            if (msg.what == 2100) {
                outerClass.messages = (ArrayList<MessageData>) msg.obj;
                // set view
                outerClass.titleView.setText(outerClass.subject);
                outerClass.timeView.setText(outerClass.createDate);
                outerClass.textView.setText(outerClass.contentText);
                // set page number
                final String pageNumber = new StringBuilder("(")
                        .append(outerClass.currentPosition + 1).append("/").append(outerClass.messages.size())
                        .append(")").toString();
                // The counter is one-based: position 0 in a list of 5 shows "(1/5)".
                outerClass.pageNumberView.setText(pageNumber);
                // set previous/next button
                if (outerClass.currentPosition == 0) {
                    // the first notice without previous
                    if (outerClass.messages.size() == 1) {
                        // With a single message there is nowhere to move, so both arrows are
                        // hidden.
                        outerClass.toolBar.setDisplayImageButtonTriangleLeft(false);
                        outerClass.toolBar.setDisplayImageButtonTriangleRight(false);
                    } else {
                        outerClass.toolBar.setDisplayImageButtonTriangleLeft(false);
                    }
                } else if (outerClass.currentPosition == outerClass.messages.size() - 1) {
                    // the last notice without next
                    outerClass.toolBar.setDisplayImageButtonTriangleRight(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_navigation);

        appSettings = AppConfig.getInstance();
        dataStore = LogCenter.getInstance();

        toolBar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.MessageTitle);
        timeView = findViewById(R.id.MessageTime);
        textView = findViewById(R.id.MessageText);
        pageNumberView = findViewById(R.id.PageNumberText);

        // toolbar setting
        toolBar.setDisplayBackButton(true);
        // Both arrows start visible; the handler later hides whichever one the starting position
        // rules out.
        toolBar.setDisplayImageButtonTriangleLeft(true);
        toolBar.setDisplayImageButtonTriangleRight(true);

        toolBar.setButtonBackOnOnClickListener(new DetailFinishClickListener(DetailNavigationActivity.this));
        toolBar.setImageButtonTriangleLeft(new PreviousClickListener(DetailNavigationActivity.this));
        toolBar.setImageButtonTriangleRight(new NextClickListener(DetailNavigationActivity.this));

        // Without extras no list is built, so the arrows stay visible but navigate returns at once
        // on the empty list.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            subject = bundle.getString("subject", "");
            createDate = bundle.getString("createDate", "");
            contentText = bundle.getString("contentText", "");
            // Index of the tapped message within the JSON page's datas list; defaults to 0.
            currentPosition = bundle.getInt("position", 0);

            final String notificationData = bundle.getString("notificationData", "");
            // An empty string skips list building and leaves messages empty.
            if (!notificationData.isEmpty()) {
                final Gson gson = new Gson();
                final MessageOutputData currentPageData = gson.fromJson(notificationData, MessageOutputData.class);

                // Each HistoryMessage is copied into a MessageData, keeping only the fields this
                // screen uses; sdate is stored as sDate.
                final ArrayList<MessageData> messages = new ArrayList<>();
                for (MessageOutputData.HistoryMessage msgData : currentPageData.datas) {
                    final MessageData msgItem = new MessageData();
                    msgItem.msgGUID = msgData.msgGUID;
                    msgItem.subject = msgData.subject;
                    msgItem.contentText = msgData.contentText;
                    msgItem.sDate = msgData.sdate;
                    msgItem.isRead = msgData.isRead;
                    messages.add(msgItem);
                    // A 2100 message is posted after each item is added, each carrying the same
                    // list object; because the handler runs on the main thread only after onCreate
                    // returns, every run sees the complete list.
                    handler.sendMessage(handler.obtainMessage(2100, messages));
                }
            }
        }
    }

    /**
     * Moves one step for "next" or "previous" and keeps the position for any other action. It then
     * redraws from messages and posts a read request for the message now shown.
     */
    @SuppressLint("SetTextI18n")
    public void navigate(final String action) {
        if (messages == null || messages.size() == 0) {
            // empty message
            return;
        }
        // set previous/next button
        if (action.equals("next")) {
            currentPosition++;
            // The right arrow stays only if a further message remains: with 3 messages, moving
            // from 1 to 2 hides it.
            toolBar.setDisplayImageButtonTriangleRight(currentPosition != messages.size() - 1);
            toolBar.setDisplayImageButtonTriangleLeft(true);
        } else if (action.equals("previous")) {
            currentPosition--;
            // The left arrow hides on reaching index 0, for example when moving from 1 to 0.
            toolBar.setDisplayImageButtonTriangleLeft(currentPosition != 0);
            toolBar.setDisplayImageButtonTriangleRight(true);
        }
        // An out-of-range position stops here without redrawing or sending a read request;
        // currentPosition keeps the moved value.
        if (messages.size() <= currentPosition || currentPosition < 0) {
            // not possible case
            return;
        }
        final String subject = messages.get(currentPosition).subject;
        final String contentText = messages.get(currentPosition).contentText;
        final String createDate = messages.get(currentPosition).sDate;
        // The GUID identifies the message to mark as read and is also handed to the callback.
        final String guid = messages.get(currentPosition).msgGUID;
        // set view
        titleView.setText(subject);
        textView.setText(contentText);
        timeView.setText(createDate);
        // set page number
        final String pageNumber = new StringBuilder("(")
                .append(currentPosition + 1).append("/").append(messages.size())
                .append(")").toString();
        pageNumberView.setText(pageNumber);

        // The request body is the GetHistoryMsgData defaults with work set to "read", plus the
        // message GUID, the signed-in account and the local IP.
        final GetHistoryMsgData getHistoryMsgData = new GetHistoryMsgData();
        getHistoryMsgData.work = "read"; // Type:  READ
        getHistoryMsgData.msgGUID = guid;
        getHistoryMsgData.custIdno = SessionManager.getInstance().userAccount;
        getHistoryMsgData.ClientIP = appSettings.getLocalIp();

        final Gson gson = new Gson();
        final String postJson = gson.toJson(getHistoryMsgData);
        final String url = appSettings.getBaseUrl() + "Gateway/GatewayText.ashx";
        final HttpRequest readMsgRequest = new HttpRequest("DetailNavigationActivity");
        readMsgRequest.setPostRequest(url, postJson);
        readMsgRequest.useBig5 = true;
        readMsgRequest.stringCallback = new ReadMessageCallback(DetailNavigationActivity.this, guid);
        readMsgRequest.start();
    }
}
