/*
 * Holds a list of InstantMsg entries that is either absent (null) or present. It can be built from
 * an AnalyticsLog either as a per-entry copy or regrouped by day. In the day mode, each entry's id
 * is replaced by a day key taken from its first event or, failing that, its first error.
 * mergeInstantMsgs then folds together the entries that share a key.
 */
package com.m4399.stat.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AnalyticsLogLite implements Serializable, Cloneable {

	/**
	 * Null means no list at all: the copy constructor and toString skip it, while
	 * getInstantMsgListSize reports 0 just as for an empty list.
	 */
	private List<InstantMsg> mInstantMsgs;

	public AnalyticsLogLite getCopy() {
		return new AnalyticsLogLite(this);
	}

	// 实例化对象分析数据
	public AnalyticsLogLite(AnalyticsLog mAnalyticsLog, int field) {
		this();
		if (field == 0) {// 实例化AnalyticsLogLite对象

			if (mAnalyticsLog.isInstantMsgListExists()) {
				List<InstantMsg> temp = new ArrayList<InstantMsg>();
				for (InstantMsg iMsg : mAnalyticsLog.mInstantMsgList) {
					temp.add(new InstantMsg(iMsg));
				}
				mInstantMsgs = temp;
			}
		} else if (field == 1) {// 将获取的数据按天分组合并

			if (mAnalyticsLog.isInstantMsgListExists()) {

				// This list and its entries are changed in place: ids are overwritten, and merging
				// removes entries from this same list before the survivors are copied into
				// mInstantMsgs.
				List<InstantMsg> oldlist = mAnalyticsLog.getInstantMsgList();
				for (InstantMsg iMsg : oldlist) {// 设定id为为某天

					if (iMsg.getEventList() != null
							&& iMsg.getEventListSize() != 0) {
						// The key is D plus the year, month and day of the first event's timestamp
						// in the default time zone, so entries whose first events fall on the same
						// calendar day get equal keys. Entries with neither events nor errors keep
						// their old id.
						iMsg.id = "D"
								+ new SimpleDateFormat("yyyyMMdd", Locale.US)
										.format(new Date(iMsg.getEventList()
												.get(0).getTimeStamp()));
					} else if (iMsg.getErrorList() != null
							&& iMsg.getErrorListSize() != 0) {
						iMsg.id = "D"
								+ new SimpleDateFormat("yyyyMMdd", Locale.US)
										.format(new Date(iMsg.getErrorList()
												.get(0).getTimeStamp()));
					}
				}

				mergeInstantMsgs(oldlist);// 按天合并
				mInstantMsgs = new ArrayList<InstantMsg>();
				mInstantMsgs.addAll(oldlist);
			}
		}
	}

	public AnalyticsLogLite(AnalyticsLogLite other) {

		if (other.isInstantMsgListExist()) {
			List<InstantMsg> temp = new ArrayList<InstantMsg>();
			for (InstantMsg iMsg : other.mInstantMsgs) {
				temp.add(new InstantMsg(iMsg));
			}
			mInstantMsgs = temp;
		}
	}

	public AnalyticsLogLite() {
		initNull();
	}

	public void initNull() {
		mInstantMsgs = null;
	}

	// InstantMsgList集合的总大小
	public int getInstantMsgListSize() {
		return mInstantMsgs == null ? 0 : mInstantMsgs.size();
	}

	// InstantMsgList集合遍历
	public Iterator<InstantMsg> getInstantMsgListIterator() {
		// Unlike the size getter, this returns null rather than an empty iterator when there is no
		// list, so callers must check.
		return (mInstantMsgs == null ? null : mInstantMsgs.iterator());
	}

	// 向InstantMsgList集合中添加InstantMsg数据
	public void addInInstantMsgList(InstantMsg iMsg) {
		// Creates the list on first use, so adding to an instance without a list gives a
		// one-element list.
		if (mInstantMsgs == null)
			mInstantMsgs = new ArrayList<InstantMsg>();
		mInstantMsgs.add(iMsg);
	}

	/**
	 * @return the instant_msgs
	 */
	public List<InstantMsg> getInstantMsgs() {
		return mInstantMsgs;
	}

	/**
	 * @param instant_msgs
	 *            the instant_msgs to set
	 */
	public AnalyticsLogLite setInstantMsgs(List<InstantMsg> instant_msgs) {
		this.mInstantMsgs = instant_msgs;
		return this;
	}

	public void setInstantMsgListNull() {
		this.mInstantMsgs = null;
	}

	public boolean isInstantMsgListExist() {
		return this.mInstantMsgs != null;
	}

	public void retainInstantMsgList(boolean islimit) {
		// true keeps the list unchanged; false discards it.
		if (!islimit) {
			mInstantMsgs = null;
		}
	}

	/**
	 * Folds every later entry with the same id (case ignored) into its first occurrence, which
	 * keeps its position; this costs O(n²) comparisons. A matching entry contributes its events and
	 * its errors, and is then removed.
	 */
	private void mergeInstantMsgs(List<InstantMsg> instantMsgs) {

		InstantMsg first = null;

		for (int i = 0; i < instantMsgs.size(); i++) {
			first = instantMsgs.get(i);
			for (int j = i + 1; j < instantMsgs.size(); j++) {
				InstantMsg duplicate = instantMsgs.get(j);
				// Example: ids A, B, a leave [A, B], with the events and errors of a appended to
				// A.
				if (duplicate.id.equalsIgnoreCase(first.id)) {

					if (duplicate.getEventList() != null
							&& duplicate.getEventListSize() != 0) {
						for (Event event : duplicate.getEventList()) {
							first.addInEventList(event);
						}

					}
					if (duplicate.getErrorList() != null
							&& duplicate.getErrorListSize() != 0) {
						for (Error error : duplicate.getErrorList()) {

							first.addInErrorList(error);
						}
					}
					instantMsgs.remove(j);
					// the next element has moved into index j
					j--;
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("AnalyticsLogLite(");

		if (isInstantMsgListExist()) {
			sb.append("instant_msgs:");
			if (this.mInstantMsgs == null) {
				sb.append("null");
			} else {
				sb.append(this.mInstantMsgs);
			}
		}

		sb.append(")");
		return sb.toString();
	}
}
