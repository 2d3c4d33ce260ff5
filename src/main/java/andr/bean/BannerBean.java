/*
 * Serializable holder for one banner entry (id, title, description text and URL), with no logic of
 * its own.
 */
package andr.bean;

import java.io.Serializable;

public class BannerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ID;
	public String Title;
	public String Decreption;
	public String Url;
	
}
