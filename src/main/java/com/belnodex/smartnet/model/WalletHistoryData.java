/*
 * Holds one wallet transfer as plain strings, with no checks or conversion. The values are kept
 * exactly as DBHelper supplies them, and WalletHistory prints them as they are.
 */
package com.belnodex.smartnet.model;

/**
 * One wallet transfer as stored by DBHelper.
 */
public class WalletHistoryData {
    /**
     * All values are text: amounts are not numbers, and WalletHistory joins date and time with a
     * space.
     */
    String date, time, senderName, receiverName, status, amount, transId, currentBalance;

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

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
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

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    /**
     * Empty or null for transfers stored without a balance; WalletHistory then hides the balance
     * line.
     */
    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }
}
