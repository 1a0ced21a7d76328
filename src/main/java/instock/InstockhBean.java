/*
 * Holds one inbound stock bill header as a mutable bean. Every value is a private String reached
 * through getters and setters, with no parsing, validation or copying, so the object is only as
 * consistent as the code that filled it.
 */
package instock;

/**
 * 入库单题头
 */
public class InstockhBean {
	/**
	 * All fields, billdate, amt and strexrate included, are Strings and start as null. Any date or
	 * number format is set by the code that fills and reads them, not here.
	 */
	private String instocknum;
	private String splnum;
	private String billdate;
	private String billtype;
	private String status;
	private String remark;
	private String subscription;
	private String compnum;
	private String strcursys;
	private String strexrate;
	private String creatdate;
	private String realbilldates;
	private String manunum;
	private String operator;
	private String shipmentnum;
	private String shipmentdate;
	private String baladate;
	private String amt;
	private String balastatus;
	private String strrmbamt;
	private String strwahnum;
	private String filename;
	private String clsnum;

	public String getInstocknum() {
		return instocknum;
	}

	/**
	 * Setters store the given reference as is. Null and empty strings are accepted and later
	 * returned unchanged by the matching getter.
	 */
	public void setInstocknum(String instocknum) {
		this.instocknum = instocknum;
	}

	public String getSplnum() {
		return splnum;
	}

	public void setSplnum(String splnum) {
		this.splnum = splnum;
	}

	public String getBilldate() {
		return billdate;
	}

	public void setBilldate(String billdate) {
		this.billdate = billdate;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	/**
	 * status is free text here, like the other fields; no allowed values are checked.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public String getCompnum() {
		return compnum;
	}

	public void setCompnum(String compnum) {
		this.compnum = compnum;
	}

	public String getStrcursys() {
		return strcursys;
	}

	public void setStrcursys(String strcursys) {
		this.strcursys = strcursys;
	}

	public String getStrexrate() {
		return strexrate;
	}

	public void setStrexrate(String strexrate) {
		this.strexrate = strexrate;
	}

	public String getCreatdate() {
		return creatdate;
	}

	public void setCreatdate(String creatdate) {
		this.creatdate = creatdate;
	}

	public String getRealbilldates() {
		return realbilldates;
	}

	public String getManunum() {
		return manunum;
	}

	public String getOperator() {
		return operator;
	}

	public String getShipmentnum() {
		return shipmentnum;
	}

	public String getShipmentdate() {
		return shipmentdate;
	}

	public String getBaladate() {
		return baladate;
	}

	public String getAmt() {
		return amt;
	}

	public String getBalastatus() {
		return balastatus;
	}

	public String getStrrmbamt() {
		return strrmbamt;
	}

	public String getStrwahnum() {
		return strwahnum;
	}

	public String getFilename() {
		return filename;
	}

	public String getClsnum() {
		return clsnum;
	}
}
