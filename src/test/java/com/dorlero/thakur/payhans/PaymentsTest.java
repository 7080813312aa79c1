/*
 * Exercises each recharge and bill-payment screen against the backend, starting from a retailer
 * whose balance is 10000. A payment screen is reached through its icons tile by tile and paid by
 * pays. Its status is then followed by statusAfter, which checks that notification 1 arrives
 * exactly after the screen's delay and opens it to the report's first row. Other tests cover the
 * mobile screen's MPIN step, empty fields, a stopped backend and a stale session.
 */
package com.dorlero.thakur.payhans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

/** Recharges, bill payments and their status. */
public class PaymentsTest extends AppTestBase {

    /**
     * Browses the plan categories for a prepaid number, picks a 399 plan and pays it with the
     * MPIN.
     */
    @Test
    public void mobileRechargeFindsPlansChecksMpinAndPaysPrepaid() {
        mobile screen = tile("Mobile", mobile.class);
        // b2 selects prepaid; the next test switches to b1 for postpaid.
        click(screen, R.id.b2);
        type(screen, R.id.number, "9810012345");
        // Typing the number loads three plan categories.
        settle();
        LinearLayout plans = screen.findViewById(R.id.category_plans);
        assertEquals(3, plans.getChildCount());
        press(screen, "Full Talk-time");
        settle();
        assertEquals(2, plans.getChildCount());
        press(screen, "SMS Pack");
        settle();
        // A category without plans hides both the plan list and the category bar.
        assertEquals(0, plans.getChildCount());
        assertEquals(View.GONE, plans.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.horizontal_layout).getVisibility());
        press(screen, "3G/4G");
        settle();
        assertEquals(2, plans.getChildCount());
        // The second 3G/4G plan fills in 399 as the amount.
        plans.getChildAt(1).performClick();
        assertEquals("399", ((TextView) screen.findViewById(R.id.amount)).getText().toString());
        // Show brings the hidden list back with the same two plans.
        press(screen, "Show");
        settle();
        assertEquals(View.VISIBLE, plans.getVisibility());
        assertEquals(2, plans.getChildCount());

