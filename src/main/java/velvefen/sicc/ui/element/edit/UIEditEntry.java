/*
 * Shows the selected entry of a string list and lets the user pick another one. Tapping the label
 * opens DialogSelectEntry, a spinner dialog seeded with the list and the current index. On OK, the
 * dialog's chosen index is written back through setSelected, which also refreshes the label.
 * getView must run before setSelected, because setSelected writes to the cached text view.
 */
package velvefen.sicc.ui.element.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.dialog.DialogBase;

import java.util.ArrayList;

public class UIEditEntry extends UIElement {
	
	protected ArrayList<String> entries;
	protected int selected;
	
	View root;
	TextView textView;

	public UIEditEntry(ArrayList<String> entries, int selected) {
		init(entries, selected);
	}
	
	/**
	 * An out-of-range index falls back to 0; for example, selected 5 with three entries becomes 0.
	 * getView reads the entry at this index, so the list needs at least one entry.
	 */
	protected void init(ArrayList<String> entries, int selected) {
		this.entries = entries;
		if (selected >= entries.size() || selected < 0) {
			selected = 0;
		}
		this.selected = selected;
	}

	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.element_entryedit, null);
		root = v;
		textView = root.findViewById(R.id.element_entryedit_text);
		textView.setText(entries.get(selected));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final DialogSelectEntry dialog = new DialogSelectEntry();
				dialog.setParams(entries, selected);
				dialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						setSelected(dialog.getSelected());
					}
				});
				
				dialog.show();
			}
		});
		
		return v;
	}
	
	/**
	 * sel must be a valid index into entries, because the entry is read right away to update the
	 * label.
	 */
	public void setSelected(int sel) {
		selected = sel;
		textView.setText(entries.get(selected));
	}
	
	public int getSelected() {
		return selected;
	}

	@Override
	public void setEnabled(boolean enabled) {
		
	}
	
	/**
	 * A dialog holding a spinner over the same list. setParams must come before show, because
	 * build reads entries and selected when it creates the spinner.
	 */
	public static class DialogSelectEntry extends DialogBase {
		
		protected ArrayList<String> entries;
		protected int selected;
		
		protected Spinner spinner;
		
		public void setParams(ArrayList<String> e, int s) {
			this.entries = e;
			this.selected = s;
		}

		@Override
		public void build(AlertDialog.Builder db) {
			
			LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_entries, null);
			spinner = v.findViewById(R.id.dialog_entry_value);
			setEntries(entries, spinner);
			spinner.setSelection(selected);
			db.setView(v);
		}
		
		void setEntries(ArrayList<String> list, Spinner spinner) {
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(spinner.getContext(),
					android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
		}
		
		/**
		 * Maps the spinner's current item back to an index by searching the list. With duplicate
		 * strings this gives the first match; for example, [a, b, a] with the third item picked
		 * returns 0. build must have run so that the spinner exists.
		 */
		public int getSelected() {
			String selectStr = (String) spinner.getSelectedItem();
			int sel = entries.indexOf(selectStr);
			return sel;
		}
		
		/**
		 * Only the stored index changes here; once build has run, the spinner does not move.
		 */
		public void setSelected(int index) {
			selected = index;
		}
		
	}

}
