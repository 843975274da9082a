/*
 * Holds a week's heating schedule as a list of intervals, and converts it to and from a packed
 * format of one 4-byte record each. Each interval is a setpoint with start and stop minutes on one
 * day. add trims or splits any same-day interval the new one overlaps, then sorts; internal paths
 * use addNoCheck to skip that. encode goes through splitList to write start records per day, with
 * setpoint-100 records marking where an interval ends without another beginning. decode reads such
 * records and joinList turns them back into intervals, and length must count the same records
 * splitList emits.
 */
package velvefen.sicc.device.boiler.plan;

import android.util.Log;

import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.tool.Coder;

import java.util.ArrayList;
import java.util.Collections;

public class SchedulePointList extends ArrayList<SchedulePoint> implements UnitedDataInterface {
	static final String TAG = "SchedulePointList";
	public SchedulePointList() {
		super();
	}
	/**
	 * Copies the references, so both lists share the same SchedulePoint objects; add relies on
	 * this when it trims points found through a copy.
	 */
	public SchedulePointList(SchedulePointList other) {
		super(other);
	}
	/**
	 * Replaces the contents without overlap handling, so points are kept as given and not
	 * re-sorted.
	 */
	public void setList(SchedulePointList other) {
		clear();
		
		for(int i = 0; i < other.size(); i++) {
			SchedulePoint point = other.get(i);
			addNoCheck(point);
		}
	}
	/**
	 * Appends without dropping duplicates, trimming overlaps or sorting; used where records must
	 * stay raw or the order is already fixed.
	 */
	private boolean addNoCheck(SchedulePoint object) {
		return super.add(object);
	}
	@Override
	public synchronized boolean add(SchedulePoint object) {
		// An existing point equal to the new one is dropped before the overlap pass.
		if(contains(object)) {
			remove(object);
		}
		{
			// Iterates over a copy because splitPoints removes points from this list, and appends
			// split halves to it, during the loop; the copy shares the point objects, so trims
			// made through it land in this list.
			SchedulePointList list = new SchedulePointList(this);
			for(SchedulePoint point : list) {
				boolean wasChanged = splitPoints(object, point);
				if(wasChanged) {
					Log.d(TAG, "Changed");
				}
			}
		}
		
		boolean result = super.add(object);
		// Sorting after the append keeps the list in SchedulePoint's compareTo order, which
		// splitList and length read pairwise per day.
		sort();
		
		return result;
	}
	/**
	 * Resolves an overlap of an existing point with the new point on the same day by editing the
	 * existing one; returns true if it changed, false if no case matched. Example: existing 60–180
	 * and new 120–240 hit the right-overlap case, leaving the existing point 60–120.
	 */
	private boolean splitPoints(SchedulePoint newPoint, SchedulePoint point) {
			Log.d(TAG, "Split? A=" + newPoint + " B=" + point);
			if(newPoint.getDay() != point.getDay()) {
				Log.d(TAG, "Diff days, no check");
				return false;
			}
			
			// Full cover is tested first, so the later partial cases only see real partial
			// overlaps.
			if(newPoint.timeStart <= point.timeStart && newPoint.timeStop >= point.timeStop) {
				Log.d(TAG, "B in A, remove B");
				remove(point);
			} else
			if (newPoint.timeStart < point.timeStart && newPoint.timeStop > point.timeStart) {
				Log.d(TAG, "A left sec B, split B");
				point.timeStart = newPoint.timeStop;
			} else
			if (newPoint.timeStart < point.timeStop && newPoint.timeStop > point.timeStop) {
				Log.d(TAG, "A righ sec B, split B");
				point.timeStop = newPoint.timeStart;
			} else
			if (newPoint.timeStart == point.timeStart && newPoint.timeStop < point.timeStop) {
				Log.d(TAG, "A left sec B, same start, split B");
				point.timeStart = newPoint.timeStop;
			} else
			if (newPoint.timeStop == point.timeStop && newPoint.timeStart > point.timeStart) {
				Log.d(TAG, "A right sec B, same stop, split B");
				point.timeStop = newPoint.timeStart;
			} else
			if (newPoint.timeStart > point.timeStart && newPoint.timeStop < point.timeStop) {
				// Example: existing 60–240 and new 120–180 become 60–120 and a copy 180–240; the
				// copy goes in through addNoCheck, so it gets no overlap pass of its own and is
				// only placed by the sort in add.
				Log.d(TAG, "A inside B, split B to two");
				SchedulePoint pointSplit = new SchedulePoint(point);
				point.timeStop = newPoint.timeStart;
				pointSplit.timeStart = newPoint.timeStop;
				addNoCheck(pointSplit);
			} else
			{
				return false;
			}
			return true;
	}
	/**
	 * The result holds the same point objects in this list's order, so edits to them show in this
	 * list too.
	 */
	public SchedulePointList getSublistByDay(int day) {
		SchedulePointList result = new SchedulePointList();
		
		for(SchedulePoint point : this) {
			if(point.getDay() == day) {
				// No check here, to prevent problems
				result.addNoCheck(point);
			}
		}
		
		return result;
	}
	@Override
	public boolean decode(byte[] data, int position) throws Exception {
		// Starts from an empty list; each 4-byte record from position is decoded in turn until one
		// runs past the end of data or starts with 0xff.
		clear();
		Log.d(TAG, "Decode from " + position + " size of data " + data.length);		
		Log.d(TAG, "Adding points splitted");
		for(int i = 0; i < data.length - 1; i+=4) {
			SchedulePoint point = decodePoint(data, position + i);
			Log.d(TAG, "At " + i +" is point " + point);
			if(point != null) {
				addNoCheck(point);
			} else
				break;
		}
		Log.d(TAG, "Result: " + toString());
		// The raw records are boundary points; joinList converts them into intervals and setList
		// installs those in place of the records.
		setList(joinList());
		return true;
	}
	/**
	 * Record layout of the 32-bit value: bits 16–31 setpoint, bits 11–13 day plus one, bits 6–10
	 * hour, bits 0–5 minute. Example: setpoint 200, stored day 2, hour 7, minute 30 gives a point
	 * with setpoint 200, day 1, start 450.
	 */
	private SchedulePoint decodePoint(byte [] data, int position) throws Exception {
		if(position + 4 > data.length)
			return null;
		if(data[position] == (byte) 0xff)
			return null;
		int value = Coder.decodeInt4B(data, position);
		int setpoint = (value >> 16) & 0xffff;
		// A setpoint outside 100..1000 is read as 100, so joinList treats that record as an
		// interval end rather than a start.
		if(setpoint < 100 || setpoint > 1000) {
			setpoint = 100;
		}
		int minute = value & 0x3f;
		int hour = (value >> 6) & 0x1f;
		int day = (value >> 11) & 0x07;
		day -= 1;
		
		return new SchedulePoint(setpoint, hour * 60 + minute, day);
	}
	@Override
	public byte[] encode() throws Exception {
		Log.d(TAG, "Encode Begin");
		// An empty list still encodes one record: setpoint 100 at minute 0 of day 0.
		if(isEmpty()) {
			byte [] result = new byte[4];
			
			encodePoint(result, 0, new SchedulePoint(100, 0, 0));
			return result;
		}
		SchedulePointList list = this.splitList();
		byte [] result = new byte[list.size() * 4];
		
		for(int i = 0; i < list.size(); i++) {
			encodePoint(result, i * 4, list.get(i));
		}
		Log.d(TAG, "Encode done");
		return result;
	}
	/**
	 * Packs the inverse of decodePoint by shifting: setpoint ends at bit 16, day+1 at bit 11, hour
	 * at bit 6, minute at bit 0.
	 */
	private void encodePoint(byte [] data, int position, SchedulePoint point) {
		int value = (point.setpoint & 0xffff);
		value <<= 5;
		value |= (point.getDay() + 1) & 0xff;
		value <<= 5;
		value |= point.getHour() & 0xff;
		value <<= 6;
		value |= point.getMinute() & 0xff;
		
		Coder.encodeInt4B(data, position, value);	
	}
	@Override
	public int position() {
		return 40;
	}
	@Override
	public int length() {
		int partsCount = 0;
		// Every day by itself (With not connected parts)
		for(int i = 0; i < 7; i++) {
			SchedulePointList listDay = getSublistByDay(i);
			if(listDay.isEmpty())
				continue;
			// Add record if parts not connected
			for(int j = 0; j < listDay.size() - 1; j++) {
				partsCount ++;
				if(listDay.get(j).timeStop != listDay.get(j + 1).timeStart) {
					partsCount++;
				}
			}
			// Add last element and its stop record
			partsCount += 2;
		}
		
		return partsCount * 4;
	}
	
