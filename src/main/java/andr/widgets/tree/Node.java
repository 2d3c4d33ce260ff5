/*
 * Plain public-field data holder, with no behaviour or checks.
 */
package andr.widgets.tree;

/**
 * 树节点：id、父 id、名称
 */
public class Node {
	public int id;
	public int pId;
	public String name;
}
