/*
 * Builds analytics logs that hold errors and events in separate instant messages. It checks that
 * AnalyticsLogLite merges one day's messages into a single message whose id is D plus the yyyyMMdd
 * date, keeping errors and events side by side.
 */
package com.m4399.stat.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnalyticsLogLiteTest {

    @Test
    public void messagesOfOneDayMergeWhetherTheyHoldEventsOrOnlyErrors() {
        AnalyticsLog log = new AnalyticsLog();
        UError error = new UError("boom");
        error.packIntoAnalyticsLog(log, "errors");
        InstantMsg events = new InstantMsg().setId("events");
        // The event takes the error's timestamp so both fall on the same day.
        events.addInEventList(new Event("e", new java.util.HashMap<String, PropertyValue>(), error.getTimeStamp()));
        log.addInInstantMsgList(events);

        AnalyticsLogLite lite = new AnalyticsLogLite(log, 1);
        assertEquals(1, lite.getInstantMsgListSize());
        InstantMsg day = lite.getInstantMsgs().get(0);
        assertEquals("D" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(error.getTimeStamp())), day.getId());
        assertEquals(1, day.getErrorListSize());
        assertEquals(1, day.getEventListSize());
    }

    @Test
    public void aLaterMessageOfTheDayKeepsItsErrorsBesideItsEvents() {
        AnalyticsLog log = new AnalyticsLog();
        new UError("first").packIntoAnalyticsLog(log, "errors");
        UError second = new UError("second");
        second.packIntoAnalyticsLog(log, "both");
        // Index 1 is the message packed as both, so it ends up holding an error and an event;
        // merged with the first message, the day has 2 errors and 1 event.
        log.getInstantMsgList().get(1).addInEventList(new Event("e", new java.util.HashMap<String, PropertyValue>(), second.getTimeStamp()));

        InstantMsg day = new AnalyticsLogLite(log, 1).getInstantMsgs().get(0);
        assertEquals(2, day.getErrorListSize());
        assertEquals(1, day.getEventListSize());
    }
}
