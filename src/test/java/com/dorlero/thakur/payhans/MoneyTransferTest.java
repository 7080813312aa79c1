/*
 * Walks money transfer as a user would: sender lookup, registration and OTP, adding and deleting
 * recipients, sending money and the delayed status notification. Each flow is checked both on
 * screen and through backend's query methods. transferScreen logs in as the retailer, so every
 * balance starts at 10000. The "money" preferences carry the chosen sender between screens, and
 * several tests check whether they are kept or cleared.
 */
package com.dorlero.thakur.payhans;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Money transfer, sender registration and OTP, adding and deleting recipients. */
public class MoneyTransferTest extends AppTestBase {
    /**
     * SENDER starts verified with one recipient; NEW is unknown to the backend.
     */
    static final String SENDER = "9812345678", NEW = "9000000001";

    @Test
    public void transferPaysAVerifiedSendersRecipientAndNotifiesTheStatus() {
        money_transfer3 screen = transferScreen();
        // Nine digits load nothing. Only the full ten-digit number fills the spinner.
        type(screen, R.id.mobile, "981234567");
        settle();
        assertEquals(List.of(), items(screen, R.id.recepient_id));
        type(screen, R.id.mobile, SENDER);
        settle();
        assertEquals(List.of("Sita Devi"), items(screen, R.id.recepient_id));
        assertNull(shadowOf(screen).getNextStartedActivity());
        type(screen, R.id.txt_amt, "500");
        press(screen, "Send");
        settle();
        // 10000 minus 500 is charged as soon as the transfer is accepted, while its status still
        // reads PENDING.
        assertEquals(9500, backend.balanceOf(RETAILER));
        assertEquals("PENDING", lastToast());
        follow(screen, dashboard.class);
        // No status yet. waitFor(10) lets the delayed status check run and post it.
        assertNull(notification());
        waitFor(10);
        assertTrue(ShadowToast.showedToast("Transaction 100001 is SUCCESS"));
        Notification n = notification();
        assertEquals("Transaction 100001 is SUCCESS", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ShowTransactions.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unregisteredSenderRegistersAndVerifiesWithTheIssuedOtp() {
        money_transfer3 screen = transferScreen();
        type(screen, R.id.mobile, NEW);
        settle();
        assertEquals("Kindly register Yourself first", lastToast());
        sender reg = follow(screen, sender.class);
        type(reg, R.id.name, "Asha Rao");
        type(reg, R.id.number, NEW);
        press(reg, "Add");
        settle();
        verify_sender verify = follow(reg, verify_sender.class);
        assertEquals("Asha Rao " + NEW, text(verify, R.id.name) + " " + text(verify, R.id.number));
        // Types the OTP that the backend issued for this number.
        type(verify, R.id.otp, backend.otpOf(NEW));
        press(verify, "Verify");
        settle();
        follow(verify, recipient.class);
        assertEquals("Sender verified", lastToast());
        // A successful verify uses up the OTP, and the sender's number stays in "money" for the
        // next screen.
        assertNull(backend.otpOf(NEW));
        assertEquals(NEW, money().getString("number", null));
    }

    @Test
    public void verifiedSenderGoesToRecipientAndAddsOneTheTransferListShows() {
        money_transfer3 screen = transferScreen();
        // Registering a sender who is already verified skips the OTP and goes straight to adding a
        // recipient.
        press(screen, "Sender");
        sender reg = follow(screen, sender.class);
        type(reg, R.id.name, "Ravi Kumar");
        type(reg, R.id.number, SENDER);
        press(reg, "Add");
        settle();
        recipient add = follow(reg, recipient.class);
        assertEquals("Ravi Kumar", money().getString("name", null));
        type(add, R.id.name, "Mohan Lal");
        type(add, R.id.number, "9123400000");
        type(add, R.id.acc_no, "998877665544");
        type(add, R.id.ifsc, "HDFC0000001");
        press(add, "Add");
        settle();
        assertEquals("Recipient Mohan Lal added", lastToast());
        // Adding the recipient clears "money", including the name stored when the sender was
        // chosen.
        assertTrue(money().getAll().isEmpty());
        follow(add, dashboard.class);
        assertEquals(List.of("Sita Devi", "Mohan Lal"), backend.recipientNamesOf(SENDER));
        type(screen, R.id.mobile, SENDER);
        settle();
        assertEquals(List.of("Sita Devi", "Mohan Lal"), items(screen, R.id.recepient_id));
        ((Spinner) screen.findViewById(R.id.recepient_id)).setSelection(1);
        settle();
        type(screen, R.id.txt_amt, "100");
        press(screen, "Send");
        settle();
        ShowTransactions report = open(ShowTransactions.class);
        settle();
        ArrayList<View> rows = new ArrayList<>();
        // The account and IFSC appear in exactly one report row, which shows that the transfer
        // reached the new recipient.
        report.getWindow().getDecorView().findViewsWithText(rows, "998877665544 (HDFC0000001)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
    }

    @Test
    public void deleteRecipientRemovesItFromTheTransferList() {
        money_transfer3 screen = transferScreen();
        press(screen, "Delete");
        DeleteRecipient del = follow(screen, DeleteRecipient.class);
        type(del, R.id.mobile, SENDER);
        settle();
        assertEquals(List.of("Sita Devi"), items(del, R.id.recipients));
        click(del, R.id.delete_recipient_button);
        settle();
        assertEquals("Recipient Sita Devi deleted", lastToast());
        assertEquals(List.of(), backend.recipientNamesOf(SENDER));
        // The extra settle completes the reload that follows the delete.
        settle();
        assertEquals(List.of(), items(del, R.id.recipients));
        type(screen, R.id.mobile, SENDER);
        settle();
        assertEquals(List.of(), items(screen, R.id.recepient_id));
    }

    @Test
    public void refusedTransferChargesNothingAndLooksUpNoStatus() {
        money_transfer3 screen = transferScreen();
        type(screen, R.id.mobile, SENDER);
        // 10001 is one more than the 10000 balance.
        type(screen, R.id.txt_amt, "10001");
        settle();
        press(screen, "Send");
        settle();
        assertEquals("Insufficient balance", lastToast());
        follow(screen, dashboard.class);
        // Even after the delay, no status lookup happens and no notification appears.
        waitFor(10);
        assertEquals(10000, backend.balanceOf(RETAILER));
        assertEquals(0, backend.transactionCount(RETAILER));
        assertNull(notification());
    }

    @Test
    public void badSenderInputsAndAWrongOtpGoNoFurther() {
        logIn(RETAILER, RETAILER_PASSWORD);
        sender reg = open(sender.class);
        type(reg, R.id.name, "Asha Rao");
        // Nine digits are rejected, with no screen started and nothing stored in "money".
        type(reg, R.id.number, "900000000");
        press(reg, "Add");
        settle();
        assertEquals("Enter a 10-digit mobile number", lastToast());
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertTrue(money().getAll().isEmpty());
        type(reg, R.id.number, NEW);
        press(reg, "Add");
        settle();
        verify_sender verify = follow(reg, verify_sender.class);
        // Prefixing "x" guarantees a wrong code, and the issued OTP stays pending.
        type(verify, R.id.otp, "x" + backend.otpOf(NEW));
        press(verify, "Verify");
        settle();
        assertEquals("Wrong OTP", lastToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertNotNull(backend.otpOf(NEW));
    }

    @Test
    public void expiredSessionOnTheTransferScreenOpensLogin() {
        // The stale sk is stored before the screen opens, so the first lookup gets the
        // invalid-session reply.
        context().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("sk", "stale").commit();
        money_transfer3 screen = open(money_transfer3.class);
        type(screen, R.id.mobile, SENDER);
        settle();
        follow(screen, login.class);
    }

    @Test
    public void aSenderWithElevenRecipientsListsThemAllAndPaysTheLast() {
        money_transfer3 screen = transferScreen();
        type(screen, R.id.mobile, "9811111111");
        settle();
        assertEquals(11, items(screen, R.id.recepient_id).size());
        ((Spinner) screen.findViewById(R.id.recepient_id)).setSelection(10);
        settle();
        type(screen, R.id.txt_amt, "100");
        press(screen, "Send");
        settle();
        assertEquals("PENDING", lastToast());
    }

    @Test
    public void anEmptyAmountOrAnUnreachableBackendKeepsTheSenderAndTheScreen() {
        money_transfer3 screen = transferScreen();
        type(screen, R.id.mobile, SENDER);
        settle();
        // An empty amount is refused before any request, so no settle is needed.
        press(screen, "Send");
        assertEquals("Fill all the details", lastToast());
        type(screen, R.id.txt_amt, "500");
        press(screen, "Send");
        settle();
        assertEquals("PENDING", lastToast());
        follow(screen, dashboard.class);

        // From here the backend is down. The delayed status check fails quietly and posts nothing.
        backend.stop();
        waitFor(10);
        assertNull(notification());
        money().edit().putString("number", SENDER).commit();
        // A different ten-digit number whose lookup now fails. The sender stored in "money" must
        // survive it.
        type(screen, R.id.mobile, "9812345679");
        settle();
        recipient add = open(recipient.class);
        // Add with empty fields and Send both fail without starting a screen.
        press(add, "Add");
        press(screen, "Send");
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("no internet", lastToast());
        assertEquals(SENDER, money().getString("number", null));
    }

    @Test
    public void aStaleSessionOnSendOrAddRecipientOpensOnlyLoginAndKeepsTheSender() {
        money().edit().putString("number", SENDER).commit();
        // Both screens read the stale sk when they send, so both get the invalid-session reply.
        context().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("sk", "stale").commit();
        money_transfer3 transfer = open(money_transfer3.class);
        type(transfer, R.id.txt_amt, "500");
        recipient add = open(recipient.class);
        press(transfer, "Send");
        press(add, "Add");
        settle();
        follow(transfer, login.class);
        follow(add, login.class);
        // The recipient screen started only login and nothing after it.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(SENDER, money().getString("number", null));
    }

    private money_transfer3 transferScreen() {
        logIn(RETAILER, RETAILER_PASSWORD);
        icons home = open(icons.class);
        press(home, "Money Transfer");
        return follow(home, money_transfer3.class);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static List<String> items(Activity screen, int id) {
        Spinner spinner = screen.findViewById(id);
        List<String> out = new ArrayList<>();
        // String.valueOf turns each adapter item into the label the spinner shows.
        for (int i = 0; i < spinner.getCount(); i++) out.add(String.valueOf(spinner.getItemAtPosition(i)));
        return out;
    }

    private static SharedPreferences money() {
        // The preferences file that carries the chosen sender between transfer screens.
        return context().getSharedPreferences("money", Context.MODE_PRIVATE);
    }
}
