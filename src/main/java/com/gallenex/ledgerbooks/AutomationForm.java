/*
 * Holds the automation settings fields, joins them into one settings string, splits such a string
 * back into the fields, and checks that each chosen automation has what it needs. loadSettings and
 * getSettingsString use the same 28 positions in the same order, so a string written by one can be
 * read back by the other. The check methods read the fields and, through the shared activity, the
 * sign-in state. A failed check shows a toast and an error dialog whose positive button runs a
 * runnable built with this form, and then returns false.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Keeps references to 28 input fields and never copies their text, so every method reads the live
 * contents of the fields at the moment it is called.
 */
class AutomationForm extends MainActivity.AutomationFormBase {

    /**
     * The owning activity supplies the toasts, text styling, sign-in state and dialog context that
     * the checks use.
     */
    final MainActivity activity;
    /**
     * Whether this field is empty decides which error the due-date checks for notify, email, SMS
     * and WhatsApp report.
     */
    final TextInputEditText dueDate;
    final TextInputEditText currency;
    final TextInputEditText notifyWhenDueDate;
    final TextInputEditText notifyInterval;
    final TextInputEditText emailWhenDueDate;
    final TextInputEditText emailIntervalAfterDue;
    final TextInputEditText emailWhenTransaction;
    final TextInputEditText emailMessage;
    final TextInputEditText emailIncludeBalance;
    final TextInputEditText attachCsvWhenDueDate;
    final TextInputEditText attachCsvWhenTransaction;
    /**
     * With emailCc and emailBcc, a non-empty value in any one of the three is enough for
     * hasEmailAddress.
     */
    final TextInputEditText emailTo;
    final TextInputEditText emailCc;
    final TextInputEditText emailBcc;
    final TextInputEditText smsWhenDueDate;
    final TextInputEditText smsIntervalAfterDue;
    final TextInputEditText smsWhenTransaction;
    final TextInputEditText mobileNumber;
    final TextInputEditText smsMessage;
    final TextInputEditText smsIncludeBalance;
    final TextInputEditText whatsAppWhenDueDate;
    final TextInputEditText whatsAppIntervalAfterDue;
    final TextInputEditText whatsAppWhenTransaction;
    final TextInputEditText whatsAppNumber;
    final TextInputEditText whatsAppMessage;
    final TextInputEditText whatsAppIncludeBalance;
    final TextInputEditText emailSubject;
    final TextInputEditText disableWhenZeroBalance;

    /**
     * Parameters come in the same order as the positions in the settings string, from dueDate at 0
     * to disableWhenZeroBalance at 27.
     */
    AutomationForm(MainActivity activity, TextInputEditText dueDate, TextInputEditText currency,
                          TextInputEditText notifyWhenDueDate, TextInputEditText notifyInterval,
                          TextInputEditText emailWhenDueDate, TextInputEditText emailIntervalAfterDue,
                          TextInputEditText emailWhenTransaction, TextInputEditText emailMessage,
                          TextInputEditText emailIncludeBalance, TextInputEditText attachCsvWhenDueDate,
                          TextInputEditText attachCsvWhenTransaction, TextInputEditText emailTo, TextInputEditText emailCc,
                          TextInputEditText emailBcc, TextInputEditText smsWhenDueDate,
                          TextInputEditText smsIntervalAfterDue, TextInputEditText smsWhenTransaction,
                          TextInputEditText mobileNumber, TextInputEditText smsMessage,
                          TextInputEditText smsIncludeBalance, TextInputEditText whatsAppWhenDueDate,
                          TextInputEditText whatsAppIntervalAfterDue, TextInputEditText whatsAppWhenTransaction,
                          TextInputEditText whatsAppNumber, TextInputEditText whatsAppMessage,
                          TextInputEditText whatsAppIncludeBalance, TextInputEditText emailSubject,
                          TextInputEditText disableWhenZeroBalance) {
        // Qualified superclass constructor call, needed because AutomationFormBase is an inner class
        // of MainActivity and must be bound to this activity instance.
        activity.super();

        this.activity = activity;
        this.dueDate= dueDate;
        this.currency= currency;
        this.notifyWhenDueDate= notifyWhenDueDate;
        this.notifyInterval= notifyInterval;
        this.emailWhenDueDate= emailWhenDueDate;
        this.emailIntervalAfterDue = emailIntervalAfterDue;
        this.emailWhenTransaction= emailWhenTransaction;
        this.emailMessage= emailMessage;
        this.emailIncludeBalance= emailIncludeBalance;
        this.attachCsvWhenDueDate= attachCsvWhenDueDate;
        this.attachCsvWhenTransaction= attachCsvWhenTransaction;
        this.emailTo= emailTo;
        this.emailCc= emailCc;
        this.emailBcc= emailBcc;
        this.smsWhenDueDate= smsWhenDueDate;
        this.smsIntervalAfterDue= smsIntervalAfterDue;
        this.smsWhenTransaction= smsWhenTransaction;
        this.mobileNumber= mobileNumber;
        this.smsMessage= smsMessage;
        this.smsIncludeBalance = smsIncludeBalance;

        this.whatsAppWhenDueDate= whatsAppWhenDueDate;
        this.whatsAppIntervalAfterDue= whatsAppIntervalAfterDue;
        this.whatsAppWhenTransaction= whatsAppWhenTransaction;
        this.whatsAppNumber= whatsAppNumber;
        this.whatsAppMessage= whatsAppMessage;
        this.whatsAppIncludeBalance = whatsAppIncludeBalance;
        this.emailSubject= emailSubject;
        this.disableWhenZeroBalance= disableWhenZeroBalance;
    }

