/*
 * Holds one card's drawable resource id, which CardAdapter displays and switches on.
 */
package com.dorlero.thakur.payhans;

public class CardItem {
    int drawableId;

    CardItem (int drawableId){
        this.drawableId = drawableId;
    }
}
