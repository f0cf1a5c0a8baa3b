/*
 * Builds RecyclerView rows for a list held by reference: onCreateViewHolder inflates a row layout
 * chosen by the adapter-wide view type, and onBindViewHolder tags the row and its image and
 * plus/minus buttons with the bound position and colours the background. The adapter registers
 * itself as each row's click handler, so every row click goes through onClick to one
 * BaseItemClickListener. The list and the listener can come from the full constructor or from the
 * setters, but both must be set before the adapter is attached or clicked.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.R;

import java.util.ArrayList;

/**
 * Generic list adapter. Rows are striped, and their click reports the bound position to a single
 * listener. Every row takes the view type given to the constructor (1 when none is given).
 */
public class BaseRecyclerViewAdapter<T extends Iterable<T>> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder>     implements View.OnClickListener {
    /**
     * Stored as given, not copied, so getItems and removeItem act on the caller's own list; stays
     * null with the Context-only constructor until setDataSources is called.
     */
    private ArrayList<T> dataSources;
    private BaseItemClickListener baseItemClickListener;

    private Context mContext;
    private static final String LOG_TAG = "BaseRecyclerViewAdapter";
    private static final int ACCOUNT_ROW_VIEW_TYPE = 1;
    private static final int CONTACT_ROW_VIEW_TYPE = 2;
    /**
     * Returned for every position, so all rows share one layout; 1 selects account_note_row, 2
     * selects item_row, and any other value falls back to account_note_row.
     */
    private int itemViewType = ACCOUNT_ROW_VIEW_TYPE;


    /**
     * Leaves the list and the listener null, so getItemCount throws and clicks fail until both
     * setters have been called.
     */
    public BaseRecyclerViewAdapter(Context context){
        mContext = context;
    }
    public BaseRecyclerViewAdapter(Context context,  int  viewType, ArrayList<T> data, BaseItemClickListener listener) {
        mContext = context;
        itemViewType = viewType;
        baseItemClickListener = listener;
        dataSources = data;
    }

    @Override
    public void onClick(final View view) {
        // The tag is the Integer position that onBindViewHolder put on the row, and the listener
        // must be non-null here.
        baseItemClickListener.onItemClick(view, (Integer)view.getTag());
    }

    public void setDataSources(ArrayList<T> data) {
        dataSources = data;
    }
    public void setBaseItemClickListener(BaseItemClickListener listener) {
        baseItemClickListener = listener;
    }

     // Provide a reference to the views for each data item
    static class ViewHolder extends RecyclerView.ViewHolder  {
        private View layout;

        private ImageView itemImage;
        private TextView desc1;
        private TextView desc2;
        private TextView price;
        private TextView errorMsg;
        private TextView itemNumber;
        private TextView qty;
        private TextView availQty;
        private ImageButton plusBtn;
        private ImageButton minusBtn;
        private TextView boQty;
        private TextView cartDesc;
        private ImageView pickupIcon;
        public ViewHolder(View v) {
            super(v);
            layout = v;

            itemImage = (ImageView) v.findViewById(R.id.itemImage);
            desc1 = (TextView) v.findViewById(R.id.desc1);
            desc2 = (TextView) v.findViewById(R.id.desc2);
            price = (TextView) v.findViewById(R.id.price);
            errorMsg = (TextView) v.findViewById(R.id.errorMsg);
            itemNumber = (TextView) v.findViewById(R.id.itemNumber);
            qty = (TextView) v.findViewById(R.id.qty);
            availQty = (TextView) v.findViewById(R.id.availQty);
            boQty = (TextView) v.findViewById(R.id.boQty);
            cartDesc = (TextView) v.findViewById(R.id.cartDesc);
            pickupIcon = (ImageView) v.findViewById(R.id.pickupIcon);
            plusBtn = v.findViewById(R.id.plusBtn);
            minusBtn = v.findViewById(R.id.minusBtn);
        }

        /**
         * layout is the same view as itemView, so this sets the tag that onClick later reads.
         */
        public void fillContent(Context context, BaseRecyclerViewAdapter adapter, int position)  {
            layout.setTag(position);
        }
    }

    public static interface BaseItemClickListener {
        public void onItemClick(View view, int position);
    }


     // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if( viewType == ACCOUNT_ROW_VIEW_TYPE ) {
             // create a new view
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.account_note_row, parent, false);

            ViewHolder vh = new ViewHolder(v);
            // The adapter itself is the handler, which is why clicks arrive in onClick rather than
            // in a per-row lambda.
            vh.itemView.setOnClickListener(this);
            return vh;
        } else if( viewType == CONTACT_ROW_VIEW_TYPE ) {
            // create a new view
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.item_row, parent, false);

            ViewHolder vh = new ViewHolder(v);
            vh.itemView.setOnClickListener(this);
            return vh;
        } else {
            // create a new view
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.account_note_row, parent, false);

            ViewHolder vh = new ViewHolder(v);
            vh.itemView.setOnClickListener(this);
            return vh;
        }
    }

     // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fillContent(mContext, this, position);
        holder.itemView.setTag(position);
        // Both row layouts must contain itemImage, plusBtn and minusBtn, because findViewById
        // leaves these fields null otherwise and setTag would then throw.
        holder.itemImage.setTag(position);
        holder.plusBtn.setTag(position);
        holder.minusBtn.setTag(position);

        // Even positions such as 0 and 2 get the light tint rgb(247, 248, 253) and odd positions
        // get white, so recycled rows are recoloured on every bind.
        if (position%2 == 0) {
            holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
        } else {
            holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
        }
    }

    @Override
    public int getItemCount() {
        return dataSources.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    public ArrayList<T> getItems() {
        return dataSources;
    }

    public T getItem(final int position) {
        // Out-of-range positions, for example -1 or a value equal to the list size, give null
        // instead of throwing.
        if (!isPositionValid(position)) {
            return null;
        }

        return dataSources.get(position);
    }

    public T removeItem(final int position) {
        if (!isPositionValid(position)) {
            return null;
        }
        // Removes from the shared list without notifying the RecyclerView, so the caller must call
        // notifyItemRemoved or a similar method to rebind rows and refresh their position tags.
        return dataSources.remove(position);
    }

    private boolean isPositionValid(final int position) {
        return position >= 0 && position < dataSources.size();
    }

}