    @Override
    void clearFields () {
        dueDate.getText().clear();
        currency.getText().clear();
        notifyWhenDueDate.getText().clear();
        notifyInterval.getText().clear();
        emailWhenDueDate.getText().clear();
        emailIntervalAfterDue.getText().clear();
        emailWhenTransaction.getText().clear();
        emailMessage.getText().clear();
        emailIncludeBalance.getText().clear();
        attachCsvWhenDueDate.getText().clear();
        attachCsvWhenTransaction.getText().clear();
        emailTo.getText().clear();
        emailCc.getText().clear();
        emailBcc.getText().clear();
        smsWhenDueDate.getText().clear();
        smsIntervalAfterDue.getText().clear();
        smsWhenTransaction.getText().clear();
        mobileNumber.getText().clear();
        smsMessage.getText().clear();
        smsIncludeBalance.getText().clear();
        whatsAppWhenDueDate.getText().clear();
        whatsAppIntervalAfterDue.getText().clear();
        whatsAppWhenTransaction.getText().clear();
        whatsAppNumber.getText().clear();
        whatsAppMessage.getText().clear();
        whatsAppIncludeBalance.getText().clear();
        emailSubject.getText().clear();
        disableWhenZeroBalance.getText().clear();
    }

    // Fills the fields from a settings string whose values are separated by "<1cs#>".
    @Override
    void loadSettings (String settings) {
        // The limit of -1 keeps trailing empty pieces, so a string whose last fields are empty
        // still yields all 28 entries. Fewer than 28 pieces makes one of the indexed reads below
        // throw ArrayIndexOutOfBoundsException.
        String[] values = settings.split("<1cs#>", -1);
        // Each index must match the position getSettingsString appends that field at; changing one
        // side without the other moves values into the wrong fields.
        dueDate.setText(values[0]);
        currency.setText(values[1]);
        notifyWhenDueDate.setText(values[2]);
        notifyInterval.setText(values[3]);
        emailWhenDueDate.setText(values[4]);
        emailIntervalAfterDue.setText(values[5]);
        emailWhenTransaction.setText(values[6]);
        emailMessage.setText(values[7]);
        emailIncludeBalance.setText(values[8]);
        attachCsvWhenDueDate.setText(values[9]);
        attachCsvWhenTransaction.setText(values[10]);
        emailTo.setText(values[11]);
        emailCc.setText(values[12]);
        emailBcc.setText(values[13]);
        smsWhenDueDate.setText(values[14]);
        smsIntervalAfterDue.setText(values[15]);
        smsWhenTransaction.setText(values[16]);
        mobileNumber.setText(values[17]);
        smsMessage.setText(values[18]);
        smsIncludeBalance.setText(values[19]);
        whatsAppWhenDueDate.setText(values[20]);
        whatsAppIntervalAfterDue.setText(values[21]);
        whatsAppWhenTransaction.setText(values[22]);
        whatsAppNumber.setText(values[23]);
        whatsAppMessage.setText(values[24]);
        whatsAppIncludeBalance.setText(values[25]);
        emailSubject.setText(values[26]);
        // Index 27 is the last field, which getSettingsString writes with no separator after it.
        disableWhenZeroBalance.setText(values[27]);
    }

