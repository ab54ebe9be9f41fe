/*
 * Drives the identity-photo step of the futures opening flow. On view creation it prepares a cache
 * folder, wires the photo and next buttons, and asks the server for any image already uploaded for
 * function 6. A photo comes back through onActivityResult, either from the camera (request 0,
 * written to credentialsDir + fileName) or as a content Uri (request 1). It is then shrunk,
 * JPEG-encoded and sent as a multipart upload. Network callbacks and dialogs report back through
 * messageHandler, whose codes dismiss the progress dialog, show alerts or move the pager, while
 * updateStatus sends a status change answered by IdentityStatusCallback.
 */
package app.calsafen.callbacks;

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
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ImageUpload;
import app.http.ServiceData;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.calsafen.FutureOpeningActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FutureAuthorizationFragment extends Fragment {
    protected static final String TAG = "FutureIdentityAuthorizationFragment";
    public DisplayMetrics displayMetrics;
    /**
     * Ends with a slash because fileName is appended by plain string concatenation wherever the
     * photo path is built.
     */
    public String credentialsDir;
    public String fileName;
    /**
     * Function number sent with each image upload; it is copied into pendingStatus when an upload
     * starts.
     */
    public int function;
    public ImageButton photoButton;
    public Button nextButton;
    public LogCenter logger;
    public ServiceData userInfo;
    /**
     * Starts at 0 and is overwritten with function just before each image upload is sent.
     */
    public int pendingStatus = 0;
    /**
     * Set only while the upload spinner is on screen; the handler clears it after dismissing, so
     * later isShowing checks skip a stale dialog.
     */
    public ProgressDialog progressDialog;
    public View rootView;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment. Callbacks post codes here instead of touching views themselves.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Error report: obj carries the text and arg1 picks the dialog, where 0 shows a
                // warning, 1 shows an error and any other value shows nothing. The spinner is
                // dismissed first in every case.
                case 2001:
                    int errorType = message.arg1;
                    String errorMessage = (String) message.obj;
                    ProgressDialog progressDialog = FutureAuthorizationFragment.this.progressDialog;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        FutureAuthorizationFragment.this.progressDialog.dismiss();
                        FutureAuthorizationFragment.this.progressDialog = null;
                    }
                    if (errorType == 0) {
                        CommonUtils.showAlertDialog(0, "Warning", errorMessage, FutureAuthorizationFragment.this.getActivity());
                        return;
                    } else if (errorType == 1) {
                        CommonUtils.showAlertDialog(1, "Error", errorMessage, FutureAuthorizationFragment.this.getActivity());
                        return;
                    } else {
                        return;
                    }
                // Only dismisses the spinner if one is showing; otherwise it does nothing.
                case 9002:
                    ProgressDialog progressDialog2 = FutureAuthorizationFragment.this.progressDialog;
                    if (progressDialog2 != null && progressDialog2.isShowing()) {
                        FutureAuthorizationFragment.this.progressDialog.dismiss();
                        FutureAuthorizationFragment.this.progressDialog = null;
                        return;
                    }
                    return;
                case 9003:
                    // Tapping the button requests status 10 on the server and, right after
                    // starting that request, posts 9004 to change page.
                    CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", FutureAuthorizationFragment.this.getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            FutureAuthorizationFragment.updateStatus(FutureAuthorizationFragment.this, 10);
                            dialogInterface.dismiss();
                            Handler handler = FutureAuthorizationFragment.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(9004));
                        }
                    });
                    return;
                case 9004:
                    ((FutureOpeningActivity) FutureAuthorizationFragment.this.getActivity()).viewPager.setCurrentItem(5);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Builds an InputData holding the online ID and the status as text, then posts it to
     * sub-service 24. The request JSON is also handed to IdentityStatusCallback so a failure can
     * be logged with it.
     */
    public static void updateStatus(final FutureAuthorizationFragment fragment, final int status) {
        String subServiceUrl = AppConfig.getInstance().getSubServiceUrl(24);
        InputData inputData = new InputData();
        inputData.onlineid = fragment.userInfo.getOnlineID();
        inputData.status = String.valueOf(status);
        String inputDataToJson = StringHelpers.inputDataToJson(inputData);
        HttpRequest itemAfterCall = StringHelpers.createItemAfterCall(fragment.logger, TAG, "updateStatus", "---更新狀態 Request---", TAG);
        itemAfterCall.useBig5 = true;
        itemAfterCall.setPostRequest(subServiceUrl, inputDataToJson);
        // The callback is attached before start so the reply has somewhere to go.
        itemAfterCall.stringCallback = new IdentityStatusCallback(fragment, status, inputDataToJson);
        itemAfterCall.start();
    }

    /**
     * Deletes any earlier photo at credentialsDir + fileName before starting the capture, so
     * onActivityResult cannot decode an old file if the camera app writes nothing. The file is
     * shared through the FileProvider authority, and the result returns as request 0.
     */
    public final void launchCamera() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("mime_type", "image/jpeg");
        File file = new File(this.credentialsDir + this.fileName);
        if (file.exists()) {
            file.delete();
        }
        Uri uri = FileProvider.getUriForFile(requireContext(), "com.velrilio.capitalmobiwizard.fileprovider", file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // "output" is the extra that camera apps read as the target Uri (MediaStore.EXTRA_OUTPUT).
        intent.putExtra("output", uri);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; cancelled captures and any other request code are ignored
        // without logging.
        if (resultCode == -1 && (requestCode == 1 || requestCode == 0)) {
            Bitmap bitmap = null;
            // Request 1 carries the picked content Uri in the intent data. Only types starting
            // with image/ are decoded, and anything else gets an alert and no upload.
            if (requestCode == 1) {
                if (intent == null) {
                    this.logger.logError(TAG, "onActivityResult", StringHelpers.joinWithNumber("requestCode:", requestCode, ",intent data=null"));
                } else {
                    Uri data = intent.getData();
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    if (!(data == null || contentResolver == null)) {
                        String type = contentResolver.getType(data);
                        if (type != null && type.startsWith("image/")) {
                            // An IOException only prints a stack trace and leaves bitmap null, so
                            // the failure log at the end fires.
                            try (InputStream inputStream = contentResolver.openInputStream(data)) {
                                bitmap = BitmapFactory.decodeStream(inputStream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtils.showAlertDialog(1, (String) null, "請勿上傳非照片之檔案", getActivity());
                        }
                    }
                }
            } else if (requestCode == 0) {
                File file = new File(this.credentialsDir + this.fileName);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
            // Upload path: shrink the bitmap, record the function, show the spinner, then send
            // onlineid, function and source as form fields plus the JPEG bytes as part "image" to
            // sub-service 8. IdentityUploadCallback receives the shrunk bitmap to handle the
            // reply.
            if (bitmap != null) {
                Bitmap uploadBitmap = CommonUtils.shrinkBitmap(bitmap);
                this.pendingStatus = this.function;
                String imageName = this.fileName;
                this.progressDialog = ProgressDialog.show(getActivity(), "", "圖片上傳中，請稍候");
                String subServiceUrl = AppConfig.getInstance().getSubServiceUrl(8);
                HashMap hashMap = new HashMap();
                hashMap.put("onlineid", this.userInfo.getOnlineID());
                hashMap.put("function", String.valueOf(this.function));
                hashMap.put("source", "android");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 asks the JPEG encoder for the least loss when encoding the already
                // shrunk bitmap.
                uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                ImageUpload[] imageUploads = {new ImageUpload(imageName, "image", "image/jpeg", stream.toByteArray())};
                HttpRequest itemAfterCall = StringHelpers.createItemAfterCall(this.logger, TAG, "upLoadImg", "---上傳圖片 Request---", TAG);
                itemAfterCall.setMultipartRequest(subServiceUrl, hashMap, imageUploads);
                itemAfterCall.useBig5 = true;
                itemAfterCall.stringCallback = new IdentityUploadCallback(this, uploadBitmap);
                itemAfterCall.start();
                return;
            }
            // Reached when no bitmap came out: null intent, null or non-image Uri, null resolver,
            // missing camera file or failed decode.
            this.logger.logError(TAG, "onActivityResult","取得照片失敗");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_future_authorization, viewGroup, false);
        this.rootView.setElevation(50.0f);
        this.userInfo = ServiceData.getInstance();
        // The folder is created once here and reused for every capture in this fragment.
        this.credentialsDir = getActivity().getExternalCacheDir().getAbsolutePath() + "/FutureCredentials/";
        File file = new File(this.credentialsDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.logger = LogCenter.getInstance();
        String id = this.userInfo.getID();
        // Logging is tied to the user ID when one is known; any failure while configuring it is
        // swallowed so the view still builds.
        if (id != null) {
            try {
                this.logger.configLog(id);
            } catch (Exception ignored) {
            }
        }
        this.photoButton = (ImageButton) this.rootView.findViewById(R.id.fopen_authorization_btn_photo);
        this.nextButton = (Button) this.rootView.findViewById(R.id.fopen_authorization_btn_next);
        this.photoButton.setOnClickListener(new PhotoPickerClickListener(this));
        this.nextButton.setOnClickListener(new NextStepClickListener(this));
        this.userInfo.getStatus();
        // Asks sub-service 9 for the image already uploaded for function 6, using request type 3
        // and an image callback instead of a string callback.
        String subServiceUrl = AppConfig.getInstance().getSubServiceUrl(9);
        InputData inputData = new InputData();
        inputData.onlineid = this.userInfo.getOnlineID();
        inputData.function = String.valueOf(6);
        String inputDataToJson = StringHelpers.inputDataToJson(inputData);
        HttpRequest itemAfterCall = StringHelpers.createItemAfterCall(this.logger, TAG, "getUploadedImage", "---取得已上傳圖片 Request---", TAG);
        itemAfterCall.useBig5 = true;
        itemAfterCall.setPostRequestWithType(subServiceUrl, inputDataToJson, 3);
        itemAfterCall.imageCallback = new IdentityImageCallback(this, 6, inputDataToJson);
        itemAfterCall.start();
        return this.rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 6002 with its first result granted (0 is PERMISSION_GRANTED) opens the
        // camera; a denial or empty result does nothing.
        if (requestCode == 6002 && grantResults.length > 0 && grantResults[0] == 0) {
            launchCamera();
        }
    }
}
