package core.util;

import java.util.List;

/**
 * Index checks for lists, with the list's name in the message.
 */
public final class ListValidator {

    private ListValidator() {
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < list.size().
     */
    public static void validate(String name, int index, List list) {
        if (index < 0 || index >= list.size()) {
            throw new IndexOutOfBoundsException(name + ": index " + index + ", size " + list.size());
        }
    }
}
