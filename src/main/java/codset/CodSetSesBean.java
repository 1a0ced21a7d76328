package codset;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户资料：查重、联系人检查、导入、删除
 */
public class CodSetSesBean {
	public String gescodCheck(String tenantID, String gesnum, String conman, String coneml, String conmobile, String conofftel, String gesnam, String usr_id, GesCodDTO dto, String oper) { throw new UnsupportedOperationException("issue 4"); }
	public boolean conmanDupConChk(String tenantID, String gesnum, String connam) { throw new UnsupportedOperationException("issue 4"); }
	public String conmanDupEmlChk(String tenantID, String email, String gesnum, String othereml, String oldconnam) { throw new UnsupportedOperationException("issue 4"); }
	public String checkContactData(String tenantID, String gesnum, String oldconnam, String connam, String a5, String offtel, String movtel, String homtel) { throw new UnsupportedOperationException("issue 4"); }
	public String conmanDupTelChk(String tenantID, String tel, String gesnum, String telType) { throw new UnsupportedOperationException("issue 4"); }
	public String conmanDupFaxChk(String tenantID, String fax, String gesnum) { throw new UnsupportedOperationException("issue 4"); }
	public String checkRefuseMail(String tenantID, String a2, String emails) { throw new UnsupportedOperationException("issue 4"); }
	public String doinportOnges(List queryList, List dataList, String a3, String a4, String a5) { throw new UnsupportedOperationException("issue 4"); }
	public String doinportOnges2(List queryList, List dataList, String a3, String a4, String a5) { throw new UnsupportedOperationException("issue 4"); }
	public ArrayList doinportOnges3(List queryList, List dataList, String a3, String a4, String cflg, int lxrSize) { throw new UnsupportedOperationException("issue 4"); }
	public void delSomGesCod(String tenantID, String[] gesnums) { throw new UnsupportedOperationException("issue 4"); }
}
