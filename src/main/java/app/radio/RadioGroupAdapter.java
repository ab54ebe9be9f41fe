/*
 * Backs a list of radio-button rows filtered by a text query, with one selected row. The filter
 * builds a case-insensitive substring match over items into filteredItems. Every position,
 * including selectedPosition, refers to filteredItems, not items. Rows whose item is a key in
 * edits also show an EditText, whose text is written back into edits. When maxLength is positive,
 * that text is capped, with ASCII characters counting one and all others two.
 */
package app.radio;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;

import com.velrilio.capitalmobiwizard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioGroupAdapter extends BaseAdapter implements Filterable {
    public ArrayList<String> items = null;
    public ArrayList<String> filteredItems = null;
    /**
     * The map is shared with the caller: keys decide which rows get an EditText, and values hold
     * the current text, updated as the user types.
     */
    public HashMap<String,String> edits = new HashMap<>();
    public String query;
    /**
     * -1 means nothing is selected; any other value indexes filteredItems.
     */
    public int selectedPosition = -1;
    /**
     * A value of zero or less turns off the length filter.
     */
    public int maxLength = -1;

    public LayoutInflater inflater;

    public RadioGroupAdapter(Context context, ArrayList<String> items, HashMap<String,String> edits, int selectedPosition, int maxLength) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // Both fields start as the same list object; filtering later replaces filteredItems with a
        // new list and leaves items alone.
        this.filteredItems = items;
        this.edits = edits;
        this.selectedPosition = selectedPosition;
        this.maxLength = maxLength;
    }

    /**
     * Returns null when nothing is selected or when a filter has shrunk the list below the stored
     * index, e.g. selectedPosition 5 after a filter leaves 3 rows.
     */
    public String getSelectedItem() {
        if(selectedPosition >= 0) {
            if (selectedPosition >= filteredItems.size()) {
                return null;
            } else {
                return filteredItems.get(selectedPosition);
            }
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position in the current filtered list, so it changes when the filter
        // changes.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new ItemFilter();
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
     * filteredItems is only swapped on the UI thread.
     */
    public class ItemFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased once, and each item is lowercased in the loop; an empty
            // query matches every item because every string contains "".
            query = constraint.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            final ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++) {
                final String item = items.get(i);
                if (item.toLowerCase().contains(query)) {
                    list.add(item);
                }
            }
            filterResults.values = list;
            filterResults.count = list.size();
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // selectedPosition is not reset here, so after a new filter it may point to a
            // different item or past the end.
            filteredItems = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view = convertView;
        if(view == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.adapter_radio_group, null);

            viewHolder.radioButton = (RadioButton) view.findViewById(R.id.radioButton);
            viewHolder.editText = (EditText) view.findViewById(R.id.editText);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final String item = filteredItems.get(position);
        viewHolder.radioButton.setText(item);
        // The listener is replaced on every bind so that it captures this row's position; a
        // recycled view would otherwise report its old position.
        viewHolder.radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });

        // The old watcher must come off before setText below, or filling a recycled row would
        // write this item's text into the previous item's edits entry.
        if (viewHolder.textWatcher != null) {
            viewHolder.editText.removeTextChangedListener(viewHolder.textWatcher);
            viewHolder.textWatcher = null;
        }
        if (edits.containsKey(item)) {
            viewHolder.editText.setVisibility(View.VISIBLE);
            viewHolder.editText.setText(edits.get(item));
            viewHolder.textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field stores "" rather than removing the key, so the row keeps
                    // its EditText.
                    if(s!=null && s.length() > 0) {
                        edits.put(item, s.toString());
                    } else {
                        edits.put(item, "");
                    }
                }
            };
            viewHolder.editText.addTextChangedListener(viewHolder.textWatcher);
        } else {
            viewHolder.editText.setVisibility(View.GONE);
        }

        // setFilters replaces any filters already on the EditText rather than adding to them.
        if (maxLength > 0) {
            // Limits the text length, counting non-ASCII characters as two
            viewHolder.editText.setFilters(new InputFilter[]{
                    new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // An empty source is a deletion, which never adds length, so it is
                            // accepted unchanged.
                            if(source.length() == 0) {
                                return null;
                            }
                            // When the new text equals the existing text, as when setText refills
                            // the same value, it is accepted without counting.
                            if(!source.toString().equals(dest.toString())) {
                                int dlen = 0;
                                // Counts the width of the text before the replaced range, stopping
                                // early once the running total passes maxLength.
                                for (int i = 0; i < dstart && dlen <= maxLength ; i++) {
                                    if (dest.charAt(i) < 128)
                                        dlen = dlen + 1;
                                    else
                                        dlen = dlen + 2;
                                }
                                // Counts the text after the replaced range [dstart, dend), reusing
                                // dend as the index because it is not needed afterwards.
                                for (; dend < dest.length() && dlen <= maxLength ; dend++) {
                                    if (dest.charAt(dend) < 128)
                                        dlen = dlen + 1;
                                    else
                                        dlen = dlen + 2;
                                }
                                // If the text that is kept already exceeds the limit, the
                                // insertion is rejected.
                                if(dlen > maxLength) {
                                    return "";
                                }

                                int i;
                                // Counts the inserted characters until the total passes maxLength;
                                // i ends one past the character that went over.
                                for (i = 0; i < source.length() && dlen <= maxLength ; i++) {
                                    if (source.charAt(i) < 128)
                                        dlen = dlen + 1;
                                    else
                                        dlen = dlen + 2;
                                }
                                // Drops the character that went over. With maxLength 4, "ab" and
                                // the insert "中c": 2 + 2 = 4, then c makes 5 with i = 2, so only
                                // "中" is kept.
                                if(dlen > maxLength) {
                                    return source.subSequence(0,i-1);
                                } else {
                                    return source.subSequence(0,i);
                                }
                            } else {
                                return null;
                            }
                        }
                    }
            });
        }

        // This runs after the listener above is set, so a change of checked state here calls this
        // row's listener, which can update selectedPosition and refresh the list.
        if(selectedPosition>=0 && position==selectedPosition) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }

        return view;
    }

    /**
     * The watcher is kept with the row so that it can be taken off when the view is reused for
     * another item.
     */
    public class ViewHolder {
        public RadioButton radioButton;
        public EditText editText;
        public TextWatcher textWatcher;
    }
}
