package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;
import com.welnotix.twid.db.entity.CertDetail;

public final class TwidCrypto$22$2
	implements AsyncFunction
{
	public final TwidCrypto$22 outer;
	
	public TwidCrypto$22$2(TwidCrypto$22 outer)
	{
		this.outer = outer;
	}
	
	@Override
	public final void process(Object value, ValueSink sink)
	{
		// resultCallback must be a CryptoResult or the cast throws. onCertDetailAlt receives the
		// sink.
		final CertDetail detail = (CertDetail) value;
		
		final TwidCrypto.CryptoResult result = (TwidCrypto.CryptoResult) outer.resultCallback;
		
		// call back user function
		result.onCertDetailAlt(detail, sink);
	}
}
