package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One expense item as the add-expense screens build it; the list goes to the server as Gson JSON
 * in "expense_item". The amount is kept as text.
 */
public class Expense {
    @SerializedName("description")
    private String description;

    @SerializedName("amount")
    private String amount;

    @SerializedName("date")
    private String date;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
