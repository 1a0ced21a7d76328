/*
 * Holds the fields of a binding form (crmusr, crmpwd, openid, nickname) and forwards them to Usr
 * and Usrweixin for a given tenant. The setters must be called before checkUsr, addBindingData or
 * removeBinding, since those read the fields, which start as empty strings. addBindingData also
 * sends a notice about the outcome through MsgSesEJBBean, which is created in the constructor.
 */
package weldavel.entweixin;

import enterepknl.MsgSesEJBBean;

import java.io.Serializable;

public class WeixinBean  implements Serializable {

    private static final long serialVersionUID = 1L;
	
	private String crmusr="";
    private String crmpwd="";
    private String openid="";
    private String nickname="";    
    
    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCrmusr() {
        return crmusr;
    }

    public void setCrmusr(String crmusr) {
        this.crmusr = crmusr;
    }

    public String getCrmpwd() {
        return crmpwd;
    }

    public void setCrmpwd(String crmpwd) {
        this.crmpwd = crmpwd;
    }
    
    /**
     * If MsgSesEJBBean construction fails, this stays null; the msgSnd call in addBindingData then
     * throws into its catch, and the binding flag it already holds is still returned.
     */
    MsgSesEJBBean msgSesEJB=null;
	
    public WeixinBean(){	
            try{
                msgSesEJB= new MsgSesEJBBean();
            }catch(Exception ex){
                    ex.printStackTrace();
            }	               
    }

    public String checkUsr(String tenantID){
        String returnflag="";
        Usr usr=null;
        try{
            usr = new Usr();
            // Usr.checkUsr catches its own errors, so the empty-string result appears only if
            // creating or calling Usr itself throws.
            returnflag = usr.checkUsr(crmusr,crmpwd,tenantID);
        }catch(Exception e){
            System.out.println("WeixinBean--->checkUsr:"+e.getMessage());       
        }
        return (returnflag);
    }

    public String addBindingData(String tenantID){
        String returnFlg="N";
        Usrweixin usrweixin=null;
        String msg="";
        try{
                        usrweixin = new Usrweixin();
                        returnFlg = usrweixin.addBindingData(openid,this.crmusr,this.nickname,tenantID);
                        
                        // The notice text is built from the nickname and is sent to crmusr whether
                        // binding succeeded or failed.
                        if (returnFlg.equals("Y")){
                                msg = this.nickname+"的微信账号绑定成功";
                        } else {
                                msg = this.nickname+"的微信账号绑定失败";
                        }

                        msgSesEJB.msgSnd("DBA","L","S","System",this.crmusr,msg,"","","","","N");
        }catch(Exception e){
                    System.out.println("WeixinBean--->addBindingData:"+e.getMessage());  
        }
        return (returnFlg);  
    }

    public String removeBinding(String tenantID){
        String strJson="";
        String returnFlg="";
        Usrweixin usrweixin=null;
        try{
            usrweixin = new Usrweixin();
            // The openid field selects which rows are removed; an empty openid deletes only rows
            // whose openid is empty.
            returnFlg = usrweixin.removeBinding(this.openid,tenantID);
            if (returnFlg.equals("Y")){
            	// The reply is JSON-like text with single quotes, errcode 0 on success and -1
            	// otherwise; an exception leaves it as an empty string.
            	strJson = "{'errcode':0,'errmsg':'ok'}";
            } else {
            	strJson = "{'errcode':-1,'errmsg':''}";
            }                                        
        }catch(Exception e){
            System.out.println("WeixinBean--->removeBinding:"+e.getMessage());        
        }
        return (strJson);  
    }
}
