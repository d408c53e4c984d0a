/*
 * Lists the goal types the user can track and opens the goal tracker form for the one that is
 * tapped. initOptionsDisplay rebuilds the static categoryIds and categoryNames lists, which hold
 * an id and its display name at the same index, and binds a new adapter that reads those lists for
 * its row count and row text. This runs on every start, resume and handled configuration change. A
 * tap maps the row position back to a goal id and either opens Form_GoalTracker with that id or,
 * when the free version is locked and the goal is not weight, shows a paid-feature prompt.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Tab4Fragment extends Fragment {

    private ListView categoryListView;

    /**
     * Parallel lists, where the name at an index belongs to the id at the same index; both are
     * replaced on each initOptionsDisplay call and read by the adapter and the click listener.
     */
    public static ArrayList<Integer> categoryIds;
    public static ArrayList<String> categoryNames;

    private Context myContext;
    private FragmentActivity myActivity;

    /**
     * Replaced with a new adapter each time the display is rebuilt.
     */
    private static CategoryAdapter myCategoryAdapter;


    // receiving info from other Activities (manage broadcasted messages)
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // can be used to send message here
            String message = intent.getStringExtra("message");
            // Only logs the message extra; the receiver is registered in onStart and unregistered
            // in onDestroy.
            Log.d("Tab4Fragement", "Got message: " + message);
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The context is the activity itself here and in onResume but its base context in onStart;
        // string lookups work with either.
        myContext = getActivity();
        myActivity = getActivity();

        Log.d("Tab4Fragment","onCreateView");

        View viewReturn = inflater.inflate(R.layout.activity_display_goal_options, container, false);

        return viewReturn;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance when the activity is recreated.
        setRetainInstance(true);
        Log.d("Tab4Fragment","onActivityCreated");
    }


    @Override
    public void onStart() {
        super.onStart();

        myActivity = getActivity();
        myContext = getActivity().getBaseContext();

        // Set up the display
        initDisplay();

        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "custom-event-name".
        LocalBroadcastManager.getInstance(myActivity).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

    }


    @Override
    public void onResume() {
        super.onResume();

        myActivity = getActivity();
        myContext = getActivity();

        // onStart has already built the list, so on a normal start the list and adapter are built
        // twice.
        initDisplay();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard for this fragment's window.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(mMessageReceiver);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the list after a handled change such as rotation.
        initDisplay();

        return;
    }


    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////

    private void initDisplay() {

        initOptionsDisplay();

    }


    private void initOptionsDisplay() {

        myCategoryAdapter = new CategoryAdapter(myActivity);

        categoryListView = (ListView) getActivity().findViewById(R.id.goaltracker_typesList);
        // The adapter is attached before the lists are filled; this works because getCount and
        // getView read the static lists on every call rather than when the adapter is built.
        categoryListView.setAdapter(myCategoryAdapter);
        categoryListView.setOnItemClickListener(mCategoryClickedLister);

        categoryIds = new ArrayList<Integer>();
        categoryNames = new ArrayList<String>();

        categoryIds.clear();
        categoryNames.clear();

        // Rows appear in the order they are added: weight first, then waist, chest, calves, neck,
        // upper arms, thighs and hips.
        categoryIds.add(Utils.GOAL_TYPE_WEIGHT);
        categoryNames.add(myContext.getString(R.string.goal_type_weightloss));

        categoryIds.add(Utils.GOAL_TYPE_WAIST);
        categoryNames.add(myContext.getString(R.string.goal_type_waist_measure));

        categoryIds.add(Utils.GOAL_TYPE_CHEST);
        categoryNames.add(myContext.getString(R.string.goal_type_chest_measure));

        categoryIds.add(Utils.GOAL_TYPE_CALVES);
        categoryNames.add(myContext.getString(R.string.goal_type_calves_measure));

        categoryIds.add(Utils.GOAL_TYPE_NECK);
        categoryNames.add(myContext.getString(R.string.goal_type_neck_measure));

        categoryIds.add(Utils.GOAL_TYPE_UPPERARMS);
        categoryNames.add(myContext.getString(R.string.goal_type_upperarm_measure));

        categoryIds.add(Utils.GOAL_TYPE_THIGHS);
        categoryNames.add(myContext.getString(R.string.goal_type_thigh_measure));

        categoryIds.add(Utils.GOAL_TYPE_HIPS);
        categoryNames.add(myContext.getString(R.string.goal_type_hips_measure));

    }


    ////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////

    private static class CategoryAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public CategoryAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            int counter=0;
            // Before the first display build the list is null, so the count is 0.
            if (categoryIds != null) {
                counter = categoryIds.size();
            }

            return counter;
        }

        public Object getItem(int position)
        {
            // Returns the position itself, boxed, rather than a category.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View curCell = null;

            if (position < categoryIds.size()) {
                // A fresh row is inflated on every call without reusing convertView; a position
                // past the end of the lists returns null.
                curCell = mInflater.inflate(R.layout.row_diary_category, null);

                ViewHolder holder = new ViewHolder();
                curCell.setTag(holder);

                holder.text = (TextView) curCell.findViewById(R.id.row_category_text);
                holder.text.setText(categoryNames.get(position));
            }

            return curCell;
        }


        static class ViewHolder
        {
            TextView text;
        }
    }


    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////

    // mCategoryClickedLister() called when the user selects a row from the list
    private AdapterView.OnItemClickListener mCategoryClickedLister = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View v, int position, long id) {

            // The row position indexes categoryIds directly, which holds because rows are shown in
            // list order.
            int TYPE_OF_GOAL = categoryIds.get(position);

            // check if it's a free or paid feature
            if (TabsFragmentActivity.bFreeLocked() && (TYPE_OF_GOAL != Utils.GOAL_TYPE_WEIGHT)) {
                paidFeature.show(myActivity, myContext.getString(R.string.paid_measurement_tracking), true);

            } else {
                Intent intent = new Intent(getActivity(), Form_GoalTracker.class);

                // clear any old instances and open for new entry
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // build up the bundle to send to the Activity screen
                Bundle bundle = new Bundle();
                // The goal id is the only value the form receives.
                bundle.putInt("goalType", TYPE_OF_GOAL);

                // pass over the bundle to this intent
                intent.putExtras(bundle);

                // start the Activity
                startActivity(intent);

                // animate transition
                myActivity.overridePendingTransition(R.anim.trans_left_in,
                        R.anim.trans_left_out);
            }

        }
    };


}
