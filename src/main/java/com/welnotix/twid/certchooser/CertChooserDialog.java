/*
 * Shows a list of installed apps, taken from a given list of package names, each with its label
 * and icon, and reports the row the user taps or a cancel through CertListener. While building,
 * the dialog keeps only the installed packages and fills three parallel lists (labels, icons,
 * names) in one order, so a row position indexes all of them. CertAdapter draws the rows from the
 * labels and icons. A shared dismissed flag lets the row-tap handler, the Cancel button and the
 * dismiss listener together report at most one outcome.
 */
package com.welnotix.twid.certchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.twid.core.R;
import com.welnotix.twid.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class CertChooserDialog extends AlertDialog {
   
   private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(CertChooserDialog.class);
   
   /**
    * Set by whichever path closes the dialog first (a row tap, a button, or any other dismissal),
    * so later paths return early and the listener is told only once.
    */
   private boolean dismissed;
   
   /**
    * Read only when the dialog closes, so it may be assigned after construction but before the
    * user acts; if null, the dialog still closes without reporting.
    */
   public CertListener listener;
   
   private CertAdapter adapter;
   
   private ListView listView;
   
   /**
    * Package names in the same order as the adapter rows; replaced during construction by the
    * installed subset, so a row position indexes it directly.
    */
   private List<String> names;
   
   private int titleRes;
   
   private int messageRes;
   
   /**
    * Row layout for CertAdapter; it must contain views with ids android.R.id.icon and
    * android.R.id.text1, which getView looks up.
    */
   private int itemLayout;

   public CertChooserDialog(
         Context context,
         List<String> names,
         int titleRes,
         int messageRes) {
      // Uses the default selectable app row layout.
      this(context, names, titleRes, messageRes, R.layout.twid_list_item_app_selectable);
   }
   
   private CertChooserDialog(
         Context context,
         List<String> names,
         int titleRes,
         int messageRes,
         int itemLayout) {
      super(context);
      this.titleRes = titleRes;
      this.messageRes = messageRes;
      this.itemLayout = itemLayout;
      this.names = names;
      // Runs last, after every field it reads (titleRes, messageRes, itemLayout, names) has been
      // assigned.
      buildContent();
   }
   
   /**
    * Loads an app's icon from that app's own resources at the highest standard density, which
    * gives the sharpest image when scaled down; if that yields null, it falls back to the
    * PackageManager's icon.
    */
   private static Drawable loadPackageIcon(Context context, PackageInfo pkgInfo) {
      Drawable icon = null;
      try {
         icon = context.createPackageContext(pkgInfo.packageName,
               Context.CONTEXT_IGNORE_SECURITY)
               .getResources()
               .getDrawableForDensity(
                     pkgInfo.applicationInfo.icon,
                     DisplayMetrics.DENSITY_XXXHIGH, null);
      } catch (PackageManager.NameNotFoundException e) {
         // The package was just resolved by getPackageInfo in buildContent, so failing to open its
         // context is treated as impossible rather than handled.
         throw new AssertionError(e);
      }
      
      if (icon == null) {
         icon = pkgInfo.applicationInfo.loadIcon(context.getPackageManager());
      }
      
      return icon;
   }
   
   private void buildContent() {
      // Only a row tap, the Cancel button or other dismissals such as Back can close the dialog.
      setCanceledOnTouchOutside(false);
      
      setTitle(titleRes);
      
      final OnClickListener actionListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (dismissed) return;
         
            // No row chosen yet, which is the usual case for Cancel because a row tap closes the
            // dialog itself; the handler returns without reporting, and the AlertDialog's own
            // dismissal after a button click then reaches the dismiss listener, which reports the
            // cancel.
            if (adapter.selectedIndex < 0) {
               if (which == DialogInterface.BUTTON_POSITIVE)
                  DialogUtil.showAlert(getContext(), titleRes, messageRes);
               return;
            }
            
            // Marked before dismiss() so the dismiss listener, which runs as a result, sees the
            // flag and does not also report a cancel.
            dismissed = true;
            dismiss();
            if (listener == null) return;
            
            if (which == DialogInterface.BUTTON_NEGATIVE) {
               listener.onCancelled();
            }
         }
      };
      
      setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getContext().getString(R.string.twid_btn_cancel),
            actionListener);
      
      // Catches closings that did not pass through the click handlers, such as Back, and reports
      // them as a cancel.
      setOnDismissListener(new OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface arg0) {
            if (dismissed) return;
            dismissed = true;
            if (listener != null) listener.onCancelled();
         }
      });
      
      // Three parallel lists filled in one loop: each package is appended to all three or to none,
      // keeping their indexes aligned.
      final ArrayList<Drawable> icons = new ArrayList<>();
      final ArrayList<String> appNames = new ArrayList<>();
      final List<String> existingNames = new ArrayList<>();
      PackageManager pm = getContext().getPackageManager();
      for (String name : names) {
         try {
            PackageInfo info = pm.getPackageInfo(name, 0);
            // A package is added only when the returned name matches the one requested; names that
            // are not installed throw NameNotFoundException and are skipped silently.
            if (info.packageName.equals(name)) {
               log.debug("loadPackageInfo: found installed {}", name);
               appNames.add(info.applicationInfo.loadLabel(pm).toString());
               icons.add(loadPackageIcon(getContext(), info));
               existingNames.add(name);
            }
         } catch (PackageManager.NameNotFoundException e) {
            // DO NOTHING
         }
      }
      // Example: names [a, b, c] with b not installed gives rows for a and c, and names becomes
      // [a, c], so tapping row 1 reports c.
      names = existingNames;
      
      final LayoutInflater factory = LayoutInflater.from(getContext());
      // Inflated without a parent because the dialog hosts it through setView.
      listView = (ListView) factory.inflate(R.layout.twid_dialog_custom_cert_chooser, null);
      setView(listView);
      
      if (adapter == null) {
         adapter = new CertAdapter(getContext(), icons, appNames, itemLayout);
      }
      
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap both selects and confirms: the flag is set before dismiss() so the dismiss
            // listener stays silent, and the package name is read at the same position in the
            // filtered names.
            adapter.selectedIndex = position;
            dismissed = true;
            dismiss();
            if (listener != null) {
               listener.onCertSelected(names.get(position));
            }
         }
      });
   }
   
   /**
    * Adapter over parallel icon and label lists; positions double as item ids, and selectedIndex
    * stays -1 until a row is tapped.
    */
   public static final class CertAdapter extends BaseAdapter {
      
      /**
       * Caches a row's child views in the row's tag so recycled rows skip findViewById.
       */
      public static final class AdapterViewHolder {
         public ImageView icon;
         public TextView label;
      }
      
      public int selectedIndex = -1;
      
      private final List<Drawable> icons;
      
      private final List<String> labels;
      
      private Context context;
      
      private final int itemLayout;
      
      public CertAdapter(
            Context context,
            List<Drawable> icons,
            List<String> labels,
            int itemLayout) {
         // Rows are built from both lists at the same position, so unequal sizes are rejected up
         // front.
         if(icons.size() != labels.size()) {
            throw new IllegalArgumentException("icon and text list size do not match");
         }
         this.context = context;
         this.icons = icons;
         this.labels = labels;
         this.itemLayout = itemLayout;
      }

      @Override
      public int getCount() {
         return labels.size();
      }

      @Override
      public Object getItem(int position) {
         // Out-of-range positions return null instead of throwing.
         if(position < 0 || position >= labels.size()) {
            return null;
         }
         return labels.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View view;
         AdapterViewHolder holder;
         
         // A recycled row already carries its holder as its tag; only new rows are inflated and
         // tagged.
         if (convertView == null) {
            view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            holder = new AdapterViewHolder();
            holder.icon = (ImageView) view.findViewById(android.R.id.icon);
            holder.label = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
         } else {
            view = convertView;
            holder = (AdapterViewHolder) convertView.getTag();
         }
         
         Drawable icon = icons.get(position);
         holder.icon.setImageDrawable(icon);
         holder.label.setText(labels.get(position));
         
         return view;
      }
      
   }
   
   /**
    * At most one of these is called per dialog, when it closes.
    */
   public static interface CertListener {
      
      public void onCancelled();
      
      /**
       * Receives the package name of the tapped row.
       */
      public void onCertSelected(String pkgName);
      
   }
   
}
