/*
 * Shows the user's notification history and keeps it in step with the server. Every request goes
 * through requestHistory. It posts a Gson-serialised GetHistoryMsgData body (work type, account,
 * client IP) to the gateway URL and handles the response in a callback. That callback hands list
 * results and errors to MessageHandler, which alone changes the adapter data and the refresh
 * spinner. A "find" runs on each resume and each pull-to-refresh. Tapping a row sends a "read" for
 * that message and opens DetailNavigationActivity with the row's fields plus the raw body of the
 * last "find" response.
 */
package app.notification.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.notification.DetailNavigationActivity;
import com.velrilio.capitalmobiwizard.notification.GetHistoryMsgData;
import com.velrilio.capitalmobiwizard.notification.MessageData;
import com.velrilio.capitalmobiwizard.notification.MessageOutputData;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Displays a scrollable list of notification messages with pull-to-refresh.
 * Uses WrapLinearLayoutManager, which swallows IndexOutOfBoundsException during layout.
 */
public class NotificationListFragment extends Fragment {

    /**
     * Used as the request code when starting the detail screen for a result.
     */
    public static final int DEFAULT_POSITION = 0;

    // __ LOGIC __
    private ArrayList<MessageData> messages = new ArrayList<>();
    /**
     * Set on each row tap and read again when the "read" response is logged, so the logged GUID
     * belongs to the row tapped most recently.
     */
    private String currentMsgGuid;
    /**
     * Updated whenever a "find" returns a body, even one whose Code is not "000". It stays empty
     * until the first such response arrives.
     */
    private String notificationData = "";

    // __ REFERENCES __
    Context context;
    private MessageListAdapter adapter;
    private AppConfig appConfig;
    private LogCenter logger;

