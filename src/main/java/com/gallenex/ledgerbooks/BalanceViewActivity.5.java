package com.gallenex.ledgerbooks;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.mozilla.javascript.Scriptable;

// Calculator dialog, phone dialing and e-mail actions of the balance view. The helpers used here
// (showToast, sendEmail, the deletion notifications and AbstractScrollListener) are declared
// elsewhere in this class.
public class BalanceViewActivity extends Activity {
    TextView balanceTextView;
    TextView balanceLabel;
    TextView balanceLabel2;
    String accountName = null;
    String bookId = null;
    String accountName2 = null;
    String bookData = "";
    String[] autoCompleteWords = null;
    List<String> accountNames = null;
    boolean hasPendingSave = false;
    boolean autoSave = true;
    Dialog calculatorDialog = null;
    Dialog dialog = null;
    boolean isClearingLogs = false;
    String gmailAccount = "me";
    Calendar selectedDate = null;
    List<String> logEntries;
    List<String> logIds;
    double amount;
    double balance = 0.0;
    double balance2 = 0.0;
    String balanceText = "0.00";
    boolean busy = false;
    String filterText = "";
    private Account account;
    AbstractScrollListener scrollListener = null;

    String[] contextMenuItems = {"Edit This Transaction", "Delete This Transaction"};