    // Joins all field values with "<1cs#>", using defaults for empty choice fields.
    String getSettingsString() {
        // Logs the whole settings string, addresses and messages included, at error level.
        Log.e (MainActivity.logTag, "getAutomationSettingsFromTiets()");
        StringBuilder builder = new StringBuilder();
        // Free-text fields such as due date, currency, addresses, numbers, messages and subject
        // are written as typed, including an empty string.
        builder.append(dueDate.getText().toString() + "<1cs#>");
        builder.append(currency.getText().toString() + "<1cs#>");
        // An empty choice field is replaced by its default. For example, with every field empty
        // the string begins "<1cs#><1cs#>Don't Notify<1cs#>Daily<1cs#>Don't Email<1cs#>Weekly".
        builder.append((notifyWhenDueDate.getText().toString().equals("")?"Don't Notify":notifyWhenDueDate.getText().toString()) + "<1cs#>");
        builder.append((notifyInterval.getText().toString().equals("")?"Daily":notifyInterval.getText().toString()) + "<1cs#>");
        builder.append((emailWhenDueDate.getText().toString().equals("")?"Don't Email":emailWhenDueDate.getText().toString()) + "<1cs#>");
        builder.append((emailIntervalAfterDue.getText().toString().equals("")?"Weekly":emailIntervalAfterDue.getText().toString()) + "<1cs#>");
        // The test is inverted compared with its neighbours but has the same result: the typed
        // value if non-empty, otherwise "Don't Email".
        builder.append((!emailWhenTransaction.getText().toString().equals("")?emailWhenTransaction.getText().toString():"Don't Email") + "<1cs#>");
        builder.append(emailMessage.getText().toString() + "<1cs#>");
        // The include-balance choices for email, SMS and WhatsApp all default to "Yes".
        builder.append((emailIncludeBalance.getText().toString().equals("")?"Yes":emailIncludeBalance.getText().toString()) + "<1cs#>");
        builder.append((attachCsvWhenDueDate.getText().toString().equals("")?"No":attachCsvWhenDueDate.getText().toString()) + "<1cs#>");
        builder.append((!attachCsvWhenTransaction.getText().toString().equals("")?attachCsvWhenTransaction.getText().toString():"No") + "<1cs#>");
        builder.append(emailTo.getText().toString() + "<1cs#>");
        builder.append(emailCc.getText().toString() + "<1cs#>");
        builder.append(emailBcc.getText().toString() + "<1cs#>");
        // SMS defaults mirror the email ones: "Don't SMS" for both triggers and "Weekly" for the
        // interval after the due date.
        builder.append((smsWhenDueDate.getText().toString().equals("")?"Don't SMS":smsWhenDueDate.getText().toString()) + "<1cs#>");
        builder.append((smsIntervalAfterDue.getText().toString().equals("")?"Weekly":smsIntervalAfterDue.getText().toString()) + "<1cs#>");
        builder.append((!smsWhenTransaction.getText().toString().equals("")?smsWhenTransaction.getText().toString():"Don't SMS") + "<1cs#>");
        builder.append(mobileNumber.getText().toString() + "<1cs#>");
        builder.append(smsMessage.getText().toString() + "<1cs#>");
        builder.append((smsIncludeBalance.getText().toString().equals("")?"Yes":smsIncludeBalance.getText().toString()) + "<1cs#>");

        // WhatsApp follows the same defaults, with "Don't WhatsApp" for both triggers.
        builder.append((whatsAppWhenDueDate.getText().toString().equals("")?"Don't WhatsApp":whatsAppWhenDueDate.getText().toString()) + "<1cs#>");
        builder.append((!whatsAppIntervalAfterDue.getText().toString().equals("")?whatsAppIntervalAfterDue.getText().toString():"Weekly") + "<1cs#>");
        builder.append((!whatsAppWhenTransaction.getText().toString().equals("")?whatsAppWhenTransaction.getText().toString():"Don't WhatsApp") + "<1cs#>");
        builder.append(whatsAppNumber.getText().toString() + "<1cs#>");
        builder.append(whatsAppMessage.getText().toString() + "<1cs#>");
        builder.append((whatsAppIncludeBalance.getText().toString().equals("")?"Yes":whatsAppIncludeBalance.getText().toString()) + "<1cs#>");
        builder.append(emailSubject.getText().toString() + "<1cs#>");
        // Last field gets no trailing separator; an empty "Disable When Zero Balance" defaults to
        // "Yes" here, while the "Attach CSV" ones default to "No".
        builder.append(!disableWhenZeroBalance.getText().toString().equals("")?disableWhenZeroBalance.getText().toString():"Yes");
        String settings = builder.toString();
        Log.e(MainActivity.logTag,settings);
        // Rebuilds the string from the same builder, giving the same text that was just logged.
        return builder.toString();
    }

