/*
 * Serializable table-of-contents payload, pairing a book's details with its list of chapters. Each
 * chapter keeps its VIP, pay and paid states as raw int flags, and boolean accessors read those
 * flags.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;
import java.util.List;

public class ChaptersBaen extends BaseBean implements Serializable {

    public static final long serialVersionUID = 1212121211525455l;

    private BookDetailBaen mopBookBean;
    /**
     * Chapters in list order. TocListAdapter highlights rows by matching the current chapter
     * number against position plus one.
     */
    private List<Chapters> menuDto;

    public BookDetailBaen getMopBookBean() {
        return mopBookBean;
    }

    public void setMopBookBean(BookDetailBaen mopBookBean) {
        this.mopBookBean = mopBookBean;
    }

    public List<Chapters> getMenuDto() {
        return menuDto;
    }

    public void setMenuDto(List<Chapters> menuDto) {
        this.menuDto = menuDto;
    }

    /**
     * One chapter entry with its title, status, price, balance and the three int flags.
     */
    public static class Chapters implements Serializable {
        private String rowkey;
        private String title;
        private String status;
        private int isvip;
        private int ispay;
        private int price;
        private int balance;
        private int have_payed;

        public String getRowkey() {
            return rowkey;
        }

        public void setRowkey(String rowkey) {
            this.rowkey = rowkey;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getIsvip() {
            return isvip;
        }

        /**
         * Only the value 1 counts as true here and in isPay and havePayed, so 0, 2 or any other
         * value reads false. TocListAdapter shows its lock icon from this check.
         */
        public boolean isVip() {
            return isvip == 1;
        }

        public void setIsvip(int isvip) {
            this.isvip = isvip;
        }

        public boolean isPay() {
            return ispay == 1;
        }

        /**
         * setPay and setIspay both write ispay, so either call sets the same flag.
         */
        public void setPay(int ispay) {
            this.ispay = ispay;
        }

        /**
         * getPice and setPice are the accessors for the price field.
         */
        public int getPice() {
            return price;
        }

        public void setPice(int pice) {
            this.price = pice;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getHave_payed() {
            return have_payed;
        }

        public void setHave_payed(int have_payed) {
            this.have_payed = have_payed;
        }

        /**
         * True only when have_payed is exactly 1.
         */
        public boolean havePayed() {
            return have_payed == 1;
        }

        public int getIspay() {
            return ispay;
        }

        public void setIspay(int ispay) {
            this.ispay = ispay;
        }
    }
}
