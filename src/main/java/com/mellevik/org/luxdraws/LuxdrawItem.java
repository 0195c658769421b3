package com.mellevik.org.luxdraws;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One lux draw (a product raffled in tickets), filled by LuxDrawTicketActivity from the server
 * JSON ("name", "modal_name", "product_price", "ticket_price", "total_tickets",
 * "start_ticket_no", "sold_tickets", "product_id", "sold_ticket_numbers", "start_date",
 * "draw_number", "end_date", "draw_date", "prod_images", "currency_symbol"). The buyer's choice,
 * no_of_Tickets and selectedItems (ticket numbers), is written on the same object as it goes from
 * the pager to the cart, the summary and the payment screens. Serializable, since it travels in
 * Intents and fragment arguments.
 */
public class LuxdrawItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String model_name;
    private String draw_number;
    private String start_date;
    private String end_date;
    private String draw_date;
    private String currencyType;
    private int product_Id;
    // Counts and prices come from JSON numbers as Double; they start at 0 so unset values compare
    // and add up as zero.
    private Double product_price = 0d;
    private Double ticket_price = 0d;
    private Double total_tickets = 0d;
    private Double start_ticket_no = 0d;
    private Double sold_tickets = 0d;
    private int no_of_Tickets;
    private ArrayList<String> prod_Images = new ArrayList<>();
    /** ticket numbers already sold */
    private ArrayList<String> sTicketsNumber = new ArrayList<>();
    /** ticket numbers picked by the buyer */
    private ArrayList<String> selectedItems = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getDraw_number() {
        return draw_number;
    }

    public void setDraw_number(String draw_number) {
        this.draw_number = draw_number;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getDraw_date() {
        return draw_date;
    }

    public void setDraw_date(String draw_date) {
        this.draw_date = draw_date;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public int getProduct_Id() {
        return product_Id;
    }

    public void setProduct_Id(int product_Id) {
        this.product_Id = product_Id;
    }

    public Double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(Double product_price) {
        this.product_price = product_price;
    }

    public Double getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(Double ticket_price) {
        this.ticket_price = ticket_price;
    }

    public Double getTotal_tickets() {
        return total_tickets;
    }

    public void setTotal_tickets(Double total_tickets) {
        this.total_tickets = total_tickets;
    }

    public Double getStart_ticket_no() {
        return start_ticket_no;
    }

    public void setStart_ticket_no(Double start_ticket_no) {
        this.start_ticket_no = start_ticket_no;
    }

    public Double getSold_tickets() {
        return sold_tickets;
    }

    public void setSold_tickets(Double sold_tickets) {
        this.sold_tickets = sold_tickets;
    }

    public int getNo_of_Tickets() {
        return no_of_Tickets;
    }

    public void setNo_of_Tickets(int no_of_Tickets) {
        this.no_of_Tickets = no_of_Tickets;
    }

    public ArrayList<String> getProd_Images() {
        return prod_Images;
    }

    public void setProd_Images(ArrayList<String> prod_Images) {
        this.prod_Images = prod_Images;
    }

    public ArrayList<String> getSTicketsNumber() {
        return sTicketsNumber;
    }

    public void setSTicketsNumber(ArrayList<String> sTicketsNumber) {
        this.sTicketsNumber = sTicketsNumber;
    }

    public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(ArrayList<String> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