    boolean hasMobileNumber () {
        // Only an exact empty string counts as missing, so a value made of spaces passes.
        String mobile = mobileNumber.getText().toString();
        return !mobile.equals("");
    }

    boolean hasDueDate () {
        // Every due-date check reads this test, and so does checkEmailDueDate once an address is
        // present.
        String dueDt = dueDate.getText().toString();
        return !dueDt.equals("");
    }

    boolean hasEmailAddress () {
        String emailTos = emailTo.getText().toString();
        String emailCcs = emailCc.getText().toString();
        String emailBccs = emailBcc.getText().toString();
        // True if any one of TO, CC or BCC has text. For example, a BCC-only setup passes.
        return (!emailTos.equals("") || !emailCcs.equals("") || !emailBccs.equals(""));
    }

    boolean hasWhatsAppNumber () {
        String whatsAppNum = whatsAppNumber.getText().toString();
        return !whatsAppNum.equals("");
    }

    boolean validateEmailSignIn() {
        // && short-circuits, so the transaction sign-in check, and its dialog, runs only if the
        // due-date sign-in check passed.
        return (checkEmailDueDateSignIn() && checkEmailTransactionSignIn());
    }

    boolean validateNotificationFields () {
        // The checks run in this order and stop at the first false, so at most one error dialog
        // appears per call. A missing due date for notifications is reported before any email
        // problem.
        boolean valid = checkNotifyDueDate() && checkEmailDueDate() && checkEmailTransaction() && checkSmsDueDate() && checkSmsTransaction() && checkWhatsAppDueDate() && checkWhatsAppTransaction();
        return valid;
    }

    boolean validateAll () {
        // Field rules are checked before sign-in, so a user with a missing address is asked to fix
        // the address before being asked to sign in.
        return (validateNotificationFields() && validateEmailSignIn());
    }

