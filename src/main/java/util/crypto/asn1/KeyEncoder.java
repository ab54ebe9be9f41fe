package util.crypto.asn1;

import java.io.IOException;

/**
 * A key that can write itself as DER.
 */
public interface KeyEncoder {

    byte[] encode() throws IOException;
}