    void showCalculatorDialog(EditText amountField, final int layoutID) {
        // The transparent layout is built only once and cached in calculatorDialog. Later calls
        // re-show it, so the expression typed earlier is kept. Any other layoutID builds a new
        // dialog every time.
        if (layoutID == R.layout.calculator_dialog_transparent) {
            if (calculatorDialog != null) {
                // The new amountField passed in is not applied here. The cached engine still
                // writes into the field it captured when the dialog was first built.
                EditText etQuestion = calculatorDialog.getWindow().findViewById(R.id.calculator_dialog_et_question);
                etQuestion.clearFocus();
                // Puts the caret at the end so the next key press appends instead of inserting at
                // an old position.
                etQuestion.setSelection(etQuestion.getText().length());
                calculatorDialog.show();
                // Hide the soft keyboard after a short delay.
                etQuestion.postDelayed(() -> {
                    ((InputMethodManager) BalanceViewActivity.this.getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(etQuestion.getWindowToken(), 0);
                }, 400);
                return;
            }
        }
        final Dialog dialog = new Dialog(this, R.style.Custom_Dialog);

        // Only the transparent variant is cached, so only it survives between calls.
        if (layoutID == R.layout.calculator_dialog_transparent)
            calculatorDialog = dialog;

        dialog.setContentView(layoutID);
        final EditText etQuestion = dialog.getWindow().findViewById(R.id.calculator_dialog_et_question);
        final TextView tvAnswer = dialog.getWindow().findViewById(R.id.calculator_dialog_tv_answer);

        Button btnAllClear = dialog.getWindow().findViewById(R.id.calculator_dialog_all_clear),
                btnClear = dialog.getWindow().findViewById(R.id.calculator_dialog_clear),
                btnClose = dialog.getWindow().findViewById(R.id.calculator_dialog_close),
                btnMultiply = dialog.getWindow().findViewById(R.id.calculator_dialog_multiply),
                btnDivide = dialog.getWindow().findViewById(R.id.calculator_dialog_divide),
                btnAdd = dialog.getWindow().findViewById(R.id.calculator_dialog_add),
                btnSubtract = dialog.getWindow().findViewById(R.id.calculator_dialog_subtract),
                btnPercentage = dialog.getWindow().findViewById(R.id.calculator_dialog_percentage),
                btnBracketOpen = dialog.getWindow().findViewById(R.id.calculator_dialog_bracket_open),
                btnBracketClose = dialog.getWindow().findViewById(R.id.calculator_dialog_bracket_close),
                btnEquals = dialog.getWindow().findViewById(R.id.calculator_dialog_equals),
                btnPoint = dialog.getWindow().findViewById(R.id.calculator_dialog_point),
                btn0 = dialog.getWindow().findViewById(R.id.calculator_dialog_0),
                btn1 = dialog.getWindow().findViewById(R.id.calculator_dialog_1),
                btn2 = dialog.getWindow().findViewById(R.id.calculator_dialog_2),
                btn3 = dialog.getWindow().findViewById(R.id.calculator_dialog_3),
                btn4 = dialog.getWindow().findViewById(R.id.calculator_dialog_4),
                btn5 = dialog.getWindow().findViewById(R.id.calculator_dialog_5),
                btn6 = dialog.getWindow().findViewById(R.id.calculator_dialog_6),
                btn7 = dialog.getWindow().findViewById(R.id.calculator_dialog_7),
                btn8 = dialog.getWindow().findViewById(R.id.calculator_dialog_8),
                btn9 = dialog.getWindow().findViewById(R.id.calculator_dialog_9);

        final StringBuilder questionValue = new StringBuilder();

        // Disable SoftInput on gaining focus.
        if (Build.VERSION.SDK_INT >= 21) {
            etQuestion.setShowSoftInputOnFocus(false);
        } else {
            try {
                // Below API 21 the method is reached by reflection. If it fails, the keyboard may
                // still appear, but the calculator keeps working.
                final Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(etQuestion, false);

            } catch (Exception ignored) {

            }
        }

        etQuestion.setOnClickListener(v -> {
            Log.e("calc", "etQuestion.onClick()");
            etQuestion.setCursorVisible(true);
        });

        // The first touch makes the caret visible. hasSelection then treats the field as having a
        // caret, so later input is inserted at the caret. Returning false lets the EditText still
        // handle the touch and move the caret.
        etQuestion.setOnTouchListener(new View.OnTouchListener() {
            boolean isTouchedOnce = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("calc", "etQuestion.onTouch()");
                if (!isTouchedOnce) {
                    etQuestion.setCursorVisible(true);
                    isTouchedOnce = true;
                }
                return false;
            }
        });


        // Initialize the expression.
        if (amountField != null) {
            // The expression starts from the amount already in the field, and the caret goes to
            // its end.
            questionValue.append(amountField.getText());
            etQuestion.setText(amountField.getText());
            etQuestion.setSelection(questionValue.length());
        }

        // Keeps the typed expression in questionValue and mirrors it into etQuestion. It evaluates
        // the expression with Rhino and writes each valid result into amountField, or clears that
        // field.
        class CalculatorEngine {

            /**
             * result holds the last evaluation, or one of the markers "Exception" or "Error".
             * display is the trimmed text that is shown.
             */
            String result = "", display = "";

            org.mozilla.javascript.Context rhino;
            Scriptable scope;

            CalculatorEngine() {
                initRhino();
            }

            /**
             * Equals acts only when the expression has a valid last character and contains an
             * operator or "(".
             */
            boolean canEvaluate() {
                if (!endsValid()) return false;

                return hasOperators();
            }

            void evaluate() {
                result = runScript(questionValue.toString());

                // runScript reports parse and evaluation failures as the text "Exception".
                // Division by zero comes back as "Infinity" or "NaN". In these cases the answer
                // and the amount field are cleared.
                if (result == null || result.contains("Infinity") || result.contains("Exception") || result.contains("NaN")) {
                    display = "Bad Expression!";

                    if (result.contains("Infinity") || result.contains("Exception") || result.contains("NaN")) {
                        tvAnswer.setText("");
                        clearAnswer();
                        return;
                    }
                } else {
                    try {
                        if (result.contains(".")) {
                            int currentPosition = result.indexOf(".");

                            // Runs only when there are digits after the point, e.g. "12." is left
                            // as it is.
                            if (currentPosition + 1 <= result.length() - 1) {
                                String testResults = result.substring(currentPosition + 1);

                                // Drops a zero fraction, e.g. "12.0" becomes "12", while "12.5" is
                                // kept. If the fraction cannot be parsed, the catch block clears
                                // the answer and marks result "Error".
                                if (new BigDecimal(testResults).intValue() == 0) {
                                    result = result.substring(0, currentPosition);
                                    display = result;
                                } else
                                    display = result;

                            }
                        } else
                            display = result;

                        tvAnswer.setTextColor(Color.BLACK);

                        // Show result in the amount field
                        showResult(display);

                    } catch (Exception e) {
                        e.printStackTrace();
                        tvAnswer.setText("");
                        clearAnswer();
                        result = "Error";
                        return;
                    }
                }

                tvAnswer.setText(display);
            }

            /**
             * Every edit comes through here. An invalid expression empties both the answer and the
             * amount field, so the amount field only ever holds a valid result or nothing.
             */
            void refreshDisplay() {
                etQuestion.setText(questionValue.toString());
                // If the caret is in use, the caller positions it afterwards. Otherwise the caret
                // goes to the end.
                if (!hasSelection())
                    etQuestion.setSelection(questionValue.length());

                if (isValidExpression())
                    evaluate();
                else {
                    tvAnswer.setText("");
                    clearAnswer();
                }
            }

            void showResult(String result) {
                if (amountField == null) return;
                amountField.setText(result);
            }

            /**
             * Input rules: an operator cannot follow another operator. An empty expression may
             * only start with "-" among the operators. A second point in the current number is
             * ignored.
             */
            void appendInput(String input) {
                // Remove insignificant operators.
                if (isOperator(input)) {
                    if (questionValue.length() != 0 && isOperator(questionValue.substring(questionValue.length() - 1)))
                        return;

                    if (questionValue.length() == 0 && !input.equals("-"))
                        return;
                }

                // Block multiple points.
                if (input.equals(".") && !hasSelection() && hasDecimalInCurrentNumber() && !questionValue.toString().equals(result))
                    return;

                // Reset calculation.
                if (questionValue.toString().equals(result) && !isOperator(input)) {
                    clearInput();
                }

                // The previous result is invalidated by any edit.
                result = "";
                display = "";

                // Inserts at the caret or replaces the selected range, then copies the edited text
                // back so questionValue and the field match.
                if (hasSelection()) {
                    int oldStartPosition = etQuestion.getSelectionStart();
                    int oldEndPosition = etQuestion.getSelectionEnd();
                    int oldFirstPosition = etQuestion.getSelectionStart();

                    Editable text = etQuestion.getText();
                    text.replace(oldStartPosition, oldEndPosition, input);

                    questionValue.setLength(0);
                    questionValue.trimToSize();
                    questionValue.append(etQuestion.getText());

                    refreshDisplay();

                    // Puts the caret just after the single inserted character, e.g. a "5" typed at
                    // index 2 leaves the caret at 3.
                    etQuestion.setSelection(oldFirstPosition + 1);
                } else {
                    questionValue.append(input);
                    refreshDisplay();
                }
            }

            void deleteInput() {
                if (hasSelection()) {
                    int selectionStart = etQuestion.getSelectionStart();
                    int selectionEnd = etQuestion.getSelectionEnd();
                    int currentCursorPos;

                    // With a plain caret this deletes the character before it, and does nothing at
                    // index 0. With a range it deletes the range.
                    if (selectionStart == selectionEnd) {
                        if (selectionStart == 0)
                            return;

                        Editable text = etQuestion.getText();
                        text.delete(selectionStart - 1, selectionStart);

                        currentCursorPos = selectionStart - 1;
                    } else {
                        Editable text = etQuestion.getText();
                        text.delete(selectionStart, selectionEnd);

                        currentCursorPos = etQuestion.getSelectionStart();
                    }

                    questionValue.setLength(0);
                    questionValue.trimToSize();
                    questionValue.append(etQuestion.getText());

                    refreshDisplay();

                    // The caret is restored after refreshDisplay, which may have reset the text.
                    etQuestion.setSelection(currentCursorPos);

                } else {
                    // With no caret in use, the last character is removed.
                    if (questionValue.length() == 0) return;

                    questionValue.setLength(questionValue.length() - 1);
                    questionValue.trimToSize();
                    refreshDisplay();
                }
            }

            /**
             * The on-screen symbols are converted to JavaScript operators before evaluation. Any
             * exception becomes the sentinel "Exception", which evaluate and onEquals look for.
             */
            String runScript(String expression) {
                Log.e("LbExp", "expression: " + expression);
                expression = toStandardExpression(expression);
                Log.e("LbExp", "Standard Expression: " + expression);

                Object result;
                try {
                    result = rhino.evaluateString(scope, expression, "<cmd>", 1, null);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return "Exception";
                }

                Log.e("LedgerBooks", "Rhino Result: " + result);

                return result.toString();
            }

            void clearAll() {
                clearInput();
                tvAnswer.setText("");
                clearAnswer();
                etQuestion.setCursorVisible(false);
            }

            void clearAnswer() {
                if (amountField == null) return;
                amountField.getText().clear();
            }

            void clearInput() {
                etQuestion.getText().clear();
                questionValue.setLength(0);
                questionValue.trimToSize();
                etQuestion.setCursorVisible(false);
            }

            /**
             * Error states are only shown in red. The expression stays as typed so it can be
             * corrected.
             */
            void onEquals() {
                if (!canEvaluate()) return;

                if (!isValidExpression() || result.contains("Infinity") || result.contains("Exception") || result.contains("NaN") || result.contains("Error")) {
                    tvAnswer.setTextColor(Color.RED);

                    if (result.contains("Infinity")) tvAnswer.setText("Infinity!");
                    else if (result.contains("Exception")) tvAnswer.setText("Syntax Error!");
                    else if (result.contains("NaN")) tvAnswer.setText("Math Error!");
                    else if (result.contains("Error")) tvAnswer.setText("Error!");
                    else tvAnswer.setText("Bad expression!");

                    return;
                }

                // Replaces the expression with the result. Through the rule in appendInput, the
                // next digit then starts over.
                if (!result.equals("")) {
                    tvAnswer.setText("");
                    clearInput();

                    questionValue.append(result);
                    etQuestion.setText(result);
                }

                etQuestion.setCursorVisible(false);
            }

            List<Integer> operatorPositions() {
                String equation = questionValue.toString();
                int index = 0;

                List<Integer> positions = new ArrayList<>();

                while (index < equation.length()) {
                    if (isOperator(equation.substring(index, index + 1)))
                        positions.add(index);

                    index++;
                }

                return positions;
            }

            List<Integer> decimalPositions() {
                String equation = questionValue.toString();
                int index = 0;

                List<Integer> positions = new ArrayList<>();

                while (index < equation.length()) {
                    if (equation.substring(index, index + 1).equals("."))
                        positions.add(index);

                    index++;
                }

                return positions;
            }

            /**
             * Returns the largest index of any operator, or -1 when there is none, e.g. 3 for
             * "12+3x4".
             */
            int lastOperatorIndex(String expression) {
                int index1 = expression.lastIndexOf("+");
                int index2 = expression.lastIndexOf("-");
                int index3 = expression.lastIndexOf("x");
                int index4 = expression.lastIndexOf("÷");
                int index5 = expression.lastIndexOf("%");

                if (index1 <= -1) index1 = -1;
                if (index2 > index1) index1 = index2;
                if (index3 > index1) index1 = index3;
                if (index4 > index1) index1 = index4;
                if (index5 > index1) index1 = index5;

                return index1;
            }

            /**
             * Conversion examples: "x" becomes "*", "÷" becomes "/". "50%" becomes "50*0.01", "%5"
             * becomes "0.01*5", "50%2" becomes "50*0.01*2", and "(50%)" becomes "(50*0.01)". The
             * loop steps one character at a time over the inserted text, and that text contains no
             * symbol it rewrites.
             */
            String toStandardExpression(String expression) {
                StringBuilder expressionBuilder = new StringBuilder(expression);

                int currentPosition = 0;

                while (currentPosition < expressionBuilder.length()) {
                    if (expressionBuilder.substring(currentPosition, currentPosition + 1).equals("x"))
                        expressionBuilder.replace(currentPosition, currentPosition + 1, "*");
                    else if (expressionBuilder.substring(currentPosition, currentPosition + 1).equals("÷"))
                        expressionBuilder.replace(currentPosition, currentPosition + 1, "/");
                    else if (expressionBuilder.substring(currentPosition, currentPosition + 1).equals("%")) {
                        if (currentPosition == 0)
                            expressionBuilder.replace(currentPosition, currentPosition + 1, "0.01*");
                        else if (currentPosition != expressionBuilder.length() - 1) {
                            // A percent sign just before ")" gets no trailing "*", because "*)"
                            // would not parse.
                            if (currentPosition + 2 <= expressionBuilder.length()) {
                                if (expressionBuilder.substring(currentPosition + 1, currentPosition + 2).equals(")")) {
                                    expressionBuilder.replace(currentPosition, currentPosition + 1, "*0.01");
                                    currentPosition++;
                                    continue;
                                }
                            }

                            expressionBuilder.replace(currentPosition, currentPosition + 1, "*0.01*");
                        } else
                            expressionBuilder.replace(currentPosition, currentPosition + 1, "*0.01");
                    }

                    currentPosition++;
                }

                return expressionBuilder.toString();
            }

            /**
             * A visible caret counts as a selection. In that case edits go through the caret and
             * range path in appendInput and deleteInput.
             */
            boolean hasSelection() {
                if (etQuestion.isCursorVisible())
                    return true;
                else {
                    int count = Math.abs(etQuestion.getSelectionStart() - etQuestion.getSelectionEnd());
                    return count != 0;
                }
            }

            void initRhino() {
                rhino = org.mozilla.javascript.Context.enter();
                // Level -1 runs scripts in interpreted mode instead of generating class files.
                // Context.enter binds the context to the calling thread, here the UI thread.
                rhino.setOptimizationLevel(-1);
                scope = rhino.initStandardObjects();
            }

            /**
             * An operator is isolated when neither neighbour is an operator, e.g. the "+" in
             * "5+-3" is not.
             */
            boolean isOperatorIsolated(int position) {
                String equation = questionValue.toString();

                if (position + 1 + 1 <= equation.length()) {
                    if (isOperator(equation.substring(position + 1, position + 1 + 1)))
                        return false;
                }

                if (position - 1 >= 0) {
                    return !isOperator(equation.substring(position - 1, position));
                }

                return true;
            }

            boolean allOperatorsIsolated() {
                List<Integer> operatorPositions = operatorPositions();

                for (int i = 0; i < operatorPositions.size(); i++) {
                    int currentPosition = operatorPositions.get(i);

                    if (!isOperatorIsolated(currentPosition)) return false;
                }

                return true;
            }

            /**
             * A point is isolated when neither neighbour is a point, so ".." is rejected.
             */
            boolean isDecimalIsolated(int position) {
                String equation = questionValue.toString();

                if (position + 1 + 1 <= equation.length()) {
                    if (questionValue.substring(position + 1, position + 1 + 1).equals("."))
                        return false;
                }

                if (position - 1 >= 0) {
                    return !questionValue.substring(position - 1, position).equals(".");
                }

                return true;
            }

            boolean startsValid() {
                if (questionValue.length() == 0) return false;

                String firstChar = questionValue.substring(0, 1);

                if (firstChar.equals(".")) {
                    if (questionValue.length() > 1)
                        return !isOperator(questionValue.substring(1, 2));
                    return false;
                }

                if (firstChar.equals("+")) return false;

                // A leading "-" is only accepted when another operator or "(" follows it. So "-5"
                // on its own is not evaluated, but "-5+2" is.
                if (firstChar.equals("-"))
                    return questionValue.length() > 1 && hasOperatorsAfterFirst();

                if (firstChar.equals("x")) return false;

                if (firstChar.equals("÷")) return false;

                if (firstChar.equals("%")) return false;

                if (firstChar.equals(")")) return false;

                return true;
            }

            boolean isOperator(String operator) {
                return operator.equals("+") || operator.equals("-") || operator.equals("x") || operator.equals("÷") || operator.equals("%");
            }

            boolean endsValid() {
                if (questionValue.length() == 0) return false;

                String lastOne = questionValue.substring(questionValue.length() - 1);

                if (lastOne.equals(".")) {
                    if (questionValue.length() > 1)
                        return !isOperator(questionValue.substring(questionValue.length() - 2, questionValue.length() - 1));
                    return false;
                }

                if (lastOne.equals("+")) return false;

                if (lastOne.equals("-")) return false;

                if (lastOne.equals("x")) return false;

                if (lastOne.equals("÷")) return false;

                // A trailing "%" is allowed because it converts to "*0.01".
                if (lastOne.equals("%")) return true;

                return !lastOne.equals("(");
            }

            /**
             * Looks only at the number after the last operator, e.g. in "1.5+2" the current number
             * "2" has no point yet.
             */
            boolean hasDecimalInCurrentNumber() {
                String equation = questionValue.toString();

                int lastOperatorIndex = lastOperatorIndex(equation);

                if (lastOperatorIndex == -1) {
                    if (equation.contains(".")) {
                        return true;
                    } else return false;
                }


                if (equation.substring(lastOperatorIndex).contains("."))
                    return true;
                else return false;
            }

            boolean hasOperatorsAndIsolated() {
                String equation = questionValue.toString();

                if (equation.contains("+") || equation.contains("-") || equation.contains("x") || equation.contains("÷") || equation.contains("%")) {
                    return allOperatorsIsolated();
                }
                return false;
            }

            /**
             * "(" counts as an operator, so a bracketed expression can be evaluated.
             */
            boolean hasOperators() {
                String equation = questionValue.toString();

                if (equation.contains("+") || equation.contains("-") || equation.contains("x") || equation.contains("÷") || equation.contains("%")) {
                    return true;
                } else if (equation.contains("(")) {
                    return true;
                } else if (equation.contains("(") && equation.contains(")")) {
                    return true;
                }
                return false;
            }

            boolean hasOperatorsAfterFirst() {
                String equation = questionValue.substring(1);

                if (equation.contains("+") || equation.contains("-") || equation.contains("x") || equation.contains("÷") || equation.contains("%")) {
                    return true;
                } else if (equation.contains("(")) {
                    return true;
                } else if (equation.contains("(") && equation.contains(")")) {
                    return true;
                }

                return false;
            }

            boolean decimalsValid() {
                String equation = questionValue.toString();

                if (equation.contains(".")) {
                    List<Integer> decimalPosition = decimalPositions();

                    for (int i = 0; i < decimalPosition.size(); i++) {
                        int currentPosition = decimalPosition.get(i);

                        if (!isDecimalIsolated(currentPosition)) return false;
                    }

                }
                return true;
            }

            /**
             * Checks the first character, the last character, operator spacing and point spacing.
             * Only an expression that passes all four is evaluated.
             */
            boolean isValidExpression() {
                if (!startsValid()) return false;
                if (!endsValid()) return false;

                if (!hasOperatorsAndIsolated()) return false;

                return decimalsValid();
            }

        }

        final CalculatorEngine calculatorEngine = new CalculatorEngine();

        btnAllClear.setOnClickListener(view -> calculatorEngine.clearAll());

        btnClear.setOnClickListener(view -> calculatorEngine.deleteInput());

        btnClose.setOnClickListener(view -> dialog.dismiss());

        btnEquals.setOnClickListener(view -> calculatorEngine.onEquals());


        btnAdd.setOnClickListener(view -> calculatorEngine.appendInput("+"));

        btnSubtract.setOnClickListener(view -> calculatorEngine.appendInput("-"));

        btnMultiply.setOnClickListener(view -> calculatorEngine.appendInput("x"));

        btnDivide.setOnClickListener(view -> calculatorEngine.appendInput("÷"));

        btnPercentage.setOnClickListener(view -> calculatorEngine.appendInput("%"));

        btnBracketOpen.setOnClickListener(view -> calculatorEngine.appendInput("("));

        btnBracketClose.setOnClickListener(view -> calculatorEngine.appendInput(")"));


        btn0.setOnClickListener(view -> calculatorEngine.appendInput("0"));

        btn1.setOnClickListener(view -> calculatorEngine.appendInput("1"));

        btn2.setOnClickListener(view -> calculatorEngine.appendInput("2"));

        btn3.setOnClickListener(view -> calculatorEngine.appendInput("3"));

        btn4.setOnClickListener(view -> calculatorEngine.appendInput("4"));

        btn5.setOnClickListener(view -> calculatorEngine.appendInput("5"));

        btn6.setOnClickListener(view -> calculatorEngine.appendInput("6"));

        btn7.setOnClickListener(view -> calculatorEngine.appendInput("7"));

        btn8.setOnClickListener(view -> calculatorEngine.appendInput("8"));

        btn9.setOnClickListener(view -> calculatorEngine.appendInput("9"));

        btnPoint.setOnClickListener(view -> calculatorEngine.appendInput("."));

        dialog.show();

        // Hide the soft keyboard after a short delay.
        etQuestion.postDelayed(() -> {
            ((InputMethodManager) BalanceViewActivity.this.getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(etQuestion.getWindowToken(), 0);
        }, 400);


    }

    boolean hasExtraField() {
        // Field 23 of the book record. Splitting with -1 keeps empty trailing fields, so fixed
        // indexes still line up when the last fields are blank.
        return !bookData.split("<1cs#>", -1)[23].equals("");
    }

    /**
     * Only sends the deletion notifications. No totals are changed here.
     */
    void updateIncomeTotals(double creditAmount) {
        sendCreditDeletedEmail(creditAmount);
        sendSmsNotificationWhenDeleteCredit(creditAmount);
        notifyWhatsAppCreditDeleted(creditAmount);
    }

    void dialPhone() {
        if (bookData.equals("")) {
            showToast("There was error. Please re-open this book from Main Window and try again..");
            return;
        }

        // Field 17 of the book record holds the mobile number.
        String[] bookValues = bookData.split("<1cs#>", -1);
        String phoneNumber = bookValues[17];

        if (phoneNumber.equals("")) {
            showToast("No mobile number provided. Add mobile number and try again.");
            return;
        }

        showToast("Please wait..");

        String uri = "tel:" + phoneNumber.trim();

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    void updateExpenseTotals(double debitAmount) {
        sendDebitDeletedEmail(debitAmount);
        sendSmsNotificationWhenDeleteDebit(debitAmount);
        notifyWhatsAppDebitDeleted(debitAmount);
    }

    void emailReport() {
        if (bookData.equals("")) {
            showToast("There was error. Please re-open this book from Main Window and try again..");
            return;
        }

        String[] bookValues = bookData.split("<1cs#>", -1);
        // The To, CC and BCC lists (fields 11 to 13) are comma-separated, and spaces are removed
        // before splitting. Field 26 is the custom subject and field 7 is the body.
        String emailTo = bookValues[11].replaceAll(" ", "");
        String emailCC = bookValues[12].replaceAll(" ", "");
        String emailBCC = bookValues[13].replaceAll(" ", "");

        String customEmailSubject = bookValues[26];
        String customEmailBody = bookValues[7];

        showToast("Please wait..");

        // Mail is sent when at least one of the three lists has an address.
        if (emailTo.equals("") && emailCC.equals("") && emailBCC.equals("")) {
            showToast("No email address provided. Add an email address and try again.");
            return;
        }

        // An empty custom subject falls back to the book name followed by " - Ledger Books".
        sendEmail(emailTo.split(","), emailCC.split(","), emailBCC.split(","), customEmailSubject.equals("") ? accountName2 + " - Ledger Books" : customEmailSubject, customEmailBody);
    }
}
