/*
 * Holds one process-wide set of loan application fields in a static instance. These are seven step
 * amounts, a current step index, and amount, term and rate, which start as the text "0".
 */
package app.http;

import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanCustData;

public class LoanSession {
    public static LoanSession instance;

    /**
     * Replaces the instance only if one already exists. When none exists yet, it returns null
     * without creating one.
     */
    public static LoanSession renewInstance() {
        if (instance != null){
            instance = new LoanSession();
        }
        return instance;
    }

    public static LoanSession getInstance() {
        if (instance == null){
            instance = new LoanSession();
        }
        return instance;
    }

    public int[] stepAmounts;
    public int currentStep;

    public String loanId, custName, amount, term, rate, applyDate, branch;
    public LoanCustData custData;

    public LoanSession() {
        stepAmounts = new int[7];
        currentStep = 0;
        amount = "0";
        term = "0";
        rate = "0";
    }
}
