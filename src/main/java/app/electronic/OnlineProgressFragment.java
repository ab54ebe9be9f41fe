/*
 * Lists the user's application progress items from AppState and lets them all be deleted.
 * onCreateView wires the list, hint panel and delete-all button; onStart and each 9001 message
 * call refreshView, which rebinds the list to AppState's items and chooses what is visible. The
 * delete callback does not touch views: it posts 2001 (error text) or 9001 (success) to the
 * handler, which dismisses the shared loading dialog first. After a delete, the 9001 path offers a
 * dialog that drops the cached AppState and returns to OpenOptionActivity.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.model.ElectronicStateListItem;

import java.util.ArrayList;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.AppState;
import app.http.CommonUtils;
import app.radio.ElectronicStateAdapter;

public class OnlineProgressFragment extends Fragment {
    /**
     * Sent as the 9001 payload by DeleteProgressCallback; any non-null obj triggers the
     * deletion-complete dialog.
     */
    public static final int defaultCode = 0;
    /**
     * Shared with DeleteAllClickListener, which creates it; both handler cases dismiss it and then
     * null it out.
     */
    public ProgressDialog progressDialog;
    public ArrayList<ElectronicStateListItem> stateItems = new ArrayList<>();
    public RelativeLayout hintLayout;
    public ListView listView;
    public ElectronicStateAdapter adapter;
    public Button deleteAllButton;
    public View rootView;
    public AppConfig sessionInfo = AppConfig.getInstance();
    public LogCenter logger = LogCenter.getInstance();
    /**
     * Created with no Looper argument, so it runs messages on the thread that builds the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2001:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // 顯示錯誤訊息
                    CommonUtils.showAlertDialog(0, null, (String) msg.obj, getActivity());
                    break;
                case 9001:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // 重新更新資料
                    refreshView();
                    // A 9001 without obj only refreshes; DeleteProgressCallback attaches
                    // defaultCode, so its success also shows this dialog.
                    if (msg.obj != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.ic_dialog_alert);
                        builder.setMessage("目前已成功將所有流程資料刪除，若要重新申請加開項目請按確認鍵後重新進入申請流程");
                        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppState.getInstance().clearCaches();
                                // Nulling the static instance drops the cached state object along
                                // with the cleared caches before restarting the flow.
                                AppState.instance = null;
                                Intent intent = new Intent(getActivity(), OpenOptionActivity.class);
                                // CLEAR_TOP returns to an existing OpenOptionActivity by finishing
                                // the activities above it in the task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        if (!getActivity().isFinishing())
                            builder.create().show();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 引用fragment_electronic_online_progress.xml
        rootView = inflater.inflate(R.layout.fragment_electronic_online_progress, container, false);
        listView = (ListView) rootView.findViewById(R.id.electronic_state_onlineProgress_listView);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.electronic_layout_hint);
        deleteAllButton = (Button) rootView.findViewById(R.id.electronic_state_btn_DeleteAll);

        // The adapter starts with this fragment's own empty list; refreshView later points it at
        // AppState's list.
        adapter = new ElectronicStateAdapter(getActivity(), stateItems);
        listView.setAdapter(this.adapter);

        deleteAllButton.setOnClickListener(new DeleteAllClickListener(this));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment shows the latest AppState items.
        refreshView();
    }

    /**
     * Must run after onCreateView, since it uses the views found there. Reassigning stateItems
     * makes this fragment share AppState's list, so clearing one clears the other.
     */
    public final void refreshView() {
        stateItems = AppState.getInstance().stateItems;
        if (stateItems != null) {
            if (stateItems.size() == 0) {
                // For an empty list only the hint is shown and delete-all is hidden.
                deleteAllButton.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                hintLayout.setVisibility(View.VISIBLE);
            }else {
                hintLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setEnabled(false);
                adapter.states = stateItems;
                // Delete-all appears only when AppState reports the states as ready.
                if (AppState.getInstance().stateReady) {
                    deleteAllButton.setVisibility(View.VISIBLE);
                } else {
                    deleteAllButton.setVisibility(View.GONE);
                }
                listView.setEnabled(true);
                adapter.notifyDataSetChanged();
            }
        } else {
            deleteAllButton.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        }
    }
}
