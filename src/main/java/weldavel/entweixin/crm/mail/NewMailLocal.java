/*
 * Declares a remote EJB business interface with one send operation.
 */
package weldavel.entweixin.crm.mail;

import javax.ejb.Remote;

@Remote
public interface NewMailLocal {
	/**
	 * 微信消息回复
	 */
	public String send(String user, String content,String asp_cod);
}
