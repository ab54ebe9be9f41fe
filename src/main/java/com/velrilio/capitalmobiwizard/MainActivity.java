/*
 * Hosts the app's main screen: a toolbar, a navigation drawer list and a fragment container whose
 * content is chosen by the static navigationTarget. Drawer taps, deep links, intent extras, the
 * back key and results from other activities all go through showScreen, which stores the target
 * and runs showPendingScreen on the UI thread. showPendingScreen either swaps in a fragment or
 * posts a message to MessageHandler, which asks before opening another app or a web page. Drawer
 * titles, icons and position meanings depend on SessionManager's logged-in check, autoSaveEnabled
 * && retryCount == 2. onCreate also fills the shared AppConfig, builds encrypted preferences, runs
 * one-time migrations of preferences, log files and certificate files, and warns about USB
 * debugging, while onStart checks the Play Store for an immediate update.
 */
package com.velrilio.capitalmobiwizard;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.openaccount.click.DebugAlertClickListener;
import app.openaccount.click.DismissClickListener;
import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.notification.ui.NotificationListFragment;
import app.radio.NavigationDrawerAdapter;
import app.login.ui.HomeFragment;
import app.login.ui.InfoFragment;
import app.login.ui.LoginFragment;
import app.login.ui.SettingsFragment;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;
import com.welnotix.twid.TwidWebCrypto;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity implements NavigationDrawerAdapter.OnNavigationItemListener{

	public Toolbar toolBar;

	/**
	 * Current screen code shared by every instance: 1 home, 2 login, 3 info, 4 settings, 5 the
	 * notification list when logged in, and 6 to 10 other apps or a web page. showPendingScreen,
	 * onCreateOptionsMenu and onKeyDown all read it.
	 */
	public static int navigationTarget;
	/**
	 * Passed once to the next HomeFragment, then reset to false by showPendingScreen.
	 */
	public static boolean opening;
	public static boolean needLogin;

	public RecyclerView recyclerView;
	public NavigationDrawerAdapter drawerAdapter;
	public RecyclerView.LayoutManager layoutManager;
	public DrawerLayout drawerLayout;
	/**
	 * Drawer titles for the current login state. When logged in, showPendingScreen and
	 * MessageHandler index this array with a one-step shift for the later items.
	 */
	public String[] navTitles;
	/**
	 * The adapter is handed this same list object, so refreshNavDrawer refills it in place rather
	 * than replacing it.
	 */
	public ArrayList<Integer> navIcons;

	public ActionBarDrawerToggle drawerToggle;
	/**
	 * Set in onCreate; onActivityResult navigates through it.
	 */
	public static MainActivity instance;
	public AppConfig appConfig;
	public TwidWebHelper twidWebHelper;
	/**
	 * Host of the launching data URI. It is forwarded to HomeFragment once and then emptied.
	 */
	public String host="";
	/**
	 * Created once in onCreate and reused by the update check in onStart.
	 */
	public AppUpdateManager appUpdateManager;

	/**
	 * Handles message 9001, the update prompt, and message 9002, the prompt to open another app,
	 * on the main thread.
	 */
	public final Handler handler=new MessageHandler(this);

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep it alive.
	 * Activity state is read through that reference as each message is handled.
	 */
	public static class MessageHandler
			extends Handler
	{
		public final WeakReference<MainActivity> activityRef;

		public MessageHandler(MainActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity=activityRef.get();
			switch (msg.what) {
				case 9001:
				{
					// In the update prompt, confirm opens the store listing and cancel closes the
					// activity. setCancelable(false) means only these two buttons can dismiss it.
					AlertDialog.Builder builder=new AlertDialog.Builder(activity);
					builder.setMessage("已有新版本，為維護您的使用權益，請前往Google Play商店更新，要現在前往更新嗎？");
					builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The market scheme needs a store app. If no app handles it,
								// ActivityNotFoundException switches to the web listing. Both
								// paths finish the activity.
								Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + activity.getPackageName()));
								activity.startActivity(intent);
								activity.finish();
							} catch (ActivityNotFoundException anfe) {
								Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName() ));
								activity.startActivity(intent);
								activity.finish();
							}
						}
					});
					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							((MainActivity)activity).finish();
						}
					});
					builder.setCancelable(false);
					// A dialog cannot be shown on an activity that is finishing, because its
					// window is going away.
					if(!activity.isFinishing()) {
						builder.show();
					}
					break;
				}
				case 9002:
				{
					// msg.obj is the menu index boxed by obtainMessage. It uses the logged-out
					// numbering, so the same index picks the same package in both login states.
					int nMenuIdx=Integer.parseInt(msg.obj.toString());
					String packageMame="",appName="";

					// When logged in, the title array has one extra entry before these items, so
					// the title index equals nMenuIdx; when logged out it is nMenuIdx - 1.
					// Example: logged in, drawer position 8 arrives as 7 and gives navTitles[7]
					// and the second package; logged out, position 7 also arrives as 7 but reads
					// navTitles[6].
					switch (nMenuIdx){
						case 6:
							appName=SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2?activity.navTitles[6]:activity.navTitles[5];
							packageMame="com.mitake.finance.cap";
							break;
						case 7:
							appName=SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2?activity.navTitles[7]:activity.navTitles[6];
							packageMame="com.SK.cfp";
							break;
						case 8:
							appName=SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2?activity.navTitles[8]:activity.navTitles[7];
							packageMame="com.SK.HappyTrader";
							break;
						case 9:
							appName=SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2?activity.navTitles[9]:activity.navTitles[8];
							break;
						// Index 10 reads navTitles[9] in both states and, like index 9, leaves the
						// package name empty.
						case 10:
							appName=activity.navTitles[9];
							break;
					}

					// These are copied into final locals because the anonymous click listener can
					// only capture effectively final variables.
					final String pkg=packageMame;
					final int targetCode=nMenuIdx;

					// Create the dialog
					AlertDialog.Builder builder=new AlertDialog.Builder(activity);
					builder.setMessage("請問是否要開啟"+appName);
					builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Indices 9 and 10 open a web page in the browser instead of launching
							// an app.
							if(targetCode==10 || targetCode==9){
								Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://warrant.brokerage.example/m/index.jsp"));
								activity.startActivity(intent);
							} else {
								try{
									// Any exception while getting or starting the app's launch
									// intent falls back to the app's store listing. If no app
									// handles the market scheme, the web listing is used instead.
									Intent i=activity.getPackageManager().getLaunchIntentForPackage(pkg);
									activity.startActivity(i);
								}catch(Exception e){
									try{
										Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + pkg));
										activity.startActivity(intent);
									}catch(ActivityNotFoundException anfe){
										Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
										activity.startActivity(i);
									}
								}
							}
						}
					});
					// Cancel only dismisses the dialog; unlike message 9001, the activity stays
					// open.
					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builder.setCancelable(false);

					if(!activity.isFinishing()) {
						builder.show();
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Switches on the static navigationTarget, so callers must set it first; showScreen does both
	 * steps. Targets 1 to 5 replace the fragment in R.id.container, while targets 6 to 10 become
	 * message 9002 for the confirmation dialog.
	 */
	public static void showPendingScreen(MainActivity activity) {
		FragmentManager fragmentManager=activity.getSupportFragmentManager();
		switch(navigationTarget) {
			case 1: {
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				HomeFragment rootFragment=new HomeFragment();
				Bundle bundle=new Bundle();
				bundle.putBoolean("opening", opening);
				// The deep-link host goes to HomeFragment once. It is emptied below so that later
				// visits to the home screen do not see it again.
				bundle.putString("intent", activity.host);
				rootFragment.setArguments(bundle);
				opening=false;
				transaction.replace(R.id.container, rootFragment);
				transaction.commit();

				if(!activity.host.isEmpty()) {
					activity.host="";
				}
				break;
			}
			case 2: {
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				transaction.replace(R.id.container, new LoginFragment());
				transaction.commit();
				break;
			}
			case 3: {
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				transaction.replace(R.id.container, new InfoFragment());
				transaction.commit();
				break;
			}
			case 4: {
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				transaction.replace(R.id.container, new SettingsFragment());
				transaction.commit();
				break;
			}
			case 5:

				// The notification list exists only in the logged-in drawer. When logged out,
				// target 5 changes nothing on screen.
				if(SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2) {
					FragmentTransaction transaction=fragmentManager.beginTransaction();
					transaction.replace(R.id.container, new NotificationListFragment());
					transaction.commit();
				}
				break;
			case 6:
				activity.handler.sendMessage(activity.handler.obtainMessage(9002,6));
				break;
			case 7:
				// When logged in, the notification entry is inserted into the drawer, so position
				// 7 is the item that sits at position 6 when logged out. The index is shifted back
				// by one before it is sent.
				if(SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2)
					activity.handler.sendMessage(activity.handler.obtainMessage(9002,6));
				else
					activity.handler.sendMessage(activity.handler.obtainMessage(9002,7));
				break;
			case 8:
				if(SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2)
					activity.handler.sendMessage(activity.handler.obtainMessage(9002,7));
				else
					activity.handler.sendMessage(activity.handler.obtainMessage(9002,8));
				break;
			case 9:
				if(SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2)
					activity.handler.sendMessage(activity.handler.obtainMessage(9002,8));
				else
					activity.handler.sendMessage(activity.handler.obtainMessage(9002,9));
				break;
			// Target 10 is sent unchanged in both login states.
			case 10:
				activity.handler.sendMessage(activity.handler.obtainMessage(9002,10));
				break;
		}
	}

	/**
	 * Stores the target first so that showPendingScreen reads it. runOnUiThread runs the code at
	 * once when already on the UI thread and posts it otherwise, so background callers are
	 * allowed. Any exception while switching screens is printed and swallowed.
	 */
	public void showScreen(int target) {
		navigationTarget = target;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					MainActivity.showPendingScreen(MainActivity.this);
				} catch(Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Reloads the titles and icons for the current login state and pushes them into the adapter.
	 * Each icon resource ID is read with -1 as the default when an entry has none.
	 */
	public void refreshNavDrawer() {

		TypedArray nav_icons;
		if(SessionManager.getInstance().autoSaveEnabled&&SessionManager.getInstance().retryCount==2) {
			navTitles=getResources().getStringArray(R.array.nav_drawer_items_login);
			navIcons.clear();
			nav_icons=getResources().obtainTypedArray(R.array.nav_drawer_icons_login);
		}
		else {
			navTitles=getResources().getStringArray(R.array.nav_drawer_items);
			navIcons.clear();
			nav_icons=getResources().obtainTypedArray(R.array.nav_drawer_icons);
		}

		for(int i=0; i < nav_icons.length(); i++) {
			navIcons.add(i, nav_icons.getResourceId(i, -1));
		}

		// A TypedArray must be recycled after reading so that its backing resources can be reused.
		nav_icons.recycle();

		// The adapter's fields are set directly, and notifyDataSetChanged redraws every row.
		drawerAdapter.titles=navTitles;
		drawerAdapter.icons=navIcons;
		drawerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemSelected(int position) {
		// Only positions 1 to 5 set the toolbar title, from navTitles shifted back by one. For the
		// other-app positions, the title stays as it was.
		if(position >= 1 && position <= 5)
			setTitle(navTitles[position - 1]);
		drawerLayout.closeDrawers();
		showScreen(position);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code passed to startUpdateFlowForResult in onStart. Results for it
        // are only logged.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Timber.d("App Update Success", new Object[0]);
            } else if (resultCode == RESULT_CANCELED) {
                Timber.d("使用者取消更新", new Object[0]);
            } else if (resultCode == 1) {
                Timber.d("更新發生異常錯誤", new Object[0]);
            }
        } else {
            // Any other request, such as code 0 from the settings menu item, may return a drawer
            // position in the Position extra. A value of -1 means none and leaves the screen
            // unchanged.
            if (resultCode == RESULT_OK) {
                int pos = data.getExtras().getInt("Position", -1);
                if (pos != -1) {
                    instance.showScreen(pos);
                }
            }
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int nWidthPixels, nHeighPixels;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The host is stored for any data URI. Only host ipaec with a source parameter also forces
		// the home screen and logs that source.
		Uri intent=getIntent().getData();
		if(intent!=null) {
			host=intent.getHost();
			String source = intent.getQueryParameter("source");
			if(host!=null && host.equals("ipaec")){
				if(source!=null) {
					navigationTarget = 1;
					LogCenter.getInstance().logInfo("MainActivity", "Scheme Intent Source", source);
				}
			}
		}

		// Create the app update manager once and reuse it
		this.appUpdateManager = AppUpdateManagerFactory.create(this);

		instance=this;
		appConfig=AppConfig.getInstance();

		final DisplayMetrics metrics=new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		nWidthPixels=metrics.widthPixels;
		nHeighPixels=metrics.heightPixels;

		appConfig.screenWidth=nWidthPixels;
		appConfig.screenHeight=nHeighPixels;

		String strResolution="m_nWidthPixels = " + appConfig.screenWidth + ", m_nHeighPixels = " + appConfig.screenHeight;
		Timber.d(strResolution, new Object[0]);

		// The plain default preferences are still used for the migration flag below.
		appConfig.prefs=PreferenceManager.getDefaultSharedPreferences(this);

		appConfig.appName=(String)getResources().getText(R.string.app_name);

		AppConfig.storageDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();

		// Encrypted SharedPreferences with an AES256-GCM master key
		try {
			// If building the key fails, the error is printed and masterKey stays null when create
			// is called. Exceptions from create are printed and leave appConfig.encryptedPrefs
			// unassigned.
			MasterKey masterKey=null;
			try {
				MasterKey.Builder builder = new MasterKey.Builder(this);
				builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
				masterKey = builder.build();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Key names use the deterministic AES256_SIV scheme, so the same name always maps to
			// the same stored entry. Values use AES256_GCM.
			appConfig.encryptedPrefs=(EncryptedSharedPreferences) EncryptedSharedPreferences.create(this, "com.velrilio.capitalmobiwizard.new", masterKey,
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Migrate SharedPreferences
		if(!appConfig.prefs.getBoolean("NewSharedPreferences",false)) {
			Map<String, ?> prefs=appConfig.prefs.getAll();
			if(prefs.size()>0) {
				for(Object o:prefs.entrySet()) {
					Map.Entry entry=(Map.Entry)o;
					String key=(String)entry.getKey();
					Object entryValue=entry.getValue();

					// Matching uses contains, which is case-sensitive, so bioLoginID keys do not
					// match loginID here.
					if(key.contains("loginID")) {
						String loginID = (String) entryValue;
						appConfig.removePref("loginID", false);
						appConfig.setLoginId(loginID);
					}
					else if(key.contains("bioLoginID")) {
						String loginID = (String) entryValue;
						// The prefix is cut by length: bioLoginID is 10 characters, so
						// bioLoginIDA123 yields account A123, and the value is rewritten under the
						// same key name.
						String userAccount=((String)entry.getKey()).substring(10);
						appConfig.removePref("bioLoginID" + userAccount, false);
						appConfig.putString("bioLoginID" + userAccount, loginID, true);
					}
					else if(key.contains("bioHint")) {
						boolean showTip = (Boolean) entryValue;
						// bioHint is 7 characters, so bioHintA123 gives account A123, and its
						// Boolean value is passed to setBioHint.
						String userAccount=((String)entry.getKey()).substring(7);
						appConfig.removePref("bioHint" + userAccount, false);
						appConfig.setBioHint(userAccount, showTip);
					}
				}
			}

			appConfig.putBoolean("NewSharedPreferences", true, false);
		}

		try {
			// cachedAccount receives this package's version name. A NameNotFoundException is only
			// printed.
			appConfig.cachedAccount=getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		appConfig.cacheFile=getFilesDir();

		appConfig.appName=(String)getResources().getText(R.string.app_name);

		twidWebHelper=TwidWebHelper.getInstance(this);

		toolBar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);

		recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);

		// navIcons must exist and drawerAdapter must be built before refreshNavDrawer runs,
		// because it clears the list and writes into the adapter.
		navTitles=getResources().getStringArray(R.array.nav_drawer_items);
		navIcons=new ArrayList<Integer>();

		drawerAdapter=new NavigationDrawerAdapter(this, navTitles, navIcons, "", "");

		refreshNavDrawer();

		recyclerView.setAdapter(drawerAdapter);

		// Returns true only when a single tap completes, so scrolling is not treated as a
		// selection.
		final GestureDetector gestureDetector=new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});

		// Handles taps on the drawer list itself. onInterceptTouchEvent does all the work, and the
		// other two callbacks are empty.
		recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
				float touchX=motionEvent.getX();
				float touchY=motionEvent.getY();

				// Find the topmost child under the touch point
				View child=null;
				// Walks the children from last to first because later children draw on top. Each
				// child's translation is added so that moved views are hit where they appear.
				for(int index=recyclerView.getChildCount() - 1; index >= 0; index--) {
					View candidate=recyclerView.getChildAt(index);
					float translationX=candidate.getTranslationX();
					float translationY=candidate.getTranslationY();
					if(touchX >= candidate.getLeft() + translationX && touchX <= candidate.getRight() + translationX
							&& touchY >= candidate.getTop() + translationY && touchY <= candidate.getBottom() + translationY) {
						child=candidate;
						break;
					}
				}

				// Because of short-circuiting, the detector sees an event only when it lands on a
				// child. Returning true intercepts the tap's up event so the row itself does not
				// get it.
				if(child != null && gestureDetector.onTouchEvent(motionEvent)) {
					RecyclerView.ViewHolder vh=recyclerView.getChildViewHolder(child);
					int position=vh == null ? -1 : vh.getAdapterPosition();

					// Taps on position 0 are ignored
					if(position == 0)
						return false;

					drawerAdapter.selectItem(position);
					return true;
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean b) {
			}
		});

		// 1 is vertical orientation, and false means the list is not reversed.
		layoutManager=new LinearLayoutManager(this, 1, false);
		recyclerView.setLayoutManager(layoutManager);

		drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		// Redrawing the options menu when the drawer opens and closes lets onCreateOptionsMenu
		// pick the menu for the current navigationTarget.
		drawerToggle=new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.nav_drawer_open, R.string.nav_drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				invalidateOptionsMenu();
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);

		// Sync the toggle indicator with the start drawer's state
		drawerToggle.syncState();

		// Only a fresh start selects drawer position 1, the home screen. After recreation, the
		// fragment manager restores the previous fragment.
		if(savedInstanceState == null) {
			drawerAdapter.selectItem(1);
		}

		// An IPAECtoken extra of 999 jumps to the login screen, after the home selection above.
		if(getIntent().getIntExtra("IPAECtoken", 0) == 999)
			showScreen(2);

		// One-time migration that runs while rememberMe is false, after which rememberMe is set to
		// true. Log files move into Log_v1, and certificate files are renamed to hashed names.
		if(!SessionManager.getInstance().rememberMe) {
			// 將日誌從 Log 資料夾改為 Log_v1 資料夾
			LogCenter logCenter=LogCenter.getInstance();
			File logFolder=new File(logCenter.logFolder + "Log");
			File logFolder_v1=new File(logCenter.logFolder + "Log_v1");
			try {
				if(logFolder.exists() && logFolder.isDirectory()) {
					for(File file:logFolder.listFiles()) {
						String fileName=file.getName();
						if(fileName.contains("GO_plus_")) {
							// The text after the 8-character GO_plus_ prefix, up to the last
							// underscore, is hashed. Example: GO_plus_abc_1.log becomes
							// GO_plus_v1_ + sha256Hex("abc") + _1.log, renamed within the same
							// folder.
							String fileName_v1="GO_plus_v1_" + CommonUtils.sha256Hex(fileName.substring(8, fileName.lastIndexOf("_"))) + fileName.substring(fileName.lastIndexOf("_"));
							File file_v1=new File(logFolder, fileName_v1);

							boolean success=file.renameTo(file_v1);
							if(success) {
								Timber.d(fileName + " log file rename to " + file_v1.getName(), new Object[0]);
							}
							else
								Timber.d("Log File rename failed", new Object[0]);
						}
					}

					// After this rename the Log folder no longer exists, so this block finds
					// nothing on later runs. A failure is only logged.
					boolean success=logFolder.renameTo(logFolder_v1);
					if(success)
						Timber.d("Log Folder rename success", new Object[0]);
					else
						Timber.d("Log Folder rename failed", new Object[0]);
				}
			} catch(Exception e) { e.printStackTrace(); }

			// 重新命名 Cert 與 TestCert 資料夾裡的憑證
			CertCenter certCenter=new CertCenter();

			// Rename Cert Files
			File certFolder=new File(MainActivity.this.getFilesDir().getParent() + "/app_Cert");
			File testCertFolder=new File(MainActivity.this.getFilesDir().getParent() + "/app_TestCert");

			// getDir("Cert") resolves to the same app_Cert directory checked here, because getDir
			// adds the app_ prefix under the app data directory. The migrated folder then becomes
			// app_Cert_v1.
			if(certFolder.exists() && certFolder.isDirectory()) {
				File cFolder=getDir("Cert", Context.MODE_PRIVATE);
				File cFolderDest=new File(cFolder + "_v1");

				if(cFolder.exists() && cFolder.listFiles().length > 0) {
					File[] cFiles=cFolder.listFiles();

					try {
						for(File file:cFiles) {
							String fileName=file.getName();
							// Each file's alias is its name without the last extension. CertCenter
							// rewrites the key file first, then the file is renamed, so abc.p12
							// becomes sha256Hex("abc") + .p12. A name without a dot makes
							// substring throw, and the catch then skips the remaining files and
							// the folder rename.
							String keyAlias=fileName.substring(0, fileName.lastIndexOf("."));
							certCenter.rewriteKeyFile(file, keyAlias);
							String newName=CommonUtils.sha256Hex(keyAlias) + fileName.substring(fileName.lastIndexOf("."));
							File newFile=new File(cFolder, newName);

							if(file.renameTo(newFile))
								Timber.d(fileName + " cert file rename to " + newFile.getName());
							else
								Timber.d("Cert file rename failed");
						}

						boolean success=cFolder.renameTo(cFolderDest);
						if(success)
							Timber.d("Cert Folder rename success");
						else
							Timber.d("Cert Folder rename failed");
					} catch(Exception e) { e.printStackTrace(); }
				}
			}

			// Rename Test Cert Files
			if(testCertFolder.exists() && testCertFolder.isDirectory()) {
				// Applies the same steps as the Cert block to app_TestCert, moving it to
				// app_TestCert_v1.
				File tFolder=getDir("TestCert", Context.MODE_PRIVATE);
				File tFolderDest=new File(tFolder + "_v1");

				if(tFolder.exists() && tFolder.listFiles().length > 0) {
					File[] tFiles=tFolder.listFiles();

					try {
						for(File file:tFiles) {
							String fileName=file.getName();
							String keyAlias=fileName.substring(0, fileName.lastIndexOf("."));
							certCenter.rewriteKeyFile(file, keyAlias);
							String newName=CommonUtils.sha256Hex(keyAlias) + fileName.substring(fileName.lastIndexOf("."));
							File newFile=new File(tFolder, newName);

							if(file.renameTo(newFile))
								Timber.d(fileName + " test cert file rename to " + newFile.getName());
							else
								Timber.d("Test cert file rename failed");
						}

						boolean success=tFolder.renameTo(tFolderDest);
						if(success)
							Timber.d("Test cert folder rename success");
						else
							Timber.d("Test cert folder rename failed");
					} catch(Exception e) { e.printStackTrace(); }
				}
			}

			SessionManager.getInstance().rememberMe=true;
		}

		// USB debugging check
		if(AppConfig.getInstance().getBoolean2("showDebugAlert", true, false)) {
			if((Settings.Secure.getInt(getContentResolver(),Settings.Global.ADB_ENABLED, 0) > 0)) {
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage(R.string.secure_usb_debug)
						.setPositiveButton("了解，不要再顯示", new DebugAlertClickListener(this))
						.setNegativeButton("關閉", new DismissClickListener(this))
						.setCancelable(false)
						.create();
				if(!isFinishing()) {
					builder.show();
				}
				Timber.d("開發者 enable", new Object[0]);
			}
			else {
				Timber.d("開發者 not enable", new Object[0]);
			}
		}
	}

	/**
	 * Target 5, the notification list, gets its own menu; every other target uses the main menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if(navigationTarget == 5)
			getMenuInflater().inflate(R.menu.main_navigation, menu);
		else
			getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Tears down the shared helper's browser client and crypto objects and calls
		// TwidWebCrypto.clearPwdCache. It then clears the static TwidWebHelper.instance field
		// before the superclass call.
		if(twidWebHelper.browserClient != null) {
			twidWebHelper.browserClient.detach();
		}
		if(twidWebHelper.browserClient != null) {
			twidWebHelper.browserClient.destroy();
		}
		if(twidWebHelper.crypto != null) {
			twidWebHelper.crypto.destroy();
		}
		TwidWebCrypto.clearPwdCache();
		if(TwidWebHelper.instance != null) {
			TwidWebHelper.instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on any screen other than home returns to home and consumes the key. On the home
		// screen, finishAffinity closes this activity and those below it in the task with the same
		// affinity, and the key still goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(navigationTarget != 1) {
				showScreen(1);
				return true;
			}
			finishAffinity();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id=item.getItemId();
		switch(id) {

			case R.id.action_setting:
				// The settings item opens TeldadexActivity with UrlType 11 and request code 0.
				// onActivityResult turns its Position result into a screen change.
				Intent intent=new Intent(this, TeldadexActivity.class);
				intent.putExtra("UrlType", 11);
				startActivityForResult(intent, 0);
				return true;

			case R.id.action_call:
				CommonUtils.showCallDialog(this);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode) {
			case 6001:
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					SessionManager.getInstance();
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so while the launch intent carries JumpToLogin 2, each return
		// to this activity shows the login screen again.
		if(getIntent().getIntExtra("JumpToLogin", -1) == 2) {
			showScreen(2);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start. In Play Core, 2 is UPDATE_AVAILABLE and type 1 is IMMEDIATE, and
		// the update flow reports back to onActivityResult with code 1000.
		Task<AppUpdateInfo> appUpdateInfoTask=appUpdateManager.getAppUpdateInfo();

		OnSuccessListener<AppUpdateInfo> appUpdateInfoTask_1=new OnSuccessListener<AppUpdateInfo>() {
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo) {

				boolean immediateUpdateAvailable=(appUpdateInfo.updateAvailability() == 2)
						&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1));

				if(immediateUpdateAvailable) {
					try {
						appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, MainActivity.this, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The listener runs on the main thread. A failed check has no listener, so it does
		// nothing.
		appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, appUpdateInfoTask_1);
	}
}
