/*
 * Carries the fields read from one ID card as plain strings so that a filled instance can be
 * serialized as a whole; each field has one getter and one setter, and nothing validates or
 * converts the values. With no declared serialVersionUID, Java derives one from the class shape,
 * so adding, removing or renaming a field changes it, and instances serialized earlier then fail
 * to deserialize.
 */
package com.jalnerix.saleapp.ocr.idcard;

import java.io.Serializable;

public class TmblOCRIdcardVO implements Serializable {
    private String ID_NAME;// 姓名
    private String ID_SEX;// 性别
    private String ID_FOLK;// 民族
    private String ID_BIRT;// 出生
    private String ID_NUM;// 公民身份号码 : Id Num
    private String ID_ADDRESS;// 住址：Address
    private String ID_ISSUE;// 签发机关 : Authority
    private String ID_VALID;// 有效日期 : Valid Date
    private String ID_HEADIMAGE;// 照片图像
    /**
     * The result code is held as a string, so a numeric status must be converted before it is
     * stored here.
     */
    private String ID_RESULT;// 识别结果代码
    /**
     * ID_IMAGE carries no label; like every field it stays null until its setter runs.
     */
    private String ID_IMAGE;


    public String getID_ADDRESS() {
        return ID_ADDRESS;
    }

    public String getID_BIRT() {
        return ID_BIRT;
    }

    public String getID_FOLK() {
        return ID_FOLK;
    }

    public String getID_HEADIMAGE() {
        return ID_HEADIMAGE;
    }

    public String getID_IMAGE() {
        return ID_IMAGE;
    }

    public String getID_ISSUE() {
        return ID_ISSUE;
    }

    public String getID_NAME() {
        return ID_NAME;
    }

    public String getID_NUM() {
        return ID_NUM;
    }

    public String getID_RESULT() {
        return ID_RESULT;
    }

    public String getID_SEX() {
        return ID_SEX;
    }

    public String getID_VALID() {
        return ID_VALID;
    }

    /**
     * Setters store the argument as given, null included, with no trimming or checks.
     */
    public void setID_ADDRESS(String ID_ADDRESS) {
        this.ID_ADDRESS = ID_ADDRESS;
    }

    public void setID_BIRT(String ID_BIRT) {
        this.ID_BIRT = ID_BIRT;
    }

    public void setID_FOLK(String ID_FOLK) {
        this.ID_FOLK = ID_FOLK;
    }

    public void setID_HEADIMAGE(String ID_HEADIMAGE) {
        this.ID_HEADIMAGE = ID_HEADIMAGE;
    }

    public void setID_IMAGE(String ID_IMAGE) {
        this.ID_IMAGE = ID_IMAGE;
    }

    public void setID_ISSUE(String ID_ISSUE) {
        this.ID_ISSUE = ID_ISSUE;
    }

    public void setID_NAME(String ID_NAME) {
        this.ID_NAME = ID_NAME;
    }

    public void setID_NUM(String ID_NUM) {
        this.ID_NUM = ID_NUM;
    }

    public void setID_RESULT(String ID_RESULT) {
        this.ID_RESULT = ID_RESULT;
    }

    public void setID_SEX(String ID_SEX) {
        this.ID_SEX = ID_SEX;
    }

    public void setID_VALID(String ID_VALID) {
        this.ID_VALID = ID_VALID;
    }


}
