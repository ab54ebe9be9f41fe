/*
 * Each constructor fixes viewType and fills only the fields for that layout, leaving the rest
 * null. A reader must therefore use only the fields that match viewType.
 */
package app.model2;

/**
 * One row of the info list. viewType picks the row layout in CertInfoAdapter:
 * 0 two lines, 1 button, 2 certificate status, 3 title.
 */
public class InfoItem {
    public int viewType;

    public String primaryText;
    public String secondaryText;

    public String statusText;
    public String statusValue;
    public String startDayLabel;
    public String startDayText;
    public String endDayLabel;
    public String endDayText;
    public String idLabel;
    public String idText;

    public String itemTitle;

    public InfoItem(String primaryText) {
        this.viewType = 1;
        this.primaryText = primaryText;
    }

    public InfoItem(String primaryText, String secondaryText) {
        this.viewType = 0;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    /**
     * The boolean is never read. It only gives this overload a different signature from the
     * two-string one, so passing false still builds a title row.
     */
    public InfoItem(String itemTitle, boolean isTitle) {
        this.viewType = 3;
        this.itemTitle = itemTitle;
    }

    /**
     * Eight strings build a status row: the status, then label and text pairs for the start day,
     * end day and id.
     */
    public InfoItem(String statusText, String statusValue, String startDayLabel, String startDayText,
                    String endDayLabel, String endDayText, String idLabel, String idText) {
        this.viewType = 2;
        this.statusText = statusText;
        this.statusValue = statusValue;
        this.startDayLabel = startDayLabel;
        this.startDayText = startDayText;
        this.endDayLabel = endDayLabel;
        this.endDayText = endDayText;
        this.idLabel = idLabel;
        this.idText = idText;
    }
}
