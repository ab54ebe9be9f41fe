/*
 * Feeds a ListView of certificate information, drawing each InfoItem with one of four layouts
 * picked by its viewType. getView inflates a layout only when no recycled view is given. It caches
 * that layout's TextViews in a CertViewHolder stored as the view's tag, then copies into them only
 * the item strings its type uses. Labels and titles are drawn black and values in the grayDark
 * color.
 */
package app.radio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

import java.util.ArrayList;

import app.model2.InfoItem;

public class CertInfoAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<InfoItem> items;

	public CertInfoAdapter(Context context, ArrayList<InfoItem> items) {
		this.context = context;
		this.items = items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The list recycles views per type, so every viewType must lie in 0 to 3 to stay within
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).viewType;
	}

	/**
	 * Must match the four layouts handled in getView.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		InfoItem item = items.get(position);
		int listViewItemType = items.get(position).viewType;

		CertViewHolder holder;

		// Recycling is keyed by view type, so a reused convertView always carries a holder built
		// for the same type as this item.
		if (convertView == null) {
			holder = new CertViewHolder();
			// 0: two lines, 1: button, 2: certificate status, 3: title
			switch (listViewItemType) {
			// Type 0 uses the platform two-line item, so its ids come from android.R rather than
			// the app's resources.
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						android.R.layout.simple_list_item_2, null);
				holder.primaryText = (TextView) convertView
						.findViewById(android.R.id.text1);
				holder.primaryText.setTextColor(Color.BLACK);

				holder.secondaryText = (TextView) convertView
						.findViewById(android.R.id.text2);
				holder.secondaryText.setTextColor(context.getResources()
						.getColor(R.color.grayDark));
				break;

			// Only text1 of this layout is looked up; any other view in it is left as inflated.
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_info_button, null);
				holder.primaryText = (TextView) convertView
						.findViewById(android.R.id.text1);
				holder.primaryText.setTextColor(Color.BLACK);
				break;

			case 2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_cert_info, null);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.cert_status_text);
				holder.statusText.setTextColor(Color.BLACK);

				holder.statusValue = (TextView) convertView
						.findViewById(R.id.cert_status);
				holder.statusValue.setTextColor(context.getResources()
						.getColor(R.color.grayDark));

				holder.startDayLabel = (TextView) convertView
						.findViewById(R.id.cert_start_day_text);
				holder.startDayLabel.setTextColor(Color.BLACK);
				holder.startDayText = (TextView) convertView
						.findViewById(R.id.cert_start_day);
				holder.startDayText.setTextColor(context.getResources()
						.getColor(R.color.grayDark));

				holder.endDayLabel = (TextView) convertView
						.findViewById(R.id.cert_end_day_text);
				holder.endDayLabel.setTextColor(Color.BLACK);
				holder.endDayText = (TextView) convertView
						.findViewById(R.id.cert_end_day);
				holder.endDayText.setTextColor(context.getResources().getColor(
						R.color.grayDark));

				holder.idLabel = (TextView) convertView
						.findViewById(R.id.cert_id_text);
				holder.idLabel.setTextColor(Color.BLACK);
				holder.idText = (TextView) convertView
						.findViewById(R.id.cert_id);
				holder.idText.setTextColor(context.getResources().getColor(
						R.color.grayDark));
				break;

			case 3:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_cert_manage, null);
				holder.itemTitle = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.itemTitle.setTextColor(Color.BLACK);
				break;

			default:
				break;
			}
			convertView.setTag(holder);

		} else {
			holder = (CertViewHolder) convertView.getTag();
		}

		// Each branch writes only the holder fields its type filled in; the other fields stay null
		// for this view.
		if (listViewItemType == 1) {
			holder.primaryText.setText(item.primaryText);
		} else if (listViewItemType == 0) {
			holder.primaryText.setText(item.primaryText);
			holder.secondaryText.setText(item.secondaryText);
		} else if(listViewItemType == 2){
			holder.statusText.setText(item.statusText);
			holder.statusValue.setText(item.statusValue);
			holder.startDayLabel.setText(item.startDayLabel);
			holder.startDayText.setText(item.startDayText);
			holder.endDayLabel.setText(item.endDayLabel);
			holder.endDayText.setText(item.endDayText);
			holder.idLabel.setText(item.idLabel);
			holder.idText.setText(item.idText);
		} else if (listViewItemType == 3) {
			holder.itemTitle.setText(item.itemTitle);
		}
		
		return convertView;
	}

	/**
	 * Caches the TextViews of one row. Which fields are set depends on the view type the row was
	 * inflated for, so a field of another type reads as null.
	 */
	public class CertViewHolder {
		public TextView primaryText;
		public TextView secondaryText;
		
		public TextView statusText;
		public TextView statusValue;
		public TextView startDayLabel;
		public TextView startDayText;
		public TextView endDayLabel;
		public TextView endDayText;
		public TextView idLabel;
		public TextView idText;
		public TextView itemTitle;
	}
}
