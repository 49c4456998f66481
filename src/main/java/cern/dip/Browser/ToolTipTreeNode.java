package cern.dip.Browser;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Adds additional functionaly to the node to deal with DIP specific stuff.
 */
class ToolTipTreeNode extends DefaultMutableTreeNode {
    
	private static final long serialVersionUID = 1L;
    
	private int numPub;


	/**
	 *Constructor for the ToolTipTreeNode object.
	 *
	 * @param name           the name shown for the node
	 * @param numPublishers  the initial number of publications
	 */
	public ToolTipTreeNode(String name, int numPublishers) {
		super(name);
		this.numPub = numPublishers;
	}


	/**
	 * Returns the number of publications for this node.
	 *
	 * @return   The toolTipText value
	 */
	public String getToolTipText() {
		return Integer.toString(numPub);
	}


	/**
	 * Increments the internal publication counter.
	 */
	public void iterNum() {
		numPub++;
	}

}
