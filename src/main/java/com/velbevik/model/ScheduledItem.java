/*
 * Item to be ordered in a schedule, with dates, hours and several score parts. kind sets its
 * class: 1 is scheduled, 2 is fixed, and the default -1 is neither. compareTo orders items by
 * class, then by end and start dates, then by the sum from computeScore.
 */
package com.velbevik.model;

import com.velbevik.types.RecurrenceType;

import java.util.Date;

public final class ScheduledItem implements Comparable {
    public String label;
    public Date opensAt;
    public int order;
    public int priority;
    public int endHour;
    public int seconds;
    public int kind;
    public int index;
    public int rank;
    public int visits;
    public int distanceScore;
    public int costScore;
    public Date startDate;
    public RecurrenceType category;
    public int startHour;
    public Date endDate;
    public int timeScore;
    public int durationScore;
    public int openingScore;

    public ScheduledItem() {
        super();
        // Hours and kind start at -1, and that kind makes isScheduled and isFixed both false.
        this.startHour = -1;
        this.endHour = -1;
        this.kind = -1;
    }

    // Non-fixed items come before fixed ones and scheduled items before unscheduled ones;
    // dates, then scores, decide the rest.
    public final int compareTo(final Object o) {
        int result = 1;
        final ScheduledItem scheduledItem = (ScheduledItem)o;
        // A null argument, or a fixed other item compared with a non-fixed one, gives -1.
        if (scheduledItem != null && (!scheduledItem.isFixed() || this.isFixed())) {
            // A fixed item compared with a non-fixed one skips this block and returns 1.
            if (scheduledItem.isFixed() || !this.isFixed()) {
                if (scheduledItem.isScheduled() && this.isScheduled() || !scheduledItem.isScheduled() && !this.isScheduled()) {
                    // endDate is compared with the other item's endDate. When that endDate is
                    // null, the result is 1.
                    if (this.endDate != null) {
                        if (scheduledItem.endDate != null) {
                            result = this.endDate.compareTo(scheduledItem.endDate);
                        }
                        return result;
                    }
                    // With no endDate of its own, this item gives -1 against one that has an
                    // endDate.
                    if (scheduledItem.endDate != null) {
                        return -1;
                    }
                    // startDate counts only when neither item has an endDate, again giving 1 when
                    // only this one has it.
                    if (this.startDate != null) {
                        if (scheduledItem.startDate != null) {
                            result = this.startDate.compareTo(scheduledItem.startDate);
                        }
                        return result;
                    }
                    if (scheduledItem.endDate != null) {
                        return -1;
                    }
                    if (scheduledItem.startDate != null) {
                        return -1;
                    }
                    // Items with no dates are ordered by score sums: 10 against 7 gives 1, 7
                    // against 10 gives -1, and equal sums reach 0 below.
                    final int score = this.computeScore();
                    final int otherScore = scheduledItem.computeScore();
                    if (score != otherScore) {
                        if (score <= otherScore) {
                            result = -1;
                        }
                        return result;
                    }
                }
                else {
                    // When only one side is scheduled, the scheduled item is placed first.
                    if (scheduledItem.isScheduled()) {
                        return result;
                    }
                    if (this.isScheduled()) {
                        return -1;
                    }
                }
                result = 0;
            }
        }
        else {
            result = -1;
        }
        return result;
    }

    public final boolean isScheduled() {
        return this.kind == 1;
    }

    public final boolean isFixed() {
        return this.kind == 2;
    }

    public final int computeScore() {
        // Sums seven parts, leaving out costScore and openingScore; e.g. 2+3+0+1+0+4+0 gives 10.
        return this.durationScore + this.distanceScore + this.timeScore + this.visits + this.seconds + this.rank + this.priority;
    }
}
