package sdk.dispatch;

/**
 * One request handed to Dispatcher: a name, integer and byte payloads, and two text values.
 */
public class DispatchRequest {

    public final String name;
    public final int[] codes;
    public final byte[] data;
    public final String first;
    public final String second;

    public DispatchRequest(String name, int[] codes, byte[] data, String first, String second) {
        this.name = name;
        this.codes = codes;
        this.data = data;
        this.first = first;
        this.second = second;
    }
}
