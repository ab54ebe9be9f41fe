/*
 * Handles a PIN change from the browser. execute sanitizes the account id, both PINs, the question
 * and the answer. It rejects an empty required field or an account that differs from the client's
 * web info. Otherwise it hands the change to TwidCrypto.changePin with a ChangePinResultHandler,
 * which reports through the second handler.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

public final class ChangePinTask extends TwidCrypto.StringTask
{
    public final TwidBrowserClient client;
    public final String accountId;
    public final String oldPin;
    public final String newPin;
    public final String question;
    public final String answer;
    public final TwidCrypto.ResultHandler resultHandler;
    
    /**
     * The first handler goes to the StringTask superclass that fail uses. resultHandler2 is kept
     * for the ChangePinResultHandler that later receives the result of changePin.
     */
    public ChangePinTask(final TwidBrowserClient client, final TwidCrypto twidCrypto, final TwidCrypto.ResultHandler resultHandler, final String accountId, final String oldPin, final String newPin, final String question, final String answer, final TwidCrypto.ResultHandler resultHandler2) {
        twidCrypto.super(resultHandler);
        this.client = client;
        this.accountId = accountId;
        this.oldPin = oldPin;
        this.newPin = newPin;
        this.question = question;
        this.answer = answer;
        this.resultHandler = resultHandler2;
    }
    
    @Override
    public final void execute() {
        // Only the account id is logged. The PINs, question and answer are masked.
        TwidBrowserClient.getLogger().debug("ChangePIN: {}, {}, {}, {}, {}", this.accountId, "***", "***", "***", "***");
        final String parsedAccountId = TwidBrowserClient.sanitize(this.accountId);
        final String parsedOldPin = TwidBrowserClient.sanitize(this.oldPin);
        final String parsedNewPin = TwidBrowserClient.sanitize(this.newPin);
        final String parsedQuestion = TwidBrowserClient.sanitize(this.question);
        final String parsedAnswer = TwidBrowserClient.sanitize(this.answer);
        // The question and answer may be empty. Only the account id and both PINs are required.
        if (TextUtils.isEmpty(parsedAccountId) || TextUtils.isEmpty(parsedOldPin) || TextUtils.isEmpty(parsedNewPin)) {
            this.fail(WebClientError.INVALID_PARAM);
            return;
        }
        // The stored id is compared as text after String.valueOf, so the sanitized input must
        // match it exactly.
        if (!String.valueOf(this.client.webInfo.accountId).equals(parsedAccountId)) {
            this.fail(WebClientError.UNAUTHORIZED_WEBCOM);
            return;
        }
        // No complete call happens on this path, because the outcome arrives later through
        // ChangePinResultHandler.
        this.client.crypto.changePin(parsedOldPin, parsedNewPin, parsedQuestion, parsedAnswer, new ChangePinResultHandler(this, this.resultHandler));
    }
}
