package app.calsafen.callbacks;

import android.graphics.Bitmap;

import app.http.HttpRequest;

/**
 * Only type 6 is shown, through BitmapShowTask posted to the photo button so it runs on the
 * UI thread; other types are only logged.
 */
public class IdentityImageCallback implements HttpRequest.ImageCallback {

    public IdentityImageCallback(FutureAuthorizationFragment f, int s, String j){
        identityFragment = f;
        type = s;
        json = j;
    }

    @Override
    public void onImageResult(long id, Bitmap response) {
        if (response != null) {
            identityFragment.logger.logInfo(TAG,"Request result","---取得已上傳圖片 success---");
            if (type == 6) {
                identityFragment.photoButton.post(new BitmapShowTask(identityFragment, response));
            }
        } else {
            // A null bitmap means the download failed; the request JSON is logged so the failing
            // call can be traced.
            identityFragment.logger.logError(TAG,"HttpRequest fail",new StringBuilder()
                    .append("HttpRequest fail, json:")
                    .append(json).toString());
        }
    }

    public final FutureAuthorizationFragment identityFragment;
    public final int type;
    public final String json;
    private static final String TAG="FutureIdentityAuthorizationFragment";
}
