package cern.dip.Browser;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A model for publication fields. Stores elements of each field in a vector.
 */
class SubscriptionTableModel extends AbstractTableModel {
    
	private static final long serialVersionUID = 1L;
	String[] columnNames = {"Name","Type", "Value",};
    
    Vector<Field> fieldValues = new Vector<Field>();
	/**
	 * Maps a field name to its row index.
	 */
	HashMap<String, Integer> fieldMap = new HashMap<String, Integer>();


	public SubscriptionTableModel() {
	}


	/**
	 * Returns the column name.
	 *
	 * @param column the index of the column
	 * @return   a name for this column
	 */
	public String getColumnName(int column) {
		return columnNames[column];
	}


	/**
	 * Returns the number of rows in the model. A <code>JTable</code> uses this
	 * method to determine how many rows it should display.
	 *
	 * @return   the number of rows in the model
	 */
	public int getRowCount() {
		return fieldValues.size();
	}


	/**
	 * Returns the number of columns in the model. A <code>JTable</code> uses this
	 * method to determine how many columns it should create and display by
	 * default.
	 *
	 * @return   the number of columns in the model
	 */
	public int getColumnCount() {
		return columnNames.length;
	}


	/**
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 *
	 * @param row   the row whose value is to be queried
	 * @param column   the column whose value is to be queried
	 * @return   the value Object at the specified cell
	 */
	public Object getValueAt(int row, int column) {
		return fieldValues.elementAt(row).values[column];
	}


	/**
	 * Returns false regardless of parameter values.
	 *
	 * @param row   the row whose value is to be queried
	 * @param column   the column whose value is to be queried
	 * @return   false
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}


	public void setFieldValue(String fieldName, String value) {
		int j = fieldMap.get(fieldName);
		fieldValues.elementAt(j).values[2] = value;
		fireTableCellUpdated(j, 2);
	}


	/**
	 * Adds a field to the table. Adds the field name to the hashMap, preparing
	 * the structure for receiving new values for this field. And adds it to the
	 * table.
	 *
	 * @param fieldName the name of the field to be added.
	 */
	public void addField(String fieldName, String typeName) {

		Field aField = new Field();
		aField.values[0] = fieldName;
		aField.values[1] = typeName;
		int j = fieldValues.size();
		fieldValues.add(aField);
		fieldMap.put(fieldName, j);
		fireTableRowsInserted(j, j);
	}


  /**
   * Inner class to represent a field as defined in publications, when subscribing
   * too.
   */
	class Field {
		public String values[] = new String[3];
	}
}
