/*
 * Stand-in for the Yunmai bank-card result (com.yunmai.cc.bank.card.vo.BankCardInfo; not served).
 */
package com.yunmai.cc.bank.card.vo;

import java.io.Serializable;

public class BankCardInfo implements Serializable {
    private String num;
    private String cardType;
    private String cardName;
    private String bankName;
    private String nameCode;
    private String imgPath;
    private int[] numRect;
    private int[] charInfo;

    public void setNum(String num) {
        this.num = num;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setNameCode(String nameCode) {
        this.nameCode = nameCode;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setNumRect(int[] numRect) {
        this.numRect = numRect;
    }

    public void setCharInfo(int[] charInfo) {
        this.charInfo = charInfo;
    }
}
