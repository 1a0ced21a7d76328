/*
 * Carries customer fields for the duplicate check as plain get/set pairs; each field stays null
 * until set.
 */
package codset;

/**
 * 客户资料查重用的数据
 */
public class GesCodDTO {
	private String tenantID;
	/**
	 * Main e-mail, joined with c_gesothereml and split on ; before checking.
	 */
	private String c_eml;
	/**
	 * Semicolon-separated further addresses, matched against other customers with like.
	 */
	private String c_gesothereml;
	private String c_reg;
	private String c_add;
	private String c_pos;
	/**
	 * Compared with tba_gescod.c_tratel, labelled as fax in the prompt.
	 */
	private String c_tratel;
	private String fgstfnum;
	/**
	 * Compared with the customer phone column c_conmbl.
	 */
	private String c_conmbl;
	/**
	 * Tax number, compared only after trimming; blank skips the check.
	 */
	private String c_taxnum;
	/**
	 * Web address, compared exactly after trimming.
	 */
	private String c_web;
	private String c_ex5;

	public String getTenantID() {
		return tenantID;
	}

	public void setTenantID(String tenantID) {
		this.tenantID = tenantID;
	}

	public String getC_eml() {
		return c_eml;
	}

	public void setC_eml(String c_eml) {
		this.c_eml = c_eml;
	}

	public String getC_gesothereml() {
		return c_gesothereml;
	}

	public void setC_gesothereml(String c_gesothereml) {
		this.c_gesothereml = c_gesothereml;
	}

	public String getC_reg() {
		return c_reg;
	}

	public void setC_reg(String c_reg) {
		this.c_reg = c_reg;
	}

	public String getC_add() {
		return c_add;
	}

	public void setC_add(String c_add) {
		this.c_add = c_add;
	}

	public String getC_pos() {
		return c_pos;
	}

	public void setC_pos(String c_pos) {
		this.c_pos = c_pos;
	}

	public String getC_tratel() {
		return c_tratel;
	}

	public void setC_tratel(String c_tratel) {
		this.c_tratel = c_tratel;
	}

	public String getFgstfnum() {
		return fgstfnum;
	}

	public void setFgstfnum(String fgstfnum) {
		this.fgstfnum = fgstfnum;
	}

	public String getC_conmbl() {
		return c_conmbl;
	}

	public void setC_conmbl(String c_conmbl) {
		this.c_conmbl = c_conmbl;
	}

	public String getC_taxnum() {
		return c_taxnum;
	}

	public void setC_taxnum(String c_taxnum) {
		this.c_taxnum = c_taxnum;
	}

	public String getC_web() {
		return c_web;
	}

	public void setC_web(String c_web) {
		this.c_web = c_web;
	}

	public String getC_ex5() {
		return c_ex5;
	}

	public void setC_ex5(String c_ex5) {
		this.c_ex5 = c_ex5;
	}
}