    /**
     * Empty or "Don't Email" passes at once. Otherwise an address is needed first, and then either
     * a due date or the "Yes Always (Ignore Due Date)" choice.
     */
    boolean checkEmailDueDate () {
        String emailDueDate = this.emailWhenDueDate.getText().toString();
        if (emailDueDate.equals("")) return true;
        if (emailDueDate.equals("Don't Email")) return true;
        // The address is tested before the due date. With no address the address error is shown
        // even when the due date is also missing.
        if (hasEmailAddress()) {
            if (hasDueDate()) return true;
            // Example: "Yes Always (Ignore Due Date)" with a TO address and no due date passes
            // here. The same choice with no address fails below.
            if (emailDueDate.equals("Yes Always (Ignore Due Date)")) return true;
            // A failure shows both a short toast and a dialog carrying the same text, styled.
            activity.showToast("'Email When Due Date' " + " requires a " + " 'Due Date'.");
            // The text gets one colour, then the name of the field that failed gets a light
            // highlight and the missing item a dark one. Each highlight call receives the result
            // of the call before it.
            CharSequence message = activity.applyColor("'Email When Due Date' " + " requires a " + " 'Due Date'.", -6552023);
            message = activity.applyLightHighlight(message, "'Email When Due Date'");
            message = activity.applyDarkHighlight(message, "'Due Date'.");
            // The dialog does not block: the method goes on to return false right away, and the
            // runnable runs only if the user later taps "Correct It".
            showErrorDialog("Correct It" , message, new DueDateForEmailRunnable(this));
        } else {
            // The toast carries the full message, including the list of the three address fields.
            activity.showToast("'Email When Due Date' " + " requires an "+ " 'Email Address'. \n\nPlease enter one or more email addresses in " +
                    " 'Email Addresses (TO:)' " + " or " + " 'Email Addresses (CC:)' " + " or" + " 'Email Addresses (BCC:)' " + " fields.");
            CharSequence message = activity.applyColor("'Email When Due Date' " + " requires an "+ " 'Email Address'. \n\nPlease enter one or more email addresses in " +
                    " 'Email Addresses (TO:)' " + " or " + " 'Email Addresses (CC:)' " + " or" + " 'Email Addresses (BCC:)' " + " fields.", -6552023);
            message = activity.applyLightHighlight(message, "'Email When Due Date'");
            message = activity.applyDarkHighlight(message, "'Email Address'.");
            message = activity.applyLightHighlight(message, "'Email Addresses (TO:)'");
            message = activity.applyLightHighlight(message, "'Email Addresses (CC:)'");
            message = activity.applyLightHighlight(message, "'Email Addresses (BCC:)'");
            showErrorDialog("Correct It" , message, new EmailToForEmailDueDateRunnable(this));
        }
        // Both the due-date branch and the address branch reach this line after showing their
        // dialog.
        return false;
    }

    /**
     * Unlike the due-date check, sending email on a transaction needs only an address, not a due
     * date.
     */
    boolean checkEmailTransaction () {
        String emailTransct = this.emailWhenTransaction.getText().toString();
        if (emailTransct.equals("")) return true;
        if (emailTransct.equals("Don't Email")) return true;
        if (hasEmailAddress()) return true;
        activity.showToast("'Email When Transaction' " + " requires an " + " 'Email Address'.\n\nPlease enter one or more email addresses in " +
                " 'Email Addresses (TO:)' " + " or" + " 'Email Addresses (CC:)' " + " or " + " 'Email Addresses (BCC:)' " + " fields.");
        CharSequence message = activity.applyColor("'Email When Transaction' " + " requires an " + " 'Email Address'.\n\nPlease enter one or more email addresses in " +
                " 'Email Addresses (TO:)' " + " or" + " 'Email Addresses (CC:)' " + " or " + " 'Email Addresses (BCC:)' " + " fields.", -6552023);
        message = activity.applyLightHighlight(message, "'Email When Transaction'");
        message = activity.applyDarkHighlight(message, "'Email Address'.");
        message = activity.applyLightHighlight(message, "'Email Addresses (TO:)'");
        message = activity.applyLightHighlight(message, "'Email Addresses (CC:)'");
        message = activity.applyLightHighlight(message, "'Email Addresses (BCC:)'");
        showErrorDialog("Correct It", message, new EmailToForEmailTransactionRunnable(this));
        return false;
    }

    /**
     * Notification needs no contact detail. It passes with any due date, or with "Yes Always
     * (Ignore Due Date)" when there is none.
     */
    boolean checkNotifyDueDate () {
        String notifyDueDate = this.notifyWhenDueDate.getText().toString();
        if (notifyDueDate.equals("")) return true;
        if (notifyDueDate.equals("Don't Notify")) return true;
        if (hasDueDate()) return true;
        if (notifyDueDate.equals("Yes Always (Ignore Due Date)")) return true;
        activity.showToast("'Notify When Due Date' " + " requires a "+ " 'Due Date'.");
        CharSequence message = activity.applyColor("'Notify When Due Date' " + " requires a "+ " 'Due Date'.", -6552023);
        message = activity.applyLightHighlight(message, "'Notify When Due Date'");
        message = activity.applyDarkHighlight(message, "'Due Date'.");
        showErrorDialog("Correct It" , message, new DueDateForNotifyRunnable(this));
        return false;
    }

