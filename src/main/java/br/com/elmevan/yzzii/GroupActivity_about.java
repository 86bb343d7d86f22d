/*
 * Builds a one-list screen: it inflates activity_list, gives the RecyclerView a linear layout
 * manager and binds att_group_about to the static DataManager.data as it stands at creation.
 */
package br.com.elmevan.yzzii;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import br.com.elmevan.yzzii.adapters.att_group_about;
import br.com.elmevan.yzzii.utils.DataManager;

/**
 * A group's about screen: the records of DataManager.data through att_group_about.
 */
public class GroupActivity_about extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        // RecyclerView lays out no rows until it has a layout manager.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new att_group_about(this, DataManager.data));
    }
}
