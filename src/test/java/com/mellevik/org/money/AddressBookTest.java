/*
 * Tests the address book: listing, adding, editing and deleting entries in the drawer's book, and
 * picking a recipient from the send form. Entries are seeded and read back with direct backend
 * calls, so each action is confirmed on the server as well as on screen. Navigation uses MoneyTest
 * helpers: go opens the screen started last, and returnResult is called once a screen opened for a
 * result has finished.
 */
package com.mellevik.org.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.SelectAddressBookActivity;
import com.mellevik.org.fragment.AddressBookActivity;

import org.junit.Test;

/** J18: the address book: the list from the drawer, add, edit, delete, and picking a recipient on the send form. */
public class AddressBookTest extends MoneyTest {

    /** The server's entries of the seeded user, as its address book call lists them. */
    private static String serverBook() {
        // The raw response is turned into text, so the checks are plain substring matches.
        return backend(EMAIL, "addressBookHistory").toString();
    }

    private static void saveOnServer(String symbol, String address, String label) {
        // The entry is saved before sign-in, so the list loaded when the book opens must already
        // show it.
        assertEquals("Success", backend(EMAIL, "save_address_book_mobile", "wallet_symbol", symbol,
                "address", address, "label", label).optString("status"));
    }

    /**
     * The list loads asynchronously, so waiting for a known label ensures it is filled before
     * anything is asserted.
     */
    private static Activity openBook(DashboardActivity dashboard, String waitingFor) {
        drawer(dashboard, R.id.ll_address);
        Activity book = go(dashboard);
        // go returns a plain Activity, so the type check proves the drawer entry opened the
        // address book.
        assertTrue(book instanceof AddressBookActivity);
        waitForText(book, waitingFor);
        return book;
    }

    @Test
    public void theDrawersAddressBookListsTheServersEntries() {
        DashboardActivity dashboard = signInPin(null);
        Activity book = openBook(dashboard, "Cold storage");
        String shown = texts(book);
        assertTrue(shown, shown.contains("Maria EVR") && shown.contains(MARIA_BTC) && shown.contains(MARIA_EVR));
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheListStillLoads() {
        DashboardActivity dashboard = signInPin(null);
        // Sessions expire after sign-in, so the list call meets an expired session and must renew
        // it to still show the entries.
        backend.BackendServer.store().expireSessions();
        Activity book = openBook(dashboard, "Cold storage");
        assertTrue(texts(book), texts(book).contains("Maria EVR"));
    }

    @Test
    public void anAddressAddedForAWalletIsSavedAndListed() {
        String address = "ltc1qmellevik0lena0ltc000000000000000000007";
        DashboardActivity dashboard = signInPin(null);
        Activity book = openBook(dashboard, "Cold storage");
        click(book, R.id.fab);
        Activity save = go(book);
        click(save, R.id.ll_type);
        // The wallet type is picked on a separate wallet list, and its result is handed back to
        // the save form.
        Activity wallets = go(save);
        waitForText(wallets, "Litecoin");
        clickIn(row(wallets, "Litecoin"), R.id.ll_main);
        returnResult(save, wallets);
        type(save, R.id.ed_address, address);
        type(save, R.id.ed_tag, "Lena");
        click(save, R.id.tv_save);
        // Confirming the saved dialog closes the save form; its result then goes back to the book,
        // which reloads.
        waitFor("the saved message", () -> dialogTexts().contains("Address saved"));
        clickDialogView(R.id.btn_confirm);
        returnResult(book, save);
        waitForText(book, "Lena");
        assertTrue(serverBook(), serverBook().contains(address) && serverBook().contains("Lena"));
    }

    @Test
    public void anEntryEditedFromItsOptionsIsRenamedOnTheServer() {
        saveOnServer("ETH", "0x2222333344445555666677778888999900001111", "Old name");
        DashboardActivity dashboard = signInPin(null);
        Activity book = openBook(dashboard, "Old name");
        clickIn(row(book, "Old name"), R.id.ll_main);
        clickDialogRow("Edit", R.id.ll_rmain);
        Activity edit = go(book);
        type(edit, R.id.ed_tag, "New name");
        click(edit, R.id.tv_save);
        // The edit screen may either close at once or show an "updated" dialog first; both count,
        // and the dialog is confirmed only if it appeared.
        waitFor("the update", () -> edit.isFinishing() || dialogTexts().contains("updated"));
        if (!edit.isFinishing()) {
            clickDialogView(R.id.btn_confirm);
        }
        returnResult(book, edit);
        waitForText(book, "New name");
        assertFalse(texts(book).contains("Old name"));
        // The old name is also gone on the server, so the edit renamed the entry rather than
        // adding a new one.
        assertTrue(serverBook(), serverBook().contains("New name") && !serverBook().contains("Old name"));
    }

    @Test
    public void anEntryDeletedFromItsOptionsLeavesTheServerAndTheList() {
        saveOnServer("ETH", "0x3333444455556666777788889999000011112222", "To delete");
        DashboardActivity dashboard = signInPin(null);
        Activity book = openBook(dashboard, "To delete");
        clickIn(row(book, "To delete"), R.id.ll_main);
        clickDialogRow("Delete", R.id.ll_rmain);
        assertTrue(dialogTexts(), dialogTexts().contains("Do you want to delete the address To delete?"));
        clickDialog("Yes");
        // The list refreshes asynchronously. "Cold storage" staying shows only the chosen entry
        // was removed.
        waitFor("the deletion", () -> !texts(book).contains("To delete"));
        assertFalse(serverBook(), serverBook().contains("To delete"));
        assertTrue(texts(book).contains("Cold storage"));
    }

    @Test
    public void theSendFormsAddressBookPicksTheRecipient() {
        DashboardActivity dashboard = signInPin(null);
        Activity send = openSend(dashboard, "EVR");
        click(send, R.id.ll_address);
        Activity picker = go(send);
        // The address field opens a picker screen, which in turn opens the list, hence two go
        // steps.
        Activity list = go(picker);
        assertTrue(list instanceof SelectAddressBookActivity);
        waitForText(list, "Maria EVR");
        // Only the EVR wallet's entries are offered.
        assertFalse(texts(list).contains(MARIA_BTC));
        clickIn(row(list, "Maria EVR"), R.id.ll_main);
        returnResult(picker, list);
        // Picking closes the picker and fills the send form's address field with the chosen
        // entry's address.
        assertTrue(picker.isFinishing());
        assertEquals(MARIA_EVR, ((EditText) send.findViewById(R.id.et_address)).getText().toString());
    }
}
