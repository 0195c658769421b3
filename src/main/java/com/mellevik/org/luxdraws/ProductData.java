/*
 * Holds one order or draw record as plain fields with paired getters and setters and no logic of
 * its own: nothing here computes, validates or parses a value, so each getter returns exactly what
 * its setter last stored.
 */
package com.mellevik.org.luxdraws;

public class ProductData {
    /**
     * Dates, numbers kept as text and the image address are all strings; draw_date, start_Date and
     * end_Date are not parsed here, so any format the caller stores comes back unchanged.
     */
    String order_data, draw_Number, winning_number, my_tickets, draw_date, currency_symbol, start_Date, end_Date, product_Image, product_name, product_modal;
    /**
     * Ids and counts are doubles like the prices, so a stored ticket count of 3 reads back as 3.0;
     * total_price is stored on its own and is not derived from ticket_price and no_of_tickets.
     */
    double product_id, no_of_tickets, total_price, product_price, ticket_price;
    /**
     * Unset fields keep Java defaults: null for the strings, 0.0 for the doubles and false for
     * this flag.
     */
    boolean isWinFlag;

    /**
     * The field and its getter share the name isWinFlag, which Java allows; with the setter named
     * setWinFlag, bean-style readers see a property called winFlag.
     */
    public boolean isWinFlag() {
        return isWinFlag;
    }

    public void setWinFlag(boolean winFlag) {
        isWinFlag = winFlag;
    }

    public String getDraw_Number() {
        return draw_Number;
    }

    public void setDraw_Number(String draw_Number) {
        this.draw_Number = draw_Number;
    }

    public String getProduct_Image() {
        return product_Image;
    }

    public void setProduct_Image(String product_Image) {
        this.product_Image = product_Image;
    }

    public double getProduct_id() {
        return product_id;
    }

    public void setProduct_id(double product_id) {
        this.product_id = product_id;
    }

    public double getNo_of_tickets() {
        return no_of_tickets;
    }

    public void setNo_of_tickets(double no_of_tickets) {
        this.no_of_tickets = no_of_tickets;
    }

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_modal() {
        return product_modal;
    }

    public void setProduct_modal(String product_modal) {
        this.product_modal = product_modal;
    }

    public String getMy_tickets() {
        return my_tickets;
    }

    public void setMy_tickets(String my_tickets) {
        this.my_tickets = my_tickets;
    }

    public double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(double product_price) {
        this.product_price = product_price;
    }

    public double getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(double ticket_price) {
        this.ticket_price = ticket_price;
    }

    public String getOrder_data() {
        return order_data;
    }

    public void setOrder_data(String order_data) {
        this.order_data = order_data;
    }

    public String getDraw_date() {
        return draw_date;
    }

    public void setDraw_date(String draw_date) {
        this.draw_date = draw_date;
    }

    public String getWinning_number() {
        return winning_number;
    }

    public void setWinning_number(String winning_number) {
        this.winning_number = winning_number;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getStart_Date() {
        return start_Date;
    }

    public void setStart_Date(String start_Date) {
        this.start_Date = start_Date;
    }

    public String getEnd_Date() {
        return end_Date;
    }

    public void setEnd_Date(String end_Date) {
        this.end_Date = end_Date;
    }
}
