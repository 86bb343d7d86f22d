/*
 * Opens a one-to-one conversation. onCreate takes both users from the intent, loads the cached
 * list under a key built from the other user's id and binds it to MessageAdapter. From onResume to
 * onPause the screen sets IS_ON_TOP and is registered on the default EventBus. onEventMainThread
 * keeps only events labelled for this class and coming from this partner, then either inserts a
 * new message at the top or marks a cached one read and saves the list again.
 */
package br.com.elmevan.yzzii.chat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import br.com.elmevan.yzzii.R;
import br.com.elmevan.yzzii.adapters.Message;
import br.com.elmevan.yzzii.adapters.MessageAdapter;
import br.com.elmevan.yzzii.domain.PushMessage;
import br.com.elmevan.yzzii.domain.User;
import br.com.elmevan.yzzii.utils.AndroidUtilities;
import br.com.elmevan.yzzii.utils.SessionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The conversation with USER_TO_KEY, as GCMPushReceiverService caches it, newest first. While it
 * is on top the service hands new messages (9986) and read receipts (9987) to it on EventBus.
 */
public class MainActivityChat extends Activity {
    public static boolean IS_ON_TOP = false;
    private SessionManager session;
    private User mUserTo;
    private String listKey;
    private ArrayList<Message> mList;
    private MessageAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        User user = getIntent().getParcelableExtra("USER_KEY");
        mUserTo = getIntent().getParcelableExtra("USER_TO_KEY");
        session = new SessionManager(this);
        // For a USER_TO_KEY with id 7 the key is "br.com.elmevan.yzzii.LIST_KEY_7"; the intent
        // must carry USER_TO_KEY, or getId throws.
        listKey = "br.com.elmevan.yzzii.LIST_KEY_" + mUserTo.getId();
        mList = session.readListChat(listKey);
        mAdapter = new MessageAdapter(this, mList, user, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ON_TOP = true;
        // Registration pairs with the unregister call in onPause, so events reach this screen only
        // while it is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        IS_ON_TOP = false;
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(PushMessage pushMessage) {
        // The same events reach every registered screen, so the listener label restricts this
        // handler to the events meant for this class.
        if (!MainActivityChat.class.getName().equals(pushMessage.getListenerLabel())) {
            return;
        }
        Message m = pushMessage.getBundle().getParcelable("br.com.elmevan.yzzii.MESSAGE_KEY");
        // New messages carry the sender in userFrom; read receipts swap the ids, so userFrom is
        // the other user there too.
        if (m.getUserFrom().getId() != mUserTo.getId()) {
            return;
        }
        if (pushMessage.getCode() == 9986) {
            // Position 0 is the newest message; scrolling there keeps the message that just
            // arrived in view.
            mAdapter.addListItem(m, 0);
            mRecyclerView.scrollToPosition(0);
        } else if (pushMessage.getCode() == 9987) {
            // When the id is not in the cached list the position is -1 and nothing changes;
            // otherwise the row is redrawn and the whole list is written back under listKey.
            int position = AndroidUtilities.getItemListPosition(mList, m);
            if (position > -1) {
                mList.get(position).setWasRead(1);
                mAdapter.notifyItemChanged(position);
                session.updateListChat(mList, listKey, position);
            }
        }
    }
}
