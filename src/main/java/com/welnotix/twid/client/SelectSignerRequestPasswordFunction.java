package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;
import com.welnotix.twid.database.model.CertDetail;

public final class SelectSignerRequestPasswordFunction 
	implements AsyncFunction
{
	public final SelectSignerTask outer;
	
	public SelectSignerRequestPasswordFunction(SelectSignerTask outer)
	{
		this.outer = outer;
	}
	
	@Override
	public final void process(Object value, ValueSink sink)
	{
		final CertDetail detail = (CertDetail) value;
		
		// resultCallback must be a CryptoResult or the cast throws. requestPassword receives the
		// sink.
		final TwidCrypto.CryptoResult result = (TwidCrypto.CryptoResult) outer.resultHandler;
		
		// call back user function
		result.requestPassword(detail, sink);
	}
}
