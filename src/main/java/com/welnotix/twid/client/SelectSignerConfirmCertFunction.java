package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;
import com.welnotix.twid.database.model.CertDetail;

public final class SelectSignerConfirmCertFunction
	implements AsyncFunction
{
	public final SelectSignerTask outer;
	
	public SelectSignerConfirmCertFunction(SelectSignerTask outer)
	{
		this.outer = outer;
	}
	
	@Override
	public final void process(Object value, ValueSink sink)
	{
		// resultCallback must be a CryptoResult or the cast throws. confirmCert receives the
		// sink.
		final CertDetail detail = (CertDetail) value;
		
		final TwidCrypto.CryptoResult result = (TwidCrypto.CryptoResult) outer.resultHandler;
		
		// call back user function
		result.confirmCert(detail, sink);
	}
}