    /**
     * SMS on a transaction needs only a mobile number.
     */
    boolean checkSmsTransaction () {
        String smsTransct = this.smsWhenTransaction.getText().toString();
        if (smsTransct.equals("")) return true;
        if (smsTransct.equals("Don't SMS")) return true;
        if (hasMobileNumber()) return true;
        activity.showToast("'SMS When Transaction' " + " requires a "+ " 'Mobile Number'.");
        CharSequence message = activity.applyColor("'SMS When Transaction' " + " requires a "+ " 'Mobile Number'.", -6552023);
        message = activity.applyLightHighlight(message, "'SMS When Transaction'");
        message = activity.applyDarkHighlight(message, "'Mobile Number'.");
        showErrorDialog("Correct It" , message, new MobileNumberForSmsTransactionRunnable(this));
        return false;
    }

    /**
     * Unlike checkEmailDueDate, the due-date condition is tested before the contact. Example: any
     * choice other than "Yes Always" with no due date gets the due-date error, whether or not a
     * mobile number is set.
     */
    boolean checkSmsDueDate () {
        String smsDueDate = this.smsWhenDueDate.getText().toString();
        if (smsDueDate.equals("")) return true;
        if (smsDueDate.equals("Don't SMS")) return true;
        // With a due date, or "Yes Always (Ignore Due Date)", the mobile number is required;
        // otherwise a due date is.
        if (hasDueDate() || smsDueDate.equals("Yes Always (Ignore Due Date)")) {
            if (hasMobileNumber()) return true;
            activity.showToast("'SMS When Due Date' " + " requires a "+ " 'Mobile Number'.");
            CharSequence message = activity.applyColor("'SMS When Due Date' " + " requires a "+ " 'Mobile Number'.", -6552023);
            message = activity.applyLightHighlight(message, "'SMS When Due Date'");
            message = activity.applyDarkHighlight(message, "'Mobile Number'.");
            // Reached when the due-date condition holds but the mobile number is empty.
            showErrorDialog("Correct It", message, new MobileNumberForSmsDueDateRunnable(this));
        } else {
            activity.showToast("'SMS When Due Date' " + " requires a "+ " 'Due Date'.");
            CharSequence message = activity.applyColor("'SMS When Due Date' " + " requires a "+ " 'Due Date'.", -6552023);
            message = activity.applyLightHighlight(message, "'SMS When Due Date'");
            message = activity.applyDarkHighlight(message, "'Due Date'.");
            showErrorDialog("Correct It" , message, new DueDateForSmsRunnable(this));
        }
        return false;
    }

    /**
     * These sign-in checks apply only to email, and they pass for an empty or "Don't Email" choice
     * whatever the sign-in state.
     */
    boolean checkEmailDueDateSignIn () {
        String emailDueDate = this.emailWhenDueDate.getText().toString();
        if (emailDueDate.equals("")) return true;
        if (emailDueDate.equals("Don't Email")) return true;
        // The sign-in state comes from the activity, not from any field of this form.
        if (activity.isGmailReady()) return true;
        activity.showToast(" You must Sign In for using the " + " 'Email When Due Date' "+ " feature.");
        CharSequence message = activity.applyColor(" You must Sign In for using the " + " 'Email When Due Date' "+ " feature.", -6552023);
        message = activity.applyLightHighlight(message, "'Email When Due Date'");
        message = activity.applyDarkHighlight(message, "Sign In");
        // Unlike the other checks, the positive button here reads "Sign In".
        showErrorDialog("Sign In" , message, new EmailDueDateSignInRunnable(this));
        return false;
    }

