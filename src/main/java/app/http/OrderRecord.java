/*
 * An order record with seven string fields set in the constructor. getMarketType turns the status
 * code into a short label.
 */
package app.http;

/**
 * 訂單記錄
 */
public class OrderRecord {
    public String statusCode;
    public String unit;
    public String branch;
    public String accountNo;
    public String orderDate;
    public String amount;
    public String remark;

    public OrderRecord(String statusCode, String unit, String branch, String accountNo, String orderDate, String amount, String remark) {
        this.statusCode = statusCode;
        this.unit = unit;
        this.branch = branch;
        this.accountNo = accountNo;
        this.orderDate = orderDate;
        this.amount = amount;
        this.remark = remark;
    }

    public String getMarketType() {
        // "010" and "012" both map to "OF", and any other code is returned unchanged. A null
        // statusCode throws NullPointerException when the switch runs.
        switch (statusCode) {
            case "001":
                return "TS";
            case "002":
                return "TF";
            case "004":
                return "OS";
            case "010":
            case "012":
                return "OF";
            default:
                return statusCode;
        }
    }
}
