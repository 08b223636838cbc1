/*
 * Opens the topic page for "music" through the app's link router and checks its list against the
 * backend. Two lives carry the #music# mark and one carries #dance#. The list must contain both
 * music lives and not the dance one, and every live it lists must have the topic "music" in the
 * backend's own record.
 */
package com.quavatro.ingkee.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.chat.ui.topic.TopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import backend.BackendState;

/** The topic page for "music" lists the backend's lives with that topic, and only those. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class TopicTest {

    /**
     * Collects live ids from HallItemModel rows only, skipping any other row type.
     */
    private static Set<String> listedLives(ListView list) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof HallItemModel) {
                ids.add(((HallItemModel) o).live.id);
            }
        }
        return ids;
    }

    @Test
    public void topicPageListsOnlyItsLives() throws Exception {
        BackendState s = Screens.backend().state();
        // The suffix keeps this run's users apart from those earlier tests left in the shared
        // backend.
        long n = System.nanoTime() % 100000;
        BackendState.User me = s.createUser("topic" + n);
        Screens.logIn(s, me);
        BackendState.Live a = s.startLive(s.createUser("singer" + n).id, "#music# evening songs", "Shanghai");
        BackendState.Live b = s.startLive(s.createUser("piano" + n).id, "play along #music#", "Hangzhou");
        // The dance live is the negative case: it must not appear on the music page.
        BackendState.Live other = s.startLive(s.createUser("dancer" + n).id, "#dance# moves", "Shanghai");

        // The link is resolved to an intent by LinkRouter, and the assertion checks it targets the
        // topic page before the page is built.
        Intent open = LinkRouter.buildIntentFromLink(RuntimeEnvironment.getApplication(), "inke://?pname=topicdetail&topic=music");
        assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
        TopicActivity page = Robolectric.buildActivity(TopicActivity.class, open).setup().get();
        // The page title shows the topic wrapped in # marks.
        assertEquals("#music#", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> listedLives(list).contains(a.id) && listedLives(list).contains(b.id), 10000));

        Set<String> listed = listedLives(list);
        assertTrue(!listed.contains(other.id));
        // Each listed live is checked against the backend's topic field, so any live listed for
        // another reason fails here, not only the dance one.
        for (String id : listed) {
            assertEquals("music", s.live(id).topic);
        }
        // The hosts' nicks appear in the page's text as well as in the row data.
        assertTrue(Screens.texts(page).contains("singer" + n));
    }
}
