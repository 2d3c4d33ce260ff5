/*
 * Serializable record of an id, parent id pId, name and remark; the constructor leaves level at 0.
 */
package andr.activity.baseinfo;

import java.io.Serializable;

class MNodeBean implements Serializable{
	public int id;
	public int pId;
	public String name;
	public String remark;
	public int level;
	
	public MNodeBean(int id, int pid, String mname, String mremark) {
		this.id=id;
		this.pId=pid;
		this.name=mname;
		this.remark=mremark;
	}
}
