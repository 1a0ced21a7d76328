/*
 * Encodes a JSON string as standard Base64 of its UTF-8 bytes.
 */
package enterbean;

/**
 * 发往企业微信服务的报文编码：UTF-8 内容的 Base64
 */
public class EntEncode {
	public String encodeRegister(String json) throws Exception {
		return java.util.Base64.getEncoder().encodeToString(json.getBytes("UTF-8"));
	}
}
