package com.gallenex.ledgerbooks;

/**
 * Holds the id of the notification channel the email and SMS notices are posted on.
 */
class WatchDogService {

    static final String emailChannelId = "ledger_books_email_channel";
}
