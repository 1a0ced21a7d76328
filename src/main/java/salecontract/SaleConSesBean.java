package salecontract;

/**
 * 销售合同
 */
public class SaleConSesBean {
	public String isExistContractnum(String contractnum) { throw new UnsupportedOperationException("issue 6"); }
}
