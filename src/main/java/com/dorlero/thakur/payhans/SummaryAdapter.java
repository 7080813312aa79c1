/*
 * Binds a list of SummaryItem objects to card views in a RecyclerView. createCardHolder inflates
 * the card layout, and SummaryViewHolder looks up the child views once. bindCard then fills those
 * views from the item at the given position. Every bind hides the commission amount and
 * transaction number, and a click listener on the card flips both between hidden and shown. The
 * list given to the constructor is held by reference, so getItemCount follows its size.
 */
package com.dorlero.thakur.payhans;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows summary items as cards; tapping a card toggles its extra details.
 */
public class SummaryAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, kept by reference; RecyclerView positions index straight into it.
     */
    List<SummaryItem> items;


    SummaryAdapter(List<SummaryItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored, so every row gets the same card layout.
        return createCardHolder(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // This cast holds because createCardHolder only returns SummaryViewHolder.
        bindCard((SummaryViewHolder) viewHolder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void bindCard(SummaryViewHolder holder, final int position){
        holder.icon.setImageResource(this.items.get(position).imageId);
        holder.headingText.setText(this.items.get(position).heading);
        holder.labelText.setText(this.items.get(position).label);

        holder.valueText.setText(this.items.get(position).value);
        holder.subtitleText.setText(this.items.get(position).subtitle);
        holder.txnNumberText.setText(this.items.get(position).txnNumber);
        holder.commissionAmountText.setText(this.items.get(position).commissionAmount);
        // Both details are reset to hidden on every bind, because a recycled holder may still show
        // them expanded from an earlier row.
        holder.commissionAmountText.setVisibility(View.GONE);
        holder.txnNumberText.setVisibility(View.GONE);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked card, so findViewById searches only that card's children. The
                // commission view's state picks the branch and the transaction number follows it,
                // which keeps the two in step.
                if(v.findViewById(R.id.com_amt).getVisibility() == View.GONE)
                {
                    v.findViewById(R.id.com_amt).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.txn_no).setVisibility(View.VISIBLE);
                }
                else {
                    v.findViewById(R.id.com_amt).setVisibility(View.GONE);
                    v.findViewById(R.id.txn_no).setVisibility(View.GONE);

                }
            }
        });

    }

    public SummaryViewHolder createCardHolder(ViewGroup viewGroup,int viewType){
        Log.d("test","10");

        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's params apply.
        View v=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_summary,viewGroup,false);
        Log.d("test","11");

        SummaryViewHolder holder=new SummaryViewHolder(v);
        Log.d("test","12");
        return holder;

    }

    /**
     * Starts the feedback activity from the context of the view passed in.
     */
    public void feedback(View view)
    {


        Intent intent=new Intent(view.getContext(),feedback.class);
        view.getContext().startActivity(intent);
    }
    public void icons(View view)
    {


        Intent intent=new Intent(view.getContext(),icons.class);
        view.getContext().startActivity(intent);
    }

    public void register(View view){
        Intent intent = new Intent(view.getContext(), signup.class);
        view.getContext().startActivity(intent);
    }


    /**
     * Looks up each child view once, when the holder is created, so binding a row never searches
     * the view tree.
     */
    public static class SummaryViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView headingText,labelText, subtitleText, valueText,commissionAmountText,txnNumberText;
        ImageView icon;



        SummaryViewHolder(View itemView) {
            super(itemView);

            cardView=(CardView)itemView.findViewById(R.id.card_view1);

            icon = (ImageView) itemView.findViewById(R.id.imageView);
            labelText = (TextView) itemView.findViewById(R.id.t3);
            subtitleText = (TextView) itemView.findViewById(R.id.t1);
            valueText = (TextView) itemView.findViewById(R.id.t4);
            commissionAmountText = (TextView) itemView.findViewById(R.id.com_amt);
            txnNumberText = (TextView) itemView.findViewById(R.id.txn_no);


            headingText = (TextView) itemView.findViewById(R.id.t2);
        }
    }
}
