package com.brivivel.android.app.utils;

import static org.junit.Assert.*;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.providers.ReactiveDataFacade.EventCardTuple;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataUtilsTest extends AppTestBase {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static String text(DataUtils.SortedData<String, ?> sorted) {
        StringBuilder s = new StringBuilder();
        for (String group : sorted.groups) {
            s.append(group).append(':');
            for (Object item : sorted.data.get(group)) {
                s.append(item instanceof Session ? ((Session) item).id : ((EventCardTuple) item).second.name);
            }
            s.append(' ');
        }
        return s.toString();
    }

    private static EventCardTuple event(String name, Integer startDays, Integer endDays) {
        EventCard card = new EventCard();
        card.name = name;
        long day = 86400000L;
        card.startDate = startDays == null ? null : new Date(System.currentTimeMillis() + startDays * day);
        card.endDate = endDays == null ? null : new Date(System.currentTimeMillis() + endDays * day);
        return new EventCardTuple(null, card);
    }

    @Test
    public void sortEventsPutsUpcomingSoonestFirstThenPastLatestFirst() {
        List<EventCardTuple> events = Arrays.asList(event("1", 2, null), event("2", 1, 1), event("3", -10, -9),
                event("4", -5, null), event("5", -1, 1), event("6", null, null));
        assertEquals("UPCOMING:5216 PAST:43 ", text(DataUtils.sortEvents(RuntimeEnvironment.getApplication(), events)));
    }

    @Test
    public void sortSessionsGroupsByTrackOnlyForMultiTrack() throws Exception {
        List<Session> sessions = Arrays.asList(MAPPER.readValue(("[{'id':'1','startTime':'2026-01-01T10:00:00Z','track':['a']},"
                + "{'id':'2','startTime':'2026-01-01T09:00:00Z','track':['a','b']},"
                + "{'id':'3','startTime':'2026-01-01T08:00:00Z','track':['z']},{'id':'4'}]").replace('\'', '"'), Session[].class));
        ScheduleFeature feature = MAPPER.readValue("{'type':'schedule','tracks':[{'id':'b','title':'B'},{'id':'a','title':'A'}]}"
                .replace('\'', '"'), ScheduleFeature.class);
        assertEquals(":3214 ", text(DataUtils.sortSessions(RuntimeEnvironment.getApplication(), sessions, feature)));
        feature.settings = new ScheduleFeature.Settings();
        feature.settings.multiTrack = true;
        assertEquals("B:2 A:21 Other:34 ", text(DataUtils.sortSessions(RuntimeEnvironment.getApplication(), sessions, feature)));
    }

    @Test
    public void priorityComparatorPutsLowerPriorityFirst() {
        Feature low = new Feature();
        Feature high = new Feature();
        high.priority = 2;
        DataUtils.PriorityComparator comparator = new DataUtils.PriorityComparator();
        assertTrue(comparator.compare(low, high) < 0 && comparator.compare(high, low) > 0);
    }
}
