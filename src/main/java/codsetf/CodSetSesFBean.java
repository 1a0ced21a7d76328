package codsetf;

/**
 * 商品资料：自动编号、查重、删除、图片
 */
public class CodSetSesFBean {
	public CodSetSesFBean() { }
	public CodSetSesFBean(String tenantID) { }
	public String getCurGooCod(String tenantID, String clsnum) { throw new UnsupportedOperationException("issue 5"); }
	public String isExistGoonum(String goonum) { throw new UnsupportedOperationException("issue 5"); }
	public boolean delForProducts(String tenantID, String[] goonums) { throw new UnsupportedOperationException("issue 5"); }
	public String getOneGooImg(String goonum) { throw new UnsupportedOperationException("issue 11"); }
}