	@Override
	public String toString() {
		String result = "SPList[";
		
		for(SchedulePoint point : this) {
			result += point.toString();
		}

		result += "]";
		return result;
	}
	public void sort() {
		Collections.sort(this);
	}
	/**
	 * True only for equal sizes and pairwise equal points in the same order.
	 */
	public boolean compare(SchedulePointList other) {
		if(size() != other.size())
			return false;
		for(int i = 0; i < size(); i++) {
			if(!get(i).equals(other.get(i)))
				return false;
		}
		return true;
	}
	/**
	 * Each record carries only a start time: every interval gives its setpoint at its start, and a
	 * setpoint-100 record follows at its stop when the next interval that day starts later, and
	 * always after the day's last interval. Example: one interval 360–480 at 210 gives records
	 * (210, 360) and (100, 480).
	 */
	private SchedulePointList splitList() {
		SchedulePointList newList = new SchedulePointList();
		
		for(int i = 0; i < 7; i++) {
			SchedulePointList dayList = getSublistByDay(i);
			if(dayList.size() == 0) {
				Log.d(TAG, "Day " + i + " is empty");
			} else {
				for(int j = 0; j < dayList.size()- 1; j++) {
					SchedulePoint point1 = dayList.get(j);
					SchedulePoint point2 = dayList.get(j + 1);

					newList.addNoCheck(new SchedulePoint(point1.getSetpoint(), 
							point1.getTimeStart(), i));
					
					if(point1.getTimeStop() != point2.getTimeStart()) {
						newList.addNoCheck(new SchedulePoint(100, point1.getTimeStop(),i));
					}
				}
				SchedulePoint point = dayList.get(dayList.size() - 1);
				newList.addNoCheck(new SchedulePoint(point.getSetpoint(), point.getTimeStart(), i));
				newList.addNoCheck(new SchedulePoint(100, point.getTimeStop(), i));
			}
		} // For 7 day
		
		Log.d(TAG, "Original list:" + toString() + "\nSplit list:" + newList.toString());
		return newList;
	}
	/**
	 * Each record whose setpoint isn't 100 becomes an interval ending at the next record's start;
	 * setpoint-100 records and the final record yield nothing. Example: records (210, 360), (100,
	 * 480) give one interval 360–480 at 210.
	 */
	private SchedulePointList joinList() {
		SchedulePointList newList = new SchedulePointList();
		
		Log.d(TAG, "Join List");
		for(int i = 0; i < size() - 1; i+=1) {
			SchedulePoint point1 = get(i);
			SchedulePoint point2 = get(i + 1);
			Log.d(TAG, "P[" + i +"]=" + point1.toString() + " P2[" + i +"1]=" + point2.toString());
			if(point1.getSetpoint() != 100) {
				SchedulePoint modified = new SchedulePoint(point1);
				modified.setTimeStop(point2.getTimeStart());
				Log.d(TAG, "Add[" + modified +"]");
				newList.addNoCheck(modified);
			}
		}

		return newList;
	}

	@Override
	public boolean check() {
		return true;
	}
}