    /**
     * Same as checkEmailDueDateSignIn but for the transaction trigger, so both email triggers can
     * each raise their own sign-in dialog.
     */
    boolean checkEmailTransactionSignIn () {
        String emailTransction = this.emailWhenTransaction.getText().toString();
        if (emailTransction.equals("")) return true;
        if (emailTransction.equals("Don't Email")) return true;
        if (activity.isGmailReady()) return true;
        activity.showToast(" You must Sign In for using the " + " 'Email When Transaction' " + " feature.");
        CharSequence message = activity.applyColor(" You must Sign In for using the " + " 'Email When Transaction' " + " feature.", -6552023);
        message = activity.applyLightHighlight(message, "'Email When Transaction'");
        message = activity.applyDarkHighlight(message, "Sign In");
        showErrorDialog("Sign In" , message, new EmailTransactionSignInRunnable(this));
        return false;
    }

    /**
     * Empty or "Don't WhatsApp" passes. Otherwise a due date or "Yes Always" is needed, and then a
     * WhatsApp number.
     */
    boolean checkWhatsAppDueDate () {
        String whatsAppDueDate = this.whatsAppWhenDueDate.getText().toString();
        if (whatsAppDueDate.equals("")) return true;
        if (whatsAppDueDate.equals("Don't WhatsApp")) return true;
        // Same rule as SMS: a due date, or "Yes Always", needs a WhatsApp number.
        if (hasDueDate() || whatsAppDueDate.equals("Yes Always (Ignore Due Date)")) {
            if (hasWhatsAppNumber()) return true;
            activity.showToast("'WhatsApp When Due Date'  requires a  'WhatsApp Number'.");
            CharSequence message = activity.applyColor("'WhatsApp When Due Date'  requires a  'WhatsApp Number'.", -6552023);
            message = activity.applyLightHighlight(message, "'WhatsApp When Due Date'");
            message = activity.applyDarkHighlight(message, "'WhatsApp Number'.");
            showErrorDialog("Correct It" , message, new WhatsAppNumberForDueDateRunnable(this));
        } else {
            activity.showToast("'WhatsApp When Due Date'  requires a  'Due Date'.");
            CharSequence message = activity.applyColor("'WhatsApp When Due Date'  requires a  'Due Date'.", -6552023);
            message = activity.applyLightHighlight(message, "'WhatsApp When Due Date'");
            message = activity.applyDarkHighlight(message, "'Due Date'.");
            // Reached when there is no due date and the choice is not "Yes Always", whether or not
            // a WhatsApp number is set.
            showErrorDialog("Correct It" , message, new DueDateForWhatsAppRunnable(this));
        }
        return false;
    }

    /**
     * WhatsApp on a transaction needs only a WhatsApp number.
     */
    boolean checkWhatsAppTransaction () {
        String whatsAppTransct = this.whatsAppWhenTransaction.getText().toString();
        if (whatsAppTransct.equals("")) return true;
        if (whatsAppTransct.equals("Don't WhatsApp")) return true;
        if (hasWhatsAppNumber()) return true;
        activity.showToast("'WhatsApp When Transaction'  requires a  'WhatsApp Number'.");
        CharSequence message = activity.applyColor("'WhatsApp When Transaction'  requires a  'WhatsApp Number'.", -6552023);
        message = activity.applyLightHighlight(message, "'WhatsApp When Transaction'");
        message = activity.applyDarkHighlight(message, "'WhatsApp Number'.");
        showErrorDialog("Correct It" , message, new WhatsAppNumberForTransactionRunnable(this));
        return false;
    }

    /**
     * Builds and shows a dialog with a styled two-size title, the given message at size 16, a
     * Cancel button and a positive button named by the caller.
     */
    void showErrorDialog (String buttonName, CharSequence message, final Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.applyColor(MainActivity.buildTwoSizeText("Automation Error!", "Please correct the error and try again..", true, 18, 12), -6552023));
        // A null listener means Cancel just closes the dialog without running the action.
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The action runs on the dialog's click callback, after the check that created it
                // has already returned false.
                action.run();
            }
        });
        builder.setMessage(activity.applySizeSpan(message,16));
        // show() returns right away, so callers go on while the dialog stays on screen.
        builder.show();
    }

}
