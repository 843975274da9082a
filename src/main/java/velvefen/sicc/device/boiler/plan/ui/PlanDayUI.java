/*
 * Builds and manages one weekday's row in the plan editor: a title, a graph of that day's schedule
 * points, a collapsible list of point elements and an add button. Tapping the graph asks the
 * selector (by default the owning PlanDisplay) to select this day, and select(boolean) then
 * expands or collapses the list. Point elements report their selection to this row, which enters
 * editing mode while any point is selected and passes that state to PlanDisplay. Additions and
 * deletions are made on parent.parent's full point list, after which PlanDisplay.update() rebuilds
 * each day through reinitPoints().
 */
package velvefen.sicc.device.boiler.plan.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.device.boiler.plan.SchedulePoint;
import velvefen.sicc.device.boiler.plan.SchedulePointList;
import velvefen.sicc.tool.ToolDate;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.interfaces.UISelectable;
import velvefen.sicc.ui.interfaces.UISelector;

import java.util.ArrayList;

public class PlanDayUI extends UIElement implements UISelectable, UISelector {
	static String TAG = "PlanDisplayUI";
	
	/**
	 * Holds the value PlanDisplay got from ToolDate.getIndexOfDay(i); it sets the title and
	 * filters the plan's points with getSublistByDay.
	 */
	int day;
	
	//UI Components
	View root;
	TextView title;
	LinearLayout pointList;
	LinearLayout pointContainer;
	RelativeLayout addContainer;
	PlanDayGraph graph;
	
	//Control
	boolean selected = false;
	UISelector selector;
	
	//Data
	PlanDisplay parent;
	/**
	 * Only this day's subset. reinitPoints replaces it with a fresh sublist, so lasting changes
	 * must go to parent.parent's list.
	 */
	SchedulePointList points;
	
	/**
	 * Mirrors the rows added to pointList; every entry is later cast to SchedulePointElement.
	 */
	ArrayList<UIElement> pointElements = new ArrayList<UIElement>();
	
	boolean editing = false;
	
	
	public PlanDayUI(PlanDisplay parent, int day) {
		init(parent, day, null);
		
	}
	public PlanDayUI(PlanDisplay parent, int day, SchedulePointList points) {
		init(parent, day, points);
	}
	/**
	 * A null list is replaced by an empty one so the loop in getView has something to iterate.
	 */
	void init(PlanDisplay parent, int day, SchedulePointList points) {
		Log.d(TAG, "Init with \n"+
				"Day:" + day + "\n" +
				"Points:" + points);

		this.parent = parent;
		this.selector = parent;
		this.day = day;
		this.points = points;
		if(points == null) {
			this.points = new SchedulePointList();
		}
	}
	
	@Override
	public void create() {
		
	}

	@Override
	public View getView(View root, LayoutInflater inflater) {
		Log.d(TAG, "Get View");
		
		// Kept so reinitPoints can get a Context for its inflater; before getView runs,
		// reinitPoints clears the rows and returns early.
		this.root = root;
		
		View nRoot = inflater.inflate(R.layout.element_plan_day, null);
		
		//UI
		this.title = nRoot.findViewById(R.id.element_plan_day_title);
		this.pointList = nRoot.findViewById(R.id.element_plan_day_point_list);
		this.pointContainer = nRoot.findViewById(R.id.element_plan_day_point_container);
		this.graph = nRoot.findViewById(R.id.element_plan_day_graph);
		this.addContainer = nRoot.findViewById(R.id.element_plan_day_container_create);
		
		
		//Set Values
		int index = ToolDate.getIndexOfDay(day);
		Log.d(TAG, "For "+day+" index is "+index+" of string "+ToolDate.getDay(index));
		title.setText(ToolDate.getDayShort3(day));
		
		graph.setOnClickListener(createOnClickListener());
		graph.setOnLongClickListener(createOnLongClickListener());
		addContainer.setOnClickListener(addListener());
		
		// getView may run again, so old elements are dropped before the rows are rebuilt.
		this.pointElements.clear();
		
		//Add Points
		for(SchedulePoint point : points) {
			UIElement e = point.getElement(this);
			((SchedulePointElement)e).setSelector(this);
			this.pointElements.add(e);
			
			View eRoot = e.getView(nRoot, inflater);
			Log.d(TAG, "Adding to " + day + " " + nRoot);
			this.pointList.addView(eRoot);
		}
		
		this.graph.setValuesFromList(points);
		
		this.graph.invalidate();
		
		return nRoot;
	}

	@Override
	public void setEnabled(boolean enabled) {
		
	}

	@Override
	public void select(boolean select) {
		// Skipping unchanged state avoids a needless relayout and a repeated reset of editing when
		// hiding.
		if(this.selected == select) return;
		this.selected = select;
		if(this.selected) {
			showPoints();
		}
		else {
			hidePoints();
		}
		// Changing a LayoutParams field does not trigger a layout pass by itself, so one is
		// requested here.
		pointList.requestLayout();
	}
	
