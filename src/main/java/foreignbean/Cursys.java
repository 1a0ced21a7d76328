package foreignbean;

import java.util.Vector;

/**
 * 币种
 */
public class Cursys {
	public Vector getOneCursys(String cursys) { throw new UnsupportedOperationException("issue 6"); }
}
