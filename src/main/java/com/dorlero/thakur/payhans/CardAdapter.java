/*
 * Shows CardItem entries as image cards in a RecyclerView and turns a tap on a card into a screen
 * change. onCreateViewHolder inflates the card layout through createCardHolder, and
 * onBindViewHolder passes each position to bindCard, which sets the image and installs a click
 * listener. The listener chooses the activity to start from the item's drawable id and then fades
 * the tapped view. The items list is kept by reference, so its state at call time drives
 * getItemCount and every click.
 */
package com.dorlero.thakur.payhans;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    List<CardItem> items;

    CardAdapter(List<CardItem> items){
        this.items = items;
    }

    /**
     * Caches the two views so a reused holder skips findViewById.
     */
    public static class CardHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView photo;

        CardHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.card_view1);
            photo = (ImageView)itemView.findViewById(R.id.photoId);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type i is not used by createCardHolder, so every row gets the same layout.
        return createCardHolder(viewGroup, i);
    }


    @Override
    public void onBindViewHolder(final CardHolder cardViewHolder, final int i) {

        bindCard(cardViewHolder, i);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The listener is replaced on each bind, so a recycled holder acts for the position it was
     * last bound to. The item is looked up again in items at click time.
     */
    public void bindCard(CardHolder cardViewHolder, final int position) {

        cardViewHolder.photo.setImageResource(items.get(position).drawableId);

        cardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card's drawable decides which screen is opened
                switch (items.get(position).drawableId) {
                    case R.drawable.registration:
                        register(view);
                        break;
                    case R.drawable.report2:
                        Intent intent = new Intent (view.getContext(), ShowTransactions.class);
                        view.getContext().startActivity(intent);
                        break;
                    case R.drawable.transaction2:
                        icons(view);
                        break;
                    case R.drawable.support4:
                        feedback(view);
                        break;
                }
                // Runs after every click. For a drawable that matches no case, the fade is the
                // only effect.
                Animation myAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade);
                view.startAnimation(myAnim);
            }
        });
    }

    public CardHolder createCardHolder(ViewGroup viewGroup, int i) {
        Log.d("test","10");
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout params resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view,viewGroup, false);
        Log.d("test","11");
        CardHolder holder = new CardHolder(v);
        Log.d("test","12");
        return holder;
    }

    public void feedback(View view){
        Intent intent = new Intent (view.getContext(), feedback.class);
        view.getContext().startActivity(intent);
    }
    public void icons(View view){
        Intent intent = new Intent (view.getContext(), icons.class);
        view.getContext().startActivity(intent);
    }
    public void register(View view){
        Intent intent = new Intent (view.getContext(), signup.class);
        view.getContext().startActivity(intent);
    }

}
