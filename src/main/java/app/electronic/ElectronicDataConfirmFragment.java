/*
 * Shows one status group of account records in a ListView, read from the shared accountGroups map
 * each time the fragment starts. onCreateView builds the adapter around the still-empty itemList
 * and this fragment's handler. refreshList later points the adapter at the stored group and
 * switches between the list and the hint layout. Rows talk back through the handler to show an
 * error, or to remove or add entries in a record's nested items list. Each edit triggers a redraw.
 */
package app.electronic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;

import java.util.ArrayList;

import app.http.CommonUtils;
import app.model2.LogConfig;
import app.radio.OpenAccountAdapter;

/**
 * Lists the accounts from ElectronicDataConfirmTabsFragment.instance.accountGroups stored under
 * statusFilter. Its handler codes are local, and 9003 here means remove.
 */
public class ElectronicDataConfirmFragment extends Fragment {

    public View rootView;
    public RelativeLayout hintLayout;
    public ListView listView;

    public OpenAccountAdapter adapter;

    public ArrayList<LogConfig> itemList = new ArrayList<>();
    /**
     * Default group key. It is read by refreshList on every start, but it reaches the adapter only
     * once, when onCreateView builds it.
     */
    public String statusFilter = "可加開";

    public void refreshList() {

        // Requires ElectronicDataConfirmTabsFragment.instance to be set. A missing key yields null
        // and shows the hint, the same as an empty group.
        ArrayList<LogConfig> accountList = ElectronicDataConfirmTabsFragment.instance.accountGroups.get(statusFilter);
        // This assigns the stored group list itself, so edits made later through adapter.items
        // change the LogConfig objects held in accountGroups.
        itemList = accountList;

        if (accountList != null){
            if (accountList.isEmpty()) {
                listView.setVisibility(View.GONE);
                hintLayout.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.GONE);
                listView.setEnabled(false);
                // The adapter keeps its own reference, so its items must be replaced here as well
                // as itemList.
                adapter.items = itemList;
                listView.setEnabled(true);
                // Makes the ListView re-read rows from the newly assigned items.
                adapter.notifyDataSetChanged();
            }
        }else{
            // adapter.items is left pointing at the previous group; only the visibility changes.
            listView.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        }

    }

    public ElectronicDataConfirmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the electronic layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_electronic_listview_data_confirm, container, false);
        listView = rootView.findViewById(R.id.electronic_listView);
        hintLayout = rootView.findViewById(R.id.electronic_layout_hint);

        // 配置 ListView 的適配器
        adapter = new OpenAccountAdapter(getActivity(), itemList, statusFilter, handler);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so listView, hintLayout and adapter already exist.
        // Re-reading the group here means returning to this tab shows the current contents of
        // accountGroups.
        refreshList();
    }


    public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message handlerMsg) {
            int handlerWhat = handlerMsg.what;
            super.handleMessage(handlerMsg);

            switch (handlerWhat) {

                case 2001: //錯誤訊息顯示
                    // 顯示錯誤訊息對話框
                    String error_msg = (String)handlerMsg.obj;
                    // A null payload shows no dialog.
                    if (error_msg != null){
                        CommonUtils.showAlertDialog(0,"",error_msg,getActivity());
                    }
                    break;

                case 9003: { //移除項目
                    // arg1 picks the LogConfig in adapter.items and arg2 the entry within its
                    // nested items. For example, arg1=1 and arg2=0 removes the first entry of the
                    // second record.
                    int group_index = handlerMsg.arg1;
                    int position = handlerMsg.arg2;

                    if ((adapter.items.get(group_index).items != null) && (adapter.items.get(group_index).items.size() > 0)) {

                        adapter.items.get(group_index).items.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }
                    break;

                case 9002: {//新增空白項目
                    // Unlike 9003, the record index arrives boxed in obj rather than in arg1. The
                    // blank entry is appended only when the nested list already holds at least one
                    // entry, so a null or empty list stays unchanged.
                    int group_index = (int)handlerMsg.obj;

                    if ((adapter.items.get(group_index).items != null) && (adapter.items.get(group_index).items.size() > 0)) {

                        adapter.items.get(group_index).items.add("");
                        adapter.notifyDataSetChanged();
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };


}
