/*
 * Drives one step of an account-opening flow in which the user gives a domestic bankbook and an
 * optional foreign-currency bankbook: account fields, bank and branch spinners, and a photo of
 * each passbook. onActivityCreated starts requests for the bank list, the saved bankbook data and
 * the two previously uploaded images, none of which it waits for. The nested UploadHandler reacts
 * to numbered messages that build spinner adapters, query branches, prefill fields, show alerts
 * and submit the form. Choosing a photo, by camera or by picker, ends in onActivityResult, which
 * shrinks the image and uploads it as a multipart JPEG. Message 9001 validates and posts the
 * bankbook record, and message 9002 moves the host pager on.
 */
package app.calsafen.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.velrilio.capitalmobiwizard.calsafen.FutureOpeningActivity;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.ddl.DdlCache;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ImageUpload;
import app.http.ServiceData;
import app.radio.GarsaRexSpinnerAdapter;
import app.strings.StringHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are public, and the listener, callback and handler classes are all given this fragment.
 * State such as the spinner lists, adapters, uploadType and photoFileName is therefore shared and
 * mutable among them, not owned by any one method.
 */
public class FutureUploadBankBooksFragment extends Fragment {

    public LogCenter logger;
    /**
     * Captured in onAttach and used as the context for every spinner adapter the handler builds.
     */
    public Context context;
    /**
     * Session singleton fetched in onCreate. It supplies getID for logger setup, getOnlineID for
     * every request, and bankBookData, which prefills the fields and preselects the spinners.
     */
    public ServiceData userSession;
    public View rootView;
    public ImageButton taiwanImageButton, foreignImageButton;
    public Button nextButton;

    public EditText taiwanAccountIdEdit;

    public EditText foreignAccountIdEdit, foreignAccountNameEdit;

    public LinearLayout taiwanBranchLayout;
    public LinearLayout foreignBranchLayout;

    public Spinner taiwanBankSpinner, taiwanBranchSpinner;

    public Spinner foreignBankSpinner, foreignBranchSpinner;

    /**
     * Entries are "code name" strings built from the bankCode cache, e.g. unit "012" and name "X"
     * become "012 X". Code is read back as the text before the first space. This one list backs
     * both bank spinners.
     */
    public ArrayList<String> taiwanBankList = new ArrayList<>();
    /**
     * Filled by message 9007 in the same "branch name" format. An empty list means no selectable
     * branch, and submission then sends an empty branch code.
     */
    public ArrayList<String> taiwanBranchList = new ArrayList<>();
    public ArrayList<String> foreignBranchList = new ArrayList<>();
    public GarsaRexSpinnerAdapter taiwanBankAdapter, foreignBankAdapter;

    /**
     * Shown while a photo uploads. The handler dismisses it and sets it to null on 9002 or 2001.
     */
    public ProgressDialog progressDialog;
    /**
     * Used both as the camera output file under credentialsDir and as the file name of the
     * multipart part. It must not change between launching the camera and handling its result, or
     * onActivityResult reads a different path.
     */
    public String photoFileName;
    /**
     * Absolute path ending in a slash, so it can be joined directly with photoFileName.
     */
    public String credentialsDir;

