/*
 * Holds the full details of one service order as plain strings: creation time, the user's name,
 * phone and address, the device and its fault, time windows, the work content, prices, a score
 * with its text, a pay flag and a commission. It only stores and returns each value. Its accessors
 * for creation time, user data and device data override those of ServiceOrderBaseInfo and use the
 * fields declared here. Code holding a base-class reference therefore reads and writes these
 * copies.
 */
package com.obtevo.app.info.serviceorder;

public class ServiceOrderDetailsInfo extends ServiceOrderBaseInfo {
    /**
     * Backs the overridden getDtCreate and setDtCreate. The value is kept exactly as given, with
     * no date parsing or format check.
     */
    private String dtCreate;

    private String userName;
    private String userTel;
    private String userAddr;

    private String deviceType;
    private String brand;
    private String model;
    private String bugDescription;
    private String userTimeStart;
    private String userTimeEnd;
    private String wxTimeStart;

    private String wxContent;
    private String isOK;
    /**
     * The price fields and commission are strings, so no arithmetic or rounding happens here. A
     * caller that sums them must parse each one and handle null or non-numeric text itself.
     */
    private String peijianPrice;
    private String wxPrice;
    private String servicePrice;
    private String sbPrice;
    private String score;
    private String scoreContent;
    private String payFlag;
    private String commission;

    /**
     * Overrides the base accessor, so a value set through this class is what any
     * ServiceOrderBaseInfo reference to the same object returns.
     */
    @Override
    public String getDtCreate() {
        return dtCreate;
    }

    @Override
    public void setDtCreate(String dtCreate) {
        this.dtCreate = dtCreate;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getUserTel() {
        return userTel;
    }

    @Override
    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    @Override
    public String getUserAddr() {
        return userAddr;
    }

    @Override
    public void setUserAddr(String userAddr) {
        this.userAddr = userAddr;
    }

    @Override
    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    @Override
    public void setBrand(String brand) {
        this.brand = brand;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public String getBugDescription() {
        return bugDescription;
    }

    @Override
    public void setBugDescription(String bugDescription) {
        this.bugDescription = bugDescription;
    }

    /**
     * Each accessor below stores or returns its value unchanged and accepts null or empty strings
     * alike.
     */
    public String getUserTimeStart() {
        return userTimeStart;
    }

    public void setUserTimeStart(String userTimeStart) {
        this.userTimeStart = userTimeStart;
    }

    public String getUserTimeEnd() {
        return userTimeEnd;
    }

    public void setUserTimeEnd(String userTimeEnd) {
        this.userTimeEnd = userTimeEnd;
    }

    public String getWxTimeStart() {
        return wxTimeStart;
    }

    public void setWxTimeStart(String wxTimeStart) {
        this.wxTimeStart = wxTimeStart;
    }

    public String getWxContent() {
        return wxContent;
    }

    public void setWxContent(String wxContent) {
        this.wxContent = wxContent;
    }

    /**
     * isOK, score and payFlag are free text; nothing here restricts them to a fixed set of values.
     */
    public String getIsOK() {
        return isOK;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public String getPeijianPrice() {
        return peijianPrice;
    }

    public void setPeijianPrice(String peijianPrice) {
        this.peijianPrice = peijianPrice;
    }

    public String getWxPrice() {
        return wxPrice;
    }

    public void setWxPrice(String wxPrice) {
        this.wxPrice = wxPrice;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getSbPrice() {
        return sbPrice;
    }

    public void setSbPrice(String sbPrice) {
        this.sbPrice = sbPrice;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScoreContent() {
        return scoreContent;
    }

    public void setScoreContent(String scoreContent) {
        this.scoreContent = scoreContent;
    }

    public String getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(String payFlag) {
        this.payFlag = payFlag;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }
}
