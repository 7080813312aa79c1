/*
 * Holds the seven values of one summary card. They are set once in the constructor and then read
 * directly by code in this package, as ShowTransactions does when it builds items for
 * SummaryAdapter.
 */
package com.dorlero.thakur.payhans;

/**
 * One card in SummaryAdapter. txnNumber and commissionAmount are the details a tap shows.
 */
public class SummaryItem {
    /**
     * A drawable resource id; ShowTransactions passes R.drawable.report2.
     */
    int imageId;
    String heading, label, value, subtitle, txnNumber, commissionAmount;

    SummaryItem(int imageId, String heading, String label, String value, String subtitle,
                String txnNumber, String commissionAmount) {
        this.imageId = imageId;
        this.heading = heading;
        this.label = label;
        this.value = value;
        this.subtitle = subtitle;
        this.txnNumber = txnNumber;
        this.commissionAmount = commissionAmount;
    }
}
