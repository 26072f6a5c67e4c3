package biz.evtaro.swing.table;

/**
 * The state of a row, kept in the row under "X-STATUS": 1 edited, 2 new, 4 deleted, 5 loading.
 * A row can also be marked as being edited, whatever its status.
 */
public class RecordStatus
{
	private int status;
	private boolean editing = false;

	public RecordStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}
}
