/*
 * Builds the login navigation screen: a three-tab pager of login forms for a signed-out user, or a
 * masked account ID, a logout button and a biometric-login switch for a signed-in one. Turning the
 * switch on may first ask to store the account as the saved login ID, then runs initBiometric,
 * which opens a BiometricPrompt over an encrypt-mode cipher. On success authCallback encrypts the
 * session password with that cipher and stores it Base64-encoded per account. Results reach the UI
 * as Handler messages: 2002 only toasts, while 1006 toasts and unchecks the switch, whose listener
 * then clears the flag and the stored entry.
 */
package app.login.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.LoanSession;
import app.http.SecurityHelper;
import app.http.ServiceData;
import app.http.TrustSession;
import app.util.CommonUtils;

public class LoginFragment extends Fragment {

    public LinearLayout logoutLayout;
    public LinearLayout loginTab;
    public Context context;

    public TextView loginIdText;
    public Button logoutButton;

    /**
     * Created with the fragment so authCallback and initBiometric can post toasts and switch
     * resets; MessageHandler holds the fragment only through a weak reference.
     */
    public final Handler handler = new MessageHandler(this);
    public SwitchMaterial bioSwitch;
    public TextView bioSettingTitle;
    public TabLayout tabs;
    public ViewPager viewPager;

    /**
     * Assigned in onCreateView; the switch listener, authCallback and BioSaveConfirmListener all
     * read it, so they rely on onCreateView having run first.
     */
    public AppConfig appPrefs;

    // Biometric
    public BiometricPrompt biometricPrompt;
    /**
     * Supplies the executor handed to each BiometricPrompt and the biometric-state check that
     * decides whether the switch is shown.
     */
    public final SecurityHelper keyHelper = new SecurityHelper();
    public View rootView;

    public LoginFragment() {    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts and the key-changed dialog; the logout handler casts it to MainActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nav_login, container, false);

        // Initial Title
        if (SessionManager.getInstance().autoSaveEnabled) {
            // A set autoSaveEnabled means a signed-in session: the title offers logout, and
            // further down the logout panel replaces the login tabs.
            requireActivity().setTitle(R.string.login_btnLogout);
        } else {
            requireActivity().setTitle(R.string.login_btnLogin);
        }

        this.loginTab = (LinearLayout) rootView.findViewById(R.id.login_ll_loginTab);
        this.logoutLayout = (LinearLayout) rootView.findViewById(R.id.login_layout_logout);
        this.logoutButton = (Button) rootView.findViewById(R.id.login_btn_logout);
        this.bioSwitch = (SwitchMaterial) rootView.findViewById(R.id.login_switch_bio);

        this.loginIdText = (TextView) rootView.findViewById(R.id.login_txt_login_id);
        this.bioSettingTitle = (TextView) rootView.findViewById(R.id.login_txt_login_setting_title);
        this.appPrefs = AppConfig.getInstance();

        TextView bioText = (TextView) rootView.findViewById(R.id.login_txt_bio);
        // One title per pager page; the adapter's page count and tab labels come from this array's
        // length and order.
        String[] titles = new String[] {"證券開戶", "期貨開戶", "範例客戶"};
        this.viewPager = rootView.findViewById(R.id.viewpager);
        LoginPagerAdapter adapter = new LoginPagerAdapter(this.getChildFragmentManager(), titles);
        this.viewPager.setAdapter(adapter);

