/*
 * Shows an info note, an error, or a titled dialog to the user.
 */
package app.cert;

public interface MessageSink
{
    void showInfo(String msg);

    void showError(String msg);

    void showDialog(String msg, String title, boolean singleBtn);
}
