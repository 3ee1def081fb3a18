/*
 * Plain Serializable holder of eight String values, each read and written through its own getter
 * and setter with no checks or conversion; a new instance has every field null.
 */
package com.jalnerix.saleapp.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class's shape, and
 * changing the fields changes it.
 */
public class ZalteDex implements Serializable {
    private String userCode;
    private String userName;
    private String proposalNo;
    private String insuredName;
    /**
     * The premium total is kept as text; nothing here parses or checks it as a number.
     */
    private String sumPremium;
    private String payApplyNo;
    private String identityCode;
    private String licenseNo;


    public String getIdentityCode() {
        return identityCode;
    }

    public String getInsuredName() {
        return insuredName;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getPayApplyNo() {
        return payApplyNo;
    }

    public String getProposalNo() {
        return proposalNo;
    }

    public String getSumPremium() {
        return sumPremium;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public void setInsuredName(String insuredName) {
        this.insuredName = insuredName;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setPayApplyNo(String payApplyNo) {
        this.payApplyNo = payApplyNo;
    }

    public void setProposalNo(String proposalNo) {
        this.proposalNo = proposalNo;
    }

    public void setSumPremium(String sumPremium) {
        this.sumPremium = sumPremium;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
