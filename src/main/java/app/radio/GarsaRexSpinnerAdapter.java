/*
 * Builds both the spinner rows and the drop-down rows from the same string list. Each time it
 * inflates a fresh spinner_online_open_item view and sets its text, so recycled views are never
 * reused.
 */
package app.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

import java.util.ArrayList;

public class GarsaRexSpinnerAdapter extends ArrayAdapter<String> {

    public ArrayList<String> items;
    public Context context;
    /**
     * When false, row text is forced to black; when true, the layout's own color stays.
     */
    public boolean coloredText = true;

    public GarsaRexSpinnerAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.spinner_online_open_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    /**
     * The parent is passed with attachToRoot false, so the view gets the parent's layout params
     * but is returned unattached.
     */
    public View createItemView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.spinner_online_open_item, parent, false);

        TextView title = (TextView) view.findViewById(R.id.spinner_online_open_item);
        title.setText(items.get(position));
        if (!coloredText) {
            title.setTextColor(context.getResources().getColor(android.R.color.black));
        }

        return view;
    }
}