    /**
     * Slot being filled, sent as the upload "function" value. The upload code's own note gives 4
     * for the domestic and 5 for the foreign bankbook, which matches the types showUploadedImage
     * accepts.
     */
    public int uploadType;
    public DisplayMetrics dm;
    public GarsaRexSpinnerAdapter taiwanBranchAdapter;
    public GarsaRexSpinnerAdapter foreignBranchAdapter;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, so the context is already set when the handler later
        // builds adapters.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Fetched here because onCreateView reads the session ID for logger setup right after
        // inflating.
        userSession = ServiceData.getInstance();
    }//end of onCreate

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

        // Inflated with attachToRoot false, since the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_shared_upload_bankbook, container, false);
        ViewCompat.setElevation(rootView, 50);
        logger=LogCenter.getInstance();
        String id = userSession.getID();
        // Logger configuration is skipped entirely when the session has no ID.
        if(id != null){
            try{
                logger.configLog(id);
            }catch(Exception e){
                // 記錄設定失敗不影響畫面
            }
        }

        taiwanImageButton = rootView.findViewById(R.id.upload_bankbook_ibtn_taiwan);
        foreignImageButton = rootView.findViewById(R.id.upload_bankbook_ibtn_foreign);

        nextButton = rootView.findViewById(R.id.upload_bankbook_btn_next);

        taiwanAccountIdEdit = rootView.findViewById(R.id.upload_bankbook_edit_taiwan_accountID);
        // The domestic account-name row and its label are hidden, so only the foreign section
        // collects an account name.
        rootView.findViewById(R.id.upload_bankbook_edit_taiwan_accountName).setVisibility(View.GONE);
        rootView.findViewById(R.id.upload_bankbook_txt_taiwan_accountName).setVisibility(View.GONE);
        foreignAccountIdEdit = rootView.findViewById(R.id.upload_bankbook_edit_foreign_accountID);
        foreignAccountNameEdit = rootView.findViewById(R.id.upload_bankbook_edit_foreign_accountName);

        taiwanBranchLayout = rootView.findViewById(R.id.upload_bankbook_ll_taiwan_branchName);
        foreignBranchLayout = rootView.findViewById(R.id.upload_bankbook_ll_foreign_branchName);

        taiwanBankSpinner = rootView.findViewById(R.id.upload_bankbook_spinner_taiwan_bankName);
        // The domestic bank is chosen through the spinner, and its static bank-name text is hidden
        // in favour of it.
        taiwanBankSpinner.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upload_bankbook_txt_taiwan_bankName).setVisibility(View.GONE);
        taiwanBranchSpinner = rootView.findViewById(R.id.upload_bankbook_spinner_taiwan_branchName);
        taiwanBranchSpinner.setVisibility(View.VISIBLE);

        foreignBankSpinner = rootView.findViewById(R.id.upload_bankbook_spinner_foreign_bankName);
        foreignBranchSpinner = rootView.findViewById(R.id.upload_bankbook_spinner_foreign_branchName);

        // One filter instance is shared by both account-number fields. setFilters replaces any
        // filters declared in the layout, such as a length limit, rather than adding to them.
        DigitsOnlyFilter digitsOnlyFilter = new DigitsOnlyFilter(this);
        taiwanAccountIdEdit.setFilters(new InputFilter[]{digitsOnlyFilter});
        foreignAccountIdEdit.setFilters(new InputFilter[]{digitsOnlyFilter});

        // Each listener is handed the fragment itself, so it can reach its views and shared
        // fields. The two image buttons get different listener classes, and each bank spinner has
        // its own selection listener.
        taiwanImageButton.setOnClickListener(new PhotoSlotClickListener(this));
        foreignImageButton.setOnClickListener(new CaptureClickListener(this));
        taiwanBankSpinner.setOnItemSelectedListener(new FirstOptionSelectListener(this));
        foreignBankSpinner.setOnItemSelectedListener(new SecondOptionSelectListener(this));
        nextButton.setOnClickListener(new DeleteUploadedImageClickListener(this));
        return rootView;

    }//end of onCreateView

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 如果下拉選單快取沒有此類別的資料，重新向server接收
        boolean containsBankCode = DdlCache.listsByCategory.containsKey("bankCode");
        // There are three outcomes. If the category is present with a list, the spinners fill from
        // the cache. If the category is present but its list is null, or the category is missing,
        // the same function "11" request goes to the dropdown service with a BankListCallback.
        if(containsBankCode){
            ArrayList list = DdlCache.getList("bankCode");
            if(list != null){
                taiwanBankList.clear();
                // Builds spinner text in the same order as the cached list, so spinner position i
                // equals cache index i. Messages 9004, 9005 and 9001 depend on that.
                for(int i=0; i<list.size(); i++) {
                    taiwanBankList.add( ((OutputData_ddlFormat) list.get(i)).BNKX_UNIT + " " + ((OutputData_ddlFormat) list.get(i)).BNKX_FULL_NAME);
                }
                // Queued rather than done inline, so the cache path and the later re-run sent from
                // message 9006 share the single adapter setup in handleMessage.
                handler.sendMessage(handler.obtainMessage(9004));
            }
            else{
                InputData data = new InputData();
                data.function="11";
                String jsonString = StringHelpers.inputDataToJson(data);

                String webServiceUrl_bankBook = AppConfig.getInstance().getSubServiceUrl(21);
                HttpRequest queryBankDataRequest = StringHelpers.createItemAfterCall(logger,"FutureUploadBankBooksFragment","queryBankData","---查詢下拉選單 Request---","FutureUploadBankBooksFragment");
                queryBankDataRequest.useBig5=true;
                queryBankDataRequest.setPostRequest(webServiceUrl_bankBook,jsonString);
                queryBankDataRequest.stringCallback = new BankListCallback(this, jsonString);
                queryBankDataRequest.start();
            }
        }
        else{
            InputData data = new InputData();
            data.function="11";
            String jsonString = StringHelpers.inputDataToJson(data);

            String webServiceUrl_bankBook = AppConfig.getInstance().getSubServiceUrl(21);
            HttpRequest queryBankDataRequest = StringHelpers.createItemAfterCall(logger,"FutureUploadBankBooksFragment","queryBankData","---查詢下拉選單 Request---","FutureUploadBankBooksFragment");
            queryBankDataRequest.useBig5=true;
            queryBankDataRequest.setPostRequest(webServiceUrl_bankBook,jsonString);
            queryBankDataRequest.stringCallback = new BankListCallback(this, jsonString);
            queryBankDataRequest.start();
        }

        //query BankBook data
        String webServiceUrl_bankBook = AppConfig.getInstance().getSubServiceUrl(31);
        // Starts right after the bank-list request without waiting for it. It asks for the saved
        // bankbook details of this online ID, which BankBookQueryCallback receives with the
        // request JSON.
        InputData data = new InputData();
        data.onlineid= userSession.getOnlineID();
        String jsonString = StringHelpers.inputDataToJson(data);
        HttpRequest queryBankBookInfoRequest = StringHelpers.createItemAfterCall(logger,"FutureUploadBankBooksFragment","queryBankBookInfo","---查詢出入金存摺資料 Request---","FutureUploadBankBooksFragment");
        queryBankBookInfoRequest.useBig5=true;
        queryBankBookInfoRequest.setPostRequest(webServiceUrl_bankBook,jsonString);
        queryBankBookInfoRequest.stringCallback = new BankBookQueryCallback(this, jsonString);
        queryBankBookInfoRequest.start();

        dm = new DisplayMetrics();
        //把當前螢幕的寬高資訊存到dm中
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Photos live in a FutureCredentials folder inside the app's external cache. mkdirs
        // creates any missing parents, and launchCamera's file path and FileProvider URI need this
        // folder to exist.
        credentialsDir = getActivity().getExternalCacheDir().getAbsolutePath()+"/FutureCredentials/";
        File folder = new File(credentialsDir);
        if(!folder.exists()){
            folder.mkdirs();
        }
        // Requests image types 4 and then 5. An exception while setting up type 4 breaks the loop,
        // so type 5 is not requested either.
        for(int imgTypes =4;imgTypes<=5;imgTypes++) {
            //query uploaded image bitmap
            try {
                fetchUploadedImage(imgTypes);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    // 4: 台幣存摺圖片, 5: 外幣存摺圖片
    public static void showUploadedImage(FutureUploadBankBooksFragment fragment, Bitmap bitmap, int type) {
        // Posting the display task to the button's message queue runs it on the UI thread even
        // when this is called from the image callback. Types other than 4 and 5 are ignored.
        if (type == 4) {
            fragment.taiwanImageButton.post(new BitmapDisplayTask(fragment, bitmap));
        } else if (type == 5) {
            fragment.foreignImageButton.post(new BitmapDisplayTaskAlt(fragment, bitmap));
        }
    }

    /*事件 click select camera*/
    public static void showImageSourceDialog(FutureUploadBankBooksFragment fragment){
        // Three choices at indices 0 to 2 (take photo, choose photo, cancel).
        // BankbookPhotoSourceListener receives the tapped index and the fragment.
        final CharSequence[] items = new CharSequence[]{"拍攝照片","選擇照片","取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setItems(items,new BankbookPhotoSourceListener(fragment));

        // Does not show the dialog while the host activity is finishing, because a dialog cannot
        // attach to a window that is going away.
        if(!fragment.getActivity().isFinishing()){
            builder.show();
        }
    }

    /**
     * Asks for the images already uploaded for this online ID. FutureBankBookCallback gets the
     * fragment and the request JSON to handle the reply.
     */
    public static void queryUploadedImage(FutureUploadBankBooksFragment fragment) {
        String queryUrl = AppConfig.getInstance().getSubServiceUrl(11);
        InputData data = new InputData();
        data.onlineid = fragment.userSession.getOnlineID();
        String jsonStr = StringHelpers.inputDataToJson(data);
        HttpRequest queryUploadedImageRequest = StringHelpers.createItemAfterCall(fragment.logger,"FutureUploadBankBooksFragment","queryUploadedImage","---查詢已上傳圖片 Request---","FutureUploadBankBooksFragment");
        queryUploadedImageRequest.useBig5=true;
        queryUploadedImageRequest.setPostRequest(queryUrl, jsonStr);
        queryUploadedImageRequest.stringCallback = new FutureBankBookCallback(fragment, jsonStr);
        queryUploadedImageRequest.start();
    }

    /**
     * Requests one stored image, passing the image type in the "function" field. Unlike the other
     * requests it uses setPostRequestWithType and an imageCallback, which receives a decoded
     * Bitmap or null instead of a string.
     */
    public final void fetchUploadedImage(int imgType) {
        String imageUrl = AppConfig.getInstance().getSubServiceUrl(9);
        InputData data = new InputData();
        data.onlineid = userSession.getOnlineID();
        data.function = String.valueOf(imgType);
        String jsonStr = StringHelpers.inputDataToJson(data);
        HttpRequest getUploadedImageRequest = StringHelpers.createItemAfterCall(logger,"FutureUploadBankBooksFragment","getUploadedImage","---取得已上傳圖片 Request---","FutureUploadBankBooksFragment");
        getUploadedImageRequest.useBig5=true;
        getUploadedImageRequest.setPostRequestWithType(imageUrl, jsonStr, 3);
        getUploadedImageRequest.imageCallback = new HttpRequest.ImageCallback() {
            @Override
            public void onImageResult(long id, Bitmap bitmap) {
                // A null bitmap is logged together with the request JSON and leaves the button
                // image unchanged.
                if (bitmap != null) {
                    FutureUploadBankBooksFragment.this.logger.logInfo("FutureUploadBankBooksFragment", "Request result", "---取得已上傳圖片 success---");
                    showUploadedImage(FutureUploadBankBooksFragment.this, bitmap, imgType);
                } else {
                    LogCenter log = FutureUploadBankBooksFragment.this.logger;
                    StringHelpers.appendAndSend(StringHelpers.newBuilderWith("get uploaded image fail, json:"), jsonStr, log, "FutureUploadBankBooksFragment", "HttpRequest fail");
                }
            }
        };
        getUploadedImageRequest.start();
    }

    /**
     * Called after camera permission is granted (request 6002); the photo is written to
     * credentialsDir + photoFileName.
     */
    public final void launchCamera(){
        String imageFilePath = credentialsDir + photoFileName;//設定所照的照片的位置及檔名
        Uri photoURI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        File capturePhoto = new File(imageFilePath);
        // Deleting any earlier file means a leftover photo cannot be read back if the camera
        // writes nothing. onActivityResult then finds no file and logs a failure.
        if(capturePhoto.exists()){capturePhoto.delete();}
        // The authority must match a FileProvider declared in the app manifest, and the file must
        // lie under a path it exposes, or getUriForFile throws IllegalArgumentException.
        photoURI = FileProvider.getUriForFile(requireContext(), "com.velrilio.capitalmobiwizard.fileprovider",capturePhoto);//把file的路徑轉換成Uri
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");//叫出照相功能
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);//設定所照的相片存到我們所設定的位置
        // Request code 0 is what onActivityResult treats as a camera result.
        startActivityForResult(intent, 0);//開啟相機功能
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Non-OK results, such as a cancelled camera or picker, are dropped silently. Only request
        // code 0 (camera file) and request code 1 (content Uri in the intent) are handled.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode== 1 || requestCode== 0){
                Bitmap picBitmap = null;
                if(requestCode==1){
                    // A request-1 result without an intent is only logged. picBitmap stays null,
                    // which also leads to the failure log below.
                    if(data==null){
                        String mess = StringHelpers.joinWithNumber("requestCode:",requestCode,",intent data=null");
                        logger.logError("FutureUploadBankBooksFragment","onActivityResult",mess);
                    }
                    else{
                        Uri imgUri = data.getData();
                        ContentResolver contentResolver= getActivity().getContentResolver();
                        if(imgUri!=null && contentResolver!=null){
                            String mimType = contentResolver.getType(imgUri);
                            // Only Uris whose resolver-reported MIME type starts with "image/" are
                            // decoded. Anything else gets an alert and leaves picBitmap null.
                            if(mimType != null && mimType.startsWith("image/")) {
                                // try-with-resources closes the stream. FileNotFoundException from
                                // openInputStream is an IOException and is caught here, and
                                // decodeStream returns null for undecodable data.
                                try (InputStream imgStream = contentResolver.openInputStream(imgUri)) {
                                    picBitmap = BitmapFactory.decodeStream(imgStream);
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            else{
                                String mess = "請勿上傳非照片之檔案";
                                CommonUtils.showAlertDialog(1,null,mess,(getActivity()));
                            }
                        }
                    }
                }
                else if(requestCode==0){
                    // Reads the camera output from the same path launchCamera passed as
                    // EXTRA_OUTPUT.
                    File file=new File(credentialsDir + photoFileName);
                    if(file.exists()){
                        picBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }

                if(picBitmap!=null){
                    // From here on only the shrunk bitmap is used, both for the upload bytes and
                    // for the upload callback.
                    Bitmap displayBitmap = CommonUtils.shrinkBitmap(picBitmap);
                    // Copies uploadType into pendingUploadType when the upload starts, so that
                    // value is kept even if uploadType changes while the request is in flight.
                    pendingUploadType = uploadType;
                    String pendingImgName = photoFileName;
                    // A non-cancelable dialog blocks input until the handler dismisses it on
                    // message 9002 or 2001.
                    progressDialog = ProgressDialog.show(getActivity(), "", "圖片上傳中，請稍候");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);

                    String uploadUrl = AppConfig.getInstance().getSubServiceUrl(8);
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("onlineid", userSession.getOnlineID());
                    parameters.put("function", String.valueOf(uploadType));//4=台幣存摺,5=外幣存摺
                    parameters.put("source", "android");

                    ImageUpload[] upLoadFiles=new ImageUpload[1];
                    ByteArrayOutputStream byteArrayOutputStream =new ByteArrayOutputStream();
                    // Quality 100 re-encodes the shrunk bitmap with minimal JPEG loss. The upload
                    // size comes mostly from shrinkBitmap, not from this compression step.
                    displayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);//把壓縮後的檔案寫進ByteArrayOutputStream
                    byte[] imgByteArray = byteArrayOutputStream.toByteArray();
                    // One part named "image" with content type image/jpeg, carrying the photo file
                    // name captured before the request was built.
                    upLoadFiles[0]=new ImageUpload(pendingImgName,"image","image/jpeg", imgByteArray);
                    HttpRequest upLoadProofFileRequest = StringHelpers.createItemAfterCall(logger,"FutureUploadBankBooksFragment","upLoadImg","---上傳圖片 Request---","FutureUploadBankBooksFragment");
                    upLoadProofFileRequest.setMultipartRequest(uploadUrl, parameters, upLoadFiles);
                    upLoadProofFileRequest.useBig5=true;
                    // ImageUploadCallback receives the display bitmap separately from the bytes
                    // sent.
                    upLoadProofFileRequest.stringCallback = new ImageUploadCallback(this, displayBitmap);
                    upLoadProofFileRequest.start();
                }
                else{
                    // Reached for a null intent, a non-image type, a decode failure or a missing
                    // camera file.
                    String mess = "取得照片失敗";
                    logger.logError("FutureUploadBankBooksFragment","onActivityResult",mess);
                }

            }
        }
    }

    /**
     * Created with the fragment, so it already exists when onActivityCreated queues 9004.
     */
    public final Handler handler = new UploadHandler(this);
    /**
     * Slot type of the upload in flight; it is 0 until the first upload starts.
     */
    public int pendingUploadType=0;

    /**
     * Dispatches the numbered messages by msg.what. It holds the fragment only through a
     * WeakReference, so queued messages do not by themselves keep a destroyed fragment reachable.
     */
    public static class UploadHandler extends Handler {
        public final WeakReference<FutureUploadBankBooksFragment> activityRef;

        UploadHandler(FutureUploadBankBooksFragment activity){
            activityRef = new WeakReference<FutureUploadBankBooksFragment>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            // Every case reads its views and lists through this referent.
            FutureUploadBankBooksFragment virtualActivity = activityRef.get();
            switch (msg.what){
                // Builds both bank adapters from the one list, then restores the saved bank
                // selections when bankBookData is present.
                case 9004: {
                    virtualActivity.taiwanBankAdapter = new GarsaRexSpinnerAdapter(virtualActivity.context,virtualActivity.taiwanBankList);
                    virtualActivity.taiwanBankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    virtualActivity.taiwanBankAdapter.coloredText = false;
                    virtualActivity.taiwanBankSpinner.setAdapter(virtualActivity.taiwanBankAdapter);

                    // Both spinners share taiwanBankList, so a position in either spinner indexes
                    // the same list. Message 9001 relies on this when it reads the foreign bank.
                    virtualActivity.foreignBankAdapter = new GarsaRexSpinnerAdapter(virtualActivity.context, virtualActivity.taiwanBankList);//same list
                    virtualActivity.foreignBankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    virtualActivity.foreignBankAdapter.coloredText = false;
                    virtualActivity.foreignBankSpinner.setAdapter(virtualActivity.foreignBankAdapter);

                    if(virtualActivity.userSession.bankBookData != null){
                        // getIndex turns the stored bank code into a bankCode cache index. That
                        // index is also the spinner position, because the list was built in cache
                        // order.
                        int bankIndex = DdlCache.getIndex("bankCode",virtualActivity.userSession.bankBookData.OutNTDBankID);
                        virtualActivity.taiwanBankSpinner.setSelection(bankIndex);

                        int foreignBankIndex = DdlCache.getIndex("bankCode",virtualActivity.userSession.bankBookData.OutFBankID);
                        virtualActivity.foreignBankSpinner.setSelection(foreignBankIndex);
                    }
                    break;
                }
                // obj is 1 for the domestic or 2 for the foreign spinner. The selected position
                // looks up the bank's unit code in the bankCode cache, and queryBranches fetches
                // that bank's branches. Nothing happens while the bank list is empty.
                case 9005: {
                    int type=(Integer)msg.obj;//1:taiwan,2=foreign
                    if(virtualActivity.taiwanBankList.size()>0) {
                        if(type==1) {
                            String taiwanBankCode = ((OutputData_ddlFormat) DdlCache.getList("bankCode").get(virtualActivity.taiwanBankSpinner.getSelectedItemPosition())).BNKX_UNIT;
                            if(taiwanBankCode!=null) queryBranches(virtualActivity, taiwanBankCode, true);
                        }
                        else if(type==2){
                            String foreignBankCode = ((OutputData_ddlFormat) DdlCache.getList("bankCode").get(virtualActivity.foreignBankSpinner.getSelectedItemPosition())).BNKX_UNIT;
                            if(foreignBankCode!=null) queryBranches(virtualActivity, foreignBankCode, false);

                        }
                    }
                    break;
                }
                // obj 1 fills the domestic branches from the "bankBranchCodeNTD" cache and then
                // breaks. Any other value skips to the foreign branch code below, which reads
                // "bankBranchCode".
                case 9007: {
                    if((Integer)msg.obj == 1){
                        virtualActivity.taiwanBranchLayout.setVisibility(View.VISIBLE);
                        ArrayList branchList = DdlCache.getList("bankBranchCodeNTD");
                        // Missing or empty branch data clears the list and hides the row. The
                        // adapter is still replaced, so the spinner shows no branches from an
                        // earlier bank.
                        if(branchList!=null && !branchList.isEmpty()){
                            virtualActivity.taiwanBranchList.clear();
                            for(int i=0; i<branchList.size(); i++) {
                                virtualActivity.taiwanBranchList.add( ((OutputData_ddlFormat) branchList.get(i)).BNKX_BRANCH + " " + ((OutputData_ddlFormat) branchList.get(i)).BNKX_FULL_NAME);
                            }
                        }
                        else{//沒有可選的分行
                            virtualActivity.taiwanBranchList.clear();
                            virtualActivity.taiwanBranchLayout.setVisibility(View.GONE);
                        }
                        virtualActivity.taiwanBranchAdapter = new GarsaRexSpinnerAdapter(virtualActivity.context,virtualActivity.taiwanBranchList);
                        virtualActivity.taiwanBranchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        virtualActivity.taiwanBranchAdapter.coloredText = false;
                        virtualActivity.taiwanBranchSpinner.setAdapter(virtualActivity.taiwanBranchAdapter);
                        //把原始儲存號碼選取
                        if(virtualActivity.userSession.bankBookData != null &&
                                virtualActivity.userSession.bankBookData.OutNTDBankBranchID != null){
                            for(int i = 0; i< virtualActivity.taiwanBranchList.size(); i++){
                                String bankCode = virtualActivity.taiwanBranchList.get(i);
                                // Compares the text before the first space with the saved branch
                                // ID, e.g. entry "0021 Name" matches "0021". The first match is
                                // selected.
                                if(bankCode.substring(0,bankCode.indexOf(" ")).trim().equals(virtualActivity.userSession.bankBookData.OutNTDBankBranchID))
                                {
                                    virtualActivity.taiwanBranchSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    ArrayList branchList = DdlCache.getList("bankBranchCode");
                    // Unlike the domestic case, which makes its row visible first, the foreign
                    // branch row is made visible only when branches exist.
                    if(branchList!=null && !branchList.isEmpty()){
                        virtualActivity.foreignBranchLayout.setVisibility(View.VISIBLE);
                        virtualActivity.foreignBranchList.clear();
                        for(int i=0; i<branchList.size(); i++) {
                            virtualActivity.foreignBranchList.add( ((OutputData_ddlFormat) branchList.get(i)).BNKX_BRANCH + " " + ((OutputData_ddlFormat) branchList.get(i)).BNKX_FULL_NAME);
                        }
                    }
                    else{//沒有可選的分行
                        virtualActivity.foreignBranchList.clear();
                        virtualActivity.foreignBranchLayout.setVisibility(View.GONE);
                    }
                    virtualActivity.foreignBranchAdapter = new GarsaRexSpinnerAdapter(virtualActivity.context,virtualActivity.foreignBranchList);
                    virtualActivity.foreignBranchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    virtualActivity.foreignBranchAdapter.coloredText = false;
                    virtualActivity.foreignBranchSpinner.setAdapter(virtualActivity.foreignBranchAdapter);
                    if(virtualActivity.userSession.bankBookData != null &&
                            virtualActivity.userSession.bankBookData.OutFBankBranchID !=null){
                        for(int i = 0; i< virtualActivity.foreignBranchList.size(); i++){
                            String bankCode = virtualActivity.foreignBranchList.get(i);
                            if(bankCode.substring(0,bankCode.indexOf(" ")).trim().equals(virtualActivity.userSession.bankBookData.OutFBankBranchID)){
                                virtualActivity.foreignBranchSpinner.setSelection(i);
                                break;
                            }
                        }

                    }
                    break;
                }
                // Closes any progress dialog and shows page index 2 of the host pager. The cast
                // requires the host activity to be a FutureOpeningActivity.
                case 9002: {
                    if(virtualActivity.progressDialog !=null && virtualActivity.progressDialog.isShowing()){
                        virtualActivity.progressDialog.dismiss();
                        virtualActivity.progressDialog = null;
                    }
                    ((FutureOpeningActivity)virtualActivity.getActivity()).viewPager.setCurrentItem(2);
                    break;
                }
                case 9006: {
                    // Prefills the three text fields from the saved data. It then re-sends 9004
                    // and 9005 only for lists that are already loaded, so saved selections are
                    // applied whichever of the saved-data reply and the list replies arrives
                    // first.
                    if(virtualActivity.userSession.bankBookData != null){
                        virtualActivity.taiwanAccountIdEdit.setText(virtualActivity.userSession.bankBookData.OutNTDBankAccount);
                        virtualActivity.foreignAccountIdEdit.setText(virtualActivity.userSession.bankBookData.OutFBankAccount);
                        virtualActivity.foreignAccountNameEdit.setText(virtualActivity.userSession.bankBookData.FBankAccountName);
                        if(virtualActivity.taiwanBankList.size()>0) {
                            virtualActivity.handler.sendMessage(virtualActivity.handler.obtainMessage(9004));
                        }
                        if(virtualActivity.taiwanBranchList.size()>0) {
                            StringHelpers.sendIntMessage(1,virtualActivity.handler,9005);
                        }
                        if(virtualActivity.foreignBranchList.size()>0) {
                            StringHelpers.sendIntMessage(2,virtualActivity.handler,9005);
                        }
                    }
                    break;
                }
                case 9003:
                    CommonUtils.showDialogWithListener(0,"提示","提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", (virtualActivity.getActivity()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends status 3 only after the user taps the notice's button, then
                            // closes the dialog.
                            updateStatus(virtualActivity, 3);
                            dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
                // arg1 is the alert type passed to showAlertDialog and obj is the message text.
                // Any open progress dialog is closed first, so a failed upload or submission does
                // not leave the screen blocked.
                case 2001: {
                    int errorType=msg.arg1;
                    String message = (String)msg.obj;
                    if(virtualActivity.progressDialog !=null && virtualActivity.progressDialog.isShowing()){
                        virtualActivity.progressDialog.dismiss();
                        virtualActivity.progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(errorType,null,message, (virtualActivity.getActivity()));
                    break;
                }
                // obj must be an ArrayList<Integer> of uploaded image types. Type 4 is required
                // and type 5 is optional. Each failed check posts a 2001 alert of type 0 and
                // returns without sending anything.
                case 9001: {
                    if(!((ArrayList<Integer>)msg.obj).contains(4)) {
                        virtualActivity.handler.sendMessage(virtualActivity.handler.obtainMessage(2001, 0, 0, "請上傳台幣出入金存摺照片"));
                        return;
                    }
                    //bank
                    if(StringHelpers.textEquals(virtualActivity.taiwanAccountIdEdit, "")) {
                        virtualActivity.handler.sendMessage(virtualActivity.handler.obtainMessage(2001, 0, 0, "請輸入台幣存摺帳號"));
                        return;
                    }
                    // A position below 0 means the spinner has no selection.
                    if(virtualActivity.taiwanBankSpinner.getSelectedItemPosition() < 0) {
                        virtualActivity.handler.sendMessage(virtualActivity.handler.obtainMessage(2001, 0, 0, "請選擇台幣存摺銀行"));
                        return;
                    }
                    String bankSpinnerSelection_t = virtualActivity.taiwanBankList.get(virtualActivity.taiwanBankSpinner.getSelectedItemPosition());
                    // The bank code is the text before the first space, e.g. "700 Name" gives
                    // "700".
                    int bankEndIndex = bankSpinnerSelection_t.indexOf(" ");
                    String bankUnit = bankSpinnerSelection_t.substring(0, bankEndIndex).trim();
                    String branchUnit="";
                    // With an empty branch list, branchUnit stays "" and the record carries an
                    // empty branch code.
                    if(!(virtualActivity.taiwanBranchList!=null && !virtualActivity.taiwanBranchList.isEmpty())){
                        //不需要分行
                    }
                    else{
                        String branchSelection_t = virtualActivity.taiwanBranchList.get(virtualActivity.taiwanBranchSpinner.getSelectedItemPosition());
                        int branchEndIndex_t = branchSelection_t.indexOf(" ");
                        branchUnit = branchSelection_t.substring(0, branchEndIndex_t).trim();

                    }

                    InputData data = new InputData();
                    data.onlineid= virtualActivity.userSession.getOnlineID();
                    data.OutNTDBankID=bankUnit;
                    // Bank "700" always gets branch "0021", whatever the branch spinner shows.
                    if(data.OutNTDBankID.equals("700")){
                        data.OutNTDBankBranchID="0021";
                    }
                    else data.OutNTDBankBranchID=branchUnit;
                    data.OutNTDBankAccount=virtualActivity.taiwanAccountIdEdit.getText().toString();

                    //外幣
                    if(StringHelpers.textEquals(virtualActivity.foreignAccountIdEdit, "") && StringHelpers.textEqualsTrimmed(virtualActivity.foreignAccountNameEdit, "")) {//外幣存摺帳號、帳戶皆沒有輸入資料，則無資料輸入移除資料判斷
                        data.OutFBankID = "";
                        data.OutFBankBranchID = "";
                        data.OutFBankAccount = "";
                        data.FBankAccountName = "";
                    }
                    else{//有任一欄位有輸入資料
                        // Reached when either foreign field has text. The foreign spinner's
                        // current position is then read, even if the user never touched it, and
                        // indexes taiwanBankList because both spinners share that list.
                        String bankSpinnerSelection_f = virtualActivity.taiwanBankList.get(virtualActivity.foreignBankSpinner.getSelectedItemPosition());
                        int bankEndIndex_f = bankSpinnerSelection_f.indexOf(" ");
                        String bankUnit_f = bankSpinnerSelection_f.substring(0, bankEndIndex_f).trim();


                        String branchUnit_f="";
                        if(!(virtualActivity.foreignBranchList!=null && !virtualActivity.foreignBranchList.isEmpty())){
                            //不需要分行
                        }
                        else{
                            String branchSelection_f = virtualActivity.foreignBranchList.get(virtualActivity.foreignBranchSpinner.getSelectedItemPosition());
                            int branchEndIndex_f = branchSelection_f.indexOf(" ");
                            branchUnit_f = branchSelection_f.substring(0, branchEndIndex_f).trim();


                        }

                        data.OutFBankID = bankUnit_f;
                        data.OutFBankBranchID = branchUnit_f;
                        data.OutFBankAccount = virtualActivity.foreignAccountIdEdit.getText().toString();
                        data.FBankAccountName = virtualActivity.foreignAccountNameEdit.getText().toString();
                    }

                    String jsonStr = StringHelpers.inputDataToJson(data);

                    String queryUrl = AppConfig.getInstance().getSubServiceUrl(30);
                    HttpRequest uploadBankBookRequest = StringHelpers.createItemAfterCall(virtualActivity.logger,"FutureUploadBankBooksFragment","uploadBankBookInfo","---上傳存摺資料 Request---","FutureUploadBankBooksFragment");
                    uploadBankBookRequest.useBig5=true;
                    uploadBankBookRequest.setPostRequest(queryUrl, jsonStr);
                    // BankBookUploadCallback receives the fragment and the submitted JSON to
                    // handle the reply.
                    uploadBankBookRequest.stringCallback = new BankBookUploadCallback(virtualActivity, jsonStr);
                    uploadBankBookRequest.start();
                    break;
                }
            }
        }
    }

    /**
     * Sends function "12" with the bank code to the same dropdown service as the bank list. isTWD
     * is handed to BranchListCallback with the request JSON, matching the domestic or foreign side
     * that asked.
     */
    public static void queryBranches(FutureUploadBankBooksFragment virtualActivity, String bankCode, boolean isTWD) {

        InputData data = new InputData();
        data.function="12";//取分行List
        data.BankCode = bankCode;
        String jsonString = StringHelpers.inputDataToJson(data);

        String webServiceUrl_userExists = AppConfig.getInstance().getSubServiceUrl(21);

        HttpRequest insuranceDataRequest = StringHelpers.createItemAfterCall(virtualActivity.logger,"FutureUploadBankBooksFragment","queryBranchData","---查詢下拉選單 Request---","FutureUploadBankBooksFragment");
        insuranceDataRequest.useBig5=true;
        insuranceDataRequest.setPostRequest(webServiceUrl_userExists,jsonString);
        insuranceDataRequest.stringCallback = new BranchListCallback(virtualActivity, isTWD, jsonString);
        insuranceDataRequest.start();
    }

    /**
     * Posts the given status for the current online ID. StatusUpdateCallback receives both the
     * status and the request JSON.
     */
    public static void updateStatus(final FutureUploadBankBooksFragment virtualActivity,int status){

        String webServiceUrl_bankBook = AppConfig.getInstance().getSubServiceUrl(24);

        InputData data = new InputData();
        data.onlineid= virtualActivity.userSession.getOnlineID();
        data.status=String.valueOf(status);
        String jsonStr = StringHelpers.inputDataToJson(data);

        HttpRequest updateStatusRequest = StringHelpers.createItemAfterCall(virtualActivity.logger,"FutureUploadBankBooksFragment","updateStatus","---更新狀態 Request---","FutureUploadBankBooksFragment");
        updateStatusRequest.useBig5=true;
        updateStatusRequest.setPostRequest(webServiceUrl_bankBook, jsonStr);
        updateStatusRequest.stringCallback = new StatusUpdateCallback(virtualActivity, status, jsonStr);
        updateStatusRequest.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request 6002, and launches the camera only when the first result is
        // granted. A denial, or an empty result array from a cancelled request, does nothing.
        switch (requestCode){
            case 6002: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 裝置同意使用相機
                    launchCamera();
                }
                break;
            }
        }
    }
}
