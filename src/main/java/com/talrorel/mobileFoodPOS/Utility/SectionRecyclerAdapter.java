/*
 * Flattens a list of option sections into one RecyclerView list, with one header position after
 * each section's rows. setupMenuOptionList builds a map from flat position to section and row. The
 * constructor calls it, and it can be called again to swap in new data. getItemViewType,
 * onBindViewHolder and getIndexPathFromPosition all read that map, and getItemCount returns its
 * running total. Both view types inflate the same row layout and differ only in whether the arrow
 * is shown.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.Activity.OrderDetailRecyclerViewAdapter;
import com.talrorel.mobileFoodPOS.Object.MenuOption;
import com.talrorel.mobileFoodPOS.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class SectionRecyclerAdapter extends RecyclerView.Adapter<SectionRecyclerAdapter.SectionViewHolder>
                implements View.OnClickListener {

    private Context mContext;
    private OrderDetailRecyclerViewAdapter.CustomItemClickListener customItemClickListener;
    private List<List<MenuOption>> menuOptionList;
    /**
     * Keys are flat adapter positions of option rows only; a position with no entry is treated as
     * a header.
     */
    private Map<Integer, SectionRecyclerAdapter.IndexPath> indexPathMap;
    private int sectionCount;
    /**
     * Total flat positions: every option row plus one per section, including sections with no
     * options.
     */
    private int itemCount;
    /**
     * View type codes returned by getItemViewType and checked both in onCreateViewHolder and in
     * the holder constructor.
     */
    private static final int HEADER_ROW = 1001;
    private static final int ITEM_ROW = 1002;

    public SectionRecyclerAdapter(Context context, List<List<MenuOption>> menuOptionList) {
        mContext = context;
        setupMenuOptionList(menuOptionList);
    }

    /**
     * Stores the sectioned option list and rebuilds the position-to-IndexPath map
     * together with the section and item counts.
     */
    public void setupMenuOptionList(List<List<MenuOption>> menuOptionList) {
        this.menuOptionList = menuOptionList;
        indexPathMap = new HashMap<Integer, SectionRecyclerAdapter.IndexPath>();
        SectionRecyclerAdapter.IndexPath headerPath = new SectionRecyclerAdapter.IndexPath(0, 0);
        // Position 0 is seeded here and then overwritten by the first row when the first section
        // has options.
        indexPathMap.put(0, headerPath);

        sectionCount = 0;
        itemCount = 0;
        sectionCount = menuOptionList.size();
        itemCount = 0;

        // Walk every section and row, mapping each running position to its IndexPath;
        // one extra position is counted per section.
        for (int i = 0; i < sectionCount; i++) {
            List<MenuOption> section = menuOptionList.get(i);
            for (int j = 0; j < section.size(); j++) {
                IndexPath indexPath = new IndexPath(i, j);
                indexPathMap.put(itemCount, indexPath);
                itemCount++;
            }
            // This extra position comes after the section's rows and never enters the map. For
            // example, sections of 2 and 1 options map positions 0, 1 and 3, leave 2 and 4 as
            // headers, and give 5 positions in total.
            itemCount++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position missing from the map, including each per-section extra position, reports as
        // a header.
        return indexPathMap.containsKey(position) ? ITEM_ROW : HEADER_ROW;
    }

    /**
     * Create view holder for a header if view type is header, or for a row if view
     * type is item row; any other view type yields null.
     */
    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SectionViewHolder viewHolder = null;
        if (viewType == HEADER_ROW) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_option_row, parent, false);
            viewHolder = new SectionViewHolder(itemView, viewType);
        } else if (viewType == ITEM_ROW) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_option_row, parent, false);
            viewHolder = new SectionViewHolder(itemView, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SectionViewHolder SectionViewHolder, int position) {
        SectionRecyclerAdapter.IndexPath indexPath = indexPathMap.get(position);
        // Header positions have no entry, so no option text is bound to them.
        if (indexPath == null) {
            return;
        }
        MenuOption menuOption = menuOptionList.get(indexPath.section).get(indexPath.row);
        SectionViewHolder.fillContent(menuOption);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    /**
     * Returns null for header positions and for positions past the end.
     */
    public SectionRecyclerAdapter.IndexPath getIndexPathFromPosition(int position) {
        return indexPathMap.get(position);
    }

    /**
     * Holds a row's title and arrow; the arrow is hidden for headers.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder  {
        private TextView title;
        private ImageView arrow;

        public SectionViewHolder(View itemView, int viewType) {
            super(itemView);
            title = itemView.findViewById(R.id.selectOption);
            arrow = itemView.findViewById(R.id.imageView1);
            // Arrow visibility is set once, when the holder is created, because each holder serves
            // a single view type.
            if (viewType == HEADER_ROW) {
                arrow.setVisibility(View.GONE);
            } else if (viewType == ITEM_ROW) {
                arrow.setVisibility(View.VISIBLE);
            }
        }

        public void fillContent(@Nonnull MenuOption menuOption) {
            title.setText(menuOption.getDesc());
        }
    }

    /**
     * Section and row of an option within the sectioned option list.
     */
    static class IndexPath {
        public int section = 0;
        public int row = 0;

        /**
         * Leaves both fields at their default of 0, which points at the first row of the first
         * section.
         */
        public IndexPath() {}

        public IndexPath(int section, int row) {
            this.section = section;
            this.row = row;
        }
    }

    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag must hold an Integer position; the cast unboxes it before
        // forwarding it to the listener.
        customItemClickListener.onItemClick(view, (int)view.getTag());
    }
}
