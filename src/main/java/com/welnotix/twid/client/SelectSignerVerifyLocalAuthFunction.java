/*
 * Hands the signer-selection step over to the user's verifyLocalAuth callback: the incoming value
 * is ignored and the sink is passed on, so the callback delivers the outcome.
 */
package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;

public final class SelectSignerVerifyLocalAuthFunction
	implements AsyncFunction
{
	public final SelectSignerTask outer;
	
	public SelectSignerVerifyLocalAuthFunction(SelectSignerTask outer)
	{
		this.outer = outer;
	}
	
	@Override
	public final void process(Object value, ValueSink sink)
	{
		final TwidCrypto.CryptoResult result = (TwidCrypto.CryptoResult) outer.resultHandler;
		
		// call back user function
		result.verifyLocalAuth(sink);
	}
}
