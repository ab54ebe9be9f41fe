/*
 * Decides what a click on CertUploadFragment's button does from the TrustSession stage. At stage 2
 * or below it first requires three document photos; once past that check, the handler is sent 9003
 * for stage 10 or 9004 otherwise.
 */
package app.trust.ui;

import android.view.View;

import app.http.TrustSession;

public class IdPhotoClickListener implements View.OnClickListener {
    public final CertUploadFragment fragment;

    public IdPhotoClickListener(CertUploadFragment cuf)   {
        fragment = cuf;
    }

    @Override
    public void onClick(View view) {
        TrustSession session = TrustSession.getInstance();
        if (session.stage <= 2 ) {
            // Flags 0, 1 and 2 are checked in order; the first missing photo gets its own prompt
            // and ends the click.
            if (!fragment.uploadedFlags[0]) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請上傳身分證正面照"));
                return;
            } else if (!fragment.uploadedFlags[1]) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請上傳身分證背面照"));
                return;
            } else if (!fragment.uploadedFlags[2]) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請上傳第二證件正面照"));
                return;
            }

            // sendMessage only queues, so the stage test below runs now, before 9002 is handled.
            fragment.handler.sendMessage(fragment.handler.obtainMessage(9002, "3"));
        }

        session = TrustSession.getInstance();

        if(session.stage == 10)   {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(9003));
        }else {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(9004));
        }



    }
}
