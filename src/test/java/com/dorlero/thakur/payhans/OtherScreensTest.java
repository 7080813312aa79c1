/*
 * Drives the report, account, notification, wallet, support-ticket and photo screens through their
 * views the way a user would, then checks the resulting toasts, views and backend state. Most
 * tests log in as the retailer with the inherited helpers and move between screens by taps checked
 * with follow. They call settle after every action that reaches the backend, before reading a
 * toast. The private helpers at the end tap a dashboard card, a drawer row or a photo-dialog
 * option, and read bitmaps and texts back. Assertions such as Txn No 100001 and Ticket #1 rely on
 * each test seeing only its own backend activity.
 */
package com.dorlero.thakur.payhans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report, account, notification, wallet, support, photo screens. */
public class OtherScreensTest extends AppTestBase {

    /**
     * Pays a 300 DTH recharge from the icons tile and waits for its status notification. It then
     * checks that the report card shows the payment and that each tap on the card flips its
     * commission and number rows.
     */
    @Test
    public void reportListsAnEarlierPaymentAndATapTogglesItsDetails() {
        dashboard home = logIn(RETAILER, RETAILER_PASSWORD);
        RecyclerView cards = home.findViewById(R.id.recycler);
        // Dashboard card 1 opens the icons tiles; card 2, tapped later on the same list, opens the
        // report.
        item(cards, 1).performClick();
        icons tiles = follow(home, icons.class);
        press(tiles, "DTH");
        dth pay = follow(tiles, dth.class);
        type(pay, R.id.number, "1234567890");
        type(pay, R.id.amount, "300");
        press(pay, "Recharge");
        settle();
        // Ten seconds is when the DTH status notification is due, as PaymentsTest.dthRecharge also
        // checks; tapping the notification must open the report screen.
        waitFor(10);
        Notification n = notification();
        assertEquals(ShowTransactions.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The Transactions tile is a second way into the same report.
        press(tiles, "Transactions");
        follow(tiles, ShowTransactions.class);

        item(cards, 2).performClick();
        ShowTransactions report = follow(home, ShowTransactions.class);
        settle();
        // Only the one payment made above is listed.
        assertEquals("1 transaction(s)", lastToast());
        View card = item(report.findViewById(R.id.transactions_list), 0);
        assertEquals("dth-recharge SUCCESS Rs 300", text(card, R.id.t2) + " " + text(card, R.id.t3)
                + " " + text(card, R.id.t4));
        TextView com = card.findViewById(R.id.com_amt), no = card.findViewById(R.id.txn_no);
        // The first tap shows both detail rows and the second hides them again, so the card
        // toggles rather than only opening.
        for (int shown : new int[] {View.VISIBLE, View.GONE}) {
            card.performClick();
            assertEquals(shown, com.getVisibility());
            assertEquals(shown, no.getVisibility());
        }
        // 6.00 is 2% of the 300 paid, and 100001 is the number the first transaction gets.
        assertEquals("Commission: 6.00 Txn No: 100001", com.getText() + " " + no.getText());
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenOnlyTheNewOneLogsIn() {
        // Drawer row 4 opens ChangePassword.
        ChangePassword screen = drawer(logIn(RETAILER, RETAILER_PASSWORD), 4, ChangePassword.class);
        type(screen, R.id.new_password, "fresh456");
        // The new password stays typed while the old one is tried wrong, then right, so only the
        // second attempt may succeed.
        for (String old : new String[] {"wrong", RETAILER_PASSWORD}) {
            type(screen, R.id.old_password, old);
            click(screen, R.id.change_password_button);
            settle();
        }
        assertTrue(ShadowToast.showedToast("Old password is incorrect"));
        assertEquals("Password changed successfully", lastToast());
        // A fresh login with the old password must now fail, and logIn with the new one must reach
        // the dashboard.
        login again = open(login.class);
        type(again, R.id.editText, RETAILER);
        type(again, R.id.editText1, RETAILER_PASSWORD);
        click(again, R.id.b4);
        settle();
        assertEquals("Email or password invalid", lastToast());
        logIn(RETAILER, "fresh456");
    }

    @Test
    public void changeMpinMakesTheMobileMpinCheckTakeTheNewOne() {
        // Drawer row 7 opens ChangeMpin.
        ChangeMpin screen = drawer(logIn(RETAILER, RETAILER_PASSWORD), 7, ChangeMpin.class);
        type(screen, R.id.old_mpin, "1234");
        type(screen, R.id.new_mpin, "4321");
        click(screen, R.id.change_mpin_button);
        settle();
        assertEquals("MPIN changed successfully", lastToast());

        mobile recharge = open(mobile.class);
        type(recharge, R.id.number, "9876500000");
        type(recharge, R.id.amount, "50");
        // After the change, the old MPIN 1234 is refused at the confirm step and 4321 is accepted.
        for (String mpin : new String[] {"1234", "4321"}) {
            press(recharge, "Recharge");
            type(recharge, R.id.mpin2, mpin);
            press(recharge, "Confirm");
            settle();
            assertEquals(mpin.equals("1234") ? "Wrong MPIN" : "Your recharge is in process...", lastToast());
        }
        // 10000 minus one 50 recharge gives 9950, so only the confirm with the new MPIN charged
        // the wallet.
        assertEquals(9950, backend.balanceOf(RETAILER));
    }

    @Test
    public void forgetPasswordShowsTheBackendsAnswerForKnownAndUnknownEmails() {
        login screen = open(login.class);
        // textView5 on the login screen is the way into ForgetPassword.
        click(screen, R.id.textView5);
        ForgetPassword forgot = follow(screen, ForgetPassword.class);
        type(forgot, R.id.email, RETAILER);
        click(forgot, R.id.reset_password_button);
        settle();
        // Both the reset toast and the refusal come from the backend's answer, so each send is
        // followed by settle before the toast is read.
        assertEquals("A password reset link has been sent to " + RETAILER, lastToast());
        type(forgot, R.id.email, "nobody@example.com");
        click(forgot, R.id.reset_password_button);
        settle();
        assertEquals("No account is registered with this email", lastToast());
    }

    @Test
    public void dashboardWalletAndMoneyTransferOpenTheNotificationScreen() {
        // Each screen is opened without a login, and the Notification button must lead to the same
        // screen from all three.
        for (Class<? extends Activity> from : List.of(dashboard.class, Wallet.class, money_transfer3.class)) {
            Activity screen = open(from);
            press(screen, "Notification");
            follow(screen, notification.class);
        }
    }

    @Test
    public void notificationIsStoredAndAnEmptyOneRefused() {
        dashboard home = logIn(RETAILER, RETAILER_PASSWORD);
        press(home, "Notification");
        notification screen = follow(home, notification.class);
        // Dates alone are not enough: without a message the send is refused and nothing is stored,
        // as the single stored message below confirms.
        type(screen, R.id.sdate, "2024-05-01");
        type(screen, R.id.edate, "2024-05-31");
        press(screen, "Send");
        settle();
        assertEquals("Enter the notification message", lastToast());
        type(screen, R.id.msg, "Diwali offer: 2% extra");
        press(screen, "Send");
        settle();
        assertEquals("Notification saved", lastToast());
        assertEquals(List.of("Diwali offer: 2% extra"), backend.notificationMessages());
    }

    @Test
    public void walletMovesTheAmountToTheReceiversAccountAndARefusalShowsOnlyTheMsg() {
        // Drawer row 6 opens Wallet.
        Wallet wallet = drawer(logIn(RETAILER, RETAILER_PASSWORD), 6, Wallet.class);
        type(wallet, R.id.edit_no1, "9000000000");
        type(wallet, R.id.edit_no2, "2500");
        type(wallet, R.id.edit_no, "rent & stock");
        // Counting toasts before the send proves the refusal shows exactly one toast, the
        // backend's message, and nothing else.
        int toasts = ShadowToast.shownToastCount();
        press(wallet, "Send");
        settle();
        assertEquals("No wallet is registered with this mobile", lastToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // Only the receiver changes; the amount 2500 and the note stay typed. The sender goes from
        // 10000 to 7500, and the receiver's account goes from 50000 to 52500.
        type(wallet, R.id.edit_no1, "9876543211");
        press(wallet, "Send");
        settle();
        assertEquals(7500, backend.balanceOf(RETAILER));
        assertEquals(52500, backend.balanceOf("manager@example.com"));
        // The transfer toast comes first and the new-balance toast last.
        assertTrue(ShadowToast.showedToast("Rs 2500 transferred to 9876543211"));
        assertEquals("New Balance : 7500", lastToast());
    }

    @Test
    public void supportCardTicketIsStoredAndAnEmptyOneRefused() {
        dashboard home = logIn(RETAILER, RETAILER_PASSWORD);
        // Dashboard card 0 opens the support ticket screen.
        item(home.findViewById(R.id.recycler), 0).performClick();
        feedback ticket = follow(home, feedback.class);
        type(ticket, R.id.subject, "Late refund");
        press(ticket, "Send");
        settle();
        // A subject without a message is refused and not stored, so only the second send creates
        // ticket 1.
        assertEquals("Enter both the subject and the message", lastToast());
        type(ticket, R.id.message, "Refund of txn 100001 is late");
        press(ticket, "Send");
        settle();
        assertEquals("Ticket #1 created", lastToast());
        assertEquals(List.of("Late refund"), backend.ticketSubjects());
    }

    @Test
    public void walletTicketAndNotificationReportAnUnreachableBackend() {
        logIn(RETAILER, RETAILER_PASSWORD);
        // All three screens are filled in before the backend stops, so only their Send presses
        // meet the failure.
        Wallet wallet = open(Wallet.class);
        type(wallet, R.id.edit_no1, "9876543211");
        type(wallet, R.id.edit_no2, "100");
        feedback ticket = open(feedback.class);
        type(ticket, R.id.subject, "Late refund");
        type(ticket, R.id.message, "Refund of txn 100001 is late");
        notification note = open(notification.class);
        type(note, R.id.msg, "Diwali offer: 2% extra");
        backend.stop();
        // Wallet and ticket report the failure with the same toast.
        for (Activity screen : new Activity[] {wallet, ticket}) {
            press(screen, "Send");
            settle();
            assertEquals("no internet", lastToast());
        }
        press(note, "Send");
        settle();
        // For the notification screen only its static progress dialog pd is checked: it must not
        // be left showing after the failure.
        assertFalse(notification.pd.isShowing());
    }

    @Test
    public void galleryPickAndCameraShotShowInTheSlots() {
        // The gallery pick reads a content uri, so the storage read permission is granted before
        // the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        act1 photos = open(act1.class);
        Bitmap shot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The resolver is given a stream for the uri so that the gallery result can be opened.
        shadowOf(photos.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[8]));

        // Option 1 of the first slot's dialog is the gallery: it starts exactly one activity, a
        // chooser whose inner intent asks for any image.
        List<Intent> asked = choose(photos, R.id.btnSelectPhoto1, 1, new Intent().setData(uri));
        assertEquals(1, asked.size());
        Intent inner = asked.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", inner.getAction() + " " + inner.getType());
        Bitmap picked = bitmap(photos, R.id.ivImage);
        // Option 0 of the btn11 dialog is the camera, whose result carries the bitmap in the data
        // extra; the very same instance must land in Image1.
        assertEquals(1, choose(photos, R.id.btn11, 0, new Intent().putExtra("data", shot)).size());
        assertSame(shot, bitmap(photos, R.id.Image1));
        // The camera shot must not overwrite the gallery slot, and the third slot, image, stays
        // empty.
        assertSame(picked, bitmap(photos, R.id.ivImage));
        assertNull(((ImageView) photos.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void act2WalletTransferAndSignupOpenTheirLayouts() {
        // These screens only need to open with their layouts.
        shown(open(act2.class), "payhans");
        shown(open(signup.class), "Sign up");
        assertTrue(open(WalletTransfer.class).findViewById(R.id.edit_no1) instanceof TextView);
    }

    /** Taps a slot's button and an option of the one dialog it shows, answers what that started and returns it all. */
    private static List<Intent> choose(act1 photos, int button, int option, Intent result) {
        // Counting dialogs before the tap proves the button showed exactly one new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(photos, button);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        List<Intent> asked = new ArrayList<>();
        // Drains every activity started for a result so that the caller can check how many the
        // option started.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(photos).getNextStartedActivityForResult()) != null; ) {
            asked.add(next.intent);
        }
        // Only the first started intent is answered; if none was started, get(0) throws.
        shadowOf(photos).receiveResult(asked.get(0), Activity.RESULT_OK, result);
        return asked;
    }

    private static Bitmap bitmap(Activity screen, int id) {
        // Throws if the view holds no bitmap drawable, so every call also asserts that the slot
        // was filled.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Clicks a navigation drawer row as if it were tapped and follows to the screen that row
     * opens.
     */
    private static <T extends Activity> T drawer(dashboard home, int position, Class<T> screen) {
        ListView nav = home.findViewById(R.id.navList);
        // The adapter builds a fresh row view for the click, and the position doubles as the row
        // id.
        nav.performItemClick(nav.getAdapter().getView(position, null, nav), position, position);
        return follow(home, screen);
    }

    /** Lays the list out and returns the view of one item. */
    private static View item(RecyclerView list, int position) {
        // Until the list is laid out, the RecyclerView has bound no holders, and
        // findViewHolderForAdapterPosition would return null.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads one text view inside a card as a plain string.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
