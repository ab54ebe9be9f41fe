/*
 * Plain mutable holder for log settings; text defaults to empty, items to an empty list, others to
 * null or false.
 */
package app.model2;

import java.util.ArrayList;

public class LogConfig {
    public boolean enabled;
    public String text = "";
    public ArrayList<String> items = new ArrayList<String>();
    public String info;
    public String status;
    public String hint;
    public String message;
    public String title;
    public String type;
    public String folder;
    public String code;
}
