/*
 * Binds a list of OpenPO records to RecyclerView rows. Each row shows the ETA, the vendor code and
 * name, the PO line and number, and the quantity with its unit. onBindViewHolder stores each row's
 * adapter position as the tag of its root view. onClick reads that tag back and passes the view
 * and the position to the listener given to setCustomItemClickListener. Rows alternate between two
 * background colours by position.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.Object.OpenPO;
import com.talrorel.mobileFoodPOS.R;

import java.util.ArrayList;
import java.util.List;

class MyOpenPOAdapter extends RecyclerView.Adapter<MyOpenPOAdapter.ViewHolder> implements View.OnClickListener{
        /**
         * The adapter keeps the list reference it is given, so indexes in onBindViewHolder and
         * getItemCount refer to that same list.
         */
        private List<OpenPO> openPOList;
        private Context mContext;
        private Boolean resetFlag = false;
        private Boolean selectAllFlag = resetFlag;
        private MyOpenPOAdapter.CustomItemClickListener customItemClickListener;

        @Override
        public void onClick(View v) {
                // Reads back the position that onBindViewHolder stored as the row's tag, so the
                // clicked view must be a row root bound by this adapter.
                final int itemPosition = (int) v.getTag();
                customItemClickListener.onItemClick(v,itemPosition );
        }

        /**
         * Callback that receives the clicked row view and its adapter position from onClick.
         */
        public interface CustomItemClickListener {
                public void onItemClick(View v, int position);

        }

        public void setCustomItemClickListener(MyOpenPOAdapter.CustomItemClickListener customItemClickListener) {
                this.customItemClickListener = customItemClickListener;
        }


        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public static class ViewHolder extends RecyclerView.ViewHolder {

                private TextView    etaDate;
                private TextView vendorName;
                private TextView poNo;
                private TextView	  poQty;

                /**
                 * Root view of the row; it carries the position tag and the stripe colour.
                 */
                private View layout;

                public ViewHolder(View v) {
                        super(v);
                        layout = v;
                        etaDate   = (TextView) layout.findViewById(R.id.etaDate);
                        poQty = (TextView) layout.findViewById(R.id.poQty);
                        vendorName = (TextView) layout.findViewById(R.id.vendorName);
                        poNo = (TextView) layout.findViewById(R.id.poNo);
                     }
        }


        // Provide a suitable constructor (depends on the kind of dataset)
        public MyOpenPOAdapter( ArrayList<OpenPO> openPOList) {
                this.openPOList = openPOList;
        }

        /**
         * Swaps in a new list and context without notifying the RecyclerView, so the caller must
         * trigger the refresh.
         */
        public void setActivityLists(ArrayList<OpenPO> openPOList, Context mContext) {
                this.openPOList=openPOList;
                this.mContext=mContext;
        }


        // Create new views (invoked by the layout manager)
        @Override
        public MyOpenPOAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.open_po_row, parent, false);

                MyOpenPOAdapter.ViewHolder vh = new MyOpenPOAdapter.ViewHolder(v);
                return vh;
        }


        @Override
        public void onBindViewHolder(final MyOpenPOAdapter.ViewHolder holder, int position) {

                // position indexes openPOList directly, so it is valid only while it is below
                // getItemCount.
                OpenPO thisPO = openPOList.get(position);
                // Concatenating with "" turns the value into text; a null ETA shows as "null".
                holder.etaDate.setText(thisPO.getEtaDate()+"");
                // Shows code and name joined by " - ", e.g. code V10 and name Acme give "V10 -
                // Acme".
                holder.vendorName.setText(thisPO.getVendorCode()+" - "+thisPO.getVendorName());
                holder.poNo.setText(thisPO.getPoLine() + " - "+thisPO.getPoNumber());
                holder.poQty.setText(thisPO.getQty() + " " + thisPO.getUom());
                // A recycled view gets a new position tag here each time it is rebound, so onClick
                // always sees the current position.
                holder.layout.setTag(position);

                // Even positions (0, 2, 4) get the light tint 247,248,253 and odd positions get
                // white, which gives striped rows.
                if(position %2==0) {
                        holder.layout.setBackgroundColor(Color.rgb(247, 248, 253));
                }else
                        holder.layout.setBackgroundColor(Color.rgb(255,255,255));


        }

        @Override
        public int getItemCount() {
                // Logs the size each time the RecyclerView asks for the count.
                Log.v("ItemCount is",openPOList.size()+"");
                return openPOList.size();

        }

}
