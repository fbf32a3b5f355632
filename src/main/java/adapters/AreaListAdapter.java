/*
 * Feeds a list widget from a list of maps. getCount sizes it, getView reuses or inflates a
 * TextView row and fills it from that row's map, and updateData swaps the list and tells attached
 * views to redraw.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.ids.LayoutIds;

import java.util.List;
import java.util.Map;

/**
 * City search results, one row per result showing its "city"; a null list shows no rows.
 */
public class AreaListAdapter extends BaseAdapter {

    private final Context context;
    private List rows;

    public AreaListAdapter(Context context, List rows) {
        this.context = context;
        this.rows = rows;
    }

    public void updateData(List rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the item layout's root must be a TextView, or the cast
        // fails.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutIds.item_area, parent, false));
        // Each element must be a Map whose "city" value is a String; any other type fails the
        // cast.
        row.setText((String) ((Map) rows.get(position)).get("city"));
        return row;
    }
}
