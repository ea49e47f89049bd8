/*
 * Holds a parsed expenses response: a success flag, a message and a list of Expense records. Each
 * Expense carries its check-in and check-out details, line items and image entries. Gson fills the
 * private fields through their @SerializedName keys, and only getters are exposed. A field whose
 * key is absent from the JSON stays null, or false for the boolean.
 */
package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExpensesResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("expense")
    private List<Expense> expenses;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public List<Expense> getExpenses() {
        return expenses;
    }

    public String getMessage() {
        return message;
    }

    public class Expense implements Serializable {
        @SerializedName("expense_date")
        private String expenseDate;

        /**
         * The check_in_data object nests start_date, start_time and start_address, which are read
         * through StartData.
         */
        @SerializedName("check_in_data")
        private StartData checkInData;

        /**
         * The check_out_data object mirrors check-in but with end_ prefixed keys, read through
         * EndData.
         */
        @SerializedName("check_out_data")
        private EndData checkOutData;

        /**
         * The total arrives as a string, not a number, so callers must parse it before doing
         * arithmetic with it.
         */
        @SerializedName("grand_total")
        private String grandTotal;

        @SerializedName("expense_item")
        private List<ExpenseItem> expenseItems;

        @SerializedName("images")
        private List<ExpenseImage> expenseImages;

        @SerializedName("type")
        private String type;

        @SerializedName("location")
        private String location;

        @SerializedName("site_name")
        private String siteName;

        /**
         * Filled from created_date, so getSubmittedOn returns when the record was created, which
         * is kept apart from expense_date.
         */
        @SerializedName("created_date")
        private String submittedOn;

        public String getLocation() {
            return location;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getType() {
            return type;
        }

        public List<ExpenseImage> getExpenseImages() {
            return expenseImages;
        }

        public List<ExpenseItem> getExpenseItems() {
            return expenseItems;
        }

        public String getGrandTotal() {
            return grandTotal;
        }

        public StartData getCheckInData() {
            return checkInData;
        }

        public EndData getCheckOutData() {
            return checkOutData;
        }

        public String getExpenseDate() {
            return expenseDate;
        }

        public String getSubmittedOn() {
            return submittedOn;
        }
    }

    /**
     * Wraps one entry of the images array; the string is kept exactly as the server sends it.
     */
    public class ExpenseImage implements Serializable {
        @SerializedName("image")
        private String image;

        public String getImage() {
            return image;
        }
    }

    /**
     * One line of an expense; amount and date stay strings, so a value such as "250" must be
     * converted before summing.
     */
    public class ExpenseItem implements Serializable {
        @SerializedName("amount")
        private String amount;

        @SerializedName("date")
        private String date;

        @SerializedName("description")
        private String description;

        public String getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Has the same shape as EndData, but it reads the start_ keys; the two classes are not
     * interchangeable.
     */
    public class StartData implements Serializable {
        @SerializedName("start_date")
        private String date;

        @SerializedName("start_time")
        private String time;

        @SerializedName("start_address")
        private String address;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }
    }

    public class EndData implements Serializable {
        @SerializedName("end_date")
        private String date;

        @SerializedName("end_time")
        private String time;

        @SerializedName("end_address")
        private String address;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }
    }
}