        press(screen, "Recharge");
        // Recharge only opens the MPIN box linearLayout4; the payment goes out on Confirm.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout4).getVisibility());
        type(screen, R.id.mpin2, "1234");
        press(screen, "Confirm");
        settle();
        assertEquals("Your recharge is in process...", lastToast());
        // 10000 - 399 = 9601.
        assertEquals(9601, backend.balanceOf(RETAILER));
        follow(screen, dashboard.class);
        SummaryItem txn = statusAfter(10);
        assertEquals("prepaid-recharge", txn.heading);
        // The subtitle is the number followed by two spaces and further text.
        assertTrue(txn.subtitle.startsWith("9810012345  "));
    }

    @Test
    public void wrongMpinSendsNothingAndPostpaidGoesToBillPay() {
        logIn(RETAILER, RETAILER_PASSWORD);
        mobile screen = open(mobile.class);
        type(screen, R.id.number, "9820012345");
        settle();
        type(screen, R.id.amount, "100");
        press(screen, "Recharge");
        type(screen, R.id.mpin2, "9999");
        press(screen, "Confirm");
        settle();
        assertEquals("Wrong MPIN", lastToast());
        // A wrong MPIN closes the MPIN box again, and nothing reaches the backend.
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayout4).getVisibility());
        assertEquals(0, backend.transactionCount(RETAILER));

        // b2 then b1 switches the same form to postpaid; the amount 100 is still typed, so the
        // balance becomes 10000 - 100 = 9900.
        click(screen, R.id.b2);
        click(screen, R.id.b1);
        press(screen, "Recharge");
        type(screen, R.id.mpin2, "1234");
        press(screen, "Confirm");
        settle();
        assertEquals(9900, backend.balanceOf(RETAILER));
        assertEquals("postpaid-bill-pay", statusAfter(10).heading);
    }

    @Test
    public void mobileClosesItsSpinnerWhenTheFormOrTheBackendFails() {
        logIn(RETAILER, RETAILER_PASSWORD);
        mobile screen = open(mobile.class);
        // No number is typed, so the form refuses the confirm, and the static progressDialog must
        // not stay up.
        type(screen, R.id.amount, "50");
        press(screen, "Recharge");
        type(screen, R.id.mpin2, "1234");
        press(screen, "Confirm");
        settle();
        assertEquals("Enter all the fields", lastToast());
        assertFalse(mobile.progressDialog.isShowing());
        type(screen, R.id.number, "9810012345");
        press(screen, "Recharge");
        // The MPIN typed earlier is still in mpin2, so Confirm succeeds without retyping it.
        press(screen, "Confirm");
        settle();
        assertEquals("Your recharge is in process...", lastToast());

        // With the backend stopped, the spinner must still close, and no status notification may
        // come within the 10-second delay used above.
        backend.stop();
        screen = open(mobile.class);
        type(screen, R.id.number, "9810012345");
        press(screen, "Show");
        type(screen, R.id.amount, "50");
        press(screen, "Recharge");
        type(screen, R.id.mpin2, "1234");
        press(screen, "Confirm");
        settle();
        assertFalse(mobile.progressDialog.isShowing());
        waitFor(10);
        assertNull(notification());
    }

    @Test
    public void dthRecharge() {
        dth screen = tile("DTH", dth.class);
        type(screen, R.id.number, "3012345678");
        // Each screen has its own status delay: 10 seconds here, 15 for datacard.
        pays(screen, "Recharge", 10, "dth-recharge", "3012345678");
    }

    @Test
    public void datacardRechargeReportsAfterFifteenSeconds() {
        datacard screen = tile("Datacard", datacard.class);
        type(screen, R.id.number, "9810055555");
        pays(screen, "Recharge", 15, "datacard-recharge", "9810055555");
    }

    @Test
    public void electricityBill() {
        electricity screen = tile("Electricity", electricity.class);
        type(screen, R.id.number, "4400112233");
        pays(screen, "Pay", 10, "electricity-bill-pay", "4400112233");
    }

    @Test
    public void gasBill() {
        gas screen = tile("Gas", gas.class);
        type(screen, R.id.number, "5500112233");
        pays(screen, "Pay", 10, "gas-bill-pay", "5500112233");
    }

    @Test
    public void landlineBill() {
        landline screen = tile("Landline", landline.class);
        type(screen, R.id.std, "011");
        type(screen, R.id.number, "23456789");
        type(screen, R.id.account, "55501");
        // The landline subtitle joins the std code, number and account in this form.
        pays(screen, "Pay", 10, "landline-bill-pay", "011-23456789 (acc 55501)");
    }

    @Test
    public void anEmptyNumberOrAmountIsRefusedBeforeSending() {
        logIn(RETAILER, RETAILER_PASSWORD);
        Activity[] screens = {open(dth.class), open(datacard.class), open(electricity.class), open(gas.class)};
        for (int i = 0; i < screens.length; i++) {
            // Even indexes (dth, electricity) get only the amount and odd ones (datacard, gas)
            // only the number; the first two are recharges.
            type(screens[i], i % 2 == 0 ? R.id.amount : R.id.number, "300");
            press(screens[i], i < 2 ? "Recharge" : "Pay");
            settle();
            assertEquals("Fill all the details", lastToast());
        }
        // None of the four incomplete forms created a transaction.
        assertEquals(0, backend.transactionCount(RETAILER));
    }

    @Test
    public void aStatusCheckTheBackendCannotAnswerIsDropped() {
        logIn(RETAILER, RETAILER_PASSWORD);
        for (Activity screen : new Activity[] {open(dth.class), open(datacard.class), open(electricity.class),
                open(gas.class), open(landline.class)}) {
            ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(2);
            type(screen, R.id.number, "4400112233");
            type(screen, R.id.amount, "300");
            // Landline also needs its std code and account.
            if (screen instanceof landline) {
                type(screen, R.id.std, "011");
                type(screen, R.id.account, "55501");
            }
            press(screen, screen instanceof dth || screen instanceof datacard ? "Recharge" : "Pay");
            settle();
            assertEquals("PENDING", lastToast());
        }
        // The backend stops after all five payments are accepted. Fifteen seconds covers the
        // longest delay, datacard's, and still no status notification may appear.
        backend.stop();
        waitFor(15);
        assertNull(notification());
    }

    @Test
    public void anUnknownSessionOnAPaymentScreenOpensLogin() {
        // A session key the backend does not know.
        context().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("sk", "stale").commit();
        gas screen = open(gas.class);
        type(screen, R.id.number, "5500112233");
        type(screen, R.id.amount, "300");
        press(screen, "Pay");
        settle();
        // The rejected session sends the user to login and finishes the payment screen.
        follow(screen, login.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void insuranceAsksForTheRetailerBalance() {
        insurance screen = tile("Insurance", insurance.class);
        press(screen, "Pay");
        settle();
        assertEquals("Balance fetched", lastToast());
        // Fetching the balance leaves it at the starting 10000.
        assertEquals(10000, backend.balanceOf(RETAILER));
    }

    @Test
    public void broadbandAndWaterOpenWithTheirFields() {
        broadband screen = tile("Broadband", broadband.class);
        // The broadband operator spinner holds five entries.
        assertEquals(5, ((Spinner) screen.findViewById(R.id.spinner1)).getCount());
        assertTrue(screen.findViewById(R.id.number).isShown() && screen.findViewById(R.id.amount).isShown());
        icons home = open(icons.class);
        press(home, "Water");
        shown(follow(home, water.class), "Water");
    }

    /** Logs in as the retailer and opens the screen through its tile on icons. */
    private <T extends Activity> T tile(String name, Class<T> screen) {
        logIn(RETAILER, RETAILER_PASSWORD);
        icons home = open(icons.class);
        press(home, name);
        return follow(home, screen);
    }

    /** Picks the third operator, pays 300 and follows the status to the reported transaction. */
    private void pays(Activity screen, String button, int delay, String service, String number) {
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(2);
        settle();
        type(screen, R.id.amount, "300");
        press(screen, button);
        settle();
        assertEquals("PENDING", lastToast());
        // 10000 - 300 = 9700, taken as soon as the payment is accepted as PENDING, before any
        // status arrives.
        assertEquals(9700, backend.balanceOf(RETAILER));
        SummaryItem txn = statusAfter(delay);
        assertEquals(service, txn.heading);
        assertEquals("Rs 300", txn.value);
        // Passing the subtitle as the message shows it when the prefix check fails.
        assertTrue(txn.subtitle, txn.subtitle.startsWith(number + "  "));
    }

    /** Checks notification 1 comes after the delay, not before, then opens it: the first transaction. */
    private SummaryItem statusAfter(int delay) {
        // One second before the delay there must be no notification yet, so a status that comes
        // early fails here.
        waitFor(delay - 1);
        assertNull(notification());
        waitFor(1);
        Notification n = notification();
        // 100001 is the first transaction's number, so the paid transaction must be the test's
        // first.
        String msg = "Transaction 100001 is SUCCESS";
        assertEquals(msg, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(msg, lastToast());
        // Opens the report the way tapping the notification would, using its saved content intent.
        ShowTransactions list = Robolectric.buildActivity(ShowTransactions.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        settle();
        // Row 0 of the report's adapter is the transaction just paid.
        return ((SummaryAdapter) list.transactionsList.getAdapter()).items.get(0);
    }
}
