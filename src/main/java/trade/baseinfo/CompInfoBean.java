package trade.baseinfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 出口公司资料
 */
public class CompInfoBean {
	public ArrayList getAllCompNum() { throw new UnsupportedOperationException("issue 6"); }
	public HashMap getAllCompCod(int pageCount, int pageIndex) { throw new UnsupportedOperationException("issue 6"); }
}
