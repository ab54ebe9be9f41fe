/*
 * On a branch radio change, looks up the checked button's trimmed text in unitMap "Unit0" to set
 * extraText. It then looks up that value in "Unit1" to set unusedText. If the first lookup misses,
 * both fields keep their old values; if only the second misses, unusedText keeps its old value.
 */
package app.loan.form;

import android.widget.RadioGroup;

public class UnitCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final QualificationFragment qualificationFragment;

    public UnitCheckedListener(QualificationFragment qualificationFragment) {
        this.qualificationFragment = qualificationFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        //取得選擇的按鈕資訊Text
        String branchText = this.qualificationFragment.branchButtons[checkedId].getText().toString().trim();
        if (this.qualificationFragment.unitMap.get("Unit0").containsKey(branchText)) {
            //再根據點選的按鈕Text取得相對應的value，存入extraText變數
            this.qualificationFragment.extraText = this.qualificationFragment.unitMap.get("Unit0").get(branchText);
            //再根據extraText取得相對應的value，存入unusedText變數
            if (this.qualificationFragment.unitMap.get("Unit1").containsKey(this.qualificationFragment.extraText)) {
                this.qualificationFragment.unusedText = this.qualificationFragment.unitMap.get("Unit1").get(this.qualificationFragment.extraText);
            }
        }
    }
}
