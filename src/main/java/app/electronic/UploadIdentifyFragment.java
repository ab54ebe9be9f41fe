/*
 * Fragment for uploading identity images into four slots, each shown on its own image button. On
 * resume it registers a local receiver for "UploadIdentify"; a broadcast arriving while retryCount
 * is 0 starts a loop that fetches the uploaded image for slot 1, and each finished fetch posts
 * 9001 so the handler fetches the next slot until slot 4, then closes the progress dialog. Photos
 * from the camera (request 0) or the picker (request 1) are shrunk, compressed to JPEG and sent as
 * a multipart upload handled by IdentifyUploadCallback. retryCount is shared state: it counts the
 * fetch loop and also picks the upload's function number, with slots 3 and 4 sent as functions 6
 * and 7.
 */
package app.electronic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.spongycastle.asn1.ua.DSTU4145NamedCurves;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ImageUpload;
import app.strings.StringHelpers;

public class UploadIdentifyFragment extends Fragment {
    public View rootView;
    public Button nextButton;
    public String imageDir;
    public String imageFileName;
    public ProgressDialog progressDialog;
    public DisplayMetrics displayMetrics;
    public UploadStatusReceiver uploadReceiver;
    /**
     * Allocated in onCreateView with four entries; entry n-1 records whether slot n's image was
     * fetched.
     */
    public boolean[] uploadedFlags;
    /**
     * Slot counter for the fetch loop; it also gives the function number of an upload in
     * onActivityResult.
     */
    public int retryCount;
    public static UploadIdentifyFragment instance;
    public AppConfig appConfig;
    public ImageButton positiveButton;
    public ImageButton negativeButton;
    public ImageButton authorizationButton;
    public ImageButton eidButton;
    public LogCenter logger;

    public UploadIdentifyFragment() {
        AppState.getInstance();
        this.appConfig = AppConfig.getInstance();
        this.retryCount = 0;
    }

    /**
     * Each bitmap is posted to its slot's button so the setter runs on that view's UI thread; a
     * slot outside 1 to 4 is ignored.
     */
    public static void setImageForSlot(UploadIdentifyFragment fragment, Bitmap bitmap, int slot) {
        if (slot == 1) {
            fragment.positiveButton.post(new FrontImageSetter(fragment, bitmap));
        } else if (slot == 2) {
            fragment.negativeButton.post(new BackImageSetter(fragment, bitmap));
        } else if (slot == 3) {
            fragment.authorizationButton.post(new SignatureSaveTask(fragment, bitmap));
        } else if (slot == 4) {
            fragment.eidButton.post(new PreviewSaveTask(fragment, bitmap));
        }
    }

