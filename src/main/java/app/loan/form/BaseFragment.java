/*
 * Fragment base that gives subclasses a loadData hook, which does nothing by default.
 */
package app.loan.form;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public void loadData() {}
}
