/*
 * Validates the asset and trading-experience section of a CalsaFenFragment when submit is clicked.
 * It stops at the first problem by posting message 2001 with an error text to the fragment's
 * handler. While checking, it sums realty, bank and other-asset amounts minus the loan into
 * form.unusedCount, and compares that sum with the band chosen in assetTotalSpinner. Only when
 * every check passes does it copy the inputs into form.assetData, mapping spinner labels to codes
 * through DdlCache. It then sets the step to 2 and reloads the fragment. Yes/no radio pairs are
 * stored as "2" and "1", and a "no" stores a zero or empty amount.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custAssetData;

import app.strings.StringHelpers;
import app.ddl.DdlCache;

public class AssetSubmitListener implements View.OnClickListener {

  /**
   * The fragment whose widgets are read and whose unusedCount, assetData and step fields this
   * listener writes.
   */
  public final CalsaFenFragment form;

  public AssetSubmitListener(CalsaFenFragment form) {
    this.form = form;
  }

  @Override
  public void onClick(View v) {
    // the asset total is summed up afresh on every submit
    form.unusedCount = 0;
    // Each yes/no pair must have one side checked, and an unanswered pair ends the submit before
    // any assetData field is written.
    if (!form.assetRealtyNoRadio.isChecked() && !form.assetRealtyYesRadio.isChecked()) {
      form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
          "請選擇不動產資產"));
      return;
    }
    if (form.assetRealtyYesRadio.isChecked()) {
      if (StringHelpers.textEquals(form.assetRealtyEdit, "0") || StringHelpers.textEquals(form.assetRealtyEdit, "")) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "不動產價值輸入值不得為0，請重新輸入"));
        return;
      }
      // Realty adds to the running sum only when "yes" is chosen, and by this point its text has
      // been rejected if empty or "0".
      form.unusedCount += Integer.parseInt(form.assetRealtyEdit.getText().toString());
    }
    if (!form.assetLoanNoRadio.isChecked() && !form.assetLoanYesRadio.isChecked()) {
      form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
          "請選擇貸款資產"));
      return;
    }
    if (form.assetLoanYesRadio.isChecked()) {
      if (StringHelpers.textEquals(form.assetLoanEdit, "0") || StringHelpers.textEquals(form.assetLoanEdit, "")) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "貸款輸入值不得為0，請重新輸入"));
        return;
      }
      // The loan is subtracted, so the sum can go negative: realty 300, loan 400 and bank 50 give
      // -50.
      form.unusedCount -= Integer.parseInt(form.assetLoanEdit.getText().toString());
    }
    // Bank balance has no yes/no pair, so it is required on every submit and always added to the
    // sum.
    if (StringHelpers.textEquals(form.assetBankEdit, "") || StringHelpers.textEquals(form.assetBankEdit, "0")) {
      form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
          "請輸入『銀行月平均存款餘額(萬)』"));
      return;
    }
    form.unusedCount += Integer.parseInt(form.assetBankEdit.getText().toString());
    if (!form.assetOtherNoRadio.isChecked() && !form.assetOtherYesRadio.isChecked()) {
      form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
          "請選擇其他資產"));
      return;
    }
    if (form.assetOtherYesRadio.isChecked()) {
      // Other assets need both a description and a nonzero amount, checked in that order.
      if (StringHelpers.textEquals(form.assetOtherEdit, "")) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "請輸入其他資產"));
        return;
      }
      if (StringHelpers.textEquals(form.assetOtherAmtEdit, "")
          || StringHelpers.textEquals(form.assetOtherAmtEdit, "0")) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "請輸入其他資產金額"));
        return;
      }
      form.unusedCount += Integer.parseInt(form.assetOtherAmtEdit.getText()
          .toString());
    }
    if (!form.investNoRadio.isChecked() && !form.investYesRadio.isChecked()) {
      form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
          "請選擇有無交易經驗"));
      return;
    }
    // The three experience sub-questions are checked only when trading experience is "yes". With
    // "no", their widgets are ignored here and later overwritten with fixed defaults.
    if (form.investYesRadio.isChecked()) {
      if (!form.investFutureNoRadio.isChecked() && !form.investFutureYesRadio.isChecked()) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "請選擇期貨交易經驗"));
        return;
      }
      if (form.investFutureYesRadio.isChecked()
          && (StringHelpers.textEquals(form.investFutureEdit, "0") || StringHelpers.textEquals(
              form.investFutureEdit, ""))) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "期貨交易經驗時間輸入值不得為0，請重新輸入"));
        return;
      }
      if (!form.investStockNoRadio.isChecked()
          && !form.investStockYesRadio.isChecked()) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "請選擇有價證券交易經驗"));
        return;
      }
      if (form.investStockYesRadio.isChecked()
          && (StringHelpers.textEquals(form.investStockEdit, "0") || StringHelpers.textEquals(
              form.investStockEdit, ""))) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "有價證券交易經驗時間輸入值不得為0，請重新輸入"));
        return;
      }
      if (!form.investOtherNoRadio.isChecked()
          && !form.investOtherYesRadio.isChecked()) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "請選擇其他交易經驗"));
        return;
      }
      // Other experience needs both a non-empty description and a nonzero year count.
      if (form.investOtherYesRadio.isChecked()
          && StringHelpers.textEquals(form.investOtherDescEdit, "")) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "其他交易經驗輸入值不得為空白，請重新輸入"));
        return;
      }
      if (form.investOtherYesRadio.isChecked()
          && (StringHelpers.textEquals(form.investOtherYearEdit, "0") || StringHelpers.textEquals(
              form.investOtherYearEdit, ""))) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "其他交易經驗時間輸入值不得為0，請重新輸入"));
        return;
      }
    }
    // Source position 3 requires free text that is neither empty nor the literal 無.
    if (form.investSourceSpinner.getSelectedItemPosition() == 3) {
      if (StringHelpers.textEquals(form.investSourceOtherEdit, "") || StringHelpers.textEquals(form.investSourceOtherEdit, "無")) {
        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0,
            "輸入值不得為空白，請重新輸入"));
        return;
      }
    }
    // The chosen band must contain the sum: position 0 is below 500, 1 is 500 to 999, 2 is 1000 to
    // 1499, 3 is 1500 to 1999, and 4 is 2000 and up. For example, realty 300, loan 100, bank 200
    // and no other asset give 400, which passes only at position 0. A position of -1 or above 4
    // matches no case and skips the check.
    switch (form.assetTotalSpinner.getSelectedItemPosition()) {
      case 0:
        if (form.unusedCount >= 500) {
          form.unusedCount = 0;
          form.handler.sendMessage(form.handler.obtainMessage(
              2001, 0, 0, "請檢查資產總值區間是否選擇正確"));
          return;
        }
        break;
      case 1:
        if (form.unusedCount < 500 || form.unusedCount >= 1000) {
          form.unusedCount = 0;
          form.handler.sendMessage(form.handler.obtainMessage(
              2001, 0, 0, "請檢查資產總值區間是否選擇正確"));
          return;
        }
        break;
      case 2:
        if (form.unusedCount < 1000 || form.unusedCount >= 1500) {
          form.unusedCount = 0;
          form.handler.sendMessage(form.handler.obtainMessage(
              2001, 0, 0, "請檢查資產總值區間是否選擇正確"));
          return;
        }
        break;
      case 3:
        if (form.unusedCount < 1500 || form.unusedCount >= 2000) {
          form.unusedCount = 0;
          form.handler.sendMessage(form.handler.obtainMessage(
              2001, 0, 0, "請檢查資產總值區間是否選擇正確"));
          return;
        }
        break;
      case 4:
        if (form.unusedCount < 2000) {
          form.unusedCount = 0;
          form.handler.sendMessage(form.handler.obtainMessage(
              2001, 0, 0, "請檢查資產總值區間是否選擇正確"));
          return;
        }
        break;
    }
    // The sum is used only for the band check, so it is cleared before the data is copied.
    form.unusedCount = 0;
    //start customer data
    form.assetData.OnlineID = form.accountInfo.getOnlineID();

    // Each spinner label is turned into a stored code via DdlCache under its list name. With no
    // selection (position -1) the field keeps its previous value.
    if (form.incomePersonalSpinner.getSelectedItemPosition() >= 0) {
      String rate1 = form.incomePersonalList.get(form.incomePersonalSpinner
          .getSelectedItemPosition());
      String value = DdlCache.getValueByKey("incomePersonal", rate1);
      form.assetData.IncomeYear = value;
    }
    if (form.incomeFamilySpinner.getSelectedItemPosition() >= 0) {
      String rate2 = form.incomeFamilyList.get(form.incomeFamilySpinner
          .getSelectedItemPosition());
      String value = DdlCache.getValueByKey("incomeFamily", rate2);
      form.assetData.IncomeYearHome = value;
    }

    // "No" stores amount "0", and "yes" stores the raw edit text, which was already checked as
    // nonzero above.
    if (form.assetLoanNoRadio.isChecked()) {
      form.assetData.AssetLoan = "1";
      form.assetData.AssetLoanAmt = "0";
    } else if (form.assetLoanYesRadio.isChecked()) {
      form.assetData.AssetLoan = "2";
      form.assetData.AssetLoanAmt = form.assetLoanEdit.getText()
          .toString();
    }
    if (form.assetRealtyNoRadio.isChecked()) {
      form.assetData.AssetRealty = "1";
      form.assetData.AssetRealtyAmt = "0";
    } else if (form.assetRealtyYesRadio.isChecked()) {
      form.assetData.AssetRealty = "2";
      form.assetData.AssetRealtyAmt = form.assetRealtyEdit.getText()
          .toString();
    }
    // Stored exactly as entered, since it was already required and added above.
    form.assetData.AssetBankAmt = form.assetBankEdit.getText().toString();
    if (form.assetOtherNoRadio.isChecked()) {
      // With no other asset, the description becomes 無 and the amount "0".
      form.assetData.AssetOther = "無";
      form.assetData.AssetOtherAmt = "0";
    } else if (form.assetOtherYesRadio.isChecked()) {
      form.assetData.AssetOther = form.assetOtherEdit.getText().toString();
      form.assetData.AssetOtherAmt = form.assetOtherAmtEdit.getText()
          .toString();
    }
    if (form.assetTotalSpinner.getSelectedItemPosition() >= 0) {
      String assetTotal = form.assetTotalList.get(form.assetTotalSpinner
          .getSelectedItemPosition());
      String value = DdlCache.getValueByKey("assetTotal", assetTotal);
      form.assetData.AssetTotalAmt = value;
    }
    // With no experience, every sub-answer is forced to "1" with zero years and an empty
    // description, whatever its radios show.
    if (form.investNoRadio.isChecked()) {
      OutputData_custAssetData data = form.assetData;
      data.Invest = "1";
      data.InvestFuture = "1";
      data.InvestFutureYear = "0";
      data.InvestStock = "1";
      data.InvestStockYear = "0";
      data.InvestOther = "1";
      data.InvestOtherDesc = "";
      data.InvestOtherYear = "0";
    } else if (form.investYesRadio.isChecked()) {
      form.assetData.Invest = "2";
      if (form.investFutureNoRadio.isChecked()) {
        form.assetData.InvestFuture = "1";
        form.assetData.InvestFutureYear = "0";
      } else if (form.investFutureYesRadio.isChecked()) {
        form.assetData.InvestFuture = "2";
        form.assetData.InvestFutureYear = form.investFutureEdit
            .getText().toString();
      }
      if (form.investStockNoRadio.isChecked()) {
        form.assetData.InvestStock = "1";
        form.assetData.InvestStockYear = "0";
      } else if (form.investStockYesRadio.isChecked()) {
        form.assetData.InvestStock = "2";
        form.assetData.InvestStockYear = form.investStockEdit.getText()
            .toString();
      }
      if (form.investOtherNoRadio.isChecked()) {
        form.assetData.InvestOther = "1";
        form.assetData.InvestOtherDesc = "";
        form.assetData.InvestOtherYear = "0";
      } else if (form.investOtherYesRadio.isChecked()) {
        form.assetData.InvestOther = "2";
        form.assetData.InvestOtherDesc = form.investOtherDescEdit
            .getText().toString();
        form.assetData.InvestOtherYear = form.investOtherYearEdit
            .getText().toString();
      }
    }
    // The other-source description is kept only when the mapped source code is "4". Otherwise it
    // is cleared to empty.
    if (form.investSourceSpinner.getSelectedItemPosition() >= 0) {
      String investSource = form.investSourceNames.get(form.investSourceSpinner
          .getSelectedItemPosition());
      String value = DdlCache.getValueByKey("investSource", investSource);
      form.assetData.InvestSource = value;
      if (form.assetData.InvestSource.equals("4")) {
        form.assetData.InvestSourceOtherDesc = form.investSourceOtherEdit.getText()
            .toString();
      } else {
        form.assetData.InvestSourceOtherDesc = "";
      }
    }

    //end customer data

    form.step = 2;
    // Reached only after every check passed and assetData was filled, with step set to 2 just
    // above.
    CalsaFenFragment.reloadFragment(form);
  }
}
