/*
 * Checks the search page against the backend. The test adds two users whose nicks contain the
 * query and differ in letter case, one user who doesn't match, and two lives whose titles carry
 * the same #topic# mark. It reaches the search page by clicking the button on the followings list
 * and building the started intent. A nick search must list exactly the two matching users. The
 * topic tab then first shows the no-content text for the nick and, after a topic query, one topic
 * with a live count of 2.
 */
package com.quavatro.ingkee.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.entity.live.SearchTopicModel;
import com.quavatro.ingkee.entity.user.RecommendUserModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.SearchActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import backend.BackendState;

/** Search (opened as Navigator.openSearch from the followings list): a nick → the backend's matching users; the topic tab → topics with their live counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SearchTest {

    /**
     * Sets the text, then dispatches a full Enter press (down, then up) to the field, as a
     * hardware keyboard would.
     */
    private static void typeAndEnter(EditText edit, String text) {
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Collects user ids from RecommendUserModel rows only, so other rows in the list are skipped;
     * a set counts a repeated user once.
     */
    private static Set<Integer> listedUsers(ListView list) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof RecommendUserModel) {
                ids.add(((RecommendUserModel) o).user.id);
            }
        }
        return ids;
    }

    @Test
    public void searchUsersThenTopics() throws Exception {
        BackendState s = Screens.backend().state();
        // The suffix (0 to 99999) keeps this run's nicks and topic apart from users and lives that
        // earlier tests left in the shared backend state.
        long n = System.nanoTime() % 100000;
        BackendState.User me = s.createUser("seeker" + n);
        Screens.logIn(s, me);
        BackendState.User a = s.createUser("qpal" + n);
        // This nick differs from a's in case and has a trailing "x", so listing both checks that
        // the search ignores case and matches more than whole nicks.
        BackendState.User b = s.createUser("Qpal" + n + "x");
        BackendState.User other = s.createUser("stranger" + n);
        // Both titles carry the same #jazzN# mark, which the topic search later counts as 2 lives.
        s.startLive(a.id, "#jazz" + n + "# tonight", "Shanghai");
        s.startLive(b.id, "more #jazz" + n + "#", "Beijing");

        // My followings list (inke://?pname=following) has the search button that opens the page.
        Intent following = LinkRouter.buildIntentFromLink(RuntimeEnvironment.getApplication(), "inke://?pname=following");
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, following).setup().get();
        // The condition is never true, so this waitFor call only lets 300 ms pass for the list's
        // first load.
        Screens.waitFor(() -> false, 300);
        list.findViewById(R.id.add).performClick();
        // Robolectric records the started intent without launching it, so the page is built from
        // that intent here.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        Screens.waitFor(() -> false, 300);
        EditText edit = (EditText) search.findViewById(R.id.edit);

        typeAndEnter(edit, "qpal" + n);
        ListView users = (ListView) search.findViewById(R.id.listview);
        // Waiting for exactly 2 also fails if the non-matching user is listed.
        assertTrue(Screens.waitFor(() -> listedUsers(users).size() == 2, 10000));
        assertTrue(listedUsers(users).contains(a.id) && listedUsers(users).contains(b.id));
        assertTrue(!listedUsers(users).contains(other.id));
        assertTrue(Screens.texts(search).contains("qpal" + n));

        TextView topicTab = (TextView) search.findViewById(R.id.tv_search_topic);
        assertEquals(search.getString(R.string.search_title_topic), topicTab.getText().toString());
        // The field still holds the nick, so the tab's first search finds no topic and shows the
        // no-content text.
        topicTab.performClick(); // the tab searches the nick among topics: none
        String none = search.getString(R.string.response_no_content);
        assertTrue(Screens.waitFor(() -> Screens.texts(search).contains(none), 10000));
        typeAndEnter(edit, "jazz" + n);
        ListView topics = (ListView) search.findViewById(R.id.listitem_search_topic_fragment);
        // One topic row is expected because both lives carry the same mark.
        assertTrue(Screens.waitFor(() -> topics.getCount() == 1, 10000));
        SearchTopicModel.TopicBean topic = (SearchTopicModel.TopicBean) topics.getItemAtPosition(0);
        assertEquals("jazz" + n, topic.getName());
        assertEquals(2, topic.getNum());
        // The pause lets the rows render before their text is read.
        Screens.waitFor(() -> false, 200);
        // The live count shows as the number directly followed by the lives prefix text, here "2"
        // plus that prefix.
        assertTrue(Screens.texts(search).toString(), Screens.texts(search).contains("2" + search.getString(R.string.userhome_lives_prefix)));
        // the earlier "no result" of the topic tab is gone with the results
        assertFalse(Screens.texts(search).toString(), Screens.texts(search).contains(none));
    }
}
