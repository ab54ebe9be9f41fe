/*
 * Fills a RecyclerView navigation drawer with a header followed by one row per title. Position 0
 * is the header showing userName and accountNumber. Each position p above 0 shows titles[p-1] and
 * icons[p-1]; rows whose icon is the app drawable become section rows, and the rest are normal,
 * selectable rows. selectItem moves the highlight, rebinds the old and new rows and reports the
 * choice to the hosting activity.
 */
package app.radio;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrilio.capitalmobiwizard.R;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static interface OnNavigationItemListener {

		public void onItemSelected(int position);
	}

	public int selectedPosition;
	public OnNavigationItemListener listener;
	public String[] titles;
	public ArrayList<Integer> icons;
	public String userName;
	public String accountNumber;

	public NavigationDrawerAdapter(Activity activity, String[] titles,
			ArrayList<Integer> icons, String userName, String accountNumber) {
		this.titles = titles;
		this.icons = icons;
		this.userName = userName;
		this.accountNumber = accountNumber;
		// The activity must implement OnNavigationItemListener, or this cast throws
		// ClassCastException.
		listener = (OnNavigationItemListener) activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		NavViewHolder holder = null;
		if (viewType == 0) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.navigation_drawer_header, parent, false);
			holder = new NavViewHolder(v, viewType);
		} else if (viewType == 1 || viewType == 2) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.navigation_drawer_row_item, parent, false);

			v.setMinimumHeight((int) parent.getContext().getResources()
					.getDimension(R.dimen.navigation_drawer_item_height));
			holder = new NavViewHolder(v, viewType);
		}

		// getItemViewType yields only 0, 1 or 2, so a holder is always built here.
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		NavViewHolder vh = (NavViewHolder) holder;
		if (vh.rowType == 2) {
			vh.titleText.setText(titles[position - 1]);
			vh.iconView.setImageResource(icons.get(position - 1));
			// The last row uses drawables for both states, while other rows use plain colors. With
			// three titles the count is 4, and position 3 is that last row.
			if (selectedPosition == position) {
				if (position == getItemCount() - 1) {
					vh.itemView
							.setBackgroundResource(R.drawable.bg_nav_selection);
				} else {
					vh.itemView
							.setBackgroundColor(vh.itemView
									.getContext().getResources()
									.getColor(R.color.nav_bg_selection));
				}
			} else {
				if (position == getItemCount() - 1) {
					vh.itemView
							.setBackgroundResource(R.drawable.bg_nav_bottom);
				} else {
					vh.itemView.setBackgroundColor(Color.TRANSPARENT);
				}
			}

		} else if (vh.rowType == 1) {
			vh.itemView.setBackgroundResource(R.drawable.bg_nav_section);
			vh.titleText.setTextColor(vh.itemView
					.getContext().getResources()
					.getColor(R.color.nav_sectioin_text));
			vh.titleText.setText(titles[position - 1]);
			vh.iconView.setImageResource(icons.get(position - 1));
		} else {
			vh.nameText.setText(userName);
			vh.accountText.setText(accountNumber);
		}
	}

	@Override
	public int getItemViewType(int position) {
		boolean isNameHeaderIndex = position == 0;
		if (isNameHeaderIndex) {
			return 0;
		} else {
			if (isAppIconAt(position)) {
				return 1; // section
			} else {
				return 2; // normal
			}

		}
	}

	/**
	 * icons needs at least as many entries as titles, since positions 1 to titles.length read
	 * icons at p-1.
	 */
	@Override
	public int getItemCount() {
		// one extra row for the header
		return titles.length + 1;
	}

	public static class NavViewHolder extends RecyclerView.ViewHolder {

		public TextView titleText;
		public ImageView iconView;
		public TextView nameText;
		public TextView accountText;
		public int rowType;

		public NavViewHolder(View v, int type) {
			super(v);
			if (type == 2) {
				titleText = (TextView) v.findViewById(R.id.rowTitle);
				iconView = (ImageView) v.findViewById(R.id.rowIcon);
				rowType = 2;
			} else if (type == 1) {
				titleText = (TextView) v.findViewById(R.id.rowTitle);
				iconView = (ImageView) v.findViewById(R.id.rowIcon);
				rowType = 1;
			} else {
				nameText = (TextView) v.findViewById(R.id.name);
				accountText = (TextView) v.findViewById(R.id.account);
				rowType = 0;
			}
		}
	}

	/**
	 * Takes an adapter position of 1 or more; position 0 would read icons at index -1 and throw.
	 */
	public final boolean isAppIconAt(int position) {
		if (icons.get(position - 1) == R.drawable.ic_navigation_captital_app) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Section rows are ignored. Otherwise both the previous and the new positions are rebound so
	 * the old highlight clears. selectedPosition starts at 0, the header, so the first call only
	 * rebinds the header.
	 */
	public void selectItem(int position) {
		if (isAppIconAt(position) == false) {
			int lastSelectedPosition = selectedPosition;
			selectedPosition = position;
			notifyItemRangeChanged(lastSelectedPosition, 1);
			notifyItemRangeChanged(position, 1);
			if (listener != null) {
				listener.onItemSelected(position);
			}
		}

	}
}
