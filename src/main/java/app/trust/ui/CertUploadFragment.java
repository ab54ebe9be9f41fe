/*
 * Lets the user take or pick photos for four image slots (types 1, 2, 3 and 6), uploads each one
 * as a JPEG in a multipart request, and shows each stored image on its own image button.
 * launchCamera writes the capture to a file under cacheDir, and onActivityResult decodes the
 * camera or picker result, shrinks it, uploads it and hands the reply to UploadResultCallback,
 * which marks uploadedFlags and displays the bitmap. A Handler owned by the fragment takes
 * messages from network callbacks and does the UI work: alerts, re-querying images already on the
 * server, status updates and moving the host's pager. imageType, pendingImageType, uploadedFlags
 * and progressDialog are shared between these steps and the asynchronous callbacks.
 */
package app.trust.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ImageUpload;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CertUploadFragment extends Fragment {
    public View rootView;

    /**
     * Handler message codes; Msg_ALertDialog takes arg1 as the alert type passed to
     * CommonUtils.showAlertDialog and obj as the alert text.
     */
    private static final int Msg_ALertDialog = 2001;
    private static final int Msg_Format01 = 9001;
    private static final int Msg_Format02 = 9002;
    private static final int Msg_ReturnToCustomerInfo = 9003;
    private static final int Msg_ExecuteGoBacktoCustomerInfo = 9004;
    /**
     * One flag per slot: indexes 0 to 2 for image types 1 to 3 and index 3 for type 6, so type 2
     * sets index 1. A flag turns true once an image is found on the server or uploaded, and
     * onCreateView replaces the whole array.
     */
    public boolean[] uploadedFlags = new boolean[4];


    public ImageButton btnPositive, btnNegative, btnSecond, btnEid;

    public Button nextButton;

    public ProgressDialog progressDialog;
    /**
     * Type of the slot currently being worked on; it fills the upload's imagetype field and picks
     * the flag to set after a successful upload.
     */
    public int imageType;
    /**
     * Absolute path of the TrustCredentials directory in the external cache, ending in a slash so
     * fileName can be appended directly; set in onActivityCreated.
     */
    public String cacheDir;
    public DisplayMetrics metrics;
    /**
     * Copy of imageType taken when an upload starts; UploadResultCallback displays on this type
     * and then resets it to 0, a value displayImage ignores.
     */
    public int pendingImageType = 0;
    public String fileName;
    public LogCenter logger;

    public static CertUploadFragment instance;

    public CertUploadFragment() {
    }

    /**
     * Dismisses only a dialog that is still showing and then drops the reference, so a later call,
     * for example from both the upload callback and the alert message, does nothing.
     */
    public static void dismissProgress(CertUploadFragment t) {
        if (t.progressDialog != null && t.progressDialog.isShowing()) {
            t.progressDialog.dismiss();
            t.progressDialog = null;
        }
    }

    // Shows the bitmap on the button that belongs to the given image type
    public static void displayImage(CertUploadFragment fragment, Bitmap bitmap, int imageType) {
        // View.post runs each runnable on the UI thread, so this can be called from a network
        // callback; types other than 1, 2, 3 and 6, such as 0, fall through every branch and are
        // ignored.
        if (imageType == 1) {
            fragment.btnPositive.post(new SetPreviewImageRunnable(fragment, bitmap));
        } else if (imageType == 2) {
            fragment.btnNegative.post(new SetWebImageRunnable(fragment, bitmap));
        } else if (imageType == 3) {
            fragment.btnSecond.post(new SetPhotoImageRunnable(fragment, bitmap));
        } else if (imageType == 6) {
            fragment.btnEid.post(new BitmapUpdateTask(fragment, bitmap));
        }
    }

    /**
     * Asks the server for the image already stored under the session token for one type and, if a
     * bitmap comes back, marks that type's flag and shows it on the matching button. The request
     * runs asynchronously, so this returns before the answer; a null bitmap is logged together
     * with the request JSON.
     */
    public final void queryUploadedImage(final int imageType) {
        String serviceUrl = AppConfig.getInstance().getServiceUrl(8);
        SendData sendData = new SendData();
        TrustSession trustSession = TrustSession.getInstance();
        sendData.goplusid = trustSession.token;
        sendData.imagetype = StringHelpers.concatWithInt("",imageType);
        sendData.source = "android";
        final String jsonString = StringHelpers.sendDataToJson(sendData);
        HttpRequest request = StringHelpers.createItemAfterCall(this.logger,
                "UploadIdentificationFragment", "queryUploadedImage",
                "---查詢已上傳圖片 Request---", "UploadIdentificationFragment");
        request.isJson = true;
        request.setPostRequestWithType(serviceUrl, jsonString, 3);
        request.imageCallback = new HttpRequest.ImageCallback() {
            @Override
            public void onImageResult(long j, Bitmap bitmap) {
                if (bitmap != null) {
                    CertUploadFragment.this.logger.logInfo("UploadIdentificationFragment", "Request result", "---取得已上傳圖片 success---");
                    // Type 6 has no slot of its own in the four-element array, so it maps to index
                    // 3; types 1 to 3 map to their type minus 1.
                    if (imageType == 6) {
                        uploadedFlags[3] = true;
                    } else {
                        uploadedFlags[imageType-1] = true;
                    }
                    CertUploadFragment.displayImage(CertUploadFragment.this, bitmap, imageType);
                    return;
                }
                StringHelpers.appendAndSend(StringHelpers.newBuilderWith("get uploaded image fail, json:"), jsonString,
                        CertUploadFragment.this.logger, "UploadIdentificationFragment", "HttpRequest fail");
            }
        };
        request.start();
    }

    /**
     * Always replaces progressDialog with a new dialog; while the activity is finishing it is
     * created but not shown, so dismissProgress later finds it not showing and leaves it alone.
     */
    public final void showProgress(String message) {
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setTitle("請稍候");
        this.progressDialog.setMessage(message);
        this.progressDialog.setCanceledOnTouchOutside(false);
        if (!getActivity().isFinishing()) {
            this.progressDialog.show();
        }
    }

    /**
     * Starts the camera with request code 0, telling it through a FileProvider URI to write its
     * full image to cacheDir plus fileName; onActivityResult reads the same path back. Any old
     * file is deleted first, so a file is found there only when the camera wrote a new one.
     */
    public final void launchCamera() {
        Uri captureUri;
        ContentValues contentValues =new ContentValues();
        contentValues.put("mime_type", "image/jpeg");

        File file = new File(this.cacheDir + this.fileName);
        if (file.exists()) {
            file.delete();
        }
        // The authority string must match a FileProvider declared for the app, otherwise
        // getUriForFile throws IllegalArgumentException.
        captureUri =  FileProvider.getUriForFile(requireContext(),"com.velrilio.capitalmobiwizard.fileprovider", file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * Fills the display metrics and creates the cache directory that launchCamera and
     * onActivityResult build their file paths from, so it has to run before either of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        this.cacheDir = getActivity().getExternalCacheDir().getAbsolutePath() + "/TrustCredentials/";
        File file = new File(this.cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Acts only on successful results (-1, RESULT_OK) for request codes 0 and 1. Code 1 reads a
     * content URI from the intent and decodes it only when its MIME type starts with image/,
     * otherwise it warns the user; code 0 decodes the file launchCamera had the camera write.
     * Every path that ends without a bitmap reaches the error log at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap selectedImage = null;
        if (resultCode == -1 && (requestCode == 1 || requestCode == 0)) {
            if (requestCode == 1) {
                Uri uri;
                if (data == null) {
                    this.logger.logError("UploadIdentificationFragment", "onActivityResult", StringHelpers.joinWithNumber("requestCode:", requestCode, ",intent data=null"));
                } else {
                    uri = data.getData();
                    ContentResolver cr = getActivity().getContentResolver();
                    if (uri != null && cr != null) {
                        String mime = cr.getType(uri);
                        if (mime != null && mime.startsWith("image/")) {
                            // try-with-resources closes the stream; an IOException leaves
                            // selectedImage null, which leads to the error log below.
                            try (InputStream in = cr.openInputStream(uri)) {
                                selectedImage = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtils.showAlertDialog(1, null, "請勿上傳非照片之檔案", getActivity());
                        }
                    }
                }
            } else if (requestCode == 0) {
                File finalActualExcusiveFile = new File(this.cacheDir + this.fileName);
                if (finalActualExcusiveFile.exists()) {
                    String path = finalActualExcusiveFile.getAbsolutePath();
                    selectedImage = BitmapFactory.decodeFile(path);
                }
            }
            if (selectedImage != null) {


                Bitmap selectedImageMax1920 = CommonUtils.shrinkBitmap(selectedImage);
                // The type is copied before the asynchronous upload because the callback displays
                // the bitmap using this copy rather than imageType.
                this.pendingImageType = this.imageType;
                String imgName = this.fileName;
                String serviceUrl = AppConfig.getInstance().getServiceUrl(7);
                String imgType = String.valueOf(this.imageType);
                HashMap<String, String> params = new HashMap<>();
                params.put("idno", SessionManager.getInstance().userAccount);
                params.put("goplusid", TrustSession.getInstance().token);
                params.put("imagetype", imgType);
                params.put("source", "app");
                ImageUpload[] images = new ImageUpload[1];
                ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality; the bytes become the single form part named
                // image, with fileName as its file name and the idno, goplusid, imagetype and
                // source values as plain fields.
                selectedImageMax1920.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
                images[0] = new ImageUpload(imgName, "image", "image/jpeg", byteArrayOutputStream.toByteArray());
                // This dialog is closed by UploadResultCallback or by the Msg_ALertDialog message
                // that the callback sends on every path.
                showProgress("照片上傳中，請稍後...");
                Bitmap finalSelectedImageMax1920 = selectedImageMax1920;
                HttpRequest request = StringHelpers.createItemAfterCall(this.logger, "UploadIdentificationFragment", "UpLoadImg", "---照片上傳 Request---", "UploadIdentificationFragment");
                request.setMultipartRequest(serviceUrl, params, images);
                request.isJson = true;
                request.stringCallback = new UploadResultCallback(this, finalSelectedImageMax1920);
                request.start();
            } else {
                this.logger.logError("UploadIdentificationFragment", "onActivityResult", "取得照片失敗");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_shared_upload_credentials, container, false);
        // Fresh flags each time the view is created, so flags from an earlier view do not carry
        // over.
        this.uploadedFlags = new boolean[4];
        this.logger = LogCenter.getInstance();
        this.btnPositive = this.rootView.findViewById(R.id.upload_credentials_btn_positive);
        this.btnNegative = this.rootView.findViewById(R.id.upload_credentials_btn_negative);
        this.btnSecond = this.rootView.findViewById(R.id.upload_credentials_btn_second);
        this.btnEid = this.rootView.findViewById(R.id.upload_eid_credentials_btn);
        // The type-6 card is made visible, but its button starts disabled.
        this.btnEid.setEnabled(false);
        this.rootView.findViewById(R.id.upload_eid_credentials_card).setVisibility(View.VISIBLE);
        this.nextButton = this.rootView.findViewById(R.id.upload_credentials_btn_next);
        this.btnPositive.setOnClickListener(new CaptureClickListener(this));
        this.btnNegative.setOnClickListener(new PhotoSlot2ClickListener(this));
        this.btnSecond.setOnClickListener(new PhotoSlot3ClickListener(this));
        this.btnEid.setOnClickListener(new EidNotServiceClickListener(this));
        this.nextButton.setOnClickListener(new IdPhotoClickListener(this));
        return this.rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Launches the camera only when request 6002 comes back with its first permission granted
        // (0, PERMISSION_GRANTED); a denial or an empty result does nothing.
        if (requestCode == 6002 && grantResults.length > 0 && grantResults[0] == 0) {
            launchCamera();
        }
    }
    /**
     * Built with the default constructor, so it is bound to the looper of the thread that
     * constructs the fragment; the network callbacks in these files post messages here instead of
     * touching views themselves.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String serviceUrl;
            String jsonString;
            SendData sendData;
            switch (msg.what) {
                case Msg_ALertDialog:
                    // The progress dialog is dismissed before the alert is shown; in these files
                    // arg1 is 2 for success alerts and 1 for failures.
                    CertUploadFragment.dismissProgress(CertUploadFragment.this);
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, CertUploadFragment.this.getActivity());
                    return;
                case Msg_Format01:
                    // Starts four asynchronous queries, for types 1, 2, 3 and 6; each one shows
                    // its own image when its answer arrives.
                    CertUploadFragment.this.showProgress("資料查詢中，請稍候");
                    try {
                        // imageType is set back to the first slot; the queries themselves use
                        // their own type argument.
                        imageType = 1;
                        for (int i = 1; i <= 3; i++) {
                            queryUploadedImage(i);
                        }
                        queryUploadedImage(6);//eid
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CertUploadFragment.dismissProgress(CertUploadFragment.this);
                    return;
                case Msg_Format02:
                    // obj carries the new status string, which is posted together with the session
                    // token and source app.
                    final String status = (String) msg.obj;
                    TrustSession trustSession = TrustSession.getInstance();
                    serviceUrl = AppConfig.getInstance().getServiceUrl(11);
                    sendData = new SendData();
                    sendData.goplusid = trustSession.token;
                    sendData.source = "app";
                    sendData.status = status;
                    jsonString = StringHelpers.sendDataToJson(sendData);
                    HttpRequest request = StringHelpers.createItemAfterCall(CertUploadFragment.this.logger,
                            "UploadIdentificationFragment", "mHandler.handleMessage.Msg_Format02",
                            "---更新狀態 Request---", "UploadIdentificationFragment");
                    request.isJson = true;
                    request.setPostRequest(serviceUrl, jsonString);
                    final String finalJsonString = jsonString;
                    request.stringCallback = new HttpRequest.StringCallback() {
                        @Override
                        public void onStringResult(long j, String responseString) {
                            String alertMessage = null;
                            if (responseString != null) {
                                try {
                                    Gson gson = new Gson();
                                    SendResult sendResult = (SendResult) gson.fromJson(responseString, SendResult.class);
                                    // A reply without Rcode throws NullPointerException here,
                                    // which the catch turns into a failure alert like any parse
                                    // error.
                                    if (sendResult.Rcode.equals("000")) {
                                        CertUploadFragment.this.logger.logInfo("UploadIdentificationFragment", "Request result", "---更新狀態 success------");
                                        CertUploadFragment.this.handler.sendMessage(CertUploadFragment.this.handler.obtainMessage(Msg_ALertDialog, 2, 0, "更新狀態成功！"));
                                        // Only a 000 reply moves the session to stage 3, after the
                                        // success alert has been queued.
                                        TrustSession.getInstance().stage = 3;
                                    } else {
                                        alertMessage = "更新狀態失敗：" + sendResult.Meg;
                                    }
                                } catch (Exception e) {
                                    alertMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "更新狀態失敗："));
                                }
                            } else {//jsonString連線失敗
                                alertMessage = "更新狀態連線失敗，請稍候再試。";
                            }
                            // Every failure, whether a non-000 code, an exception or no response,
                            // ends here: it is logged with the request JSON and shown as a type-1
                            // alert.
                            if (alertMessage != null) {
                                StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", alertMessage, ", json:"), finalJsonString,
                                        CertUploadFragment.this.logger, "UploadIdentificationFragment", "HttpRequest fail");
                                CertUploadFragment.this.handler.sendMessage(CertUploadFragment.this.handler.obtainMessage(Msg_ALertDialog, 1, 0, alertMessage));
                            }
                        }
                    };
                    request.start();
                    return;
                case Msg_ReturnToCustomerInfo:
                    // On confirm, the status update to 3 is queued before the page change, so the
                    // handler starts the request first; its reply arrives asynchronously and can
                    // come after the pager has moved.
                    CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", CertUploadFragment.this.getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handler.sendMessage(handler.obtainMessage(Msg_Format02, "3"));
                            dialog.dismiss();
                            handler.sendMessage(handler.obtainMessage(Msg_ExecuteGoBacktoCustomerInfo));
                        }
                    });
                    return;
                case Msg_ExecuteGoBacktoCustomerInfo:
                    ((TrustOpenActivity) CertUploadFragment.this.getActivity()).viewPager.setCurrentItem(2);
                    return;
                default:
                    return;
            }
        }
    };

    // Lets the user choose between taking a photo, picking one, or cancelling
    public static void showImageSourceDialog(CertUploadFragment fragment) {
        // The listener gets the tapped item's index, 0 to 2, in the order of this array.
        CharSequence[] items = {"拍攝照片", "選擇照片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setItems(items, new CertPhotoPickDialogListener(fragment));
        // The dialog is not shown once the activity is finishing.
        if (!fragment.getActivity().isFinishing()) {
            builder.show();
        }
    }

}
