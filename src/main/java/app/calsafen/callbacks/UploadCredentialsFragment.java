/*
 * Fragment where the user supplies credential photos for slots 1, 2, 3 and 7 and uploads them. On
 * start it queues message 9001, whose handling asks sub-service 9 for each slot's stored image and
 * shows any that come back. A photo from the camera (request 0) or picked from content (request 1)
 * arrives in onActivityResult. It is shrunk, JPEG-encoded and sent as a multipart upload to
 * sub-service 8, with pendingFunction recording its slot for CredentialImageUploadCallback. The
 * handler is where callbacks post their results: 2001 and 9002 close the upload's progress dialog,
 * and 9002 also moves the host pager on.
 */
package app.calsafen.callbacks;

import android.app.Activity;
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

public class UploadCredentialsFragment extends Fragment {

    public static final int ZERO = 0;

    /**
     * Sends the new status and the user's online ID to sub-service 24 as a Big5 JSON POST.
     * UploadStatusCallback receives both the status and the JSON for handling the reply. Handler
     * message 9003 calls this with 2 once its dialog is confirmed.
     */
    public static void updateStatus(UploadCredentialsFragment fragment, int status) {
        String subServiceUrl = AppConfig.getInstance().getSubServiceUrl(24);
        InputData inputData = new InputData();
        inputData.onlineid = fragment.userInfo.getOnlineID();
        inputData.status = String.valueOf(status);
        String json = StringHelpers.inputDataToJson(inputData);
        HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger,
                TAG, "updateStatus", "---更新狀態 Request---", TAG);
        request.useBig5 = true;
        request.setPostRequest(subServiceUrl, json);
        request.stringCallback = new UploadStatusCallback(fragment, status, json);
        request.start();
    }

    /**
     * Chooses by type which runnable gets the bitmap: 1, 2 and 3 are posted through
     * positiveButton, 7 through eidButton, and any other type, 0 included, does nothing. View.post
     * runs the runnable on the UI thread whichever thread calls this.
     */
    public static void displayImage(UploadCredentialsFragment fragment, Bitmap bitmap, int type) {
        switch (type) {
            case 1:{
                fragment.positiveButton.post(new ShowBitmapRunnable(fragment ,bitmap));
                break;
            }
            case 2:
                fragment.positiveButton.post(new ShowBitmapRunnableTwo(fragment, bitmap));
                break;
            case 3:
                fragment.positiveButton.post(new BitmapImageSetter(fragment, bitmap));
                break;
            case 7:
                fragment.eidButton.post(new BitmapSaver(fragment, bitmap));
                break;
        }
    }

    /**
     * Offers three choices handled by PhotoPickerClick; the dialog is skipped once the activity is
     * finishing, so it is never attached to a window that is going away.
     */
    public static void showPhotoSourceDialog(UploadCredentialsFragment fragment) {
        CharSequence items[] = new CharSequence[]{"拍攝照片", "選擇照片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setItems(items, new PhotoPickerClick(fragment));
        if (!fragment.getActivity().isFinishing()) {
            builder.show();
        }
    }

    /**
     * Asks sub-service 9 for the image already stored for this slot and passes it to displayImage
     * with the same type. A null bitmap is only logged, together with the request JSON.
     */
    public final void fetchUploadedImage(int type) {
        String subServiceUrl = AppConfig.getInstance().getSubServiceUrl(9);
        InputData inputData = new InputData();
        inputData.onlineid = userInfo.getOnlineID();
        inputData.function = String.valueOf(type);
        String json = StringHelpers.inputDataToJson(inputData);
        HttpRequest request =StringHelpers.createItemAfterCall(logger,
                TAG, "getUploadedImage", "---取得已上傳圖片 Request---", TAG);
        request.useBig5 = true;
        request.setPostRequestWithType(subServiceUrl, json, 3);
        request.imageCallback = new HttpRequest.ImageCallback() {
            @Override
            public void onImageResult(long id, Bitmap response) {
                if (response != null) {
                    logger.logInfo(TAG, "Request result", "---取得已上傳圖片 success---");
                    // type is captured from the enclosing call, so each of the four fetches
                    // started by message 9001 fills its own slot.
                    displayImage(UploadCredentialsFragment.this, response, type);
                } else {
                    logger.logError(TAG, "HttpRequest fail", new StringBuilder()
                            .append("get uploaded image fail, json:")
                            .append(json).toString());
                }
            }
        };
        request.start();
    }

    /**
     * Starts the camera writing its photo to credentialsDir + fileName, the same path that request
     * 0 decodes in onActivityResult. The old file is deleted first: if the camera then writes
     * nothing, file.exists() is false and no earlier photo is uploaded. The authority string must
     * match the app's declared FileProvider, or getUriForFile throws.
     */
    public final void launchCamera() {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        File file = new File(credentialsDir + fileName);
        if (file.exists()) {
            file.delete();
        }
        Uri imageUri = FileProvider.getUriForFile(requireContext(),
                "com.velrilio.capitalmobiwizard.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first image fetch is queued as message 9001, so it runs when the handler processes
        // it, after this callback has returned.
        handler.sendMessage(handler.obtainMessage(9001));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Request 0 reads the camera file, request 1
        // decodes the returned content URI, and any other request code returns without uploading.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap;
            switch (requestCode) {
                case 0:
                    File file = new File(credentialsDir + fileName);
                    bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
                    break;
                case 1:
                    bitmap = null;
                    if (data != null) {
                        Uri uri = data.getData();
                        ContentResolver cr = getActivity().getContentResolver();
                        if (uri != null && cr != null) {
                            String mime = cr.getType(uri);
                            // Only content whose MIME type starts with image/ is decoded. Anything
                            // else shows an alert and leaves bitmap null, which is then logged as
                            // a failed photo below.
                            if (mime != null && mime.startsWith("image/")) {
                                // try-with-resources closes the stream; an IOException is printed
                                // and leaves bitmap null.
                                try (InputStream in = cr.openInputStream(uri)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CommonUtils.showAlertDialog(1, null, "請勿上傳非照片之檔案", getActivity());
                            }
                        }
                    } else {
                        logger.logError(TAG, "onActivityResult", new StringBuilder()
                                .append("requestCode:")
                                .append(requestCode).append(",intent data=null").toString());
                    }
                    break;
                default:
                    return;
            }
            // bitmap is null here when the camera file is missing, there is no URI, the content is
            // not an image or the stream could not be decoded; then nothing is sent.
            if (bitmap != null) {
                bitmap = CommonUtils.shrinkBitmap(bitmap);
                // The slot is captured now because uploadFunction can change before the response
                // arrives. CredentialImageUploadCallback reads pendingFunction and resets it to 0.
                pendingFunction = uploadFunction;
                // The field is copied so this upload keeps the name held at this moment.
                String fileName = this.fileName;
                // The user cannot dismiss this dialog. It closes when the handler receives 2001,
                // which CredentialImageUploadCallback posts on both success and failure, or 9002.
                progressDialog = ProgressDialog.show(getActivity(), "", "圖片上傳中，請稍候");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                String subServiceUrl = AppConfig.getInstance().getSubServiceUrl(8);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("onlineid",  userInfo.getOnlineID());
                params.put("function", String.valueOf(uploadFunction));
                params.put("source", "android");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageArray = baos.toByteArray();
                ImageUpload imageInfo = new ImageUpload(fileName, "image", "image/jpeg", imageArray);
                HttpRequest request = StringHelpers.createItemAfterCall(logger,
                        TAG, "upLoadImg", "---上傳圖片 Request---", TAG);
                request.setMultipartRequest(subServiceUrl, params, new ImageUpload[]{imageInfo});
                request.useBig5 = true;
                // The callback holds the shrunk bitmap so it can display it once the server
                // accepts the upload.
                request.stringCallback = new CredentialImageUploadCallback(this, bitmap);
                request.start();
            } else {
                logger.logError(TAG, "onActivityResult", "取得照片失敗");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userInfo and credentialsDir are set here, before onCreateView and onActivityResult use
        // them.
        userInfo = ServiceData.getInstance();
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The trailing slash makes credentialsDir + fileName a path inside this folder; mkdirs
        // creates any missing parent folders.
        credentialsDir = getActivity().getExternalCacheDir().getAbsolutePath() + "/FutureCredentials/";
        File file = new File(credentialsDir);
        if (!file.exists()) {
            file.mkdirs();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shared_upload_credentials, container, false);
        // logger is first assigned here; the 9001 fetch logs only later, because onActivityCreated
        // runs after onCreateView.
        logger =  LogCenter.getInstance();
        String id = userInfo.getID();
        // Logging is configured per user ID only when one is known; an exception from configLog is
        // swallowed so the view still builds.
        if (id != null) {
            try {
                logger.configLog(id);
            } catch (Exception e) {
            }
        }

        positiveButton = rootView.findViewById(R.id.upload_credentials_btn_positive);
        negativeButton = rootView.findViewById(R.id.upload_credentials_btn_negative);
        secondButton = rootView.findViewById(R.id.upload_credentials_btn_second);
        eidButton = rootView.findViewById(R.id.upload_eid_credentials_btn);
        eidButton.setEnabled(false);
        rootView.findViewById(R.id.upload_eid_credentials_card).setVisibility(View.VISIBLE);
        nextButton = rootView.findViewById(R.id.upload_credentials_btn_next);
        positiveButton.setOnClickListener(new Photo1ClickListener(this));
        negativeButton.setOnClickListener(new Photo2ClickListener(this));
        secondButton.setOnClickListener(new CertificateUploadClickListener(this));
        eidButton.setOnClickListener(new EidCardNotServiceClickListener(this));
        nextButton.setOnClickListener(new UploadCredentialsClickListener(this));
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Launches the camera only for request 6002 when the first permission was granted (0 is
        // PackageManager.PERMISSION_GRANTED); an empty grantResults array does nothing.
        if (requestCode == 6002 && grantResults.length > 0 && grantResults[0] == 0) {
            launchCamera();
        }
    }

    public View rootView;
    public ImageButton positiveButton;
    public ImageButton negativeButton;
    public ImageButton secondButton;
    public ImageButton eidButton;
    public Button nextButton;
    public ServiceData userInfo;
    public LogCenter logger;
    /**
     * Non-null only while an upload is in progress; handler cases 2001 and 9002 dismiss it and set
     * it back to null.
     */
    public ProgressDialog progressDialog;
    public String credentialsDir;
    public String fileName;
    public DisplayMetrics displayMetrics;
    /**
     * 0 means no slot, and displayImage ignores it.
     */
    public int pendingFunction = 0;
    /**
     * Slot sent as the function field of each upload, and copied into pendingFunction when that
     * upload starts.
     */
    public int uploadFunction;
    static final String TAG = "FutureUploadCredentialsFragment";
    /**
     * Receives posted results: for 2001 arg1 is the alert type and obj the String text; for 2002
     * obj is the toast text.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fetches stored images for slots 1, 2, 3 and 7, the values displayImage handles;
                // an exception from one fetch is printed and skips the fetches after it.
                case 9001:
                    try {
                        for(int i = 1; i<= 3; i++)
                            fetchUploadedImage(i);
                        fetchUploadedImage(7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9002:
                    // Closes the progress dialog if it is showing and moves the host's viewPager
                    // to index 1; the host must be a FutureOpeningActivity, or the cast throws.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    FutureOpeningActivity futureOpeningActivity = (FutureOpeningActivity)getActivity();
                    futureOpeningActivity.viewPager.setCurrentItem(1);
                    break;
                case 9003:
                    CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UploadCredentialsFragment.updateStatus(UploadCredentialsFragment.this, 2);
                            dialog.dismiss();
                        }
                    });
                    break;
                case 2001:
                    // CredentialImageUploadCallback sends 2 here on success and 1 on failure.
                    int optionType = (int) msg.arg1;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(optionType, null, (String) msg.obj, getActivity());
                    break;
                case 2002:
                    String message = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), message, 0);
                    break;

            }
        }
    };
}