        this.tabs = (TabLayout) rootView.findViewById(R.id.tabs);
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabs));
        this.tabs.setupWithViewPager(viewPager);

        // Walks the tabs from last to first and selects each in turn, so tab 0 ends up selected
        // before the pager is moved to page 2 below. Positions 0, 1 and 2 get the left, middle and
        // right background selectors; a fourth tab would get none.
        for(int i = this.tabs.getTabCount()-1; i>=0;i--){
            TabLayout.Tab tabItem = this.tabs.getTabAt(i);
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            if(i==0){
                relativeLayout.setBackgroundResource(R.drawable.logintab_bg_selector_left);
            }
            else if(i==1){
                relativeLayout.setBackgroundResource(R.drawable.logintab_bg_selector);
            }
            else if(i==2){
                relativeLayout.setBackgroundResource(R.drawable.logintab_bg_selector_right);
            }

            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            textView.setGravity(Gravity.CENTER);
            // The custom view replaces the tab's default label, so the title is copied into the
            // new TextView by hand.
            textView.setText(tabItem.getText());
            textView.setTextColor(getResources().getColor(R.color.primaryColor));
            relativeLayout.addView(textView);

            tabItem.setCustomView(relativeLayout);
            tabItem.select();
        }

        // Opens on the third page, which getItem fills with LoginContentFragment.newInstance(2).
        this.viewPager.setCurrentItem(2);
        if (SessionManager.getInstance().autoSaveEnabled) {
            this.logoutLayout.setVisibility(View.VISIBLE);

            // Set ID Masking
            String loginId = SessionManager.getInstance().userAccount;
            // Replaces the last four characters with asterisks: an account "A123456789" shows as
            // "A12345****". The account needs at least four characters, otherwise substring
            // throws.
            loginId = loginId.substring(0, loginId.length() - 4) + "****";
            this.loginIdText.setText(loginId);

            this.loginTab.setVisibility(View.GONE);

            // The switch and its title appear only when retryCount and the helper's biometric
            // state both equal 2; the && means checkBiometricState is not called at all unless
            // retryCount is 2.
            if (SessionManager.getInstance().retryCount == 2 && keyHelper.checkBiometricState(getContext(), bioText) == 2) {
                bioText.setVisibility(View.GONE);
                this.bioSwitch.setVisibility(View.VISIBLE);
                this.bioSettingTitle.setVisibility(View.VISIBLE);

                // Check if bio setting is on
                boolean isBioCheck = this.appPrefs.isBioLogin() && !this.appPrefs.getBioLoginId(SessionManager.getInstance().userAccount).isEmpty();
                // The saved state is applied before the listener is attached, so restoring it
                // neither starts enrolment nor clears the stored entry.
                this.bioSwitch.setChecked(isBioCheck);

                this.bioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton bioSwitch, boolean isChecked) {
                        // Turning on: if the saved login ID is not this account, a non-cancelable
                        // dialog forces a choice. Cancel unchecks the switch through
                        // UncheckSwitchListener, which re-enters this listener's off branch;
                        // confirm saves the ID and calls initBiometric through
                        // BioSaveConfirmListener.
                        if (isChecked) {
                            String savedId = appPrefs.getLoginId();

                            // 此帳號沒存過
                            if (savedId == null || !savedId.equals(SessionManager.getInstance().userAccount)) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
                                String title = getString(R.string.hint);
                                alertDialog.setTitle(title);
                                String message = getString(R.string.login_bio_save_id_hint);
                                alertDialog.setMessage(message);
                                alertDialog.setCancelable(false);

                                alertDialog.setNegativeButton(getString(R.string.btn_cancel), new UncheckSwitchListener(bioSwitch));
                                alertDialog.setPositiveButton(getString(R.string.btn_confirm), new BioSaveConfirmListener(LoginFragment.this));
                                alertDialog.show();
                            } else {
                                initBiometric();
                            }
                        } else {
                            // Reached by the user turning the switch off, by a dialog's cancel or
                            // by a 1006 message; each disables biometric login and drops this
                            // account's stored entry.
                            appPrefs.setBioLogin(false);
                            appPrefs.removeBioLoginId(SessionManager.getInstance().userAccount);
                        }
                    }
                });
            }
        }

        // 登出
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the session, account, loan, service, trust and certificate singletons
                // before the UI falls back to the login tabs.
                SessionManager.clearInstance();
                GarsaRexAccount.freeInstance();
                LoanSession.renewInstance();
                ServiceData.instance = null;
                TrustSession.instance = null;
                CertCenter.clearInstance();

                loginTab.setVisibility(View.VISIBLE);
                logoutLayout.setVisibility(View.GONE);

                // The drawer refresh that follows needs the hosting context to be a MainActivity.
                requireActivity().setTitle(R.string.login_btnLogin);
                ((MainActivity) context).refreshNavDrawer();
            }
        });

        return rootView;
    }

    /**
     * Called from the switch listener and from BioSaveConfirmListener. A null encrypt cipher is
     * taken as a changed key, and that dialog's confirm runs BioChangedDialogListener, which turns
     * biometric login off, removes the stored entry and deletes the key. Otherwise the prompt
     * authenticates with the cipher so authCallback can use it.
     */
    public void initBiometric() {
        try {
            // Init cipher, check if the key is changed
            Cipher cipher = CommonUtils.getCipher(Cipher.ENCRYPT_MODE);
            if (cipher == null) {
                // Key is changed
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(R.string.hint);
                String message = getString(R.string.login_bio_changed);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(R.string.btn_confirm, new BioChangedDialogListener(LoginFragment.this));
                alertDialog.setCancelable(false);
                alertDialog.create().show();
            } else {
                // Wrapping the cipher binds it to this authentication, so
                // onAuthenticationSucceeded receives the same cipher, usable once the user has
                // authenticated.
                BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);

                // A new prompt is built on each call and kept in the field so
                // onAuthenticationError can cancel it.
                biometricPrompt = new BiometricPrompt(requireActivity(), keyHelper.createExecutor(), authCallback);
                String title = getString(R.string.login_bio_setting_hint);
                String subTitle = SessionManager.getInstance().userAccount;
                String negativeButtonText = getString(R.string.btn_cancel);
                // build() checks the title, the authenticator combination and the negative text
                // and throws into the catch below, so a failure shows the init-error toast
                // instead of crashing.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title)
                        .setSubtitle(subTitle).setDescription(null).setNegativeButtonText(negativeButtonText)
                        .setConfirmationRequired(true).setDeviceCredentialAllowed(false).build();

                biometricPrompt.authenticate(promptInfo, cryptoObject);
            }
        } catch (Exception e) {
            LogCenter.getInstance().logError("LoginFragment", ".initBiometric", e.getMessage());
            // Any exception, including one from getCipher or from build, is logged and shown as a
            // toast via 2002, which leaves the switch checked.
            this.handler.sendMessage(this.handler.obtainMessage(2002, 1, 0, getString(R.string.login_bio_init_error)));
        }
    }

    /**
     * Receives the outcome of the prompt started by initBiometric: success stores the encrypted
     * password, an error resets the switch through 1006.
     */
    public final BiometricPrompt.AuthenticationCallback authCallback = new BiometricPrompt.AuthenticationCallback() {

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            try {
                // The flag is set before encrypting. If a later step throws, the error is logged
                // and 1006 unchecks the switch, which clears the flag and the stored entry.
                appPrefs.setBioLogin(true);

                // The password is encoded as UTF-8 before encryption; Base64.DEFAULT output wraps
                // lines every 76 characters.
                byte[] password = SessionManager.getInstance().userPassword.getBytes(StandardCharsets.UTF_8);
                byte[] encryptedData = result.getCryptoObject().getCipher().doFinal(password);
                String encodePassword = Base64.encodeToString(encryptedData, Base64.DEFAULT);
                // The key is "bioLoginID" followed by the account, e.g. "bioLoginIDA123456789".
                appPrefs.putString("bioLoginID" + SessionManager.getInstance().userAccount, encodePassword, true);

                // Toasts a fixed success text; unlike 1006 it leaves the switch on.
                android.os.Message message = handler.obtainMessage(2002, 1, 0, "設定成功");
                handler.sendMessage(message);
            } catch (Exception e) {
                LogCenter.getInstance().logError("LoginFragment", "BiometricPrompt.onAuthenticationSucceeded", e.getMessage());
                handler.sendMessage(handler.obtainMessage(1006, 1, 0, getString(R.string.login_bio_init_error)));
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Each error, a user cancel included, toasts errString and unchecks the switch through
            // 1006.
            android.os.Message message = handler.obtainMessage(1006, 1, 0, errString);
            handler.sendMessage(message);

            // 13 is BiometricPrompt.ERROR_NEGATIVE_BUTTON, sent when the user taps the cancel
            // button; the prompt is then also cancelled explicitly.
            if (errorCode == 13) {
                biometricPrompt.cancelAuthentication();
            }
        }

        @Override
        public void onAuthenticationFailed() {

        }
    };

    /**
     * Runs the UI side of biometric results on the handler's thread. Holding the fragment weakly
     * keeps a pending message from keeping it alive; msg.obj must be a String or null because it
     * is cast before toasting.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<LoginFragment> activityRef;

        public MessageHandler(LoginFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LoginFragment activity = this.activityRef.get();

            super.handleMessage(msg);
            switch (msg.what) {
                case 1006: {
                    if (msg.obj != null) {
                        Toast.makeText(activity.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }

                    // Unchecking fires the switch listener's off branch, which disables biometric
                    // login and removes this account's stored entry; if the switch is already off,
                    // no listener fires.
                    activity.bioSwitch.setChecked(false);
                    break;
                }
                case 2002:
                    if (msg.obj != null) {
                        Toast.makeText(activity.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }

                    break;

            }
        }
    }

    /**
     * Maps pager positions to login forms: position 1 gets type 3, position 2 type 2, and position
     * 0 or any other position falls to the default, type 1. FragmentPagerAdapter calls getItem
     * only for a position whose fragment it has not already added.
     */
    public class LoginPagerAdapter extends FragmentPagerAdapter {

        public String[] titles;

        public LoginPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                default:
                    fragment = LoginContentFragment.newInstance(1);
                    break;
                case 1:
                    fragment = LoginContentFragment.newInstance(3);
                    break;
                case 2:
                    fragment = LoginContentFragment.newInstance(2);
                    break;
            }
            return fragment;
        }
    }
}
