/*
 * Handles uploading identity images. Once the activity is ready, it creates a cache folder and
 * fetches images that were already uploaded, one type at a time: each success records the type,
 * shows the bitmap on its button and posts 9001, which moves UploadHandler on to the next type.
 * Photos taken with the camera or picked from the gallery come back in onActivityResult. There
 * they are shrunk, JPEG-encoded and sent as a multipart request, and the reply goes to
 * UploadCredentialsCallback. The image type sent with an upload comes from photoFileName, so that
 * field must be set before the camera or gallery is opened.
 */
package app.garsarex.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UploadCredentialsFragment extends Fragment {
    /**
     * Set only by createPage, on the instance that calls it.
     */
    public UploadCredentialsFragment pageFragment;
    public AppConfig manager;
    public LogCenter logger;
    public View rootView;
    public DisplayMetrics metrics;

    public ProgressDialog progressDialog;

    /**
     * Indexed by imageType - 1, so types 1 to 6 fill all six slots. It is allocated in
     * onCreateView, which runs before onActivityCreated starts the first fetch.
     */
    public boolean[] uploadedFlags;
    /**
     * Despite its name, holds the image type currently being fetched; onActivityCreated starts it
     * at 1.
     */
    public int retryCount;

    public ImageButton positiveButton;
    public ImageButton negativeButton;
    public ImageButton secondButton;
    public ImageButton photoButton;
    public ImageButton eidButton;
    public Button nextButton;

    public String photoFileName;
    public String cacheDir;

    /**
     * UploadHandler keeps only a weak reference, so pending messages do not keep the fragment in
     * memory.
     */
    public final Handler handler = new UploadHandler(this);

    /**
     * Chooses a button by type; type 4 and unknown types are ignored. View.post runs the runnable
     * on the UI thread whichever thread delivers the bitmap.
     */
    public static void showUploadedImage(UploadCredentialsFragment fragment, Bitmap bitmap, int imageType) {
        if (imageType == 1) {
            fragment.positiveButton.post(new BitmapSaveRunnable(fragment, bitmap));
        } else if (imageType == 2) {
            fragment.negativeButton.post(new ThumbnailSaveRunnable(fragment, bitmap));
        } else if (imageType == 3) {
            fragment.secondButton.post(new SecondImageRunnable(fragment, bitmap));
        } else if (imageType == 5) {
            fragment.photoButton.post(new UploadBitmapTask(fragment, bitmap));
        } else if (imageType == 6) {
            fragment.eidButton.post(new EidUploadBitmapTask(fragment, bitmap));
        }
    }

    public static void showPhotoSourceDialog(UploadCredentialsFragment fragment) {
        CharSequence[] items = {"拍攝照片", "選擇照片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        // PhotoSourceDialogListener receives the tapped index: 0 take, 1 choose, 2 cancel.
        builder.setItems(items, new PhotoSourceDialogListener(fragment));
        if (!fragment.getActivity().isFinishing()) {
            builder.show();
        }
    }

    public final void fetchUploadedImage(final int imageType) {
        GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();
        String tmpUrl = "?Program=" + manager.getEddaPath(8);
        tmpUrl += "&OnlineID=" + garsaRexAccount.getOnlineID();
        tmpUrl += "&ClientIP=" + manager.getLocalIp();
        tmpUrl += "&Source=android";
        tmpUrl += "&ImageType=" + imageType;
        // The parameters form a query string that is appended to the gateway URL.
        tmpUrl += "&IDNO=" + SessionManager.getInstance().userAccount;
        // logged on failure, without the hash key
        final String params = tmpUrl;
        tmpUrl += "&HashKey=" + SessionManager.getInstance().extraInfo;
        String url = manager.getGatewayUrl(8) + tmpUrl;
        HttpRequest request = StringHelpers.createItemAfterCall(logger, "UploadCredentialsFragment",
                "getUploadedImage(" + imageType + ")", "---取得已上傳圖片 Request---", "UploadCredentialsFragment");
        request.setPostRequestWithType(url, null, 3);
        request.imageCallback = new HttpRequest.ImageCallback() {
            @Override
            public void onImageResult(long id, Bitmap bitmap) {
                if (bitmap != null) {
                    logger.logInfo("UploadCredentialsFragment", "Request result", "---取得已上傳圖片 success---");
                    // Example: type 6 sets index 5.
                    uploadedFlags[imageType - 1] = true;
                    showUploadedImage(UploadCredentialsFragment.this, bitmap, imageType);
                    // 9001 is posted only on success, so a failed fetch ends the chain and later
                    // types are not fetched.
                    handler.sendMessage(handler.obtainMessage(9001));
                } else {
                    StringHelpers.appendAndSend(new StringBuilder("get uploaded image fail, params:"), params,
                            logger, "UploadCredentialsFragment", "HttpRequest fail");
                }
            }
        };
        request.start();
    }

    /**
     * Returns a new fragment carrying its pager position under "pagerPosition".
     */
    public UploadCredentialsFragment createPage(int position) {
        pageFragment = new UploadCredentialsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pagerPosition", position);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    public final void launchCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        File file = new File(cacheDir + photoFileName);
        // Removes an older capture so the camera writes a fresh file and onActivityResult cannot
        // read a stale photo.
        if (file.exists()) {
            file.delete();
        }

        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        Uri theallyCaptureUri = FileProvider.getUriForFile(this.requireContext(), "com.velrilio.capitalmobiwizard.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, theallyCaptureUri);
        // Request code 0 selects the camera branch in onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Ends with a slash so that cacheDir + photoFileName forms a file path inside this folder.
        cacheDir = getActivity().getExternalCacheDir().getAbsolutePath() + "/OnlineCredentials/";
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // Starts the fetch chain at type 1; if building the first request throws, the error is
            // printed and no later type is fetched.
            retryCount = 1;
            fetchUploadedImage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 1: picked from gallery, 0: taken with the camera
        if (resultCode == -1 && (requestCode == 1 || requestCode == 0)) {
            Bitmap bitmap = null;
            if (requestCode == 1) {
                if (data == null) {
                    logger.logError("UploadCredentialsFragment", "onActivityResult",
                            "requestCode:" + requestCode + ",intent data=null");
                } else {
                    Uri uri = data.getData();
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    if (uri != null && contentResolver != null) {
                        String type = contentResolver.getType(uri);
                        // Only content whose MIME type starts with "image/" is decoded; anything
                        // else shows an alert and nothing is uploaded.
                        if (type != null && type.startsWith("image/")) {
                            try (InputStream in = contentResolver.openInputStream(uri)) {
                                bitmap = BitmapFactory.decodeStream(in);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtils.showAlertDialog(1, null, "請勿上傳非照片之檔案", getActivity());
                        }
                    }
                }
            } else if (requestCode == 0) {
                File file = new File(cacheDir + this.photoFileName);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
            // photoFileName is required for gallery picks too, because the upload's file name and
            // image type are taken from it.
            if (bitmap != null && this.photoFileName != null) {
                Bitmap uploadBitmap = CommonUtils.shrinkBitmap(bitmap);
                String fileName = this.photoFileName;
                if (!getActivity().isFinishing()) {
                    progressDialog = ProgressDialog.show(getActivity(), "", "照片上傳中，請稍後...");
                }
                GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();
                String imageName;
                // Example: "card_3.jpg" has "_" at index 4 and "." at index 6, so imageName
                // becomes "3". A name without both characters after position 0 is used whole.
                if (fileName.indexOf(".") > 0 && fileName.indexOf("_") > 0) {
                    imageName = fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf("."));
                } else {
                    imageName = fileName;
                }
                // the last character of the name is the image type
                String imageType = imageName.substring(imageName.length() - 1);
                ImageUpload[] uploads = new ImageUpload[1];
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps as much of the shrunk image as JPEG allows, at the cost of a
                // larger upload.
                uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] bytes = stream.toByteArray();
                uploads[0] = new ImageUpload(fileName, "image", "image/jpeg", bytes);
                String url = manager.getGatewayUrl(7);
                HashMap map = new HashMap<>();
                map.put("OnlineID", garsaRexAccount.getOnlineID());
                map.put("ClientIP", manager.getLocalIp());
                map.put("ImageType", imageType);
                map.put("Source", "android");
                HttpRequest request = StringHelpers.createItemAfterCall(logger, "UploadCredentialsFragment", "upLoadImage",
                        "---上傳證件 Request---", "UploadCredentialsFragment");
                request.setMultipartRequest(url, map, uploads);
                // The callback receives the shrunk bitmap, so what is shown afterwards matches
                // what was sent.
                request.stringCallback = new UploadCredentialsCallback(this, uploadBitmap);
                request.start();
            } else {
                logger.logError("UploadCredentialsFragment", "onActivityResult", "取得照片失敗");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = AppConfig.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = rootView = inflater.inflate(R.layout.fragment_shared_upload_credentials, container, false);
        view.setElevation(50.0F);
        uploadedFlags = new boolean[6];
        logger = LogCenter.getInstance();
        positiveButton = (ImageButton) rootView.findViewById(R.id.upload_credentials_btn_positive);
        negativeButton = (ImageButton) rootView.findViewById(R.id.upload_credentials_btn_negative);
        secondButton = (ImageButton) rootView.findViewById(R.id.upload_credentials_btn_second);
        photoButton = (ImageButton) rootView.findViewById(R.id.upload_authorization_btn_photo);
        (eidButton = (ImageButton) rootView.findViewById(R.id.upload_eid_credentials_btn)).setEnabled(false);
        nextButton = (Button) rootView.findViewById(R.id.upload_credentials_btn_next);
        rootView.findViewById(R.id.upload_credentials_card_selfie_with_id).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upload_eid_credentials_card).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upload_credentials_title_selfie_with_id).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upload_credentials_img_selfie_with_id).setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new Annex1ClickListener(this));
        negativeButton.setOnClickListener(new Annex2ClickListener(this));
        secondButton.setOnClickListener(new Annex3ClickListener(this));
        photoButton.setOnClickListener(new AnnexFiveClickListener(this));
        eidButton.setOnClickListener(new EidCertClickListener(this));
        nextButton.setOnClickListener(new UploadClickListener(this));
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 6002 is the camera-permission request; a first result of 0 is
        // PackageManager.PERMISSION_GRANTED, and any other result leaves the camera closed.
        if (requestCode == 6002 && grantResults.length > 0 && grantResults[0] == 0) {
            launchCamera();
        }
    }

    public static class UploadHandler extends Handler {
        public final WeakReference<UploadCredentialsFragment> fragmentRef;

        public UploadHandler(UploadCredentialsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            UploadCredentialsFragment fragment = fragmentRef.get();
            // If the fragment has been collected, the message is dropped.
            if (fragment == null) {
                return;
            }
            int what = message.what;
            if (what == 2001) {
                CommonUtils.showAlertDialog(message.arg1, null, (String) message.obj, fragment.getActivity());
            } else if (what == 2002) {
                String text = (String) message.obj;
                // Duration 0 is Toast.LENGTH_SHORT.
                CommonUtils.showToast(fragment.getActivity(), text, 0);
            } else if (what == 9001) {
                // fetch the next image type; type 4 is skipped
                int imageType = fragment.retryCount;
                if (imageType < 6) {
                    imageType++;
                    fragment.retryCount = imageType;
                    if (imageType == 4) {
                        imageType++;
                        fragment.retryCount = imageType;
                    }
                    fragment.fetchUploadedImage(fragment.retryCount);
                }
            }
        }
    }
}
