/*
 * Holds one node of the valid policy tree: its policy, qualifier set, criticality flag, expected
 * policy set and depth, plus a list of child nodes.
 */
package zenvetia.crypto.x509.valid;

import java.util.ArrayList;

/**
 * a node of the valid policy tree (RFC 5280 6.1.2)
 */
public class ValidPolicyTree {

	private String validPolicy;
	private String qualifierSet;
	private boolean criticalityIndicator;
	private String[] expectedPolicySet;
	private int depth;
	/**
	 * Starts empty and is replaced only through setSubTreeArrayList, which maps null to a new
	 * empty list, so getSubTreeArrayList never returns null.
	 */
	private ArrayList subTree = new ArrayList();

	/**
	 * @param validPolicy a policy OID or "any-policy"
	 */
	public ValidPolicyTree(String validPolicy, String qualifierSet, boolean criticalityIndicator,
			String[] expectedPolicySet, int depth)
	{
		this.validPolicy = validPolicy;
		this.qualifierSet = qualifierSet;
		this.criticalityIndicator = criticalityIndicator;
		// The array is stored as given, not copied, so later changes by the caller show through.
		this.expectedPolicySet = expectedPolicySet;
		this.depth = depth;
	}

	public String getValidPoliey()
	{
		return validPolicy;
	}

	/**
	 * the children, never null
	 */
	public ArrayList getSubTreeArrayList()
	{
		return subTree;
	}

	public void setSubTreeArrayList(ArrayList subTree)
	{
		this.subTree = subTree == null ? new ArrayList() : subTree;
	}

	public boolean getCriticalityIndicator()
	{
		return criticalityIndicator;
	}

	public int getDepth()
	{
		return depth;
	}
}