	View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Click on Me " + day);
				selectMe();
			}
		};
	}
	
	View.OnLongClickListener createOnLongClickListener() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.d(TAG, "LongClick on Me "+ day);
				selectMe();
				return true;
			}
		};
	}
	
	void selectMe() {
		// Goes through the selector so that PlanDisplay can collapse other days first and decide
		// the new state.
		selector.select((UISelectable)this);
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelector(UISelector s) {
		this.selector = s;	
	}
	public int getDay() {
		return this.day;
	}
	
	public void showPoints() {
		Log.d(TAG, "Show Day " + day + " PointList");
		pointContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void hidePoints() {
		Log.d(TAG, "Close Day " + day + " PointList");
		// A height of 0 collapses the list but keeps its views, so showPoints can expand it again.
		pointContainer.getLayoutParams().height = 0;
		for(UIElement element : pointElements) {
			((SchedulePointElement)element).select(false);
		}
		// Collapsing clears every point selection and leaves editing, so PlanDisplay's right
		// button goes back to save.
		this.editing = false;
		syncEditing();
	}
	@Override
	public void edit() {
		Log.d(TAG, "Editing - Deliting all selected");
		for(int i = 0; i < pointElements.size(); i++) {
			SchedulePointElement it = (SchedulePointElement)pointElements.get(i);
			if(it.isSelected()) {
				// Removes the selected point's data from PlanDisplay's working clone;
				// parent.update() then rebuilds every day from that list.
				parent.parent.getPoints().remove(it.getData());
			}
		}	
		parent.update();
		MainActivity.instance.update();
	}

	@Override
	public void syncEditing() {
		Log.d(TAG, "Set editing in parent:"+editing);
		parent.setEditing(this.editing);
		
	}

	@Override
	public boolean getEditing() {
		return this.editing;
	}

	@Override
	public void select(UISelectable select) {
		Log.d(TAG, "Select " + select);
		
		// Toggles the tapped element first, then checks whether any point is still selected.
		// Editing is only pushed to PlanDisplay when that result changes.
		select.select(!select.isSelected());
		boolean nSelect = false;
		for(UIElement ul : pointElements) {
			if( ((UISelectable)ul).isSelected()) {
				nSelect = true;
				break;
			}
		}
		
		if(nSelect != editing) {
			this.editing = nSelect;
			syncEditing();
		}
		Log.d(TAG, "Editing:"+this.editing);		
	}
	public View.OnClickListener addListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();	
			}
		};
	}
	public void showAddDialog() {
		DialogSchedulePoint dialog = new DialogSchedulePoint();
		dialog.setParent(this);
		SchedulePoint point = getNextSchedulePointForDialog();
		point.setDay(day);
		dialog.setPoint(point);
		dialog.show();
		
	}
	private SchedulePoint getNextSchedulePointForDialog() {
		SchedulePoint point = new SchedulePoint();
		point.setTimeStop(1439);
		
		int lastTime = getLastTime();
		// Proposes a point that stops at 1439 and starts at the latest existing stop. With stops
		// 300 and 600 it starts at 600; with no points (-1) or a point already stopping at 1439 it
		// starts at 0.
		point.setTimeStart(lastTime == -1 || lastTime == 1439 ? 0 : lastTime);
		
		return point;
	}
	/**
	 * Returns the largest stop time among the rows, or -1 when there are none; elements that fail
	 * the cast are skipped.
	 */
	private int getLastTime() {
		int lastTime = -1;
		
		for(UIElement e : pointElements) {
			try {
				SchedulePoint point = ((SchedulePointElement)e).getData();
				if(point.getTimeStop() > lastTime) lastTime = point.getTimeStop();
			}
			catch(Exception e2) {
				Log.d(TAG, "Cant convert to SchedulePointElement, ignore");
			}
		}
		return lastTime;
	}
	public void update(SchedulePoint point) {
		Log.d(TAG, "Adding point: "+point.toString());
		// Added to the full plan list, not to this.points; parent.update() then re-filters it by
		// day.
		parent.parent.getPoints().add(point);
		parent.update();
	}
	public void update() {
	
		reinitPoints();
		
	}
	public void updateGraph() {
		this.graph.invalidate();
	}
	protected void reinitPoints() {
		// Only the local flag is reset; PlanDisplay.edit clears its own flag after calling edit().
		this.editing = false;
		
		points = parent.parent.getPoints().getSublistByDay(day);
		// Sorting keeps the rows and the graph in point order.
		points.sort();
		Log.d(TAG, "Reinit points");
		Log.d(TAG, "Delete all current points");
		while(this.pointElements.size() > 0) {
			SchedulePointElement e = (SchedulePointElement)this.pointElements.get(0);
			this.pointList.removeView(e.getRoot());
			this.pointElements.remove(e);
		}
		
		
		
		// Without a root there is no Context to inflate new rows, so the day stays empty until
		// getView runs.
		if(root==null) {
			Log.d(TAG, "Root is NULL!!!");
			return;
		}
		
		Log.d(TAG, "Add all new points");
		//Add Points
		LayoutInflater inflater = LayoutInflater.from(root.getContext());
		for(SchedulePoint point : points) {
			SchedulePointElement e = (SchedulePointElement)point.getElement(this);
			e.setSelector(this);
			this.pointElements.add(e);
			
			View eRoot = e.getView(root, inflater);
			this.pointList.addView(eRoot);
		}
		
		
		
		Log.d(TAG, "Add points to graph");
		
		this.graph.setValuesFromList(points);
		this.graph.invalidate();
	}
}
