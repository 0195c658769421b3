/*
 * Holds the fragment, dialog, text, address book entry, list position and transaction given at
 * construction. On each click it passes all of them, together with the clicked view, to the
 * fragment's handleOptionClick, so one listener instance carries the whole context of the option
 * it was built for.
 */
package com.mellevik.org.fragment;

import android.app.Dialog;
import android.view.View;

import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.Transaction;

public final class AddressBookOptionClickListener implements View.OnClickListener {

    public final AddressBookFragment fragment;

    public final Dialog dialog;

    public final String text;

    public final AddresBook addressBook;

    public final int position;

    public final Transaction transaction;

    public AddressBookOptionClickListener(AddressBookFragment fragment, Dialog dialog, String text, AddresBook addressBook, int position, Transaction transaction) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.text = text;
        this.addressBook = addressBook;
        this.position = position;
        this.transaction = transaction;
    }

    @Override
    public final void onClick(View v) {
        fragment.handleOptionClick(dialog, text, addressBook, position, transaction, v);
    }
}