    // __ UI __
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    // __ LISTENERS __
    private final Handler handler = new MessageHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        appConfig = AppConfig.getInstance();
        logger = LogCenter.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_notification_list, viewGroup, false);
        recyclerView = view.findViewById(R.id.message_list_recycler_view);
        refreshLayout = view.findViewById(R.id.message_list_reFreshLayout);
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(requireContext());
        // The adapter starts with the same list object as the fragment. Message 2100 later swaps
        // both references to the new list together.
        adapter = new MessageListAdapter(requireContext(), messages);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.listener = new MessageListAdapter.MessageItemListener() {
            @Override
            public void onMessageClick(String msgGuid, String subject, String createDate, String contentText, int position) {
                // Set before requestHistory so that the "read" request carries this message's
                // GUID.
                currentMsgGuid = msgGuid;
                requestHistory("read");
                Intent intent = new Intent();
                intent.putExtra("id", msgGuid);
                intent.putExtra("subject", subject);
                intent.putExtra("createDate", createDate);
                intent.putExtra("contentText", contentText);
                intent.putExtra("position", position);
                intent.putExtra("notificationData", notificationData);
                intent.setClass(context, DetailNavigationActivity.class);
                // The detail screen opens right after the read request is sent, without waiting
                // for the server's answer.
                startActivityForResult(intent, DEFAULT_POSITION);
            }
        };
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestHistory("find");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, including the return from the detail screen, lets read-state
        // changes reach the list.
        requestHistory("find");
    }

    public final void requestHistory(String work) {
        GetHistoryMsgData getHistoryMsgData = new GetHistoryMsgData();
        // "count" sets the work type, but its response falls into the callback's default branch
        // and is ignored.
        switch (work) {
            case "find":
                getHistoryMsgData.work = "find";
                break;
            case "count":
                getHistoryMsgData.work = "count";
                break;
            case "read":
                getHistoryMsgData.work = "read";
                getHistoryMsgData.msgGUID = currentMsgGuid;
                break;
        }
        getHistoryMsgData.custIdno = SessionManager.getInstance().userAccount;
        getHistoryMsgData.ClientIP = AppConfig.getInstance().getLocalIp();
        String json = new Gson().toJson(getHistoryMsgData);
        String url = appConfig.getBaseUrl() + "Gateway/GatewayText.ashx";
        HttpRequest http = new HttpRequest("NotificationListFragment");
        http.setPostRequest(url, json);
        http.useBig5 = true;
        // The callback compares against the captured work string, so each response is handled
        // according to the request that produced it.
        http.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long requestId, String response) {
                if (response != null) {
                    switch (work) {
                        case "find":
                            // A Code of "000" makes every HistoryMessage into a MessageData sent
                            // as message 2100. Any other Code sends message 2200 with the server's
                            // Message text for a toast.
                            MessageOutputData msgOutput = new Gson().fromJson(response, MessageOutputData.class);
                            notificationData = response;
                            if (msgOutput.Code.equals("000")) {
                                ArrayList arrayList = new ArrayList();
                                for (MessageOutputData.HistoryMessage historyMsg : msgOutput.datas) {
                                    MessageData messageData = new MessageData();
                                    messageData.msgGUID = historyMsg.msgGUID;
                                    messageData.subject = historyMsg.subject;
                                    messageData.contentText = historyMsg.contentText;
                                    messageData.sDate = historyMsg.sdate;
                                    messageData.isRead = historyMsg.isRead;
                                    arrayList.add(messageData);
                                }
                                // The new list is built in the callback and reaches the adapter
                                // only through the handler.
                                handler.sendMessage(handler.obtainMessage(2100, arrayList));
                                return;
                            }
                            handler.sendMessage(handler.obtainMessage(2200, msgOutput.Message));
                            return;
                        // A "read" response only writes to the log. The row's colour changes on
                        // the next "find".
                        case "read":
                            MessageOutputData msgOutput2 = new Gson().fromJson(response, MessageOutputData.class);
                            if (msgOutput2.Code.equals("000")) {
                                logger.logInfo("NotificationListFragment", "getHistoryMsg", StringHelpers.newBuilderWith("已讀訊息").append(currentMsgGuid).toString());
                                return;
                            }
                            logger.logError("NotificationListFragment", "getHistoryMsg", StringHelpers.buildTwoStrings(StringHelpers.newBuilderWith("已讀訊息"), currentMsgGuid, "失敗"));
                            return;
                        default:
                            return;
                    }
                } else {
                    // A null body is logged, and a find also stops the refresh spinner.
                    logger.logError("NotificationListFragment", "getHistoryMsg", "getHistoryMsg fail");
                    if ("find".equals(work)) {
                        // Message 2200 with no obj stops the refresh spinner without showing a
                        // toast.
                        handler.sendEmptyMessage(2200);
                    }
                }
            }
        };
        http.start();
    }

    // ── INNER CLASSES ───────────────────────────────────────────────────

    private static class WrapLinearLayoutManager extends LinearLayoutManager {
        WrapLinearLayoutManager(Context context) {
            // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the layout
            // unreversed.
            super(context, 1, false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Catching the exception keeps a layout pass that meets a changing list from crashing
            // the screen. That pass may leave rows unlaid until the next layout.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private static class MessageHandler extends Handler {

        private final WeakReference<NotificationListFragment> fragmentRef;

        MessageHandler(NotificationListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            NotificationListFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment has been garbage-collected are dropped.
            if (fragment == null) {
                return;
            }
            super.handleMessage(message);
            switch (message.what) {
                case 2100:
                    // The fragment and the adapter get the same new list object, and the whole
                    // list is then rebound.
                    fragment.messages = (ArrayList) message.obj;
                    fragment.adapter.messages = fragment.messages;
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    return;
                case 2200:
                    // The toast is skipped when no text came with the message or the fragment is
                    // detached. The spinner is still stopped in both cases.
                    if (!(message.obj == null || fragment.getContext() == null)) {
                        Toast.makeText(fragment.getContext(), String.valueOf(message.obj), 0).show();
                    }
                    fragment.refreshLayout.setRefreshing(false);
                    return;
                default:
                    return;
            }
        }
    }
}