    /**
     * The three items are take photo, choose photo and cancel; PhotoPickerDialogListener receives
     * the chosen index, and the dialog is not shown once the activity is finishing.
     */
    public static void showPhotoChooser(UploadIdentifyFragment fragment) {
        CharSequence[] items = {"拍攝照片", "選擇照片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setItems(items, new PhotoPickerDialogListener(fragment));
        if (!fragment.getActivity().isFinishing()) {
            builder.show();
        }
    }

    /**
     * A dialog that is already showing only gets its text changed; otherwise a new non-cancelable
     * one is created.
     */
    public final void queryUploadedImage(int i) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.setMessage("資料查詢中，請稍候...");
        } else {
            this.progressDialog = new ProgressDialog(this.getActivity());
            this.progressDialog.setMessage("資料查詢中，請稍候...");
            this.progressDialog.setCancelable(false);
            if (!this.getActivity().isFinishing()) {
                this.progressDialog.show();
            }
        }
        // slots 3 and 4 are requested as server functions 6 and 7
        int function = i;
        if (function == 3) {
            function = 6;
        } else if (function == 4) {
            function = 7;
        }
        // All parameters travel in the query string; for slot 3, for example, Function=6 is sent.
        String url = StringHelpers.newBuilderWithPair(this.appConfig.getGatewayIdUrl(0), "?Program=").append(this.appConfig.getAccountPath(8)).append("&OnlineID=").append(AppState.getInstance().onlineId).append("&IDNO=").append(AppState.getInstance().userId).append("&Module=2&ClientIP=").append(this.appConfig.getLocalIp()).append("&Source=GOG&Function=").append(function).append("&token=").append(AppState.getInstance().token).toString();
        HttpRequest request = StringHelpers.createItemAfterCall(this.logger, "UploadIdentifyFragment", StringHelpers.joinWithNumber("getUploadedImage(", i, ")"), "---取得已上傳圖片 Request---", "UploadIdentifyFragment");
        // The body is null, since every parameter is already in the URL.
        request.setPostRequestWithType(url, null, 3);
        // The callback keeps the slot number i and the url, for updating flags and for logging.
        request.imageCallback = new HttpRequest.ImageCallback() {
            @Override
            public void onImageResult(long requestId, Bitmap bitmap) {
                try {
                    if (bitmap != null) {
                        UploadIdentifyFragment.this.logger.logInfo("UploadIdentifyFragment", "Request result", "---取得已上傳圖片 success---");
                        // Slot 1 maps to uploadedFlags[0], slot 4 to uploadedFlags[3].
                        UploadIdentifyFragment.this.uploadedFlags[i - 1] = true;
                        UploadIdentifyFragment.setImageForSlot(UploadIdentifyFragment.this, bitmap, i);
                    } else {
                        UploadIdentifyFragment.this.uploadedFlags[i - 1] = false;
                        UploadIdentifyFragment.this.logger.logError("UploadIdentifyFragment", "HttpRequest fail", "get uploaded image fail, params:" + url);
                    }
                } catch (Exception e) {
                    UploadIdentifyFragment.this.uploadedFlags[i - 1] = false;
                    UploadIdentifyFragment.this.logger.logError("UploadIdentifyFragment", "HttpRequest fail", StringHelpers.newBuilderWith("get uploaded image fail, params:").append(url).toString());
                }

                // 9001 is posted after success, a null bitmap or an exception alike, so the loop
                // always moves on to the next slot.
                UploadIdentifyFragment.this.messageHandler.sendMessage(UploadIdentifyFragment.this.messageHandler.obtainMessage(9001));
            }
        };
        request.start();
    }

    public final void launchCamera() {
        ContentValues values = new ContentValues();
        values.put("mime_type", "image/*");
        // Any earlier file is deleted so the decode in onActivityResult can only read the new
        // capture.
        File imageFile = new File(this.imageDir + this.imageFileName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        // The FileProvider URI lets the camera app write into this app's external cache file.
        Uri uri = FileProvider.getUriForFile(this.requireContext(), "com.velrilio.capitalmobiwizard.fileprovider", imageFile);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", uri);
        // Request code 0 selects the camera branch in onActivityResult.
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        // The directory ends with a slash because file paths are built by appending imageFileName
        // directly.
        this.imageDir = this.getActivity().getExternalCacheDir().getAbsolutePath() + "/ElectronicOpen/";
        File file = new File(this.imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int data, Intent data2) {
        // -1 is Activity.RESULT_OK; other result codes and request codes are ignored.
        if (data == -1 && (requestCode == 0 || requestCode == 1)) {
            Bitmap imageBitmap = null;
            if (requestCode == 1) {
                if (data2 == null) {
                    this.logger.logError("UploadIdentifyFragment", "onActivityResult", StringHelpers.joinWithNumber("requestCode:", requestCode, "," + "intent data=null"));
                } else {
                    Uri uri = data2.getData();
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    if (uri != null && contentResolver != null) {
                        String type = contentResolver.getType(uri);
                        // Only content whose MIME type starts with image/ is decoded; anything
                        // else shows an alert and leaves imageBitmap null, so the failure is
                        // logged below.
                        if (type != null && type.startsWith("image/")) {
                            try (InputStream inputStream = contentResolver.openInputStream(uri)) {
                                imageBitmap = BitmapFactory.decodeStream(inputStream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtils.showAlertDialog(1, null, "請勿上傳非照片之檔案", this.getActivity());
                        }
                    }
                }
            } else if (requestCode == 0) {
                File imageFile = new File(this.imageDir + this.imageFileName);
                if (imageFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                }
            }
            if (imageBitmap != null) {
                // The bitmap is shrunk before JPEG compression to keep the upload small.
                Bitmap bitmap2 = CommonUtils.shrinkBitmap(imageBitmap);
                String value = imageFileName;
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.setMessage("資料上傳中，請稍候...");
                } else {
                    this.progressDialog = new ProgressDialog(this.getActivity());
                    this.progressDialog.setMessage("資料上傳中，請稍候...");
                    this.progressDialog.setCancelable(false);
                    if (!this.getActivity().isFinishing()) {
                        this.progressDialog.show();
                    }
                }
                String gatewayUrl = this.appConfig.getGatewayIdUrl(1);
                new RequestSendData();
                HashMap<String, String> params = new HashMap<>();
                params.put("idno", AppState.getInstance().userId);
                params.put("OnlineID", AppState.getInstance().onlineId);
                // The function number comes from retryCount with the same mapping as the fetch, so
                // 4 is sent as 7.
                int function = this.retryCount;
                if (function == 3) {
                    function = 6;
                } else if (function == 4) {
                    function = 7;
                }
                // The function number is added to params under the key "function".
                StringHelpers.putConcatenated("", function, params, "function");
                params.put("module", "2");
                params.put("clientip", this.appConfig.getLocalIp());
                params.put("token", AppState.getInstance().token);
                params.put("Source", "GOG");
                ImageUpload[] imageUploads = new ImageUpload[1];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG at full quality; its size depends on the shrink step
                // above.
                bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, os);
                byte[] bytes = os.toByteArray();
                // The part is named after imageFileName, under field "image" with type image/jpeg.
                imageUploads[0] = new ImageUpload(value, "image", "image/jpeg", bytes);
                HttpRequest request = StringHelpers.createItemAfterCall(this.logger, "UploadIdentifyFragment", "upLoadImage", "---上傳證件 Request---", "UploadIdentifyFragment");
                request.setMultipartRequest(gatewayUrl, params, imageUploads);
                // The callback is given the shrunk bitmap, not the bytes that were uploaded.
                request.stringCallback = new IdentifyUploadCallback(this, bitmap2);
                request.start();
            } else {
                this.logger.logError("UploadIdentifyFragment", "onActivityResult", "取得照片失敗");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_upload_id_card, viewGroup, false);
        this.rootView.setElevation(50.0f);
        this.uploadedFlags = new boolean[4];
        this.logger = LogCenter.getInstance();
        this.positiveButton = this.rootView.findViewById(R.id.upload_id_card_btn_positive);
        this.negativeButton = this.rootView.findViewById(R.id.upload_id_card_btn_negative);
        this.authorizationButton = this.rootView.findViewById(R.id.upload_id_card_btn_authorization);
        this.eidButton = this.rootView.findViewById(R.id.upload_eid_credentials_btn);
        // The eID button starts disabled; its listener is still attached below.
        this.eidButton.setEnabled(false);
        this.nextButton = this.rootView.findViewById(R.id.upload_id_card_btn_next);
        this.positiveButton.setOnClickListener(new Annex1ClickListener(this));
        this.negativeButton.setOnClickListener(new UploadAnnex2Listener(this));
        this.authorizationButton.setOnClickListener(new UploadAnnex3Listener(this));
        this.eidButton.setOnClickListener(new EidCardUnavailableListener(this));
        this.nextButton.setOnClickListener(new NextClickListener(this));
        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so broadcasts are received only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(uploadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] data) {
        // The camera starts only when request 6002 returns with its first permission granted (0 is
        // PERMISSION_GRANTED).
        if (requestCode == 6002 && data.length > 0 && data[0] == 0) {
            launchCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume and replaces the one unregistered in onPause.
        this.uploadReceiver = new UploadStatusReceiver(null);
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.uploadReceiver, new IntentFilter("UploadIdentify"));
    }

    public class UploadStatusReceiver extends BroadcastReceiver {
        public UploadStatusReceiver(Annex1ClickListener annex1ClickListener) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The loop starts only while retryCount is 0; once it has run, retryCount stays at 1
            // or more, so later broadcasts are ignored.
            if ((UploadIdentifyFragment.this.progressDialog == null || !UploadIdentifyFragment.this.progressDialog.isShowing()) && retryCount == 0) {
                UploadIdentifyFragment.this.progressDialog = new ProgressDialog(UploadIdentifyFragment.this.getActivity());
                UploadIdentifyFragment.this.progressDialog.setMessage("資料查詢中，請稍候...");
                UploadIdentifyFragment.this.progressDialog.setCancelable(false);
                UploadIdentifyFragment.this.progressDialog.setCanceledOnTouchOutside(false);
                if (!UploadIdentifyFragment.this.getActivity().isFinishing())
                    UploadIdentifyFragment.this.progressDialog.show();
                try {
                    // retryCount is set to 1 before the first fetch, so the 9001 handler goes on
                    // from slot 2.
                    UploadIdentifyFragment.this.retryCount = 1;
                    UploadIdentifyFragment.this.queryUploadedImage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment, where
     * UI updates are expected.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 9001:
                    // query the next slot until all four are done
                    if (retryCount < 4) {
                        // With retryCount at 1, slots 2, 3 and 4 are fetched in turn; the 9001
                        // after slot 4 finds retryCount at 4 and closes the dialog.
                        retryCount = retryCount + 1;
                        queryUploadedImage(retryCount);
                    } else if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    return;
                case 2001:
                    // arg1 is passed to showAlertDialog as its first argument, and obj as the
                    // message text.
                    CommonUtils.showAlertDialog(message.arg1, null, (String) message.obj, getActivity());
                    return;
                case 2002:
                    // Duration 0 is passed to showToast for the text in obj.
                    CommonUtils.showToast(getActivity(), (String) message.obj, 0);
                    return;
                case 2003:
                    // A dialog that was never shown or is already closed is left alone.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // ElectronicDataConfirmTabsFragment.instance must be set by now. The dialog is
                    // closed first so it does not stay over the status query.
                    ElectronicDataConfirmTabsFragment.instance.queryStatus();
                    return;
                default:
                    return;
            }
        }
    };

}
