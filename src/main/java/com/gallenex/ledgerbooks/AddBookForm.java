/*
 * Wraps the automation text fields of an add-book screen, and can clear them, flatten them into
 * one settings string, and check that each chosen automation option has what it depends on. Each
 * validator reads one choice field. An empty value or the matching "Don't ..." choice passes;
 * otherwise it looks for a due date, a contact entry or a Gmail sign-in through the activity. On
 * failure a validator shows a toast and an error dialog whose positive button runs a runnable
 * built with this form, so the user can go to the fix. The checks are chained with &&, so one
 * isValid call raises at most one dialog.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.material.textfield.TextInputEditText;

class AddBookForm extends MainActivity.AutomationFormBase {

    /**
     * The enclosing activity, used as the dialog context and for toasts, text styling and the
     * Gmail readiness check.
     */
    final MainActivity activity;

    /**
     * All fields are final and bound once in the constructor; the form never creates or swaps
     * views, it only reads and writes their text.
     */
    final TextInputEditText currency, notifyDueDate, notifyInterval, emailDueDate, emailDueInterval, emailTransaction,
            emailGreeting, emailIncludeBalance, attachCsvWhenDueDate, attachCsvWhenTransaction, emailTo, emailCc, emailBcc,
            smsDueDate, smsInterval, smsTransaction, mobileNumber, smsGreeting, smsIncludeBalance, whatsAppDueDate,
            whatsAppInterval, whatsAppTransaction, whatsAppNumber, whatsAppGreeting, whatsAppIncludeBalance,
            emailSubject, disableWhenZeroBalance,dueDate;

    /**
     * Parameter order differs from field order: d (due date) comes first, then c (currency). Callers
     * must pass fields in exactly this order, because every parameter has the same type and the
     * compiler cannot catch a swap.
     */
    AddBookForm(MainActivity mainActivity, TextInputEditText d,TextInputEditText c, TextInputEditText nt, TextInputEditText ni,
                   TextInputEditText et, TextInputEditText ei, TextInputEditText ett, TextInputEditText eg,
                   TextInputEditText eib, TextInputEditText acd, TextInputEditText act, TextInputEditText eto,
                   TextInputEditText ecc, TextInputEditText ebcc, TextInputEditText st, TextInputEditText si,
                   TextInputEditText stt, TextInputEditText mn, TextInputEditText sg, TextInputEditText sib,
                   TextInputEditText wdd, TextInputEditText wi, TextInputEditText wtt, TextInputEditText wn,
                   TextInputEditText wng, TextInputEditText wib, TextInputEditText es, TextInputEditText dzb) {

        // AutomationFormBase is reached as MainActivity.AutomationFormBase and built through
        // mainActivity.super(), the form Java requires when the superclass is an inner class that
        // needs an enclosing MainActivity instance.
        mainActivity.super();

        activity = mainActivity;
        dueDate = d;
        currency = c;
        notifyDueDate = nt;
        notifyInterval = ni;

        emailDueDate =et;
        emailDueInterval = ei;
        emailTransaction = ett;
        emailGreeting = eg;
        emailIncludeBalance=eib;
        attachCsvWhenDueDate=acd;
        attachCsvWhenTransaction=act;
        emailTo=eto;
        emailCc=ecc;
        emailBcc=ebcc;

        smsDueDate=st;
        smsInterval=si;
        smsTransaction=stt;
        mobileNumber=mn;
        smsGreeting=sg;
        smsIncludeBalance=sib;

        whatsAppDueDate=wdd;
        whatsAppInterval=wi;
        whatsAppTransaction=wtt;
        whatsAppNumber=wn;
        whatsAppGreeting=wng;
        whatsAppIncludeBalance=wib;
        emailSubject=es;
        disableWhenZeroBalance=dzb;
        }

    @Override
    void clearFields() {

        // Most fields are emptied, so a following getAutomationSettings call writes the default
        // for each choice field, for example "Don't Notify" and "Daily" for the two notify fields.
        dueDate.getText().clear();

        currency.getText().clear();

        disableWhenZeroBalance.getText().clear();

        notifyDueDate.getText().clear();
        notifyInterval.getText().clear();

        emailDueDate.getText().clear();
        emailDueInterval.getText().clear();
        emailTransaction.getText().clear();
        // Greetings are set to "Hi" instead of emptied; getAutomationSettings copies greetings as
        // typed with no default, so without this a cleared form would store an empty greeting.
        emailGreeting.setText("Hi");
        emailIncludeBalance.getText().clear();
        attachCsvWhenDueDate.getText().clear();
        attachCsvWhenTransaction.getText().clear();
        emailTo.getText().clear();
        emailCc.getText().clear();
        emailBcc.getText().clear();

        smsDueDate.getText().clear();
        smsInterval.getText().clear();
        smsTransaction.getText().clear();
        mobileNumber.getText().clear();
        smsGreeting.setText("Hi");
        smsIncludeBalance.getText().clear();

        whatsAppDueDate.getText().clear();
        whatsAppInterval.getText().clear();
        whatsAppTransaction.getText().clear();
        whatsAppNumber.getText().clear();
        whatsAppGreeting.setText("Hi");
        whatsAppIncludeBalance.getText().clear();
        emailSubject.getText().clear();

    }

    @Override
    void loadSettings(String settings) {}

    // Joins all fields with the "<1cs#>" separator, using defaults for empty choices.
    String getAutomationSettings() {

        Log.e(MainActivity.logTag, "getAutomationSettingsFromTiets()");

        // Emits 28 values in a fixed order joined by 27 separators. Position is the only thing
        // tying a value to its field, so reordering these appends changes what each slot means to
        // whatever reads the string.
        StringBuilder sb = new StringBuilder();

        // Free-text fields (due date, currency, addresses, numbers, greetings, subject) are
        // written as typed, so an empty one leaves an empty slot between two separators.
        sb.append(dueDate.getText().toString() + "<1cs#>");

        sb.append(currency.getText().toString() + "<1cs#>");
        // Choice fields fall back to a default when empty. With a cleared form the output begins
        // "<1cs#><1cs#>Don't Notify<1cs#>Daily<1cs#>Don't Email<1cs#>Weekly<1cs#>", the first two
        // slots being the empty due date and currency.
        sb.append((notifyDueDate.getText().toString().equals("") ? "Don't Notify"
                : notifyDueDate.getText().toString()) + "<1cs#>");
        // The notify interval defaults to "Daily", while the email, SMS and WhatsApp intervals
        // default to "Weekly".
        sb.append((notifyInterval.getText().toString().equals("") ? "Daily"
                : notifyInterval.getText().toString()) + "<1cs#>");

        sb.append((emailDueDate.getText().toString().equals("") ? "Don't Email"
                : emailDueDate.getText().toString()) + "<1cs#>");
        sb.append((emailDueInterval.getText().toString().equals("") ? "Weekly"
                : emailDueInterval.getText().toString()) + "<1cs#>");
        sb.append((emailTransaction.getText().toString().equals("") ? "Don't Email"
                : emailTransaction.getText().toString()) + "<1cs#>");
        sb.append(emailGreeting.getText().toString() + "<1cs#>");
        // Include-balance fields default to "Yes"; the two CSV attachment fields default to "No".
        sb.append((emailIncludeBalance.getText().toString().equals("") ? "Yes"
                : emailIncludeBalance.getText().toString()) + "<1cs#>");
        sb.append((attachCsvWhenDueDate.getText().toString().equals("") ? "No"
                : attachCsvWhenDueDate.getText().toString()) + "<1cs#>");
        sb.append((attachCsvWhenTransaction.getText().toString().equals("") ? "No"
                : attachCsvWhenTransaction.getText().toString()) + "<1cs#>");
        sb.append(emailTo.getText().toString() + "<1cs#>");
        sb.append(emailCc.getText().toString() + "<1cs#>");
        sb.append(emailBcc.getText().toString() + "<1cs#>");

        sb.append((smsDueDate.getText().toString().equals("") ? "Don't SMS"
                : smsDueDate.getText().toString()) + "<1cs#>");
        sb.append((smsInterval.getText().toString().equals("") ? "Weekly"
                : smsInterval.getText().toString()) + "<1cs#>");
        sb.append((smsTransaction.getText().toString().equals("") ? "Don't SMS"
                : smsTransaction.getText().toString()) + "<1cs#>");
        sb.append(mobileNumber.getText().toString() + "<1cs#>");
        sb.append(smsGreeting.getText().toString() + "<1cs#>");
        sb.append((smsIncludeBalance.getText().toString().equals("") ? "Yes"
                : smsIncludeBalance.getText().toString()) + "<1cs#>");

        sb.append((whatsAppDueDate.getText().toString().equals("") ? "Don't WhatsApp"
                : whatsAppDueDate.getText().toString()) + "<1cs#>");
        sb.append((whatsAppInterval.getText().toString().equals("") ? "Weekly"
                : whatsAppInterval.getText().toString()) + "<1cs#>");
        sb.append((whatsAppTransaction.getText().toString().equals("") ? "Don't WhatsApp"
                : whatsAppTransaction.getText().toString()) + "<1cs#>");
        sb.append(whatsAppNumber.getText().toString() + "<1cs#>");
        sb.append(whatsAppGreeting.getText().toString() + "<1cs#>");
        sb.append((whatsAppIncludeBalance.getText().toString().equals("") ? "Yes"
                : whatsAppIncludeBalance.getText().toString()) + "<1cs#>");
        sb.append(emailSubject.getText().toString() + "<1cs#>");
        // Last slot, so no separator follows it; an empty value here becomes "Yes".
        sb.append(disableWhenZeroBalance.getText().toString().equals("") ? "Yes"
                : disableWhenZeroBalance.getText().toString());

        Log.e(MainActivity.logTag, sb.toString());

        return sb.toString();
    }


    /**
     * Presence checks compare only against the empty string, so a value made of spaces counts as
     * filled.
     */
    boolean hasMobileNumber() {

        return !mobileNumber.getText().toString().equals("");
    }

    /**
     * Any text in the due date field counts as a due date; its format is not checked here.
     */
    boolean hasDueDate() {

        return !dueDate.getText().toString().equals("");
    }

    /**
     * True when at least one of TO, CC or BCC has text; the addresses themselves are not parsed.
     */
    boolean hasEmailAddress() {
        String et = emailTo.getText().toString();
        String ecc = emailCc.getText().toString();
        String eb = emailBcc.getText().toString();

        if (!et.equals("") || !ecc.equals("") || !eb.equals("")) return true;

        return false;
    }

    boolean hasWhatsAppNumber() {
        return !whatsAppNumber.getText().toString().equals("");
    }

    /**
     * Both email options need a Gmail sign-in. The due-date check runs first, and if it fails the
     * transaction check is skipped.
     */
    boolean isSignInValid() {
        return isEmailDueDateSignInValid() && isEmailTransactionSignInValid();
    }

    /**
     * Checks run in this order and stop at the first false, so the user sees the error for the
     * earliest failing option and only meets the next one after fixing it.
     */
    boolean areFieldsValid() {
        return isNotifyDueDateValid() && isEmailDueDateValid() && isEmailTransactionValid() && isSmsDueDateValid()
                && isSmsTransactionValid() && isWhatsAppDueDateValid() && isWhatsAppTransactionValid();
    }

    /**
     * Field combinations are checked before sign-in, so the sign-in prompt appears only once every
     * option has its due date and contacts in place.
     */
    boolean isValid() {
        return areFieldsValid() && isSignInValid();
    }

    /**
     * Email on due date needs an address first, then a due date. Example: choice "Yes Always
     * (Ignore Due Date)" with TO filled and no due date passes. Any other non-empty choice with TO
     * filled and no due date fails with the due-date message. With all three address fields empty,
     * the address message is shown whatever the due date.
     */
    boolean isEmailDueDateValid() {
        String str = emailDueDate.getText().toString();

        if (str.equals("")) return true;
        // An empty-statement branch means the check passes; control falls through to return true.
        if (str.equals("Don't Email"));
        else if (hasEmailAddress()) {
            if (hasDueDate());
            else if (str.equals("Yes Always (Ignore Due Date)"));
            else {
                String s = "'Email When Due Date' "
                        + " requires a " + " 'Due Date'.";
                activity.showToast(s);
                // All error messages and the dialog title use this same colour constant, then get
                // highlights on the option name and on the missing item.
                CharSequence styled = activity.applyColor(s, 0xff9c0629);
                // The highlight strings repeat fragments of s verbatim, including the trailing
                // period in "'Due Date'.", so edit them together with the message text.
                styled = activity.applyLightHighlight(styled, "'Email When Due Date'");
                styled = activity.applyDarkHighlight(styled, "'Due Date'.");
                // The runnable is built with this form and runs only if the user taps "Correct
                // It"; Cancel leaves the form as it is.
                showAutomationError("Correct It", styled,
                        new AddBookDueDateForEmailRunnable(this));
                return false;
            }
        } else {
            String s = "'Email When Due Date'  requires an "
                    + " 'Email Address'. \n\n"
                    + "Please enter one or more email addresses in "
                    + " 'Email Addresses (TO:)' "
                    + " or " + " 'Email Addresses (CC:)' "
                    + " or 'Email Addresses (BCC:)' "
                    + " fields.";
            activity.showToast(s);

            CharSequence styled = activity.applyColor(s, 0xff9c0629);

            styled = activity.applyLightHighlight(styled, "'Email When Due Date'");
            styled = activity.applyDarkHighlight(styled, "'Email Address'.");
            styled = activity.applyLightHighlight(styled, "'Email Addresses (TO:)'");
            styled = activity.applyLightHighlight(styled, "'Email Addresses (CC:)'");
            styled = activity.applyLightHighlight(styled, "'Email Addresses (BCC:)'");
            showAutomationError("Correct It", styled, new AddBookEmailToForEmailDueDateRunnable(this));

            return false;
        }
        return true;
    }

    /**
     * Email on transaction needs only an address; the due date plays no part.
     */
    boolean isEmailTransactionValid() {

        String str = emailTransaction.getText().toString();

        if (str.equals("")) return true;
        if (str.equals("Don't Email"));
        else if (hasEmailAddress());
        else {
            String s = "'Email When Transaction' "
                    + " requires an "
                    + " 'Email Address'.\n\n"
                    + "Please enter one or more email addresses in "
                    + " 'Email Addresses (TO:)' "
                    + " or"
                    + " 'Email Addresses (CC:)' "
                    + " or "
                    + " 'Email Addresses (BCC:)' "
                    + " fields.";
            activity.showToast(s);

            CharSequence styled = activity.applyColor(s, 0xff9c0629);
            styled = activity.applyLightHighlight(styled, "'Email When Transaction'");
            styled = activity.applyDarkHighlight(styled, "'Email Address'.");

            styled = activity.applyLightHighlight(styled, "'Email Addresses (TO:)'");
            styled = activity.applyLightHighlight(styled, "'Email Addresses (CC:)'");
            styled = activity.applyLightHighlight(styled, "'Email Addresses (BCC:)'");

            showAutomationError("Correct It", styled,
                    new AddBookEmailToForEmailTransactionRunnable(this));

            return false;
        }

        return true;
    }

    /**
     * Notify on due date needs no contact, only a due date, and the choice "Yes Always (Ignore Due
     * Date)" waives even that.
     */
    boolean isNotifyDueDateValid() {

        String notifyDueDate_preferred = notifyDueDate.getText().toString();

        if (notifyDueDate_preferred.equals("")) return true;
        if (notifyDueDate_preferred.equals("Don't Notify"));
        else if (hasDueDate());
        else if (notifyDueDate_preferred.equals("Yes Always (Ignore Due Date)"));
        else {
            String s = "'Notify When Due Date'  requires a  'Due Date'.";
            activity.showToast(s);
            CharSequence styled = activity.applyColor(s, 0xff9c0629);
            styled = activity.applyLightHighlight(styled, "'Notify When Due Date'");
            styled = activity.applyDarkHighlight(styled, "'Due Date'.");
            showAutomationError("Correct It", styled, new AddBookDueDateForNotifyRunnable(this));
            return false;
        }

        return true;
    }

    /**
     * SMS on transaction needs only a mobile number; the due date is not consulted.
     */
    boolean isSmsTransactionValid() {

        String str = smsTransaction.getText().toString();

        if (str.equals("")) return true;
        if (str.equals("Don't SMS"));
        else if (hasMobileNumber());
        else {
            String s = "'SMS When Transaction'  requires a  'Mobile Number'.";
            activity.showToast(s);
            CharSequence styled = activity.applyColor(s, 0xff9c0629);
            styled = activity.applyLightHighlight(styled, "'SMS When Transaction'");
            styled = activity.applyDarkHighlight(styled, "'Mobile Number'.");
            showAutomationError("Correct It", styled, new AddBookMobileNumberForSmsTransactionRunnable(this));
            return false;
        }

        return true;
    }

    /**
     * Unlike the email check, the due date is tested before the contact. A missing mobile number
     * is reported when a due date exists or the choice is "Yes Always (Ignore Due Date)".
     */
    boolean isSmsDueDateValid() {

        String str = smsDueDate.getText().toString();

        if (str.equals("")) return true;
        if (str.equals("Don't SMS"));
        else if (hasDueDate() || str.equals("Yes Always (Ignore Due Date)")) {
            if (hasMobileNumber());
            else {
                String s = "'SMS When Due Date'  requires a  'Mobile Number'.";
                activity.showToast(s);

                CharSequence styled = activity.applyColor(s, 0xff9c0629);
                styled = activity.applyLightHighlight(styled, "'SMS When Due Date'");
                styled = activity.applyDarkHighlight(styled, "'Mobile Number'.");

                showAutomationError("Correct It", styled,
                        new AddBookMobileNumberForSmsDueDateRunnable(this));
                return false;
            }
        } else {
            // Reached when there is no due date and the choice is not "Yes Always (Ignore Due
            // Date)", so the missing due date is reported even if the mobile number is also empty.
            String s = "'SMS When Due Date'  requires a  'Due Date'.";
            activity.showToast(s);
            CharSequence styled = activity.applyColor(s, 0xff9c0629);
            styled = activity.applyLightHighlight(styled, "'SMS When Due Date'");
            styled = activity.applyDarkHighlight(styled, "'Due Date'.");
            showAutomationError("Correct It", styled, new AddBookDueDateForSmsRunnable(this));
            return false;
        }
        return true;
    }

    /**
     * Reads the same field as isEmailDueDateValid but asks the activity whether Gmail is ready
     * instead of checking addresses, and its dialog button reads "Sign In" instead of "Correct
     * It".
     */
    boolean isEmailDueDateSignInValid() {

        String emailDueDate_preferred = emailDueDate.getText().toString();

        if (emailDueDate_preferred.equals("")) return true;
        if (emailDueDate_preferred.equals("Don't Email"));
        else if (activity.isGmailReady());
        else {
            String s = " You must Sign In for using the "
                    + " 'Email When Due Date'  feature.";
            activity.showToast(s);

            CharSequence styled = activity.applyColor(s, 0xff9c0629);
            styled = activity.applyLightHighlight(styled, "'Email When Due Date'");
            styled = activity.applyDarkHighlight(styled, "Sign In");

            showAutomationError("Sign In", styled,
                    new AddBookEmailDueDateSignInRunnable(this));

            return false;
        }

        return true;
    }

    /**
     * The same sign-in rule applied to the transaction email choice.
     */
    boolean isEmailTransactionSignInValid() {
        String str = emailTransaction.getText().toString();

        if (str.equals("")) return true;
        if (str.equals("Don't Email"));
        else if (activity.isGmailReady());
        else {
            String s = " You must Sign In for using the "
                    + " 'Email When Transaction'  feature.";
            activity.showToast(s);

            CharSequence styled = activity.applyColor(s, 0xff9c0629);
            styled = activity.applyLightHighlight(styled, "'Email When Transaction'");

            styled = activity.applyDarkHighlight(styled, "Sign In");

            showAutomationError("Sign In", styled,
                    new AddBookEmailTransactionSignInRunnable(this));

            return false;
        }

        return true;
    }

    /**
     * Same ordering as the SMS due-date check: "Yes Always (Ignore Due Date)" also needs a
     * WhatsApp number.
     */
    boolean isWhatsAppDueDateValid() {
        String str = whatsAppDueDate.getText().toString();

        if (str.equals("")) return true;
        if (str.equals("Don't WhatsApp"));
        else if (hasDueDate() || str.equals("Yes Always (Ignore Due Date)")) {
            if (hasWhatsAppNumber());
            else {
                String s = "'WhatsApp When Due Date' "
                        + " requires a " + " 'WhatsApp Number'.";
                activity.showToast(s);

                CharSequence styled = activity.applyColor(s, 0xff9c0629);
                styled = activity.applyLightHighlight(styled, "'WhatsApp When Due Date'");
                styled = activity.applyDarkHighlight(styled, "'WhatsApp Number'.");

                showAutomationError("Correct It", styled, new AddBookWhatsAppNumberForDueDateRunnable(this));
                return false;
            }
        } else {
            // As in the SMS check, a missing due date is reported before any missing WhatsApp
            // number is looked at.
            String s = "'WhatsApp When Due Date' "
                    + " requires a " + " 'Due Date'.";
            activity.showToast(s);

            CharSequence styled = activity.applyColor(s, 0xff9c0629);

            styled = activity.applyLightHighlight(styled, "'WhatsApp When Due Date'");
            styled = activity.applyDarkHighlight(styled, "'Due Date'.");

            showAutomationError("Correct It", styled,
                    new AddBookDueDateForWhatsAppRunnable(this));

            return false;
        }
        return true;
    }

    /**
     * WhatsApp on transaction needs only a WhatsApp number; the due date plays no part.
     */
    boolean isWhatsAppTransactionValid() {
        String str = whatsAppTransaction.getText().toString();

        if (str.equals("")) return true;
        if (str.equals("Don't WhatsApp"));
        else if (hasWhatsAppNumber());
        else {
            String s = "'WhatsApp When Transaction' "
                    + " requires a " + " 'WhatsApp Number'.";
            activity.showToast(s);

            CharSequence styled = activity.applyColor(s, 0xff9c0629);
            styled = activity.applyLightHighlight(styled, "'WhatsApp When Transaction'");
            styled = activity.applyDarkHighlight(styled, "'WhatsApp Number'.");

            showAutomationError("Correct It", styled,
                    new AddBookWhatsAppNumberForTransactionRunnable(this));

            return false;
        }

        return true;
    }

    /**
     * str is the positive button label, s the already styled message and r the action for that
     * button.
     */
    void showAutomationError(final String str, CharSequence s, final Runnable r) {

        final AlertDialog.Builder adb = new AlertDialog.Builder(activity);

        // The message is sized 16, while the title uses 18 and 12 for its two parts and also gets
        // the error colour.
        s = activity.applySizeSpan(s, 16);

        CharSequence t = MainActivity.buildTwoSizeText("Automation Error!",
                "Please correct the error and try again..", true, 18, 12);

        t = activity.applyColor(t, 0xff9c0629);
        adb.setTitle(t);
        // A null listener makes Cancel just close the dialog.
        adb.setNegativeButton("Cancel", null);
        adb.setPositiveButton(str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs from the click callback after the user's tap; show() does not block, so the
                // validator that opened the dialog has already returned false by then.
                r.run();
            }
        });
        adb.setMessage(s);

        adb.show();
    }

}
