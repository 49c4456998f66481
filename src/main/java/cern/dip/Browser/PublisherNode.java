package cern.dip.Browser;

/**
 * A publisher node. Stores the name of DIP publisher.
 */
class PublisherNode extends ToolTipTreeNode {
	
	private static final long serialVersionUID = 1L;
	private String publisherName;


	PublisherNode(String publisherName, Object userObject) {
		super((String) userObject, 0);
		this.publisherName = publisherName;
	}


	public String getPublisherName() {
		return publisherName;
	}
}
