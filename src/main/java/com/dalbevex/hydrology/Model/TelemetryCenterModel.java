/*
 * Serializable bean for one telemetry center: an int id, a display order, a name and its phone,
 * mobile, mobile owner and fax details, each with a plain getter and setter.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class TelemetryCenterModel extends BaseModel implements Serializable {

	/**
	 * An int, so it reads 0 until set; TelestatisticsModel keeps a field of the same name as a
	 * nullable Integer.
	 */
	private int tcid;

	/**
	 * 显示的顺序
	 */
	private int displayOrder;
	
	/**
	 * 遥测中心名称
	 */
	private String tcName;
	
	/**
	 * 电话
	 */
	private String telNumber;
	
	
	/**
	 * 手机号码
	 */
	private String cellphoneNumber;
	
	/**
	 * 手机号码所有人
	 */
	private String cellphoneNumberOwner;
	/**
	 * 传真
	 */
	private String faxNumber;
	
	/**
	 * With no serialVersionUID declared, Java derives one from the class shape, so adding or
	 * removing members changes it.
	 */
	public int getTcid() {
		return tcid;
	}

	public void setTcid(int tcid) {
		this.tcid = tcid;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getTcName() {
		return tcName;
	}

	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getCellphoneNumber() {
		return cellphoneNumber;
	}

	public void setCellphoneNumber(String cellphoneNumber) {
		this.cellphoneNumber = cellphoneNumber;
	}

	public String getCellphoneNumberOwner() {
		return cellphoneNumberOwner;
	}

	public void setCellphoneNumberOwner(String cellphoneNumberOwner) {
		this.cellphoneNumberOwner = cellphoneNumberOwner;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}


}
