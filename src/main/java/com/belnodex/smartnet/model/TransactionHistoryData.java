/*
 * Holds one row of transaction history, with every value kept as a string, including amounts and
 * balances, so nothing is parsed or validated. The static factory builds a row from one line of
 * the server's history text. Getters and setters give plain access to the remaining fields.
 */
package com.belnodex.smartnet.model;

public class TransactionHistoryData {
    /**
     * The fields are package-private, so classes in this package can read them without the
     * getters.
     */
    String ID, date, time, operator, number, amount, type, marsRefId, marsTransId, status, Counter, closingBal, currentBal, opID, myRefID;

    /**
     * Only these five fields start as empty strings. The rest, including date, number, amount and
     * status, stay null until a setter or fromHistoryEntry fills them.
     */
    public TransactionHistoryData() {
        this.operator = "";
        this.opID = "";
        this.currentBal = "";
        this.marsTransId = "";
        this.myRefID = "";
    }

    /**
     * Reads one entry of the server's history reply, whose fields are date, time, number, amount
     * and status, split on whitespace: "01/02 10:15 9876543210 50 SUCCESS" fills the five in that
     * order. An entry whose first word is "Your", or with fewer than five fields, gives null.
     */
    public static TransactionHistoryData fromHistoryEntry(String entry) {
        // Runs of spaces or tabs count as one separator. An empty or blank entry becomes a single
        // empty field, which the length check below turns into null. A null entry throws here.
        String[] fields = entry.trim().split("\\s+");
        // The "Your" test runs before the length test and only checks the first word. Any words
        // after the fifth are ignored.
        if (fields[0].equals("Your") || fields.length < 5) {
            return null;
        }
        // The fields not set below keep the constructor's defaults: empty for operator, opID,
        // currentBal, marsTransId and myRefID, and null for the others.
        TransactionHistoryData transactionHistoryData = new TransactionHistoryData();
        transactionHistoryData.setDate(fields[0]);
        transactionHistoryData.setTime(fields[1]);
        transactionHistoryData.setNumber(fields[2]);
        transactionHistoryData.setAmount(fields[3]);
        transactionHistoryData.setStatus(fields[4]);
        return transactionHistoryData;
    }

    public String getCounter() {
        return Counter;
    }

    public void setCounter(String counter) {
        Counter = counter;
    }

    public String getClosingBal() {
        return closingBal;
    }

    public void setClosingBal(String closingBal) {
        this.closingBal = closingBal;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getOpID() {
        return opID;
    }

    public void setOpID(String opID) {
        this.opID = opID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCurrentBal() {
        return currentBal;
    }

    public void setCurrentBal(String currentBal) {
        this.currentBal = currentBal;
    }

    public String getMarsTransId() {
        return marsTransId;
    }

    public void setMarsTransId(String marsTransId) {
        this.marsTransId = marsTransId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getMyRefID() {
        return myRefID;
    }

    public void setMyRefID(String myRefID) {
        this.myRefID = myRefID;
    }

    public String getMarsRefId() {
        return marsRefId;
    }

    public void setMarsRefId(String marsRefId) {
        this.marsRefId = marsRefId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
