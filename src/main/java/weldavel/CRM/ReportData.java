package weldavel.CRM;

import common.db.DBConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;

/**
 * 报表数据
 */
public class ReportData {
	// 执行查询（值作为参数），每行为 列标签→文本（null 为 ""），按列的顺序
	private List<Map<String, Object>> query(String tenantID, String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Connection conn = DBConnectionManager.getInstance().getConnection("usr", tenantID);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++)
					row.put(md.getColumnLabel(i), rs.getObject(i) == null ? "" : rs.getObject(i).toString());
				rows.add(row);
			}
		} finally {
			DBConnectionManager.getInstance().freeConnection("usr", conn);
		}
		return rows;
	}

	public List<Map<String, Object>> queryclientFundStatByGS(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public Map<String, Object> queryOnePostSampleOrders(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public Map<String, Object> queryOnePostSample(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public Map<String, Object> querySampleRegistration(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> queryShipmentAptoc(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> getManufacturedtd(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> getSalecontractd(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> getSalecontracth(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public Map<String, Object> getSaleconh(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> getSalecond(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public Map<String, Object> getShipmenth(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> getShipmentd(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> declarationd(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public Map<String, Object> getManufactureh(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> getManufactured(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public Map<String, Object> getQuotationh(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public List<Map<String, Object>> getQuotationd(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 10");
	}

	public Map<String, Object> getInstockh(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> getInstockd(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public Map<String, Object> getShipmentFormh(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> getShipmentFormd(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> getCustomer(Map parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> queryProducttd(String tenantID, Document oDoc, String usr_id, String usrnam, String basePath, String pageIndex) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public Map<String, Object> queryProfith(Map parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> queryProfitd(Map parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> queryProfitByF(Map parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> queryProfitByS(Map parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> queryMonthlySales(String bdate, String edate, String stfnum, String dptnum, String clsnum, String sbdate, String sedate) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> getOrderDetailsList(String tenantID, String strwhere, String strwhere2, int pageCount, int pageIndex, String colid, String strorder, String qrbnam) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public Map<String, Object> getQuoteGesAskh(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

	public List<Map<String, Object>> getQuoteGesAskd(Map<String, Object> parameter) throws Exception {
		throw new UnsupportedOperationException("issue 11");
	}

}
